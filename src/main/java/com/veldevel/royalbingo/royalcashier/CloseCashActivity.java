/*
 * Loads a cash report from the server, shows it, and lets the operator print it or close the cash
 * register. onCreate binds the views, hides the figures behind a loading animation and starts
 * updateReport. When the report arrives, its figures fill the text views and the sellsSum field,
 * and the screen is unlocked. Both the print button and a successful close build a receipt from
 * those text views. On the MODERNINHA model it goes to the built-in printer; on other models the
 * bytes go over the Bluetooth service. mBluetoothAdapter and mService are shared:
 * checkBluetoothStatus creates a new service and connects it when there is none or it has gone
 * idle.
 */
package com.veldevel.royalbingo.royalcashier;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.dialog.YesNoDialog;
import com.veldevel.royalbingo.royalcashier.model.api.request.CashCloseRequest;
import com.veldevel.royalbingo.royalcashier.model.api.request.ReportRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.CashCloseResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.ReportResponse;
import com.veldevel.royalbingo.royalcashier.printer.PrinterCommand;
import com.veldevel.royalbingo.royalcashier.printer.PrinterManager;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.veldevel.royalbingo.royalcashier.utility.PrinterModel;
import com.google.gson.Gson;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloseCashActivity extends AppCompatActivity {

    /**
     * Reassigned on each request: the close request gets a client from NetworkHandler, while
     * updateReport builds its own instance.
     */
    private Retrofit retrofit;
    private LottieAnimationView mLottieAnimationView;
    private Button mCloseCashButton;
    private Button mPrintButton;
    private TextView mTextViewSells;
    /**
     * Holds "0,00" until the first report loads. After that it has the report's sells sum, which
     * is never displayed and only passed to the printed receipts.
     */
    private String sellsSum = "0,00";
    private TextView mTextViewCommission;
    private TextView mTextViewPercentageCommission;
    private TextView mTextViewBalance;
    private TextView mTextViewDraws;
    private TextView mTextViewWinners;
    private TextView mTextViewTotalPrizes;
    private TextView mTextViewLastClose;

    /**
     * Caption views for the figures. They are hidden and shown together with the value views while
     * the report loads.
     */
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private TextView label6;
    private TextView label7;
    private TextView label8;
    private TextView label9;
    private TextView label10;

    // Bluetooth support
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Stays null until checkBluetoothStatus finds Bluetooth enabled. It is replaced by a new
     * instance whenever it reports STATE_NONE.
     */
    private BluetoothService mService = null;
    // end Bluetooth support

    private void checkBluetoothAvailable() {
        // Only records the adapter and shows a toast when the device has none. A null adapter
        // later makes checkBluetoothStatus return early, so no Bluetooth printing happens.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not available!", Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter cannot be null here, because the only caller, checkBluetoothStatus, returns
        // early when it is. With no paired devices nothing connects, and the fresh service is left
        // unconnected.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // If there are paired devices, connect to the preferred one
        if (pairedDevices.size() > 0) {
            ArrayList<BluetoothDevice> deviceList = new ArrayList<>(pairedDevices);
            // The service picks which of the bonded devices to use, and connect starts the link on
            // that device.
            BluetoothDevice device = mService.getPreferredBluetoothDevice(deviceList);
            mService.connect(device);
            System.out.println("Connecting with " + device.getName());
        }
    }

    public void buttonPrintClick() {
        // The battery threshold comes from preferences. Below it, an information dialog is shown
        // and nothing is printed.
        if (!Helper.isBatteryLevelGood(getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint())) {
            new InformationDialog(this, getString(R.string.low_battery_title), getString(R.string.low_battery_desc)).show();
            return;
        }
        // The MODERNINHA model prints synchronously on the device printer and needs no Bluetooth.
        // A printer error is only shown as a toast.
        if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
            try {
                PrinterManager.PrintReportA930(
                    SharedPreferencesManager.getFantasy(),
                    mTextViewSells.getText().toString(),
                    String.valueOf(sellsSum),
                    mTextViewCommission.getText().toString(),
                    mTextViewBalance.getText().toString(),
                    mTextViewDraws.getText().toString(),
                    mTextViewWinners.getText().toString(),
                    mTextViewLastClose.getText().toString(),
                    mTextViewPercentageCommission.getText().toString(),
                    mTextViewTotalPrizes.getText().toString()
                );
            } catch (PrinterDevException e) {
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Refreshes the adapter first, so a device without Bluetooth leaves mService untouched
            // and the null check below ends the print.
            checkBluetoothAvailable();
            checkBluetoothStatus();
            // mService is still null when the adapter is missing, or when Bluetooth is off and no
            // service was ever created.
            if (mService == null) {
                return;
            }
            // The figures are read from the text views, so the receipt matches whatever the screen
            // shows at this moment.
            ArrayList<Byte> reportBytes = PrinterManager.PrintReport(
                SharedPreferencesManager.getFantasy(),
                mTextViewSells.getText().toString(),
                String.valueOf(sellsSum),
                mTextViewCommission.getText().toString(),
                mTextViewBalance.getText().toString(),
                mTextViewDraws.getText().toString(),
                mTextViewWinners.getText().toString(),
                mTextViewLastClose.getText().toString(),
                mTextViewPercentageCommission.getText().toString(),
                mTextViewTotalPrizes.getText().toString()
            );
            // The report bytes are handed to PrinterManager, which writes them through mService.
            PrinterManager.splitBytesAndSendToPrinter(reportBytes, mService);
            // Sends six line-feed commands one at a time. Each goes through SendDataByte, which
            // re-checks the connection before every write.
            for (int i = 0; i < 6; i++) {
                SendDataByte(PrinterCommand.POS_Set_LF());
            }
        }
    }

    /**
     * Builds the close-cash receipt, which adds the collect name to the same figures as the
     * report. Unlike buttonPrintClick, it does not refresh the adapter and relies on the one set
     * in onCreate.
     */
    public void closeCashPrint() {
        if (!Helper.isBatteryLevelGood(getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint())) {
            new InformationDialog(this, getString(R.string.low_battery_title), getString(R.string.low_battery_desc)).show();
            return;
        }
        if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
            try {
                PrinterManager.PrintCloseCashA930(
                    SharedPreferencesManager.getCollectName(),
                    SharedPreferencesManager.getFantasy(),
                    mTextViewSells.getText().toString(),
                    String.valueOf(sellsSum),
                    mTextViewCommission.getText().toString(),
                    mTextViewBalance.getText().toString(),
                    mTextViewDraws.getText().toString(),
                    mTextViewWinners.getText().toString(),
                    mTextViewLastClose.getText().toString(),
                    mTextViewPercentageCommission.getText().toString(),
                    mTextViewTotalPrizes.getText().toString()
                );
            } catch (PrinterDevException e) {
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The battery check and the model choice above follow the same rules as
            // buttonPrintClick.
            checkBluetoothStatus();
            if (mService == null) {
                return;
            }
            ArrayList<Byte> reportBytes = PrinterManager.PrintCloseCash(
                SharedPreferencesManager.getCollectName(),
                SharedPreferencesManager.getFantasy(),
                mTextViewSells.getText().toString(),
                String.valueOf(sellsSum),
                mTextViewCommission.getText().toString(),
                mTextViewBalance.getText().toString(),
                mTextViewDraws.getText().toString(),
                mTextViewWinners.getText().toString(),
                mTextViewLastClose.getText().toString(),
                mTextViewPercentageCommission.getText().toString(),
                mTextViewTotalPrizes.getText().toString()
            );
            PrinterManager.splitBytesAndSendToPrinter(reportBytes, mService);
            for (int i = 0; i < 6; i++) {
                SendDataByte(PrinterCommand.POS_Set_LF());
            }
        }
    }

    /**
     * Handles three cases. With no adapter it does nothing. With Bluetooth off it only shows a
     * dialog and leaves mService as it was. Otherwise, when there is no service or it is idle, it
     * creates one and connects to a paired device; a service that is connecting or connected is
     * left alone.
     */
    public void checkBluetoothStatus() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            new InformationDialog(
                this,
                "Não foi possível imprimir",
                "Não foi possível imprimir. O Bluetooth do seu dispositivo precisa estar ativado."
            ).show();
        } else if (mService == null || mService.getState() == BluetoothService.STATE_NONE) {
            // A dropped link gets a new service and connection
            mService = new BluetoothService(this, mHandler);
            prepareBluetooth();
        }
    }

    /**
     * Must run before blockUiWithLoading or updateReport, since both dereference the view fields
     * assigned here.
     */
    private void setupBindings() {
        mTextViewSells = findViewById(R.id.textViewSells);
        mTextViewCommission = findViewById(R.id.textCommission);
        mTextViewBalance = findViewById(R.id.textCashFundBalance);
        mTextViewDraws = findViewById(R.id.textTotalDraws);
        mTextViewWinners = findViewById(R.id.textTotalWinners);
        mTextViewLastClose = findViewById(R.id.textLastCashClosed);

        mPrintButton = findViewById(R.id.buttonPrint);
        mCloseCashButton = findViewById(R.id.closeCashButton);

        mTextViewPercentageCommission = findViewById(R.id.textPercentageCommission);
        mTextViewTotalPrizes = findViewById(R.id.textTotalPrizes);

        label1 = findViewById(R.id.textView4);
        label2 = findViewById(R.id.textView5);
        label3 = findViewById(R.id.textView6);
        label4 = findViewById(R.id.textView7);
        label5 = findViewById(R.id.textView8);
        label6 = findViewById(R.id.textView9);
        label7 = findViewById(R.id.textView10);
        label8 = findViewById(R.id.textView12);
        label9 = findViewById(R.id.textViewTprz);
        label10 = findViewById(R.id.textView37);

        mLottieAnimationView = findViewById(R.id.lottieAnimationView);

        mPrintButton.setOnClickListener(view -> buttonPrintClick());

        // Closing the cash needs a confirmation first. Cancelling does nothing.
        mCloseCashButton.setOnClickListener(view -> {
            YesNoDialog yesNoDialog = new YesNoDialog(
                this,
                getString(R.string.sure_you_want_to_close_cash),
                getString(R.string.sure_you_want_to_close_cash_message),
                getString(R.string.sure_you_want_to_close_confirm),
                getString(R.string.sure_you_want_to_close_cancel),
                new YesNoDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onYesButtonClick() {
                        Gson gson = new Gson();
                        // Uses an authenticated client built from the stored access token.
                        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
                        APIService apiService = retrofit.create(APIService.class);

                        // The only data sent is the temporary key kept in preferences.
                        CashCloseRequest request = new CashCloseRequest(SharedPreferencesManager.getTemporaryKey());

                        String json = gson.toJson(request);
                        // The request is serialized to JSON by hand with Gson and sent as a raw
                        // body.
                        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), json);

                        Call<CashCloseResponse> call = apiService.cashClose(jsonBody);
                        call.enqueue(new Callback<CashCloseResponse>() {
                            @Override
                            public void onResponse(Call<CashCloseResponse> call, Response<CashCloseResponse> response) {
                                if (response.isSuccessful()) {
                                    CashCloseResponse data = response.body();
                                    // A successful HTTP reply can still carry a nonzero status,
                                    // which means the server refused the close; its message is
                                    // shown.
                                    if (data.getStatus() != 0) {
                                        new HeatDialog(CloseCashActivity.this, data.getMessage(), false, false).show();
                                    } else {
                                        new HeatDialog(CloseCashActivity.this, getString(R.string.cash_close_success), true, true).show();
                                        // updateReport only starts an asynchronous request, so
                                        // closeCashPrint on the next line reads the figures the
                                        // text views hold now, before any refresh lands.
                                        updateReport();
                                        closeCashPrint();
                                    }
                                } else {
                                    // Both an HTTP error and a network failure show the same
                                    // generic failure dialog, and the close can be retried from
                                    // the button.
                                    new HeatDialog(CloseCashActivity.this, getString(R.string.cash_close_failed), false, false).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<CashCloseResponse> call, Throwable t) {
                                new HeatDialog(CloseCashActivity.this, getString(R.string.cash_close_failed), false, false).show();
                            }
                        });
                    }

                    @Override
                    public void onNoButtonClick() {
                    }
                }
            );
            yesNoDialog.show();
        });
    }

    /**
     * Hides all ten captions and eight values, shows the animation and disables both buttons. This
     * stops printing or closing while the figures are missing or being replaced.
     */
    private void blockUiWithLoading() {
        label1.setVisibility(View.GONE);
        label2.setVisibility(View.GONE);
        label3.setVisibility(View.GONE);
        label4.setVisibility(View.GONE);
        label5.setVisibility(View.GONE);
        label6.setVisibility(View.GONE);
        label7.setVisibility(View.GONE);
        label8.setVisibility(View.GONE);
        label9.setVisibility(View.GONE);
        label10.setVisibility(View.GONE);
        mTextViewPercentageCommission.setVisibility(View.GONE);
        mTextViewSells.setVisibility(View.GONE);
        mTextViewCommission.setVisibility(View.GONE);
        mTextViewBalance.setVisibility(View.GONE);
        mTextViewDraws.setVisibility(View.GONE);
        mTextViewWinners.setVisibility(View.GONE);
        mTextViewLastClose.setVisibility(View.GONE);
        mTextViewTotalPrizes.setVisibility(View.GONE);
        mLottieAnimationView.setVisibility(View.VISIBLE);
        mLottieAnimationView.playAnimation();
        mCloseCashButton.setEnabled(false);
        mPrintButton.setEnabled(false);
    }

    /**
     * Called only after a successful report. On any error path the buttons stay disabled, and the
     * error dialogs lead away from the screen.
     */
    private void unblockUiWithLoading() {
        label1.setVisibility(View.VISIBLE);
        label2.setVisibility(View.VISIBLE);
        label3.setVisibility(View.VISIBLE);
        label4.setVisibility(View.VISIBLE);
        label5.setVisibility(View.VISIBLE);
        label6.setVisibility(View.VISIBLE);
        label7.setVisibility(View.VISIBLE);
        label8.setVisibility(View.VISIBLE);
        label9.setVisibility(View.VISIBLE);
        label10.setVisibility(View.VISIBLE);
        mTextViewPercentageCommission.setVisibility(View.VISIBLE);
        mTextViewSells.setVisibility(View.VISIBLE);
        mTextViewCommission.setVisibility(View.VISIBLE);
        mTextViewBalance.setVisibility(View.VISIBLE);
        mTextViewDraws.setVisibility(View.VISIBLE);
        mTextViewWinners.setVisibility(View.VISIBLE);
        mTextViewLastClose.setVisibility(View.VISIBLE);
        mTextViewTotalPrizes.setVisibility(View.VISIBLE);
        mLottieAnimationView.setVisibility(View.INVISIBLE);
        mLottieAnimationView.cancelAnimation();
        mCloseCashButton.setEnabled(true);
        mPrintButton.setEnabled(true);
    }

    /**
     * Locks the screen itself, so the earlier call in onCreate is repeated without effect.
     */
    private void updateReport() {
        blockUiWithLoading();
        String accessToken = SharedPreferencesManager.getAccessToken();

        retrofit = new Retrofit.Builder()
            .baseUrl(SharedPreferencesManager.getEndpoint())
            .addConverterFactory(GsonConverterFactory.create())
            .client(NetworkHandler.getUnsafeOkHttpClientWithJWT(accessToken))
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();

        Gson gson = new Gson();
        // The report request carries a null argument, and the token in the client identifies the
        // caller.
        ReportRequest reportRequest = new ReportRequest(null);
        String json = gson.toJson(reportRequest);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

        APIService apiService = retrofit.create(APIService.class);

        Call<ReportResponse> call = apiService.reportResponse(requestBody);

        call.enqueue(new Callback<ReportResponse>() {
            // Kept on the callback object itself, which is re-enqueued on each retry, so the count
            // survives across attempts. With five retries allowed, there are at most six attempts:
            // failures one to five each raise the count and retry, and the sixth, with the count
            // at 5, shows the dialog.
            private int retryCount = 0;

            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                if (response.isSuccessful()) {
                    final ReportResponse report = response.body();

                    mTextViewBalance.setText(report.getBalance());
                    // The balance text turns the error color when the report flags it negative,
                    // and the light color otherwise, so a reused view never keeps the old color.
                    if (report.isBalanceNegative()) {
                        mTextViewBalance.setTextColor(getColor(R.color.royal_error));
                    } else {
                        mTextViewBalance.setTextColor(getColor(R.color.royal_light));
                    }
                    mTextViewCommission.setText(report.getCommission());
                    mTextViewPercentageCommission.setText(report.getCommissionPercentage());
                    mTextViewDraws.setText(String.valueOf(report.getDraws()));
                    mTextViewSells.setText(report.getSells());
                    mTextViewLastClose.setText(report.getLastClose());
                    mTextViewWinners.setText(String.valueOf(report.getWinners()));
                    // Stored for the receipts rather than displayed.
                    sellsSum = report.getSellsSum();
                    mTextViewTotalPrizes.setText(report.getTotalPrize());

                    unblockUiWithLoading();
                } else {
                    // 401 is treated as an expired token. The 400 label falls through to the
                    // default branch, so it gets the generic message with the status code.
                    switch (response.code()) {
                        case 401:
                            new InformationDialog(
                                CloseCashActivity.this,
                                getString(R.string.dialog_token_expired_title),
                                getString(R.string.dialog_token_expired_desc),
                                () -> {
                                    Intent intent = new Intent(CloseCashActivity.this, SplashActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                    // cannot return to this screen after logging in again.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            ).show();
                            break;
                        case 400:
                        default:
                            // Without the figures there is nothing to close; closing the dialog
                            // leaves the screen.
                            new HeatDialog(CloseCashActivity.this, "Response is not successful. Got " + response.code(), false, false,
                                    CloseCashActivity.this::finish).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                // Only network-level failures are retried. HTTP error codes are handled once in
                // onResponse.
                if (this.retryCount < 5) {
                    this.retryCount++;
                    // The retry waits on the main looper instead of blocking it
                    new Handler(Looper.getMainLooper()).postDelayed(() -> call.clone().enqueue(this), 500);
                } else {
                    // After the last retry fails, the throwable's message is shown, and closing
                    // the dialog leaves the screen.
                    HeatDialog dialog = new HeatDialog(
                        CloseCashActivity.this,
                        t.getMessage(),
                        false,
                        false,
                        new HeatDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onCloseClicked() {
                                finish();
                            }
                        }
                    );
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_cash);

        Toolbar toolbar = findViewById(R.id.closeCashToolbar);
        setSupportActionBar(toolbar);
        // Throws if the layout's toolbar did not produce an action bar, since the back arrow
        // depends on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        // The inset value is in pixels, as the toolbar API takes it.
        toolbar.setContentInsetsRelative(32, 0);
        toolbar.setTitle(SharedPreferencesManager.getCollectName());

        // The order matters: the adapter is looked up before onStart's checkBluetoothStatus, and
        // the views are bound before the loading state touches them.
        checkBluetoothAvailable();
        setupBindings();
        blockUiWithLoading();
        updateReport();

        // The toolbar's back icon behaves like the system Back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the background. This is where a connection
        // that was never made, or has dropped, is rebuilt.
        checkBluetoothStatus();
    }

    /**
     * Public with a View parameter, so it can be wired as a click handler, and it behaves like the
     * toolbar's back icon.
     */
    public void buttonBackEvent(View v) {
        onBackPressed();
    }

    /**
     * Strings are encoded as GBK before writing. When not connected, it shows a toast and retries
     * the connection setup, and an empty string writes nothing.
     */
    private void SendDataString(String data) {
        ensureBluetoothState();
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Nao conectado!!", Toast.LENGTH_SHORT).show();
            checkBluetoothStatus();
            return;
        }
        if (data.length() > 0) {
            try {
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Bluetooth link with the screen, so no connection outlives the activity.
        if (mService != null) mService.stop();
    }

    /**
     * When a service exists but is not connected, it refreshes the adapter and status, then reads
     * the state again. mService may have been replaced by then. If it is still not connected, a
     * dialog is shown whose close finishes the activity. When there is no service, it only
     * attempts to create one.
     */
    private void ensureBluetoothState() {
        if (mService != null) {
            if (mService.getState() != BluetoothService.STATE_CONNECTED) {
                checkBluetoothAvailable();
                checkBluetoothStatus();
                if (mService.getState() != BluetoothService.STATE_CONNECTED) {
                    new InformationDialog(
                            this,
                            "Falha no Bluetooth",
                            "Não foi possível se comunicar com a impressora. Tente novamente!",
                            this::finish)
                    .show();
                }
            }
        } else {
            checkBluetoothStatus();
        }
    }

    /**
     * Writes nothing unless the service reports STATE_CONNECTED after ensureBluetoothState.
     * Otherwise it shows a toast and drops the data.
     */
    private void SendDataByte(byte[] data) {
        ensureBluetoothState();
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Nao conectado!", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

    /**
     * Passed to each new BluetoothService. handleMessage only defers to the base class, so the
     * service's messages cause no action here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
