/*
 * Compares the typed password with the one stored by ParadiseAppSharedPrefrence1. A match opens
 * ParadiseHomeActivity and finishes; anything else shows a toast and stays. Back returns to
 * ParadiseMainActivity.
 */
package com.quavirex.screenrecorder.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.activity.ParadiseHomeActivity;
import com.quavirex.screenrecorder.activity.ParadiseMainActivity;

/**
 * The lock screen: the stored password opens the recordings list.
 */
public class ParadiseGetPasswordActivity extends AppCompatActivity {
    private EditText passwordText;

    private void onOkClicked(View view) {
        String password = passwordText.getText().toString();
        // Empty input is rejected even though the stored password defaults to "", so an unset
        // password opens nothing. The comparison is exact, so case and spaces count.
        if (!password.isEmpty() && password.equals(new ParadiseAppSharedPrefrence1(this).getPassword())) {
            startActivity(new Intent(this, ParadiseHomeActivity.class));
            finish();
        } else {
            Toast.makeText(this, "Wrong password", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ParadiseMainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        passwordText = findViewById(R.id.password);
        findViewById(R.id.save).setOnClickListener(this::onOkClicked);
    }
}
