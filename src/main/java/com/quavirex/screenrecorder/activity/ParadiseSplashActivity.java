package com.quavirex.screenrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.quavirex.screenrecorder.R;

/**
 * The launcher: shows the splash layout, then opens the main screen and finishes. It also holds
 * the ad placement ids the other screens use.
 */
public class ParadiseSplashActivity extends AppCompatActivity {
    public static String Facebook_Banner_ID = "placeholder-facebook-banner";
    public static String Facebook_MedREct_ID = "placeholder-facebook-medrect";
    public static String Applovin_Inter_ID = "placeholder-applovin-interstitial";
    public static String Appodeal_APP_ID = "placeholder-appodeal-app";

    private void openMain() {
        startActivity(new Intent(ParadiseSplashActivity.this, ParadiseMainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(this::openMain, 1500);
    }
}
