package com.veldevel.royalbingo.royalcashier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.dialog.YesNoDialog;
import com.veldevel.royalbingo.royalcashier.model.api.request.InsertCredits;
import com.veldevel.royalbingo.royalcashier.model.api.response.InsertCreditsResponse;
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
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Class that works as a activity with the purpose of fund recharge user accounts.
 */
public class CreditRechargeActivity extends AppCompatActivity {

    private Retrofit retrofit;

    /*
    VIEWS
     */
    private TextView mTextError; // Form error message

    private EditText mEditTextIdentifier; // Identifier for user account to fund
    private EditText mEditTextValue; // Recharge value

    private Button mButtonInsertCredit; // Button to call methods to insert credits to the user
    private Button mButtonBack; // Button to call methods to go back to previous activity

    /*
    CONNECTIONS VARIABLES
     */
    private BluetoothAdapter mBluetoothAdapter = null; // Device Bluetooth adapter
    private BluetoothService mService = null; // Open the bluetooth services

    /**
     * Check if bluetooth is available on the device.
     */
    private void checkBluetoothAvailable() {
        // Gets the bluetooth adapter from the device
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the device doesn't have bluetooth, warn the user
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepare bluetooth connections (if available).
     */
    private void prepareBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // If there are paired devices, connect to the preferred one
        if (pairedDevices.size() > 0) {
            List<BluetoothDevice> deviceList = new ArrayList<>(pairedDevices);
            // A connection is attempted only when at least one device is paired. The service
            // chooses which bonded device to use.
            BluetoothDevice device = mService.getPreferredBluetoothDevice(deviceList);
            mService.connect(device);
            System.out.println("Connecting with " + device.getName());
        }
    }

    /**
     * Method used to make the user can print the receipts. Besides it checks the battery level, connections to
     * the printer (if a moderninha is available) and check the printer model.
     */
    public void receiptPrint() {
        // The battery check runs before either printer path. A low battery aborts printing with a
        // dialog and leaves the fields untouched.
        if (!Helper.isBatteryLevelGood(getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint())) {
            InformationDialog informationDialog = new InformationDialog(CreditRechargeActivity.this, getString(R.string.low_battery_title), getString(R.string.low_battery_desc));
            informationDialog.show();
            return;
        }

        // The MODERNINHA path returns early. It skips Bluetooth, the trailing line feeds and the
        // clearing of the fields, so its fields stay filled after printing.
        if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
            try {
                PrinterManager.PrintCreditReceiptA930(SharedPreferencesManager.getFantasy(), mEditTextIdentifier.getText().toString(), mEditTextValue.getText().toString());
            } catch (PrinterDevException e) {
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            return;
        }
        checkBluetoothStatus();
        PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintCreditReceipt(SharedPreferencesManager.getFantasy(), mEditTextIdentifier.getText().toString(), mEditTextValue.getText().toString()), mService);
        // Six line feeds follow the receipt. Each one goes through SendDataByte, which checks the
        // connection again and may show a toast per feed.
        for (int i = 0; i < 6; i++) {
            SendDataByte(PrinterCommand.POS_Set_LF()); // Simulate a carriage return/new line
        }

        // The fields are cleared only on the Bluetooth path, after the receipt and line feeds have
        // been queued.
        mEditTextIdentifier.setText("");
        mEditTextValue.setText("");
    }

    /**
     * Check the current status from the bluetooth connection to the printer, if there is any.
     * If disconnected and/or if the device bluetooth is turned off, show error messages to the user.
     */
    public void checkBluetoothStatus() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            InformationDialog informationDialog = new InformationDialog(this, "Não foi possível imprimir", "Não foi possível imprimir. O Bluetooth do seu dispositivo precisa estar ativado.");
            informationDialog.show();
        } else if (mService == null || mService.getState() == BluetoothService.STATE_NONE) {// setup the device connection, again after a drop
            // The service reports back through mHandler, which passes every message to the default
            // handling.
            mService = new BluetoothService(this, mHandler);
            prepareBluetooth();
        }
    }

    /**
     * Setup the activity bindings and set the required on click listeners to the form views.
     */
    private void setupBindings() {
        // Views bindings
        mTextError = findViewById(R.id.mTextError);

        mEditTextIdentifier = findViewById(R.id.editTextOnlineIdentifier);
        mEditTextValue = findViewById(R.id.editTextCreditValue);

        mButtonInsertCredit = findViewById(R.id.mInsertCreditButton);
        mButtonBack = findViewById(R.id.mBackButton);
        // Back button event
        // Will redirect users back to the previous activity
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Fund recharge button event
        // In case both fields are filled, will show an information message to be sure about what is been data inserted
        // in both fields, and then call the endpoint API to insert credits to to user
        mButtonInsertCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditTextIdentifier.getText().toString().isEmpty() || mEditTextValue.getText().toString().isEmpty()) {
                    return;
                }

                String identifier = mEditTextIdentifier.getText().toString();
                String value = mEditTextValue.getText().toString();

                // The identifier and value are captured here. Confirming sends these captured
                // strings, even if the fields are edited while the dialog is open.
                YesNoDialog yesNoDialog = new YesNoDialog(CreditRechargeActivity.this, "Você tem certeza?", "Você está inserindo R$ " + value.replace(".", ",") + " de créditos para " + identifier + ". Esta ação não poderá ser desfeita.", getString(R.string.sure_you_want_to_cash_fund_confirm), getString(R.string.sure_you_want_to_cash_fund_cancel), new YesNoDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onYesButtonClick() {
                        Gson gson = new Gson();
                        APIService api = retrofit.create(APIService.class);
                        // The dot in the value becomes a comma both in the confirmation text and
                        // in the request body, so a typed "10.50" is shown as "R$ 10,50" and sent
                        // as "10,50".
                        String jsonObject = gson.toJson(new InsertCredits(identifier, value.replace(".", ",")));
                        api.insertCredits(
                                RequestBody.create(
                                        MediaType.parse("application/json"), jsonObject
                                )
                        ).enqueue(new Callback<InsertCreditsResponse>() {
                            @Override
                            public void onResponse(Call<InsertCreditsResponse> call, Response<InsertCreditsResponse> response) {
                                if (response.isSuccessful()) {
                                    InsertCreditsResponse resp = response.body();
                                    // Any non-zero status is treated as a rejection. The server
                                    // message is shown and nothing is printed.
                                    if (resp.getStatus() != 0) {
                                        HeatDialog dialog = new HeatDialog(CreditRechargeActivity.this, resp.getMessage(), false, false);
                                        dialog.show();
                                    } else {
                                        HeatDialog dialog = new HeatDialog(CreditRechargeActivity.this, resp.getMessage(), true, true);
                                        dialog.show();
                                        // Printing happens only when the server returns status 0.
                                        // receiptPrint reads both fields again rather than the
                                        // values sent, so the fields must still hold the recharge
                                        // data until this call.
                                        receiptPrint();
                                    }
                                } else {
                                    HeatDialog dialog = new HeatDialog(CreditRechargeActivity.this, "Não foi possível completar a requisição. Tente novamente mais tarde.", false, false);
                                    dialog.show();
                                }

                            }

                            // A network failure says the credits could not be confirmed, and the
                            // fields keep their contents.
                            @Override
                            public void onFailure(Call<InsertCreditsResponse> call, Throwable t) {
                                HeatDialog dialog = new HeatDialog(CreditRechargeActivity.this, "Não foi possível confirmar a inserção dos créditos. Verifique antes de tentar novamente.", false, false);
                                dialog.show();
                            }
                        });
                    }

                    @Override
                    public void onNoButtonClick() {

                    }
                });

                yesNoDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_recharge);

        // A missing adapter only produces a toast. The activity keeps running.
        checkBluetoothAvailable(); // Check if bluetooth is available on the device

        // The access token is read once at creation, and this Retrofit instance serves every
        // recharge made on this screen.
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
        setupBindings(); // Setup activity bindings
        // mService is still null at this point, so this only runs checkBluetoothStatus, which
        // creates the service when Bluetooth is enabled.
        ensureBluetoothState();
    }

    /**
     * The Handler that gets information back from the BluetoothService
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    private void SendDataString(String data) {
        ensureBluetoothState();
        // STATE_CONNECTED is the only state in which data is written. Any other state shows a
        // toast and re-runs the status check.
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Nao conectado!!", Toast.LENGTH_SHORT).show();
            checkBluetoothStatus();
            return;
        }
        if (data.length() > 0) {
            try {
                // Text is encoded as GBK before writing, and an empty string writes nothing.
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void ensureBluetoothState() {
        if (mService != null) {
            // When the service exists but is not connected, the availability and status checks
            // are run again. A dialog is shown if it is still not connected right afterwards.
            if(mService.getState() != BluetoothService.STATE_CONNECTED) {
                checkBluetoothAvailable();
                checkBluetoothStatus();
                if (mService.getState() != BluetoothService.STATE_CONNECTED) {
                    new InformationDialog(CreditRechargeActivity.this, "Falha no Bluetooth", "Não foi possível se comunicar com a impressora. Tente novamente!").show();
                }
            }
        } else {
            // On the first call this may create the service and start connecting, provided
            // Bluetooth is enabled.
            checkBluetoothStatus();
        }
    }

    private void SendDataByte(byte[] data) {
        ensureBluetoothState();

        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Nao conectado!", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is stopped only if it was ever created.
        if (mService != null)
            mService.stop();
    }
}
