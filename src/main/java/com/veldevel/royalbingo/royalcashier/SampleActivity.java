/*
 * Shows a random ID and the device's Android release, brand and model. A HeatDialog opens as soon
 * as the screen is created, and the button closes the screen.
 */
package com.veldevel.royalbingo.royalcashier;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;

import java.util.UUID;

public class SampleActivity extends AppCompatActivity {
    private String uniqueId;
    private TextView textView;
    private TextView textTitle;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sample);

        // A new random UUID is made in each onCreate, so the ID shown changes every time the
        // activity is recreated.
        this.uniqueId = UUID.randomUUID().toString();
        this.textView = findViewById(R.id.mTextUniqueId);
        this.textTitle = findViewById(R.id.mTextTitle);
        this.textView.setText(this.uniqueId);
        this.textTitle.setText("Android " + Build.VERSION.RELEASE + " (" + Build.BRAND + " " + Build.MODEL + ")");

        this.button = findViewById(R.id.someButton);

        // Built with the constructor that has no close action, unlike the calls in the reprint
        // screen. It is shown on every creation of this screen.
        HeatDialog heatDialog = new HeatDialog(this, "Caixa fechado com sucesso!", true, false);
        heatDialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
