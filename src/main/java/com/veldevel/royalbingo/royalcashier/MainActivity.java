/*
 * Runs the terminal's login screen and shapes it by the client status that the launching activity
 * passes as an int extra. onCreate binds the views, reads the status, creates the Retrofit client
 * and then shows or hides the login controls, the status card and the ball image for that status.
 * On a login tap, the typed code and the stored partial token are posted as JSON. A success stores
 * the returned tokens and moves to MenuActivity. A rejection clears the field and shows the
 * bad-credential text, and a transport failure goes back to SplashActivity. Five taps on the ball
 * image open SettingsActivity.
 */
package com.veldevel.royalbingo.royalcashier;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.model.api.request.LoginRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.LoginResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.ClientStatus;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {
    private @Nullable Retrofit retrofit = null;

    private Button mButtonLogin, mButtonConfigure;
    private MaterialCardView mCardView;
    private ImageView mCardImageView, mRoyalBingoImage;
    private TextView mTextCardTitle, mTextCardBody, mTextFantasy, mTextAddress, mTextAccessCode, mTextViewBadCredential;
    private EditText editTextNumberPassword;

    private boolean isTerminalLocked = false;
    /**
     * Counts taps on the ball image toward opening settings and is reset to zero each time
     * settings opens.
     */
    private int ballTouches = 0;

    /**
     * Must run after setContentView, because every findViewById here looks in the layout that call
     * inflated.
     */
    private void setupBindings() {
        mButtonLogin = findViewById(R.id.buttonLogin);
        mButtonConfigure = findViewById(R.id.buttonConfigure);
        mCardView = findViewById(R.id.mCardInfo);
        mCardImageView = findViewById(R.id.mCardImageView);
        mTextCardTitle = findViewById(R.id.mTextCardTitle);
        mTextCardBody = findViewById(R.id.mTextCardBody);
        mTextFantasy = findViewById(R.id.mTextFantasy);
        mTextAddress = findViewById(R.id.mTextAddress);
        mRoyalBingoImage = findViewById(R.id.mRoyalBingoImage);
        mTextAccessCode = findViewById(R.id.textAccessCode);
        mTextViewBadCredential = findViewById(R.id.mTextViewBadCredential);
        editTextNumberPassword = findViewById(R.id.editTextNumberPassword);

        mRoyalBingoImage.setOnClickListener(v -> {
            // The check comes before the increment, so taps one to four raise the count from 0 to
            // 4 and the fifth tap opens SettingsActivity and sets the count back to 0.
            if (this.ballTouches >= 4) {
                startActivity(new Intent(this, SettingsActivity.class));
                this.ballTouches = 0;
            } else {
                this.ballTouches++;
            }
        });

        // The listener is installed before onCreate assigns retrofit, but it only reads that field
        // when tapped, which happens after onCreate has finished.
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = editTextNumberPassword.getText().toString();

                // Hides the previous error before each attempt so an old rejection is not shown
                // while a new request is pending.
                mTextViewBadCredential.setVisibility(View.GONE);
                // An empty code sends no request and gives no feedback.
                if (!pass.isEmpty()) {
                    LoginRequest loginRequest = new LoginRequest(SharedPreferencesManager.getPartialToken(), pass);
                    String jsonBody = new Gson().toJson(loginRequest);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody);

                    // enqueue runs the call in the background, and Retrofit on Android delivers
                    // the callback on the main thread, so the views can be touched directly.
                    retrofit.create(APIService.class).login(requestBody).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                            if (response.isSuccessful()) {
                                LoginResponse loginResponse = response.body();
                                // Both tokens are saved before MenuActivity starts, because
                                // MenuActivity builds its client from the stored access token in
                                // its own onCreate.
                                SharedPreferencesManager.setAccessToken(loginResponse.getAccess_token());
                                SharedPreferencesManager.setRefreshToken(loginResponse.getRefresh_token());
                                startActivity(new Intent(MainActivity.this, MenuActivity.class));
                                // Finishing removes the login screen from the back stack, so Back
                                // from the menu does not return here.
                                finish();
                            } else {
                                // Any non-2xx reply counts as a bad code: the field is emptied for
                                // a new entry and the error text is shown.
                                editTextNumberPassword.setText("");
                                mTextViewBadCredential.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                            // A transport failure, as opposed to an HTTP error, restarts from
                            // SplashActivity and closes this screen.
                            startActivity(new Intent(MainActivity.this, SplashActivity.class));
                            finish();
                        }
                    });
                }
            }
        });

        mButtonConfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupBindings();

        //Get Intent values
        Intent intent = getIntent();
        // A missing extra reads as 0, and ClientStatus.fromValue decides which status that
        // becomes.
        ClientStatus clientStatus = ClientStatus.fromValue(intent.getIntExtra("status", 0));

        retrofit = NetworkHandler.getRetrofit();
        // These stored values are the default texts, and the PENDING and default branches below
        // replace them.
        mTextFantasy.setText(SharedPreferencesManager.getFantasy());
        mTextAddress.setText(SharedPreferencesManager.getAddress());
        //Treat received status
        System.out.println("MainActivity receives status = " + clientStatus);
        // ACTIVE keeps every login control. BLOCKED hides the code entry and login button but
        // keeps the configure button and shows the blocked card. PENDING hides every input,
        // configure included. DO_NOT_EXIST keeps the layout as inflated.
        switch (clientStatus) {
            case ACTIVE:
                mTextFantasy.setText(SharedPreferencesManager.getFantasy());
                mTextAddress.setText(SharedPreferencesManager.getAddress());
                mRoyalBingoImage.setImageResource(R.drawable.rb_ball_greenglow);
                break;

            case BLOCKED:
                mTextAccessCode.setVisibility(View.INVISIBLE);
                editTextNumberPassword.setVisibility(View.INVISIBLE);
                mButtonLogin.setVisibility(View.GONE);
                mRoyalBingoImage.setImageResource(R.drawable.rb_ball_redglow);
                mCardImageView.setImageResource(R.drawable.door_sensor_error);
                mTextCardTitle.setText(getString(R.string.main_activity_terminal_blocked_title));
                mTextCardBody.setText(getString(R.string.main_activity_terminal_blocked_desc));
                mCardView.setVisibility(View.VISIBLE);
                break;

            case PENDING:
                mTextFantasy.setText(SharedPreferencesManager.getTemporaryCode());
                // With no temporary code stored, the text view is empty, so the Android ID is
                // shown instead and the terminal still displays an identifier.
                if (mTextFantasy.getText().toString().isEmpty()) {
                    mTextFantasy.setText(Helper.getAndroidId(this));
                }
                mTextAddress.setText(getString(R.string.terminal_temp_desc));

                System.out.println("Trying to setImageResource to rb_ball_whiteglow ...");
                mRoyalBingoImage.setImageResource(R.drawable.rb_ball_whiteglow);
                mTextAccessCode.setVisibility(View.INVISIBLE);
                editTextNumberPassword.setVisibility(View.INVISIBLE);
                mButtonLogin.setVisibility(View.GONE);
                mButtonConfigure.setVisibility(View.GONE);
                break;

            case DO_NOT_EXIST:
                break;

            // Any status not matched above is handled as an unconfigured terminal, with only the
            // configure button left to act on.
            default:
                Log.d(TAG, "onCreate: Activity received status " + clientStatus + " [DEFAULT]");
                mTextAccessCode.setVisibility(View.INVISIBLE);
                editTextNumberPassword.setVisibility(View.INVISIBLE);
                mButtonLogin.setVisibility(View.GONE);
                mButtonConfigure.setVisibility(View.VISIBLE);
                mTextFantasy.setText(getString(R.string.terminal_not_configured_title));
                mTextAddress.setText(getString(R.string.terminal_not_configured_desc));
                mRoyalBingoImage.setImageResource(R.drawable.rb_ball_off);
                mCardImageView.setImageResource(R.drawable.server);
                mTextCardTitle.setText(getString(R.string.main_activity_terminal_unavailable_title));
                mTextCardBody.setText(getString(R.string.main_activity_terminal_unavailable_desc));
                mCardView.setVisibility(View.VISIBLE);
        }
    }
}
