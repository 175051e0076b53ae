/*
 * Fetches the available draws from the API and shows them in a RecyclerView, with a loading
 * animation in its place until the reply arrives. onCreate binds the views, sets up the toolbar so
 * its navigation icon goes back, builds a token-carrying Retrofit client and enqueues a single
 * getDraws call. A non-empty reply swaps the animation for the list. An empty reply, an HTTP error
 * or a network failure each shows a dialog, and dismissing or clicking that dialog leaves the
 * screen.
 */
package com.veldevel.royalbingo.royalcashier;

import android.os.Bundle;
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
import com.veldevel.royalbingo.royalcashier.model.adapter.DrawList_RecyclerViewAdapter;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawsResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity with the purpose of show the list of current available draws to the user
 */
public class DrawListActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView; // Recycler View used to display the draws
    private LottieAnimationView mLottieAnimationView; // Loading animation
    private Retrofit retrofit;

    /**
     * Puts the screen in its loading state: the list is hidden and the animation plays. The
     * success branch of the request reverses both.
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

        setContentView(R.layout.activity_draw_list);

        setupBindings();

        Toolbar myToolbar = findViewById(R.id.drawListToolbar);
        setSupportActionBar(myToolbar);

        //Enable support action bar to display "back" button
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        myToolbar.setNavigationIcon(R.drawable.back);
        // Relative insets take a start and an end value in pixels: 32 at the start and none at the
        // end.
        myToolbar.setContentInsetsRelative(32, 0);
        myToolbar.setTitle(SharedPreferencesManager.getFantasy());

        // When the stored flag is set, the screen backs out at once. onCreate does not return
        // here, so the listener and the API request below are still set up and enqueued.
        if (SharedPreferencesManager.getForceExitWhenMismatch()) {
            onBackPressed();
        }

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The access token is read from preferences once, when the screen is created, and every
        // request from this client carries it.
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());

        APIService api = retrofit.create(APIService.class);
        api.getDraws().enqueue(new Callback<DrawsResponse>() {
            @Override
            public void onResponse(Call<DrawsResponse> call, Response<DrawsResponse> response) {
                // On an HTTP error the HTTP reason text is shown while the screen is alive, over
                // the loading animation; closing it leaves the screen.
                if (!response.isSuccessful()) {
                    // The dialog is skipped once the activity is finishing or destroyed, because a
                    // dialog cannot be attached to a window that is going away.
                    if (!isFinishing() && !isDestroyed()) {
                        HeatDialog dialog = new HeatDialog(DrawListActivity.this, response.message(), false, false);
                        // As on a failure, closing the dialog leaves the screen.
                        dialog.setOnCloseListener(() -> finish());
                        dialog.show();
                    }
                    return;
                }
                // The body is only read after the success check above, so this branch handles 2xx
                // replies only.
                DrawsResponse drawsResponse = response.body();
                List<DrawsResponse.Draw> dataList = drawsResponse.getDrawsSorted();

                // The list is made visible before the empty check. An empty reply therefore leaves
                // a visible RecyclerView with no adapter behind the dialog.
                mRecyclerView.setVisibility(View.VISIBLE);

                mLottieAnimationView.setVisibility(View.GONE);
                mLottieAnimationView.cancelAnimation();

                if (!dataList.isEmpty()) {
                    // The adapter and layout manager are created only when there is at least one
                    // draw, and the rows keep the order that getDrawsSorted returns.
                    DrawList_RecyclerViewAdapter drawList_recyclerViewAdapter = new DrawList_RecyclerViewAdapter(DrawListActivity.this, dataList);
                    mRecyclerView.setAdapter(drawList_recyclerViewAdapter);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(DrawListActivity.this));
                } else {
                    if (!isFinishing() && !isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InformationDialog informationDialog = new InformationDialog(DrawListActivity.this, "Nenhum sorteio disponível", "Não há nenhum sorteio disponível no momento. Tente novamente mais tarde.");
                                // Clicking the dialog's button runs the same back navigation as
                                // the toolbar icon, so an empty result always ends with leaving
                                // the screen.
                                informationDialog.setOnButtonClickListener(() -> onBackPressed());
                                informationDialog.show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<DrawsResponse> call, final Throwable t) {
                /*
                Shows an error dialog on the UI thread when the API call fails
                */
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The throwable's message becomes the dialog text, and closing the dialog
                        // finishes the activity just as on an HTTP error.
                        HeatDialog dialog = new HeatDialog(DrawListActivity.this, t.getMessage(), false, false);
                        dialog.setOnCloseListener(new HeatDialog.OnDialogCloseListener() {
                            @Override
                            public void onClose() {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });
    }
}
