/*
 * Stands in for a printer app's setup screen (the activity a printer plugin opens for a result). The user
 * enters the printer's name, MAC address and paper width and taps Save; the screen answers them, with the
 * printer app that set the printer up as vendor.
 */
package com.rennero.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PrinterSetupActivity extends Activity {
    private EditText name, mac, inch;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name = new EditText(this));
        form.addView(mac = new EditText(this));
        form.addView(inch = new EditText(this));
        form.addView(save = new Button(this));
        save.setText("Save");
        save.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("printer_name", name.getText().toString())
                    .putExtra("mac_address", mac.getText().toString()).putExtra("printer_inch", inch.getText().toString())
                    .putExtra("vendor", getIntent().getComponent().getPackageName()));
            finish();
        });
        setContentView(form);
    }

    /** The user's part: fills in the form and taps Save. */
    public void choose(String printerName, String macAddress, String printerInch) {
        name.setText(printerName);
        mac.setText(macAddress);
        inch.setText(printerInch);
        save.performClick();
    }
}
