/*
 * Serves as the main menu after login. onCreate binds the views, shows the app version, sets up a
 * toolbar titled with the stored fantasy name and builds a Retrofit client that carries the stored
 * access token. Most public methods take a View and each opens one activity. participateDrawEvent
 * instead asks the server for draws, picks the next one and hands its details to DrawActivity as
 * string extras. onResume clears the force-exit-on-mismatch flag each time the menu comes back to
 * the front.
 */
package com.veldevel.royalbingo.royalcashier;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawsResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.Helper;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MenuActivity extends AppCompatActivity {

    private Button mButtonParticipateNow, mButtonCheckCard;
    private TextView mTextVersion, mTextCheckCardButton, mTextCheckCardButtonDesc;

    private Retrofit retrofit;

    private void setupBindings() {
        mButtonParticipateNow = findViewById(R.id.buttonParticipateNow);
        // Starts enabled. participateDrawEvent disables it while its request is in flight, so
        // repeated taps cannot start several requests.
        mButtonParticipateNow.setEnabled(true);

        mTextVersion = findViewById(R.id.textVersion);
        mTextCheckCardButton = findViewById(R.id.textCheckCardButton);
        mTextCheckCardButtonDesc = findViewById(R.id.textCheckCardButtonDesc);
        mButtonCheckCard = findViewById(R.id.buttonCheckCard);
    }

    private void setAppVersion() {
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The package being looked up is this app's own, and the checked exception is rethrown
            // unchecked, so any failure here stops onCreate.
            throw new RuntimeException(e);
        }
        String appVersion = pInfo.versionName;
        // The label is the fixed product name followed by versionName, for example version 1.4
        // gives "Royal Cashier 1.4".
        mTextVersion.setText("Royal Cashier " + appVersion);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the menu, not just the first, so the flag is cleared again after
        // each visit to another screen.
        SharedPreferencesManager.setForceExitWhenMismatch(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setupBindings();
        setAppVersion();

        Toolbar toolbar = findViewById(R.id.menuToolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above has just installed the toolbar, so requireNonNull
        // is expected to pass.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        // setContentInsetsRelative takes raw pixels, so the start inset is 32 px and the end inset
        // is 0.
        toolbar.setContentInsetsRelative(32,0);
        toolbar.setTitle(SharedPreferencesManager.getFantasy());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The token is read once here, so a token stored after this activity was created is not
        // used until the activity is created again.
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());

        // This setting indicates whether menu buttons have a different function
        if (SharedPreferencesManager.getRequirePrizeCheckout()) {
            // With prize checkout required, the card-check entry is relabelled as prize
            // validation. Only the texts change, and the button still calls cardCheckEvent.
            mTextCheckCardButton.setText("Validar Premiação");
            mTextCheckCardButtonDesc.setText("Verifique ou valide uma cartela premiada!");
            mButtonCheckCard.setText("Verificar / Validar");
        }
    }

    public void menuButtonCashEvent(View view) {
        startActivity(new Intent(MenuActivity.this, AdminAuthenticationActivity.class));
    }

    public void menuButtonReportEvent(View view) {
        startActivity(new Intent(MenuActivity.this, ReportActivity.class));
    }

    public void menuButtonSettingsEvent(View view) {
        startActivity(new Intent(MenuActivity.this, SettingsActivity.class));
    }

    public void participateScheduledDrawEvent(View view) {
        startActivity(new Intent(MenuActivity.this, DrawListActivity.class));
    }

    public void drawResultEvent(View view) {
        startActivity(new Intent(MenuActivity.this, DrawResultListActivity.class));
    }

    public void cardCheckEvent(View view) {
        startActivity(new Intent(MenuActivity.this, CardCheckActivity.class));
    }

    public void cardReprintEvent(View view) {
        startActivity(new Intent(MenuActivity.this, ReprintCardActivity.class));
    }

    public void creditRechargeEvent(View view) {
        startActivity(new Intent(MenuActivity.this, CreditRechargeActivity.class));
    }

    public void participateDrawEvent(View view) {
        // Disabled until one of the two callbacks runs, and both of them enable it again.
        mButtonParticipateNow.setEnabled(false);

        retrofit.create(APIService.class).getDraws().enqueue(new Callback<DrawsResponse>() {
            @Override
            public void onResponse(@NonNull Call<DrawsResponse> call, @NonNull Response<DrawsResponse> response) {
                mButtonParticipateNow.setEnabled(true);
                if (response.isSuccessful()) {
                    DrawsResponse drawsResponse = response.body();
                    // The next-draw index from the same response is used to index this sorted
                    // list, so both have to refer to the same order.
                    List<DrawsResponse.Draw> draws = drawsResponse.getDrawsSorted();
                    if (draws.isEmpty()) {
                        // The dialog is only shown while the activity is alive, because a dialog
                        // cannot attach to the window of a finishing or destroyed activity.
                        if (!isFinishing() && !isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new InformationDialog(MenuActivity.this, "Nenhum sorteio disponível", "Não há nenhum sorteio disponível no momento. Tente novamente mais tarde.").show();
                                }
                            });
                        }
                    } else {
                        DrawsResponse.Draw nextDraw = draws.get(drawsResponse.getNextDrawIndex());
                        Intent i = new Intent(MenuActivity.this, DrawActivity.class);
                        i.putExtra("draw_id", String.valueOf(nextDraw.getId()));
                        // Prizes are looked up under the keys "1", "2" and "3". String.valueOf
                        // turns each value, or a missing one, into text before it is formatted as
                        // currency with an empty prefix.
                        i.putExtra("prize1", Helper.convertToCurrency(String.valueOf(nextDraw.getPrizes().get("1")), ""));
                        i.putExtra("prize2", Helper.convertToCurrency(String.valueOf(nextDraw.getPrizes().get("2")), ""));
                        i.putExtra("prize3", Helper.convertToCurrency(String.valueOf(nextDraw.getPrizes().get("3")), ""));
                        // eventOn is split on spaces. Element 1 becomes event_hour and element 0
                        // becomes event_date, so a value "A B" gives date "A" and hour "B".
                        i.putExtra("event_hour", nextDraw.getEventOn().split(" ")[1]);
                        i.putExtra("event_date", nextDraw.getEventOn().split(" ")[0]);
                        // The card price is looked up by the draw's distance and written with two
                        // decimals and a comma separator, for example 12.5 becomes "12.50" and
                        // then "12,50".
                        i.putExtra("card_price", String.format("%.2f", nextDraw.getCardPrices().get(nextDraw.getDistance())).replace(".", ","));
                        startActivity(i);
                    }
                } else {
                    mButtonParticipateNow.setEnabled(true);
                    // A non-2xx reply shows only its HTTP status code, for example "Error: Got
                    // 500".
                    Toast.makeText(MenuActivity.this, "Error: Got " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DrawsResponse> call, @NonNull Throwable t) {
                // A transport failure enables the button again and says why.
                mButtonParticipateNow.setEnabled(true);
                Toast.makeText(MenuActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void menuButtonPreferencesEvent(View view) {
        startActivity(new Intent(MenuActivity.this, PreferencesActivity.class));
    }
}
