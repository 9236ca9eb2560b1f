/*
 * Decodes the scanned QR text passed under RESULT_QRCODE_EXTRA and checks it at creation, closing
 * at once if it is unusable; otherwise it shows the title and waits for a PIN. On OK the PIN and
 * the parsed fields are stored through AccM as a new account, unless the title already exists. The
 * parsed values are kept in fields so that the later click handler can use them.
 */
package com.bravanex.irukey.lghausys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * This registers the account of a scanned QR code under a PIN. The QR text is the hex of the UTF-8
 * bytes of a JSON object with title, seed and period (seconds), and optional desc and url.
 */
public class PinActivity extends AppCompatActivity {
    private String title;
    private String desc;
    private String url;
    private String seed;
    private int period;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        try {
            JSONObject qr = new JSONObject(hexToString(getIntent().getStringExtra(Utils.RESULT_QRCODE_EXTRA)));
            title = qr.getString("title");
            seed = qr.getString("seed");
            period = qr.getInt("period");
            desc = qr.optString("desc", "");
            // Stays null when the QR has no url, so the account is stored with no log-in URL.
            url = qr.optString("url", null);
            // Values that are present but empty or not positive are handled like a parse failure
            // and end in the same catch.
            if (title.isEmpty() || seed.isEmpty() || period <= 0) {
                throw new JSONException("no account");
            }
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            Toast.makeText(this, R.string.pin_invalid_qr, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.text_title)).setText(title);
        final EditText editPin = findViewById(R.id.edit_pin);
        Button okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = editPin.getText().toString();
                if (pin.isEmpty()) {
                    Toast.makeText(PinActivity.this, R.string.pin_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                // getInstance must run first, because it is what creates AccM.accountDb, which
                // dataExists needs.
                AccM accountManager = AccM.getInstance(PinActivity.this);
                // A duplicate title closes the screen without saving, and the typed PIN is
                // dropped.
                if (AccM.accountDb.dataExists(title)) {
                    Toast.makeText(PinActivity.this, R.string.pin_title_exists, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                accountManager.addAccount(title, desc, url, period, seed, pin);
                Toast.makeText(PinActivity.this, R.string.message_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private static String hexToString(String hex) {
        // Each pair of hex digits gives one byte; for example "7b7d" gives 0x7b and 0x7d, which
        // decode as UTF-8 to "{}". An odd length cannot be split into pairs.
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
