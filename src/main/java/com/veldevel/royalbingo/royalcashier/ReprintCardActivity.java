/*
 * Shows the cards that can be reprinted and keeps a Bluetooth printer link ready for printing
 * them. onCreate checks for a Bluetooth adapter, shows a loading animation, sets up the toolbar
 * and asks the API for the card list. The reply either swaps the animation for the list or shows a
 * dialog. onStart builds and connects a BluetoothService when none is working, and onDestroy stops
 * it. The service and adapter are kept in static fields, so the static send methods write to the
 * printer without needing an instance of the activity.
 */
package com.veldevel.royalbingo.royalcashier;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.adapter.ReprintCardList_RecyclerViewAdapter;
import com.veldevel.royalbingo.royalcashier.model.api.response.CardReprintResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReprintCardActivity extends AppCompatActivity {
    /**
     * Shared by every instance of the activity. It stays null until onStart builds it, and it is
     * set back to null in onDestroy.
     */
    public static BluetoothService mService;
    public static BluetoothAdapter mBluetoothAdapter;

    private RecyclerView mRecyclerView;
    private LottieAnimationView mLottieAnimationView;

    private final Handler postHandler = new Handler();
    private Retrofit retrofit;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * A null adapter means the device has no Bluetooth. checkBluetoothStatus reads that null later
     * and skips all printer setup.
     */
    private void checkBluetoothAvailable() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs mService to be built first, because the target device is picked by
     * mService.getPreferredBluetoothDevice from the bonded devices. With no bonded devices, no
     * connection is started.
     */
    private void prepareBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                .getBondedDevices();
        if (pairedDevices.size() > 0) {
            ArrayList<BluetoothDevice> deviceList = new ArrayList<>(
                    pairedDevices);
            BluetoothDevice device = mService.getPreferredBluetoothDevice(deviceList);
            mService.connect(device);
            System.out.println("Connecting with " + device.getName());
        }
    }

    /**
     * Runs on every onStart. The service is built while mService is null or its link was lost, so
     * returning to the screen reconnects a dropped printer. A device without Bluetooth skips it.
     */
    public void checkBluetoothStatus() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            InformationDialog informationDialog = new InformationDialog(this,
                    "Não foi possível imprimir",
                    "Não foi possível imprimir. O Bluetooth do seu dispositivo precisa estar ativado.");

            informationDialog.show();
        } else {
            // A new service is built only when there is none or it is in STATE_NONE. A connection
            // that is already working or still connecting is left alone.
            if (mService == null || mService.getState() == BluetoothService.STATE_NONE) {
                mService = new BluetoothService(this, mHandler);
                this.prepareBluetooth();
            }
        }
    }

    private void setupBindings() {
        // RecyclerView
        mRecyclerView = findViewById(R.id.recyclerViewCardList);

        // Lottie
        mLottieAnimationView = findViewById(R.id.lottieAnimationView);

        // The list stays hidden and the animation keeps playing until the card request answers.
        mRecyclerView.setVisibility(View.GONE);
        mLottieAnimationView.setVisibility(View.VISIBLE);
        mLottieAnimationView.playAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reprint_card);

        this.checkBluetoothAvailable();

        setupBindings();

        Toolbar toolbar = findViewById(R.id.reprintToolbar);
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

        // The request carries the access token kept in SharedPreferencesManager.
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
        retrofit.create(APIService.class).
                cardReprint().
                enqueue(new Callback<CardReprintResponse>() {
                    @Override
                    public void onResponse(Call<CardReprintResponse> call, Response<CardReprintResponse> response) {
                        // Unsuccessful responses and failures show an error dialog that leaves the
                        // screen when closed.
                        if (response.isSuccessful()) {
                            List<CardReprintResponse.Card> cardList = response.body().getCards();

                            // On any successful reply the loading animation is stopped and the
                            // list shown, even when no cards came back.
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mLottieAnimationView.setVisibility(View.GONE);
                            mLottieAnimationView.cancelAnimation();

                            // An empty list gets a dialog instead of an adapter. Its button goes
                            // back, so the user is not left on a blank screen.
                            if (!cardList.isEmpty()) {
                                ReprintCardList_RecyclerViewAdapter adapter = new ReprintCardList_RecyclerViewAdapter(ReprintCardActivity.this, cardList);
                                mRecyclerView.setAdapter(adapter);
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(ReprintCardActivity.this));
                            } else {
                                // The reply can arrive after the screen has started closing.
                                // Showing a dialog on a finishing or destroyed activity would
                                // fail, so no dialog is shown then.
                                if (!isFinishing() && !isDestroyed()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            InformationDialog informationDialog = new InformationDialog(ReprintCardActivity.this,
                                                    "Nenhuma cartela disponível",
                                                    "Não há nenhuma cartela disponível para reimpressão.");
                                            informationDialog.setOnButtonClickListener(() -> onBackPressed());

                                            informationDialog.show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // response.message() is the HTTP status text. Closing the dialog
                            // finishes the activity.
                            new HeatDialog(ReprintCardActivity.this, response.message(), false, false, ReprintCardActivity.this::finish).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CardReprintResponse> call, Throwable t) {
                        // Network or parsing failures show the throwable's message.
                        new HeatDialog(ReprintCardActivity.this, t.getMessage(), false, false, ReprintCardActivity.this::finish).show();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.checkBluetoothStatus();
    }

    public static void SendDataByte(byte[] data) {
        // Writes only when the service is connected. In any other state, or with no service, the
        // data is dropped without notice.
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            return;
        }

        mService.write(data);
    }

    /**
     * Empty strings send nothing. The text is encoded as GBK bytes; if that charset is
     * unsupported, the stack trace is printed and nothing is written.
     */
    public static void SendDataString(String data) {
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            return;
        }

        if (data.length() > 0) {
            try {
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is static, so stopping here ends the printer link for every user of the send
        // methods. Clearing it lets the next onStart build a fresh service.
        if (mService != null) {
            mService.stop();
            mService = null;
        }
    }
}
