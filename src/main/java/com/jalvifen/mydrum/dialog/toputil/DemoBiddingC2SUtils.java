package com.jalvifen.mydrum.dialog.toputil;

import com.qq.e.ads.nativ.NativeExpressADView;

public class DemoBiddingC2SUtils {

    /**
     * No bidding is done, so there is nothing to report.
     */
    public static void reportBiddingWinLoss(NativeExpressADView view) {
    }
}
