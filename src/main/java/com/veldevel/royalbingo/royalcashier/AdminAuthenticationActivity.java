/*
 * Sends the cashier passcode to the cash login call, using the bearer token stored at app login,
 * and acts on the reply. On success it stores the collect name and temporary key, then replaces
 * this screen with AdminActivity. An HTTP 401 sends the user back to SplashActivity in a fresh
 * task. Any other outcome shows the error text. The toolbar shows the stored fantasy name.
 */
package com.veldevel.royalbingo.royalcashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.api.request.CashLoginRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.CashLoginResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.google.gson.Gson;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cashier login. A valid passcode gives the collect name and the temporary key that the cash fund
 * and close cash requests carry, and opens AdminActivity.
 */
public class AdminAuthenticationActivity extends AppCompatActivity {
    private EditText mEditTextPassword;
    private TextView mTextError;

    private void setupBindings() {
        mEditTextPassword = findViewById(R.id.editTextCashPassword);
        mTextError = findViewById(R.id.textAdminError);
        Button loginButton = findViewById(R.id.buttonAdminLogin);
        loginButton.setOnClickListener(v -> login());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_authentication);
        setupBindings();

        Toolbar toolbar = findViewById(R.id.authToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setContentInsetsRelative(32, 0);
        toolbar.setTitle(SharedPreferencesManager.getFantasy());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * An empty passcode sends nothing.
     */
    private void login() {
        String passcode = mEditTextPassword.getText().toString();
        // Hidden before each attempt so an error from an earlier try does not stay on screen while
        // this one runs; it is also hidden when the field is empty.
        mTextError.setVisibility(View.INVISIBLE);
        if (passcode.isEmpty()) {
            return;
        }
        String json = new Gson().toJson(new CashLoginRequest(passcode));
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // getRetrofitWithToken reuses its cached instance unless the token or the stored endpoint
        // changed, and its callbacks run on the main thread, so the views below can be touched
        // directly.
        NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken()).create(APIService.class)
                .cashLogin(body).enqueue(new Callback<CashLoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<CashLoginResponse> call, @NonNull Response<CashLoginResponse> response) {
                // Needs both HTTP success and status 0. A 200 reply with status 1, for example,
                // does not match the 401 branch and ends in the last branch, which clears the
                // field.
                if (response.isSuccessful() && response.body().getStatus() == 0) {
                    // Stored before AdminActivity starts, because its toolbar title reads the
                    // collect name in onCreate.
                    SharedPreferencesManager.setCollectName(response.body().getCollectName());
                    SharedPreferencesManager.setTemporaryKey(response.body().getTemporaryKey());
                    startActivity(new Intent(AdminAuthenticationActivity.this, AdminActivity.class));
                    // Finished so that going back from the cash menu does not return to the
                    // passcode screen.
                    finish();
                } else if (response.code() == 401) {
                    new InformationDialog(AdminAuthenticationActivity.this, getString(R.string.dialog_token_expired_title),
                            getString(R.string.dialog_token_expired_desc), () -> {
                        Intent intent = new Intent(AdminAuthenticationActivity.this, SplashActivity.class);
                        // Clearing the task removes every screen of the old session, so the user
                        // starts over from the splash.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }).show();
                } else {
                    // Rejected passcode: the field is emptied for the next try.
                    mEditTextPassword.setText("");
                    mTextError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CashLoginResponse> call, @NonNull Throwable t) {
                // A network failure shows the same error text but keeps the typed passcode.
                mTextError.setVisibility(View.VISIBLE);
            }
        });
    }
}
