/*
 * Shares one DownloadConfirmListener whose onDownloadConfirm ignores its activity and URL, plus a
 * static USE_CUSTOM_DIALOG flag that starts false and any caller can change.
 */
package com.jalvifen.mydrum.dialog.toputil;

import android.app.Activity;

import com.qq.e.comm.compliance.DownloadConfirmListener;

public class DownloadConfirmHelper {

    public static boolean USE_CUSTOM_DIALOG = false;

    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, String infoUrl) {
        }
    };
}
