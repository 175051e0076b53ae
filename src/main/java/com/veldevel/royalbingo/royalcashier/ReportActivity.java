/*
 * Shows a cashier report screen that asks the server for a report, fills text views from the reply
 * and prints the figures. onCreate builds a Retrofit client with the stored access token and
 * requests the report with no period, while a loading animation replaces the figures. A date-range
 * dialog requests the report again for a chosen period, and each successful reply rebuilds the
 * Intent the operations button opens. Printing goes straight through PrinterManager for the
 * MODERNINHA model. Other models send bytes over a BluetoothService linked to a bonded device,
 * which onStart and the print button recreate when it is missing or in STATE_NONE. Failed report
 * requests are retried on postHandler, and onDestroy stops the service and drops pending retries.
 */
package com.veldevel.royalbingo.royalcashier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.veldevel.royalbingo.royalcashier.dialog.DateTimeRangeDialog;
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.api.request.ReportRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.GenericResponse;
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
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReportActivity extends AppCompatActivity {

    private TextView mTextViewPercentageCommission;
    private TextView mTextViewSells;
    private TextView mTextViewCommission;
    private TextView mTextViewBalance;
    private TextView mTextViewDraws;
    private TextView mTextViewWinners;
    private TextView mTextViewLastClose;
    private TextView mTextViewTotalPrizes;
    private LottieAnimationView mLottieAnimationView;
    /**
     * The twelve labels are the captions beside the figures; blockUiWithLoading and
     * unblockUiWithLoading hide and show them together with the values.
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
    private TextView label11;
    private TextView label12;

    private TextView reportDescription;

    private Button mPrintButton;
    private Button mDatetimeButton;
    private Button mOperationsButton;

    /**
     * Built once in onCreate with the stored access token; fetchReport and sendPing each create
     * their APIService from it.
     */
    private Retrofit retrofit;

    /**
     * Starts at "0,00" and is replaced by getSellsSum on each successful report; both print paths
     * pass it as the total-sells argument.
     */
    private String sellsSum = "0,00";
    /**
     * Set only in a successful report reply. fetchReport disables the operations button in
     * onCreate before any reply arrives, and only a successful reply enables it again, so this is
     * set whenever that button can be pressed.
     */
    private Intent intentOperations;
    private TextView mTextTotalSells;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);

        Toolbar toolbar = findViewById(R.id.reportToolbar);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setContentInsetsRelative(32, 0);//add some left padding to move title a little to the right
        toolbar.setTitle(SharedPreferencesManager.getFantasy());

        // Only warns with a toast; the Bluetooth service itself is created later, in onStart or on
        // a print click.
        checkBluetoothAvailable();
        setupBindings();


        // setupBindings must already have run, because fetchReport immediately hides the views it
        // bound.
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
        // A null period sends the default report request and leaves the report description text as
        // it is.
        fetchReport(null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    /**
     * Stays null on a device without Bluetooth, which makes checkBluetoothStatus return early.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Null until checkBluetoothStatus creates it; ensureBluetoothState and onDestroy stop it.
     */
    private BluetoothService mService = null;

    /**
     * Looks up the default adapter again on each call, so a print click refreshes it before the
     * status check.
     */
    private void checkBluetoothAvailable() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Is Bluetooth supported on this device?
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only by checkBluetoothStatus, right after it has created mService and found the
     * adapter enabled. It connects to the device that mService prefers among the bonded ones. With
     * no bonded devices nothing connects, and later writes end in the "could not reconnect" toast.
     */
    private void prepareBluetooth() {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();

        if (bondedDevices.size() > 0) {
            ArrayList<BluetoothDevice> devices = new ArrayList<>(bondedDevices);
            BluetoothDevice bluetoothPrinterDevice = mService.getPreferredBluetoothDevice(devices);

            mService.connect(bluetoothPrinterDevice);
            System.out.println("Connecting with " + bluetoothPrinterDevice.getName());
        }


    }

    /**
     * Handed to each BluetoothService; it only calls the superclass, so the service's messages
     * cause no action on this screen.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Stops with a dialog when the battery is below the stored print threshold. Otherwise it
     * prints the figures exactly as the text views show them, plus sellsSum. For MODERNINHA the
     * terminal printer is driven directly, and a PrinterDevException becomes a toast. Every other
     * model gets a byte list sent through mService, then six line feeds, each passing through
     * SendDataByte and so through ensureBluetoothState.
     */
    public void buttonPrintClick() {
        if(!Helper.isBatteryLevelGood(getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint())) {
            new InformationDialog(this, getString(R.string.low_battery_title), getString(R.string.low_battery_desc)).show();
            return;
        }

        if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
            try {
                PrinterManager.PrintReportA930(SharedPreferencesManager.getFantasy(), mTextViewSells.getText().toString(), String.valueOf(sellsSum), mTextViewCommission.getText().toString(), mTextViewBalance.getText().toString(), mTextViewDraws.getText().toString(), mTextViewWinners.getText().toString(), mTextViewLastClose.getText().toString(), mTextViewPercentageCommission.getText().toString(), mTextViewTotalPrizes.getText().toString());
            } catch (PrinterDevException e) {
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            ArrayList<Byte> data = PrinterManager.PrintReport(SharedPreferencesManager.getFantasy(), mTextViewSells.getText().toString(), String.valueOf(sellsSum), mTextViewCommission.getText().toString(), mTextViewBalance.getText().toString(), mTextViewDraws.getText().toString(), mTextViewWinners.getText().toString(), mTextViewLastClose.getText().toString(), mTextViewPercentageCommission.getText().toString(), mTextViewTotalPrizes.getText().toString());
            PrinterManager.splitBytesAndSendToPrinter(data, mService);

            // Jump a few lines after finishing the print
            for (int i = 0; i < 6; i++) {
                SendDataByte(PrinterCommand.POS_Set_LF());
            }
        }
    }

    /**
     * Created on the main thread, so delayed retries run there; onDestroy clears it.
     */
    private final Handler postHandler = new Handler();

    /**
     * Does nothing without an adapter. If Bluetooth is off, a dialog says printing is impossible
     * until it is turned on. If it is on, a missing service or one in STATE_NONE is replaced and a
     * connection is started.
     */
    public void checkBluetoothStatus() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            new InformationDialog(this,
                    "Não foi possível imprimir",
                    "Não foi possível imprimir. O Bluetooth do seu dispositivo precisa estar ativado.").show();
        } else {
            // A service is created when there is none, or when the last one was stopped or lost
            // its link, so printing recovers after a drop.
            if (mService == null || mService.getState() == BluetoothService.STATE_NONE) {

                mService = new BluetoothService(this, mHandler);
                prepareBluetooth();
            }
        }
    }

    /**
     * Sends a ping whose reply is ignored. It retries only once, 500 ms after a failure, and after
     * that second failure it stays silent.
     */
    private void sendPing() {
        APIService service = retrofit.create(APIService.class);
        Call<GenericResponse> call = service.ping();

        call.enqueue(new Callback<GenericResponse>() {
            private int retryCount = 0;

            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {

            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                if (retryCount < 1) {
                    retryCount++;
                    Callback<GenericResponse> callback = this;

                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A Retrofit Call can run only once, so each retry enqueues a clone
                            // with the same callback, which keeps its retryCount.
                            call.clone().enqueue(callback);
                        }
                    }, 500);
                }
            }

        });
    }

    /**
     * Binds every view and sets the three button actions; it must run before fetchReport touches
     * these views.
     */
    private void setupBindings() {
        mTextViewSells = findViewById(R.id.textViewSells);
        mTextTotalSells = findViewById(R.id.textTotalSells);
        mTextViewCommission = findViewById(R.id.textCommission);
        mTextViewBalance = findViewById(R.id.textCashFundBalance);
        mTextViewDraws = findViewById(R.id.textTotalDraws);
        mTextViewWinners = findViewById(R.id.textTotalWinners);
        mTextViewLastClose = findViewById(R.id.textLastCashClosed);
        mPrintButton = findViewById(R.id.buttonPrint);
        mDatetimeButton = findViewById(R.id.buttonDatetime);
        mOperationsButton = findViewById(R.id.buttonOperations);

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
        label11 = findViewById(R.id.textView38);
        label12 = findViewById(R.id.textView39);

        reportDescription = findViewById(R.id.textView2);

        mLottieAnimationView = findViewById(R.id.lottieAnimationView);

        // Each click checks availability and status again, so a service that was lost since
        // onStart is recreated before printing.
        mPrintButton.setOnClickListener(v -> {
            checkBluetoothAvailable();
            checkBluetoothStatus();
            buttonPrintClick();
        });

        mDatetimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateTimeRangeDialog(ReportActivity.this, new DateTimeRangeDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDatetimeRangeSelected(String startDate, String endDate, String startTime, String endTime) {
                        // The parts are joined around " to ", which is the form sent to the
                        // server. fetchReport replaces it with "até" only for the description
                        // text, so "A T1 to B T2" is shown as "A T1 até B T2".
                        String datetime = startDate + " " + startTime + " to " + endDate + " " + endTime;

                        fetchReport(datetime);
                    }
                }).show();
            }
        });

        mOperationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intentOperations);
            }
        });
    }

    /**
     * Values and labels use GONE and take no space while the animation plays. All three buttons
     * are disabled so that no print, new period or operations screen can start from half-loaded
     * data.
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
        label11.setVisibility(View.GONE);
        label12.setVisibility(View.GONE);

        mTextViewPercentageCommission.setVisibility(View.GONE);
        mTextViewSells.setVisibility(View.GONE);
        mTextTotalSells.setVisibility(View.GONE);
        mTextViewCommission.setVisibility(View.GONE);
        mTextViewBalance.setVisibility(View.GONE);
        mTextViewDraws.setVisibility(View.GONE);
        mTextViewWinners.setVisibility(View.GONE);
        mTextViewLastClose.setVisibility(View.GONE);
        mTextViewTotalPrizes.setVisibility(View.GONE);

        mLottieAnimationView.setVisibility(View.VISIBLE);
        mLottieAnimationView.playAnimation();

        mPrintButton.setActivated(false);
        mPrintButton.setEnabled(false);

        mDatetimeButton.setActivated(false);
        mDatetimeButton.setEnabled(false);

        mOperationsButton.setActivated(false);
        mOperationsButton.setEnabled(false);
    }

    /**
     * The animation becomes INVISIBLE rather than GONE, so it still keeps its place in the layout
     * while the figures show.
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
        label11.setVisibility(View.VISIBLE);
        label12.setVisibility(View.VISIBLE);
        mTextViewPercentageCommission.setVisibility(View.VISIBLE);
        mTextViewSells.setVisibility(View.VISIBLE);
        mTextTotalSells.setVisibility(View.VISIBLE);
        mTextViewCommission.setVisibility(View.VISIBLE);
        mTextViewBalance.setVisibility(View.VISIBLE);
        mTextViewDraws.setVisibility(View.VISIBLE);
        mTextViewWinners.setVisibility(View.VISIBLE);
        mTextViewLastClose.setVisibility(View.VISIBLE);
        mTextViewTotalPrizes.setVisibility(View.VISIBLE);

        mLottieAnimationView.setVisibility(View.INVISIBLE);
        mLottieAnimationView.cancelAnimation();

        mPrintButton.setActivated(true);
        mPrintButton.setEnabled(true);

        mDatetimeButton.setActivated(true);
        mDatetimeButton.setEnabled(true);

        mOperationsButton.setActivated(true);
        mOperationsButton.setEnabled(true);
    }

    /**
     * Blocks the screen, then posts the period as JSON and fills the views from the reply. Only a
     * successful reply unblocks the screen. Error codes show a dialog that leaves the screen, and
     * network failures retry before giving up.
     */
    private void fetchReport(final String datetime) {
        blockUiWithLoading();

        // A null period leaves the existing description in place; only a chosen period rewrites
        // it.
        if (datetime != null) {
            reportDescription.setText("Relatório geral do período de " + datetime.replace("to", "até"));
        }

        Gson gson = new Gson();
        ReportRequest reportRequest = new ReportRequest(datetime);
        // By default Gson leaves null fields out, so the initial request has no period in its
        // JSON.
        String json = gson.toJson(reportRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        APIService service = retrofit.create(APIService.class);
        Call<ReportResponse> call = service.reportResponse(body);
        call.enqueue(new Callback<ReportResponse>() {
            // Lives in this one callback instance, which every cloned retry reuses. It counts
            // across all attempts of one fetch, and each fetchReport call starts again at zero.
            private int retryCount = 0;

            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                // Only 2xx codes reach this branch; the body is used as the report with no null
                // check.
                if (response.isSuccessful()) {
                    ReportResponse reportResponse = response.body();

                    mTextViewBalance.setText(reportResponse.getBalance());

                    // The balance is red when the server marks it negative and light otherwise, so
                    // reloading a period always resets the colour.
                    if (reportResponse.isBalanceNegative()) {
                        mTextViewBalance.setTextColor(getColor(R.color.royal_error));
                    } else {
                        mTextViewBalance.setTextColor(getColor(R.color.royal_light));
                    }

                    mTextViewCommission.setText(reportResponse.getCommission());
                    mTextViewPercentageCommission.setText(reportResponse.getCommissionPercentage());
                    // Draws and winners arrive as numbers and are turned into text; the other
                    // figures are shown as the server formatted them.
                    mTextViewDraws.setText(String.valueOf(reportResponse.getDraws()));
                    mTextViewSells.setText(reportResponse.getSells());
                    mTextViewLastClose.setText(reportResponse.getLastClose());
                    mTextViewWinners.setText(String.valueOf(reportResponse.getWinners()));
                    // Kept in the field as well as shown, because the print paths read it from
                    // here rather than from the view.
                    sellsSum = reportResponse.getSellsSum();
                    mTextTotalSells.setText(sellsSum);
                    mTextViewTotalPrizes.setText(reportResponse.getTotalPrize());
                    List<ReportResponse.Operations> operations = reportResponse.getOperations();
                    // Each operation's datetime is written to standard output, one line per entry.
                    for (int i = 0; i < operations.size(); i++) {
                        System.out.println("[OPERATIONS] " + operations.get(i).getDatetime());
                    }
                    intentOperations = new Intent(ReportActivity.this, OperationsActivity.class);
                    // The list is copied into an ArrayList for the extra, so the operations screen
                    // receives the operations of the latest period.
                    intentOperations.putParcelableArrayListExtra("operations_list", new ArrayList<>(operations));

                    // This is the only place the screen is unblocked. An error code, or running
                    // out of retries, shows a dialog that leaves the screen when closed.
                    unblockUiWithLoading();
                } else {
                    switch (response.code()) {
                        // The server's status message becomes the dialog text, and closing it
                        // finishes this screen.
                        case 400:
                            // Without a report the screen has nothing to show; closing the dialog
                            // leaves it.
                            new InformationDialog(ReportActivity.this, "Error", response.message(), ReportActivity.this::finish).show();
                            break;
                        // An expired token sends the user back to SplashActivity. NEW_TASK with
                        // CLEAR_TASK discards the whole back stack, so Back cannot return to this
                        // screen.
                        case 401:
                            String title = getString(R.string.dialog_token_expired_title);
                            String description = getString(R.string.dialog_token_expired_desc);
                            InformationDialog.OnDialogButtonClickListener listener = () -> {
                                Intent i = new Intent(ReportActivity.this, SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            };
                            new InformationDialog(ReportActivity.this, title, description, listener).show();
                            break;
                        // Any other failing code shows its number, for example "Got 500", and
                        // closing the dialog also leaves the screen.
                        default:
                            new InformationDialog(ReportActivity.this, "Error", "Response is not successful. Got " + response.code(), ReportActivity.this::finish).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                // A screen that was left neither retries nor shows a dialog.
                if (isDestroyed()) {
                    return;
                }
                // Up to 10 retries, 500 ms apart, make 11 attempts and about 5 s of delay in
                // total. After that, a HeatDialog reports that the report could not be loaded and
                // finishes the screen when closed.
                if (retryCount < 10) {
                    retryCount++;
                    Callback<ReportResponse> callback = this;

                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            call.clone().enqueue(callback);
                        }
                    }, 500);
                } else {
                    new HeatDialog(ReportActivity.this, "Não foi possível consultar o relatório", false, false, ReportActivity.this::finish).show();
                }
            }
        });
    }

    /**
     * Sends a fixed text line through SendDataString, which catches the encoding error itself.
     */
    private void printReport() throws UnsupportedEncodingException {
        String message = "Printing report!!!";
        SendDataString(message);
    }

    /**
     * Runs each time the screen becomes visible, so a service that dropped while the screen was
     * away is replaced.
     */
    @Override
    protected void onStart() {
        super.onStart();

        checkBluetoothStatus();
    }

    /**
     * Acts like the toolbar's back arrow.
     */
    public void buttonBackEvent(View v) {
        onBackPressed();
    }

    /**
     * Sends text to the Bluetooth printer after ensureBluetoothState has had a chance to
     * reconnect.
     */
    private void SendDataString(String data) {
        ensureBluetoothState();

        // Data is written only when the service reports STATE_CONNECTED. Otherwise the user gets a toast
        // and the data is dropped.
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Não foi possível reconectar!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty text is not written. The GBK bytes are passed to the service, and an encoding
        // failure is only printed to the log.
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
        // Stops the service so the Bluetooth link does not outlive the screen.
        if (mService != null) mService.stop();
        // Pending report retries end with the screen.
        postHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With an existing service that is not connected, it stops that service first, so that
     * checkBluetoothStatus can replace it when the stopped service reports STATE_NONE. With no
     * service yet, only the status check runs, and it creates one when Bluetooth is on.
     */
    private void ensureBluetoothState() {
        if (mService != null) {
            // A service that is not connected is stopped, and the availability and status checks run
            // again. A toast warns if it is still not in that state.
            if (mService.getState() != BluetoothService.STATE_CONNECTED) {
                mService.stop();
                checkBluetoothAvailable();
                checkBluetoothStatus();

                if (mService.getState() != BluetoothService.STATE_CONNECTED) {
                    Toast.makeText(this, "Não conectado! Reconectando...", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // No service has been made yet; this creates and connects one if the adapter exists
            // and is enabled.
            checkBluetoothStatus();
        }
    }

    /**
     * Raw printer commands, such as the line feeds after a report, go through the same reconnect
     * check. Unlike SendDataString, empty data is not filtered out.
     */
    private void SendDataByte(byte[] data) {
        ensureBluetoothState();

        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Não foi possível reconectar!", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }
}
