/*
 * First-run gate for the app. When the stored first_open flag is false, the screen forwards
 * straight to SplashActivity2; otherwise it shows the dialog_finshys layout and records a default
 * kit path. Two links open LinsActivity and YisiActivity, and the decline link needs two taps
 * within two seconds to close. The agree link clears first_open, sets first_open2, posts STAR on
 * EventBus and moves on to SplashActivity2, so it decides which branch every later launch takes.
 */
package com.jalvifen.mydrum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvifen.mydrum.dialog.LinsActivity;
import com.jalvifen.mydrum.dialog.SharedPreferencesUtil;
import com.jalvifen.mydrum.dialog.YisiActivity;
import com.jalvifen.mydrum.util.SharedPreferencesStringDemo;

import org.greenrobot.eventbus.EventBus;

public class StartActivity extends AppCompatActivity {
Context context;
    private TextView yisi,txfinsh2;
    private TextView txfinsh;
    private TextView container;
    /**
     * Time of the last decline tap; it starts at 0, so the first tap always shows the warning.
     */
    private long mExitTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_finshys);
        context=this;

        // first_open defaults to true, so a fresh install takes the else branch; finish() does not
        // return, so iniview() below still runs in both branches.
        if (!SharedPreferencesUtil.getBoolean(this, "first_open", true)){
        Intent intent=new Intent(StartActivity.this,SplashActivity2.class);
        startActivity(intent);
        finish();}else {
       new   SharedPreferencesStringDemo(context).saveKitPath("gfx1/thumbnail.png");
        }

        iniview();
    }
    private void iniview() {
        container=findViewById(R.id.container);
     yisi=findViewById(R.id.yisi);
      txfinsh2=findViewById(R.id.txfinsh2);
     txfinsh=findViewById(R.id.txfinsh);
container.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent intent=new Intent(StartActivity.this, LinsActivity.class);
        startActivity(intent);
    }
});
yisi.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent intent=new Intent(StartActivity.this, YisiActivity.class);
        startActivity(intent);
    }
});
        txfinsh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a tap at time t sets mExitTime to t; a second tap at t+1500 ms
                // finishes, while one at t+2500 ms shows the warning again and restarts the
                // window.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(StartActivity.this, "亲您不同意，我们无法开展服务，再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        });
txfinsh.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // Clearing first_open here is what makes onCreate skip this screen on the next launch.
        SharedPreferencesUtil.putBoolean(getApplicationContext(), "first_open", false);
        SharedPreferencesUtil.putBoolean(StartActivity.this, "first_open2", true);
        EventBus.getDefault().post("STAR");
        Intent intent=new Intent(StartActivity.this,SplashActivity2.class);
        startActivity(intent);
        finish();
    }
});
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    }
