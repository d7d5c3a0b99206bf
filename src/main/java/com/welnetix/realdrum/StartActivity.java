/*
 * Decides at launch between a first-open dialog and going straight to SplashActivity2, using a
 * stored boolean that counts as true when it is absent. The dialog reports back only through
 * string events on the default EventBus, which this activity listens to between onCreate and
 * onDestroy.
 */
package com.welnetix.realdrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvifen.mydrum.SplashActivity2;
import com.jalvifen.mydrum.dialog.DialogFinshys;
import com.jalvifen.mydrum.dialog.DisplayUtil;
import com.jalvifen.mydrum.dialog.LinsActivity;
import com.jalvifen.mydrum.dialog.SharedPreferencesUtil;
import com.jalvifen.mydrum.dialog.YisiActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartActivity extends Activity{
    /**
     * Time in milliseconds of the last "FINSH" event that showed the toast; it starts at 0, so the
     * first such event shows the toast.
     */
    private long mExitTime;
    private DialogFinshys dialogFinsh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Registered before the dialog is shown so that events it posts reach onActionFinish.
        EventBus.getDefault().register(this);

        boolean isFirstOpen = SharedPreferencesUtil.getBoolean(this, "first_open", true);
        if (isFirstOpen) {
            // 第一次进入应用
            dialogFinsh = new DialogFinshys(DisplayUtil.dip2px(this,610),
                    DisplayUtil.dip2px(this,310), this);
            // Back press or an outside touch can't dismiss the dialog; it leaves through the
            // events handled below.
            dialogFinsh.setCancelable(false);
            dialogFinsh.show();
        } else {
            // 不是第一次进入应用
            startActivity(new Intent(StartActivity.this,SplashActivity2.class));
            finish(); //关闭自己的Activity

        }




    }
    /**
     * 处理对话框通过EventBus发来的事件：
     * "01"、"02" 打开协议页面，"STAR" 进入启动页，"FINSH" 两次确认后退出。
     *
     * @param event
     */

    //MainThread: 方法将在Android主线程(UI线程)
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onActionFinish(String event){
        if( "01".equals(event)){
            startActivity(new Intent(StartActivity.this,LinsActivity.class));
        }else if("02".equals(event)){
            startActivity(new Intent(StartActivity.this,YisiActivity.class));
        }else if("STAR".equals(event)){
            startActivity(new Intent(StartActivity.this,SplashActivity2.class));
            finish(); //关闭自己的Activity
        }else if("FINSH".equals(event)){
            // Example: a "FINSH" at 10000 ms shows the toast and stores 10000; a second at 11500
            // ms (gap 1500) finishes, one at 12500 ms (gap 2500) shows the toast again.
            if( System.currentTimeMillis() - mExitTime > 2000){
                Toast.makeText(this,"亲您不同意，我们无法开展服务，再按一次退出程序",Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                //如果2次点击时间间隔不超过2s，则会顺序执行下面代码
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery to the destroyed activity and drops the bus's reference to it.
        EventBus.getDefault().unregister(this);
    }

}
