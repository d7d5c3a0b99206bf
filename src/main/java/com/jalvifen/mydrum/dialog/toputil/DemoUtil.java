/*
 * Ad-loading helpers: an empty LoadAdParams whatever value is passed, and false for setting a bid
 * eCPM.
 */
package com.jalvifen.mydrum.dialog.toputil;

import com.qq.e.comm.constants.LoadAdParams;

public class DemoUtil {

    public static LoadAdParams getLoadAdParams(String value) {
        return new LoadAdParams();
    }

    public static boolean isNeedSetBidECPM() {
        return false;
    }
}
