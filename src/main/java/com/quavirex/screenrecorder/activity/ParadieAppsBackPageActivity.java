/*
 * Shows an exit screen with four choices: open this app's store page, open a developer listing on
 * the store, close the whole task, or return to the main screen. BACK must be pressed twice within
 * two seconds to close everything. A delayed Handler task clears the flag that the first press
 * sets. An MREC ad is bound to a layout view, the ad SDK is started for that format, and the ad is
 * shown.
 */
package com.quavirex.screenrecorder.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.quavirex.screenrecorder.R;

public class ParadieAppsBackPageActivity extends AppCompatActivity {
    /**
     * Set by the first BACK press and cleared by the delayed runnable; while it is true, the next
     * BACK closes the task.
     */
    public boolean doubleBackToExitPressedOnce = false;
    public TextView rateUsView,exitView,continueView,moreAppsView;
    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // A second BACK press within two seconds exits the app
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paradiseapps_activity_back);

        rateUsView=findViewById(R.id.rateus);
        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store URL is built from this app's own package name, so it follows whatever
                // package the app is built under.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        moreAppsView=findViewById(R.id.moreapp);
        moreAppsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            }
        });
        exitView=findViewById(R.id.exit);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the same
                // task.
                finishAffinity();
            }
        });

        continueView=findViewById(R.id.continuee);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  i=new Intent(ParadieAppsBackPageActivity.this,ParadiseMainActivity.class);
                startActivity(i);
                // finish removes this screen, so BACK from the main screen does not come back
                // here.
                finish();
            }
        });

        Appodeal.setMrecViewId(R.id.appodealMrecView);
        // The app ID is read from a static field on the splash activity; only the MREC format is
        // requested.
        Appodeal.initialize(this, ParadiseSplashActivity.Appodeal_APP_ID,Appodeal.MREC, false);
        Appodeal.show(ParadieAppsBackPageActivity.this, Appodeal.MREC);

    }

}
