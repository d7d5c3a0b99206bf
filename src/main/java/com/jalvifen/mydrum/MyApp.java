/*
 * Application subclass that keeps the application Context in a static field and starts the GDT ad
 * SDK. In onCreate it initializes and starts the SDK when the stored "first_open" flag is false or
 * the "first_open2" flag is true. It also registers on the default EventBus, so other components
 * can post the string "STAR" to start the SDK later.
 */
package com.jalvifen.mydrum;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.jalvifen.mydrum.dialog.SharedPreferencesUtil;
import com.qq.e.comm.managers.GDTAdSdk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyApp extends Application  {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext(); // 获取应用的 Context
        EventBus.getDefault().register(this);
        // The default of true means a fresh install, with nothing stored, skips this branch.
        boolean firstOpen =SharedPreferencesUtil.getBoolean(this,"first_open",true);
        if (!firstOpen){
            GDTAdSdk.initWithoutStart(MyApp.context, "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailed(Exception e) {
                }
            });
        }
        // The default of false means this branch runs only once the flag has been stored as true.
        boolean agreed =SharedPreferencesUtil.getBoolean(this,"first_open2",false);
        if (agreed){
            GDTAdSdk.initWithoutStart(MyApp.context, "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailed(Exception e) {
                }
            });
        }

    }
    /**
     * ThreadMode.MAIN delivers the string on the main thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionFinish( String str) {
        // 收到 "STAR" 消息时初始化广告 SDK
        if("STAR".equals(str)){
            GDTAdSdk.initWithoutStart(MyApp.context, "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailed(Exception e) {
                }
            });
        }

    }

    public static Context getContext() {
        return context;
    }
}
