// Stand-in for the GDT ad SDK (com.qq.e), not the real SDK.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, String infoUrl);
}
