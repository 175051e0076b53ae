/*
 * Shows the cash menu that follows the cashier login. The toolbar title is the collect name stored
 * by AdminAuthenticationActivity. The cash fund and close cash buttons each open their screen on
 * top of this one. The toolbar arrow and the back row both act like the system back button.
 */
package com.veldevel.royalbingo.royalcashier;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import java.util.Objects;

/**
 * Cash menu reached after the cashier login: cash fund or close cash.
 */
public class AdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        Toolbar toolbar = findViewById(R.id.adminToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setContentInsetsRelative(32, 0);
        // Read only at creation, so the login must store the collect name before it starts this
        // screen.
        toolbar.setTitle(SharedPreferencesManager.getCollectName());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        findViewById(R.id.buttonAdminCashFund).setOnClickListener(v -> startActivity(new Intent(this, CashFundActivity.class)));
        findViewById(R.id.buttonAdminCloseCash).setOnClickListener(v -> startActivity(new Intent(this, CloseCashActivity.class)));
        findViewById(R.id.adminBackLinearLayout).setOnClickListener(v -> onBackPressed());
    }
}
