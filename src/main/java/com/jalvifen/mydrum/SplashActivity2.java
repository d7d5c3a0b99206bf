package com.jalvifen.mydrum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash screen without an ad: shows the splash layout, then hands on to StartYanS.
 */
public class SplashActivity2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = new Intent(SplashActivity2.this, StartYanS.class);
        startActivity(intent);
        finish();
    }
}
