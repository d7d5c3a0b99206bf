// Stand-in for the GDT ad SDK (com.qq.e), not the real SDK.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static boolean started;

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        started = true;
        listener.onStartSuccess();
    }

    public static boolean isStarted() {
        return started;
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
