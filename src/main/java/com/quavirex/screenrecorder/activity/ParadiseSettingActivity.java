/*
 * Shows the stored countdown when created. Save validates the countdown and stores it through
 * SettingManager, then writes the typed password and the matching lock type through
 * ParadiseAppSharedPrefrence1. Back always returns to ParadiseMainActivity.
 */
package com.quavirex.screenrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.pattern.ParadiseAppSharedPrefrence1;
import com.quavirex.screenrecorder.setting.SettingManager;

/**
 * Sets the recording countdown and the lock password. A non-empty password turns the lock on, an
 * empty one turns it off.
 */
public class ParadiseSettingActivity extends AppCompatActivity {
    private EditText countdownText;
    private EditText passwordText;

    private void onSaveClicked(View view) {
        // Input that is not a number and negative input both end as -1 and get the same message.
        // For example, " 5 " is trimmed to 5, while "abc", "-2" or a value beyond the int range is
        // rejected.
        int seconds;
        try {
            seconds = Integer.parseInt(countdownText.getText().toString().trim());
        } catch (NumberFormatException e) {
            seconds = -1;
        }
        if (seconds < 0) {
            Toast.makeText(this, "The countdown must be a whole number of seconds", Toast.LENGTH_SHORT).show();
            return;
        }
        // An invalid countdown returns before this point, so neither the countdown nor the
        // password is saved.
        SettingManager.setCountdown(this, seconds);

        ParadiseAppSharedPrefrence1 lock = new ParadiseAppSharedPrefrence1(this);
        // The password is not trimmed, so a password made only of spaces still turns the lock on.
        String password = passwordText.getText().toString();
        lock.setPassword(password);
        // The lock type is written together with the password, which keeps "PAttern" and a
        // non-empty password paired.
        lock.setLockType(password.isEmpty() ? "" : "PAttern");
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ParadiseMainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        countdownText = findViewById(R.id.countdown);
        passwordText = findViewById(R.id.password);
        countdownText.setText(String.valueOf(SettingManager.getCountdown(this)));
        findViewById(R.id.save).setOnClickListener(this::onSaveClicked);
    }
}
