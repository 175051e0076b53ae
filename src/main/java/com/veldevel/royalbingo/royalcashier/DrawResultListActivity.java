/*
 * Loads the list of draw results from the API using the stored access token and shows them in a
 * RecyclerView, with a Lottie animation playing while the request runs. A successful response
 * swaps the animation for the list. When there are no draws, a dialog leaves the screen, and an
 * HTTP error shows a HeatDialog. Network failures retry the same request through postHandler, 500
 * ms apart, up to 10 times; after that a HeatDialog closes the screen. onDestroy clears pending
 * retries, and a failure arriving after the screen is destroyed is ignored.
 */
package com.veldevel.royalbingo.royalcashier;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.adapter.DrawListResult_RecyclerViewAdapter;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawResultResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DrawResultListActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private Retrofit retrofit;
    /**
     * Holds the delayed retries so onDestroy can remove them all at once.
     */
    private final Handler postHandler = new Handler();
    private LottieAnimationView mLottieAnimationView;

    /**
     * The list stays hidden and the animation plays until a response arrives.
     */
    private void setupBindings() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setVisibility(View.GONE);
        mLottieAnimationView = findViewById(R.id.lottieAnimationView);
        mLottieAnimationView.setVisibility(View.VISIBLE);
        mLottieAnimationView.playAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_result_list);

        setupBindings();

        // Setting up Toolbar
        Toolbar toolbar = findViewById(R.id.drawResultListToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setContentInsetsRelative(32, 0);
        toolbar.setTitle(SharedPreferencesManager.getFantasy());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every request from this screen carries the access token stored in shared preferences.
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
        APIService apiService = retrofit.create(APIService.class);

        Call<DrawResultResponse> call = apiService.getDrawResult();
        call.enqueue(new Callback<DrawResultResponse>() {
            // Kept in the callback object, which is the one enqueued again on each retry, so the
            // count spans all attempts: at most 11 requests in total.
            private int retryCount = 0;

            @Override
            public void onResponse(Call<DrawResultResponse> c, Response<DrawResultResponse> response) {
                // isSuccessful covers HTTP 2xx codes; anything else goes to the HeatDialog branch
                // with the HTTP reason phrase.
                if (response.isSuccessful()) {
                    DrawResultResponse drawResults = response.body();
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mLottieAnimationView.setVisibility(View.GONE);
                    mLottieAnimationView.cancelAnimation();

                    List<DrawResultResponse.Draw> drawsList = drawResults.getDraws();

                    // The adapter and layout manager are set only when there is at least one draw.
                    if(!drawsList.isEmpty()) {
                        DrawListResult_RecyclerViewAdapter adapter = new DrawListResult_RecyclerViewAdapter(DrawResultListActivity.this, drawsList);
                        mRecyclerView.setAdapter(adapter);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(DrawResultListActivity.this));
                    } else {
                        InformationDialog dialog = new InformationDialog(DrawResultListActivity.this, "Nenhum sorteio disponível", "Não há nenhum sorteio disponível no momento. Tente novamente mais tarde.");
                        // Closing the empty-list dialog also leaves the screen.
                        dialog.setOnButtonClickListener(() -> onBackPressed());
                        dialog.show();
                    }

                } else {
                    new HeatDialog(DrawResultListActivity.this, response.message(), false, false).show();
                }
            }

            @Override
            public void onFailure(Call<DrawResultResponse> call, Throwable t) {
                // A screen that was left neither retries nor shows a dialog.
                if (isDestroyed()) {
                    return;
                }
                // Trace: failures 1 to 10 raise retryCount to 1 through 10 and each schedules a
                // retry; the 11th failure finds the count at 10 and shows the dialog.
                if (retryCount < 10) {
                    retryCount++;
                    // Retry the same request with this callback after a short delay
                    Callback<DrawResultResponse> callback = this;
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A Retrofit Call can run only once, so each retry enqueues a fresh
                            // clone of the failed call.
                            call.clone().enqueue(callback);
                        }
                    }, 500);
                } else {
                    // Makes sure the dialog is built and shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HeatDialog heatDialog = new HeatDialog(DrawResultListActivity.this, t.getMessage(), false, false);
                            heatDialog.setOnCloseListener(new HeatDialog.OnDialogCloseListener() {
                                @Override
                                public void onClose() {
                                    // Dismissing the final error dialog ends the screen, since
                                    // there is no data to show.
                                    DrawResultListActivity.this.finish();
                                }
                            });
                            heatDialog.show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retries end with the screen.
        postHandler.removeCallbacksAndMessages(null);
    }
}
