/*
 * Lets the operator toggle three boolean preferences: addicted mode, low-battery printing and
 * boxed card printing. Each switch writes its new state to SharedPreferencesManager as soon as it
 * changes, so there is no separate save step. onCreate binds the switches, loads their stored
 * states and sets up a toolbar titled with the stored fantasy name.
 */
package com.veldevel.royalbingo.royalcashier;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

public class PreferencesActivity extends AppCompatActivity {
    private Button mButtonBack;
    private SwitchMaterial mSwitchAddictedMode;
    private SwitchMaterial mSwitchLowBatteryPrint;
    private SwitchMaterial mSwitchPrintBox;

    private void setupBindings() {
        mButtonBack = findViewById(R.id.buttonBack);
        mButtonBack.setOnClickListener(v -> onBackPressed());

        mSwitchAddictedMode = findViewById(R.id.switchAddictedMode);
        // Every toggle is stored at once, so leaving the screen by any route keeps the change.
        mSwitchAddictedMode.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreferencesManager.setAddictedMode(isChecked));

        mSwitchLowBatteryPrint = findViewById(R.id.switchLowBatteryPrint);
        mSwitchLowBatteryPrint.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreferencesManager.setLowBatteryPrint(isChecked));

        mSwitchPrintBox = findViewById(R.id.switchcardBox);
        mSwitchPrintBox.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreferencesManager.setCardBoxed(isChecked));
    }

    private void setConfigurationValues(){
        mSwitchAddictedMode.setChecked(SharedPreferencesManager.getAddictedMode());
        mSwitchPrintBox.setChecked(SharedPreferencesManager.getCardBoxed());
        mSwitchLowBatteryPrint.setChecked(SharedPreferencesManager.getLowBatteryPrint());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        setupBindings();
        // Runs after setupBindings has attached the listeners, so loading each stored state also
        // fires its listener, which writes back the same value it just read.
        setConfigurationValues();

        Toolbar toolbar = findViewById(R.id.preferencestToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        // Same as on the menu screen: the inset is in raw pixels, 32 px at the start and 0 at the
        // end.
        toolbar.setContentInsetsRelative(32,0);
        toolbar.setTitle(SharedPreferencesManager.getFantasy());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }
}
