/*
 * Gates the dashboard behind a locally stored PIN that is read once in onCreate. A null stored PIN
 * means first use: the confirm field stays visible, both entries must match, and the PIN is saved
 * before continuing. Otherwise only etPin is shown, and it must equal the stored PIN.
 */
package com.torvavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * With no PIN stored, a new PIN is entered twice and saved; with one stored, the right PIN opens
 * DashboardActivity.
 */
public class PinActivity extends AppCompatActivity {

    EditText etPin, etConfirmPin;
    Button btnSubmit;
    MySharedPreference myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        myPref = new MySharedPreference(PinActivity.this);

        etPin = findViewById(R.id.etPin);
        etConfirmPin = findViewById(R.id.etConfirmPin);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Read once, so a PIN saved by a click is not seen here until the activity is created
        // again.
        final String storedPin = myPref.getPin();
        if (storedPin != null) {
            etConfirmPin.setVisibility(View.GONE);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN only has to be non-blank, so any length or character is accepted, for
                // example a single letter.
                if (!MyValidator.isValidField(etPin)) return;
                String pin = etPin.getText().toString().trim();
                if (storedPin == null) {
                    // Both entries are trimmed before comparing, so ' 12 ' and '12' match.
                    if (!pin.equals(etConfirmPin.getText().toString().trim())) {
                        etConfirmPin.setError("PIN does not match");
                        return;
                    }
                    myPref.savePin(pin);
                } else if (!pin.equals(storedPin)) {
                    etPin.setError("Wrong PIN");
                    Toast.makeText(getApplicationContext(), "Wrong PIN", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reached only after a new PIN is saved or the stored PIN matches.
                startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                finish();
            }
        });
    }
}
