/*
 * Checks a typed PIN against the stored PIN of the account at the given position. On a match it
 * either just closes or, in mode 10, sends the position back to MainActivity to open that
 * account's detail. The account is fetched from AccM when OK is pressed, not at creation, so the
 * check uses the list as it is at that moment.
 */
package com.bravanex.irukey.lghausys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This asks for the PIN of the account at ENTER_ITEM_POSITION. In MODE 10 the right PIN opens the
 * account's detail through MainActivity.
 */
public class Passlock extends AppCompatActivity {
    public static final String MODE = "MODE";
    public static final String ENTER_ITEM_POSITION = "ENTER_ITEM_POSITION";

    private int mode;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passlock);

        mode = getIntent().getIntExtra(MODE, 0);
        // Defaults to 0 when the extra is missing, which selects the first account; a position
        // past the list end makes getAccountInfo throw when OK is pressed.
        position = getIntent().getIntExtra(ENTER_ITEM_POSITION, 0);

        final EditText editPin = findViewById(R.id.edit_pin);
        Button okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = editPin.getText().toString();
                AccI account = AccM.getInstance(Passlock.this).getAccountInfo(position);
                // An empty entry is always refused, and a wrong PIN leaves the screen open for
                // another try.
                if (pin.isEmpty() || !pin.equals(account.getPin())) {
                    Toast.makeText(Passlock.this, R.string.pin_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mode == 10) {
                    Intent intent = new Intent(Passlock.this, MainActivity.class);
                    intent.putExtra("PassMode", "Detail");
                    intent.putExtra("PassItem", position);
                    // CLEAR_TOP brings back a MainActivity already in the task and closes the
                    // activities above it, instead of stacking a new one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
