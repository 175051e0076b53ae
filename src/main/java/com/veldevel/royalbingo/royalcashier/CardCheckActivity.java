/*
 * Looks up a typed card code with the card check call, writes the returned data into a result
 * card, and can then check out that card's prize. Both calls use one Retrofit instance built in
 * onCreate with the stored access token. They share json() for the request body and handleError()
 * for HTTP errors. checkedCardCode links the two steps: it is set only when a check succeeds, and
 * validatePrize sends that code rather than the field's current text. A reply with a nonzero
 * status shows the server's message in a HeatDialog.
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
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.api.request.CardCheckRequest;
import com.veldevel.royalbingo.royalcashier.model.api.request.CardCheckoutRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.CardCheckResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.CardCheckoutResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Checks a card code and shows whether it won. When the terminal requires prize checkout and the
 * card can be checked out, the prize can be validated here.
 */
public class CardCheckActivity extends AppCompatActivity {
    private Retrofit retrofit;
    private EditText mEditTextCardId;
    private Button mButtonValidatePrize;
    private MaterialCardView mCardResult;
    private TextView mTextResultTitle, mTextResultDesc;
    /**
     * Code of the last card whose check returned status 0. It is null until then and keeps its old
     * value when a later check fails.
     */
    private String checkedCardCode;

    private void setupBindings() {
        mEditTextCardId = findViewById(R.id.editTextCardId);
        mButtonValidatePrize = findViewById(R.id.buttonValidatePrize);
        mCardResult = findViewById(R.id.cardResult);
        mTextResultTitle = findViewById(R.id.textResultTitle);
        mTextResultDesc = findViewById(R.id.textResultDesc);
        Button checkButton = findViewById(R.id.buttonCheck);
        checkButton.setOnClickListener(v -> checkCard());
        mButtonValidatePrize.setOnClickListener(v -> validatePrize());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_check);
        setupBindings();

        Toolbar toolbar = findViewById(R.id.cardCheckToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setContentInsetsRelative(32, 0);
        toolbar.setTitle(SharedPreferencesManager.getFantasy());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Built once here, so a token or endpoint stored after this screen opened is not used
        // until the screen is created again.
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
    }

    /**
     * Serializes any request object with Gson into a JSON body; both the check and the checkout
     * use it.
     */
    private RequestBody json(Object request) {
        return RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(request));
    }

    /**
     * An empty code sends nothing.
     */
    private void checkCard() {
        // Trimmed, so a code made only of spaces counts as empty.
        final String cardCode = mEditTextCardId.getText().toString().trim();
        if (cardCode.isEmpty()) {
            return;
        }
        // Hidden before every new check so it cannot act on the previous card while this one is
        // pending; only showResult shows it again.
        mButtonValidatePrize.setVisibility(View.GONE);
        retrofit.create(APIService.class).cardCheck(json(new CardCheckRequest(cardCode))).enqueue(new Callback<CardCheckResponse>() {
            @Override
            public void onResponse(@NonNull Call<CardCheckResponse> call, @NonNull Response<CardCheckResponse> response) {
                if (!response.isSuccessful()) {
                    handleError(response.code(), response.message());
                    return;
                }
                CardCheckResponse result = response.body();
                // HTTP success with a nonzero status is a refusal from the server: its message is
                // shown and the previous result stays on screen.
                if (result.getStatus() != 0) {
                    new HeatDialog(CardCheckActivity.this, result.getMessage(), false, false).show();
                    return;
                }
                // Set only after status 0 and just before the result is drawn, so the prize button
                // refers to the card now shown.
                checkedCardCode = cardCode;
                showResult(result.getData());
            }

            @Override
            public void onFailure(@NonNull Call<CardCheckResponse> call, @NonNull Throwable t) {
                // No reply at all: a fixed retry message is shown and no state changes.
                new HeatDialog(CardCheckActivity.this, "Não foi possível enviar sua solicitação para o servidor. Tente novamente.", false, false).show();
            }
        });
    }

    private void showResult(CardCheckResponse.Data data) {
        // The title depends only on the winner flag; the description is built line by line below.
        mTextResultTitle.setText(data.getIsWinner() ? "Cartela premiada!" : "Cartela não premiada");
        StringBuilder desc = new StringBuilder();
        desc.append("Cartela: ").append(data.getCardId()).append('\n');
        desc.append("Sorteio: ").append(data.getDrawId()).append('\n');
        desc.append("Valor da cartela: R$ ").append(data.getCardPrice()).append('\n');
        desc.append("Ponto de venda: ").append(data.getFantasy()).append('\n');
        // Only winners get prize lines. With winner position 2 the line reads "Prêmio: 2º - R$ "
        // followed by the prize. The jackpot line is added only for a jackpot winner, and a total
        // line always follows.
        if (data.getIsWinner()) {
            desc.append("Prêmio: ").append(data.getWinnerPosition()).append("º - R$ ").append(data.getPrize()).append('\n');
            if (data.getIsJackpotWinner()) {
                desc.append("Acumulado: R$ ").append(data.getJackpot()).append('\n');
            }
            desc.append("Total: R$ ").append(data.getTotalPrize()).append('\n');
            // A null taken time means the prize is not yet collected. Otherwise the line says
            // whether it was collected at this point of sale.
            if (data.getTakenAt() != null) {
                desc.append("Retirado em ").append(data.getTakenAt())
                        .append(data.getWasTakenHere() ? " (neste ponto)" : " (em outro ponto)");
            } else {
                desc.append("Prêmio ainda não retirado");
            }
        }
        mTextResultDesc.setText(desc.toString());
        mCardResult.setVisibility(View.VISIBLE);
        // Needs both the terminal's checkout setting and the server's flag for this card. Nothing
        // here hides the button, which is why checkCard hides it first.
        if (SharedPreferencesManager.getRequirePrizeCheckout() && data.getCardCanCheckout()) {
            mButtonValidatePrize.setVisibility(View.VISIBLE);
        }
    }

    private void validatePrize() {
        // Sends checkedCardCode, not the field's text, so editing the field after a check does not
        // change which card is checked out.
        retrofit.create(APIService.class).cardCheckout(json(new CardCheckoutRequest(checkedCardCode))).enqueue(new Callback<CardCheckoutResponse>() {
            @Override
            public void onResponse(@NonNull Call<CardCheckoutResponse> call, @NonNull Response<CardCheckoutResponse> response) {
                if (!response.isSuccessful()) {
                    handleError(response.code(), response.message());
                    return;
                }
                CardCheckoutResponse result = response.body();
                if (result.getStatus() == 0) {
                    // Hidden after a successful checkout so the same prize cannot be validated
                    // again from this result.
                    mButtonValidatePrize.setVisibility(View.GONE);
                    new HeatDialog(CardCheckActivity.this, "Prêmio validado", true, true).show();
                } else {
                    new HeatDialog(CardCheckActivity.this, result.getMessage(), false, false).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CardCheckoutResponse> call, @NonNull Throwable t) {
                new HeatDialog(CardCheckActivity.this, "Não foi possível enviar sua solicitação para o servidor. Tente novamente.", false, false).show();
            }
        });
    }

    /**
     * An expired token restarts from SplashActivity with the task cleared, as on the other screens.
     */
    private void handleError(int code, String message) {
        // 401 means the stored access token is no longer accepted.
        if (code == 401) {
            new InformationDialog(this, getString(R.string.dialog_token_expired_title), getString(R.string.dialog_token_expired_desc), () -> {
                Intent intent = new Intent(CardCheckActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }).show();
        } else {
            // Other HTTP errors show the status text followed by the code, for example "Not Found
            // (404)".
            new HeatDialog(this, message + " (" + code + ")", false, false).show();
        }
    }
}
