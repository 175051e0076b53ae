/*
 * Polls the server for this device's client status and then opens MainActivity with that status as
 * an Intent extra. onCreate binds the views, initializes SharedPreferencesManager and takes the
 * shared Retrofit from NetworkHandler, then runs checkStatus once. onResume schedules a Runnable
 * that repeats checkStatus every INTERVAL_CHECK seconds until it returns true, and onPause cancels
 * it. checkStatus sends at most one getStatus request at a time, and its callback stores the
 * profile and partial token, registers a temporary point of sale, or starts MainActivity. The
 * polling loop and the Retrofit callbacks share the status, tries and waitingStatus fields.
 */
package com.veldevel.royalbingo.royalcashier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.model.api.request.RegisterTemporaryRequest;
import com.veldevel.royalbingo.royalcashier.model.api.request.StatusRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.RegisterTemporaryResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.StatusResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.ClientStatus;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.veldevel.royalbingo.royalcashier.utility.NetworkUtils;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends AppCompatActivity {
    /**
     * mHandler and mRunnable are assigned in onCreate, which the activity lifecycle runs before
     * onResume posts mRunnable and onPause removes it.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private LottieAnimationView mAnimationView;

    /**
     * Multiplied by 1000 where it is used, so checks are 5 * 1000 = 5000 ms apart.
     */
    private final static int INTERVAL_CHECK = 5; //Seconds.

    private TextView mTextViewError;
    private ImageView imageView;
    private GifImageView gifImageView;

    private Retrofit retrofit;
    /**
     * Last status from the server, starting as TERMINAL_NOT_CONFIGURED; checkStatus sends a
     * request only while this is above 100 and reports done once it is 100 or less.
     */
    private int status = ClientStatus.TERMINAL_NOT_CONFIGURED.getValue();
    /**
     * Counts the status requests sent; once it reaches 10, checkStatus returns true without
     * sending another request, which ends the polling Runnable.
     */
    private int tries = 0;
    /**
     * True from enqueue until onResponse or onFailure runs, so a check that lands while a request
     * is in flight neither sends a second request nor counts a try.
     */
    private boolean waitingStatus = false;

    private void setupBindings() {
        mTextViewError = findViewById(R.id.textViewSplashScreenError);
        // The error text starts empty and hidden; checkStatus shows it only when there is no
        // network connection, and startMainActivity hides it again.
        mTextViewError.setText("");
        mTextViewError.setVisibility(View.INVISIBLE);

        imageView = findViewById(R.id.imageView10);
        // The bitmap is decoded through Helper with a 140x140 target rather than taken from the
        // layout, and onDestroy drops it from the view.
        imageView.setImageBitmap(Helper.decodeSampledBitmapFromResource(getResources(), R.drawable.rc_sc_0, 140, 140));

        mAnimationView = findViewById(R.id.lottieAnimationView);
        mAnimationView.playAnimation();
    }

    /**
     * Asks the server to register this device as a temporary point of sale, sending the device id,
     * OS, MAC and IP addresses and the acquire passcode. The call is asynchronous and nothing
     * waits for it. Its only effect is to store the returned temporary code in
     * SharedPreferencesManager; failures and empty bodies are only logged.
     */
    private void registerTemporaryPointOfSale() {
        Helper.fetchIpAddress();

        // Create the request object
        RegisterTemporaryRequest registerRequest = new RegisterTemporaryRequest(
                Helper.getAndroidId(this), // android_device_id
                Helper.getOperatingSystem(), // operating_system
                Helper.getMacAddress(this), // mac_address
                Helper.getIpAddress(), // ip_address
                Helper.getAcquirePasscode()
        );

        // Serialize request object to JSON
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(registerRequest);
        Log.d("RegisterTemporaryPointOfSale", "Serialized JSON request");

        // Create the request body
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonRequest);

        // Create the API service
        APIService apiService = retrofit.create(APIService.class);

        // Initiate the API call
        Call<RegisterTemporaryResponse> call = apiService.registerTemporary(requestBody);
        Log.d("RegisterTemporaryPointOfSale", "Initiating API call to register/temporary");

        // Handle the response
        call.enqueue(new Callback<RegisterTemporaryResponse>() {
            @Override
            public void onResponse(Call<RegisterTemporaryResponse> call, Response<RegisterTemporaryResponse> response) {
                Log.d("RegisterTemporaryPointOfSale", "HTTP Status Code: " + response.code());
                if (response.isSuccessful()) {
                    Log.d("RegisterTemporaryPointOfSale", "Response successful");
                    RegisterTemporaryResponse registerResponse = response.body();
                    if (registerResponse != null) {
                        Log.d("RegisterTemporaryPointOfSale", "Temporary code received: " + registerResponse.getTemporary_code());
                        // Overwrites any temporary code saved by an earlier registration.
                        SharedPreferencesManager.setTemporaryCode(registerResponse.getTemporary_code());
                    } else {
                        Log.d("RegisterTemporaryPointOfSale", "onResponse: registerResponse is null");
                    }
                } else {
                    Log.d("RegisterTemporaryPointOfSale", "onResponse: response is not successful! Error body: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<RegisterTemporaryResponse> call, Throwable t) {
                Log.e("RegisterTemporaryPointOfSale", "Request failed: " + t.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view's reference to the bitmap set in setupBindings when the activity is
        // destroyed.
        imageView.setImageDrawable(null);
    }

    /**
     * Returns true when polling can stop. Once tries reaches 10 it returns true and sends nothing;
     * otherwise it returns whether status is 100 or less. With no network it shows the error text
     * and returns false without counting a try, so time spent offline does not use up the 10
     * tries. Example: status starts above 100, so the first call sends a request and returns false
     * because the reply has not arrived yet; after a reply with a status of 100 or less, the next
     * call returns true.
     */
    private boolean checkStatus() {
        System.out.println("Checking internet connection ...");

        if (!NetworkUtils.isNetworkConnected(this)) {
            mTextViewError.setText("Sem conexão com a internet");
            mTextViewError.setVisibility(View.VISIBLE);
            return false;
        }

        System.out.println("Internet check completed!");

        // Checked after the network test, so the limit ends polling only while the device is
        // connected.
        if (tries >= 10)
            return true;

        // One status request at a time; a check while it is pending only waits for it.
        if (status > 100 && !waitingStatus) {
            tries++;
            System.out.println("Trying ... " + String.valueOf(tries));
            // Crie o objeto StatusRequest com o android_device_id e converta para JSON
            StatusRequest statusRequest = new StatusRequest(Helper.getAndroidId(this));
            Gson gson = new Gson();
            String jsonRequest = gson.toJson(statusRequest);
            // Crie o corpo da requisição
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonRequest);
            // Crie a chamada API
            APIService apiService = retrofit.create(APIService.class);
            Call<StatusResponse> call = apiService.getStatus(requestBody);

            // Fazer a chamada assíncrona (enqueue)
            System.out.println("Shooting to endpoint getStatus() ...");
            // Set before enqueue so the flag is already true when any later check runs.
            waitingStatus = true;
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    waitingStatus = false;
                    Log.d("checkStatus", "HTTP Status Code: " + response.code());
                    if (response.isSuccessful()) {
                        StatusResponse statusResponse = response.body();
                        // Written from the callback and read by the next checkStatus call; a value
                        // of 100 or less ends polling on that call.
                        status = statusResponse.getClientStatus(); // get status
                        Log.d("checkStatus", "Internal API response, got status=" + status);

                        if (status == ClientStatus.DO_NOT_EXIST.getValue()) {
                            System.out.println("Status == 5, calling registerTemporaryPointOfSale() ...");
                            // If status code is 5 then register a temporary point of sale
                            registerTemporaryPointOfSale();
                            // Reset to the starting value after registering, so the next poll asks
                            // for the status again instead of starting MainActivity now.
                            status = ClientStatus.TERMINAL_NOT_CONFIGURED.getValue();
                        } else {
                            // Only ACTIVE and BLOCKED replies save the profile and partial token;
                            // any other status except DO_NOT_EXIST goes to MainActivity with
                            // nothing stored.
                            if (status == ClientStatus.ACTIVE.getValue() || status == ClientStatus.BLOCKED.getValue()) {
                                // Status 0 and 4 mean we can use partialToken
                                SharedPreferencesManager.setFantasy(statusResponse.getFantasy());
                                SharedPreferencesManager.setOwner(statusResponse.getOwner());
                                SharedPreferencesManager.setPartialToken(statusResponse.getPartialToken());
                                SharedPreferencesManager.setAddress(statusResponse.getAddress());
                                SharedPreferencesManager.setCommission(statusResponse.getCommission());
                                SharedPreferencesManager.setTextFooter(statusResponse.getFooterText());
                                SharedPreferencesManager.setCardLimit(statusResponse.getCardLimit());
                                SharedPreferencesManager.setRequirePrizeCheckout(statusResponse.isRequirePrizeCheckout());
                                // Stored as false on every ACTIVE or BLOCKED reply.
                                SharedPreferencesManager.setForceExitWhenMismatch(false);
                                // NetworkHandler is set up again and then given the partial token
                                // from this reply, before startMainActivity runs below.
                                NetworkHandler.initializeRetrofit();
                                NetworkHandler.initializeRetrofitWithToken(statusResponse.getPartialToken());
                            }

                            // Handle other status codes
                            Log.d("checkStatus", "Starting MainActivity with status=" + status);
                            startMainActivity(status);
                        }
                    } else {
                        // status is left unchanged, so the Runnable sends another request on its
                        // next run, and that request counts against tries.
                        System.out.println("Server response is not 200. Got: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    waitingStatus = false;
                    // Handle failure
                    System.out.println("Server is unreachable, throwing " + t.getMessage());
                    // A network failure is not retried: it goes straight to MainActivity with
                    // TERMINAL_NOT_CONFIGURED.
                    startMainActivity(ClientStatus.TERMINAL_NOT_CONFIGURED.getValue());
                }
            });
        }
        // Until a status is known, the runnable checks again (a registration or a non-200 reply
        // leaves it unknown), up to the tries limit above.
        return status <= 100;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView inflates the layout.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        setupBindings();

        // Managers initialization chain
        SharedPreferencesManager.initialize(getApplicationContext());
        // Assigned before the first checkStatus call, which builds its API service from this
        // instance.
        retrofit = NetworkHandler.getRetrofit();
        System.out.println("Retrofit initialized!");

        // The first check runs right away; the Runnable posted in onResume repeats it after 5 s.
        checkStatus();

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(!checkStatus()) {
                    System.out.println("checStatus returned false");
                    // Reposts itself only while checkStatus returns false; a true result ends the
                    // loop with no further post.
                    mHandler.postDelayed(this, INTERVAL_CHECK * 1000);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts one delayed check; onPause removes it, so the loop does not run while
        // the activity is in the background.
        mHandler.postDelayed(mRunnable, INTERVAL_CHECK * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Hides the error text and, one second later through a new main-thread Handler, starts
     * MainActivity with the status in the "status" extra and finishes the splash screen. Both the
     * success and the failure callbacks of the status request can reach it.
     */
    private void startMainActivity(final int status) {
        System.out.println("startMainActivity() status = " + String.valueOf(status));
        mTextViewError.setVisibility(View.INVISIBLE);
        // Delay for 1 second before starting the main activity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start the main activity
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                System.out.println("Calling MainActivity Intent with status = " + String.valueOf(status));
                // Pass the status as an extra to the intent
                intent.putExtra("status", status);
                startActivity(intent);
                // Removes the splash screen from the back stack, so Back from MainActivity does
                // not return here.
                finish(); // Finish the current activity
            }
        }, 1000); // Delay for 1 second (1000 milliseconds)
    }
}
