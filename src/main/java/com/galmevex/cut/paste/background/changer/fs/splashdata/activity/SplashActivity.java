package com.galmevex.cut.paste.background.changer.fs.splashdata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.galmevex.cut.paste.background.changer.fs.R;

/**
 * Launcher: shows the app's name, then opens StartActivity and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                finish();
            }
        }, 1500);
    }

    /** Stand-in for the ad service, which is not rebuilt: it shows nothing. */
    public static void showAdmobInterstitial() {
    }
}
