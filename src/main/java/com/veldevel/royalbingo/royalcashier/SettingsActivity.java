/*
 * Builds the settings screen and saves each choice to SharedPreferencesManager as soon as it is
 * made. The endpoint is saved on every valid edit, the printer model on each spinner selection,
 * and the Bluetooth address from the device dialog. The access point switch turns the hotspot on
 * or off, and its AccessPointReceiver lives from setupBindings until onDestroy. A test print goes
 * to the built-in printer for MODERNINHA. For other models a BluetoothService connects to the
 * stored printer, and mHandler sends the test bytes once that link reports STATE_CONNECTED.
 */
package com.veldevel.royalbingo.royalcashier;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.printer.PrinterManager;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.AccessPointReceiver;
import com.veldevel.royalbingo.royalcashier.utility.AccessPointUtils;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.veldevel.royalbingo.royalcashier.utility.PrinterModel;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Terminal settings: server endpoint, printer model, Bluetooth printer and its test print, device
 * id, access point and the update check. Every choice is stored at once.
 */
@SuppressLint("MissingPermission")
public class SettingsActivity extends AppCompatActivity {
    private TextView mTextPrinterName;
    /**
     * Link for the latest test print only; each test replaces it, and onDestroy stops it.
     */
    private BluetoothService mService;
    private AccessPointReceiver mAccessPointReceiver;

    /**
     * Sends the test print once the printer link is up.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        // Every other state, including the STATE_NONE that stop() and connect() send, is ignored,
        // so the bytes go out only when a connection completes.
        if (msg.what == BluetoothService.MESSAGE_STATE_CHANGE && msg.arg1 == BluetoothService.STATE_CONNECTED) {
            try {
                PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintTest(false), mService);
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Returning true marks the message as handled.
        return true;
    });

    private void setupBindings() {
        mTextPrinterName = findViewById(R.id.textPrinterName);
        findViewById(R.id.buttonSelectDevice).setOnClickListener(v -> selectDevice());
        findViewById(R.id.buttonPrintTest).setOnClickListener(v -> printTest());

        ((TextView) findViewById(R.id.textDeviceId)).setText(Helper.getAndroidId(this));

        // The switch is found by its tag inside the access point row.
        SwitchMaterial switchAccessPoint = findViewById(R.id.access_point_relative_layout).findViewWithTag("switchAccessPoint");
        switchAccessPoint.setOnClickListener(v -> {
            if (switchAccessPoint.isChecked()) {
                AccessPointUtils.enableAccessPoint(this, null);
            } else {
                AccessPointUtils.disableAccessPoint(this);
            }
        });
        // The receiver is given the switch and registered for the hotspot state broadcast;
        // onDestroy releases it.
        mAccessPointReceiver = new AccessPointReceiver(switchAccessPoint);
        registerReceiver(mAccessPointReceiver, new IntentFilter(AccessPointUtils.ACTION_WIFI_AP_STATE_CHANGED));

        findViewById(R.id.buttonCheckForUpdates).setOnClickListener(v -> startActivity(new Intent(this, UpdaterActivity.class)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupBindings();

        Toolbar toolbar = findViewById(R.id.settingsToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setContentInsetsRelative(32, 0);
        toolbar.setTitle(getString(R.string.title_activity_settings));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        setupServer();
        setupPrinterModel();
        // Runs after setupBindings because it writes into mTextPrinterName, which is bound there.
        showPrinterName();
    }

    /**
     * A valid URL (see Helper.isValidURL) is stored as it is typed; an invalid one shows the
     * warning and is not stored.
     */
    private void setupServer() {
        EditText editTextServer = findViewById(R.id.editTextServer);
        TextView warning = findViewById(R.id.editTextServerWarning);
        // Filled in before the watcher is added, so loading the stored value does not save it
        // again.
        editTextServer.setText(SharedPreferencesManager.getEndpoint());
        editTextServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on every keystroke. While the text is invalid the warning shows and the
                // last valid endpoint stays stored. NetworkHandler compares its base URL with that
                // endpoint and rebuilds when it changes.
                if (Helper.isValidURL(s.toString())) {
                    warning.setVisibility(View.GONE);
                    SharedPreferencesManager.setEndpoint(s.toString());
                } else {
                    warning.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The array printer_model lists the models in the order of their values.
     */
    private void setupPrinterModel() {
        Spinner spinner = findViewById(R.id.spinnerPrinterModel);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.printer_model, R.layout.spinner_list);
        spinner.setAdapter(adapter);
        // The stored model's value is the spinner index, so a model with value 1 selects the
        // second entry of the array.
        spinner.setSelection(SharedPreferencesManager.getPrinterModel().getValue());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The model is stored from the item's text through PrinterModel.fromString, not
                // from the position.
                SharedPreferencesManager.setPrinterModel(PrinterModel.fromString(adapter.getItem(position).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Without a Bluetooth adapter this returns an empty list, so callers see no printers rather
     * than a null.
     */
    private List<BluetoothDevice> bondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(adapter.getBondedDevices());
    }

    private void showPrinterName() {
        // Shows "none" first. That text stays when the stored address matches no bonded device,
        // for example after the printer is unpaired.
        mTextPrinterName.setText(getString(R.string.none));
        for (BluetoothDevice device : bondedDevices()) {
            if (device.getAddress().equals(SharedPreferencesManager.getBluetoothDeviceId())) {
                mTextPrinterName.setText(device.getName());
            }
        }
    }

    /**
     * Lists the bonded devices; OK stores the chosen one's address.
     */
    private void selectDevice() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.bluetooth_view);
        DeviceListAdapter adapter = new DeviceListAdapter(bondedDevices(), this);
        ((ListView) dialog.findViewById(R.id.lstDevicesBlu)).setAdapter(adapter);
        Button ok = dialog.findViewById(R.id.btnOkDeviceBlu);
        ok.setOnClickListener(v -> {
            // With no bonded devices, OK stores nothing and only closes the dialog.
            if (adapter.getCount() > 0) {
                SharedPreferencesManager.setBluetoothDeviceId(adapter.getSelectedItem().getAddress());
                // Refreshes the label at once from the newly stored address.
                showPrinterName();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The A930 prints on its own printer; other models get the test bytes over Bluetooth once
     * mHandler hears that the stored printer is connected.
     */
    private void printTest() {
        // MODERNINHA prints through PrinterManager.PrintTestA930 and needs no Bluetooth.
        if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
            try {
                PrinterManager.PrintTestA930();
            } catch (PrinterDevException e) {
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        List<BluetoothDevice> devices = bondedDevices();
        // Checked here because getPreferredBluetoothDevice falls back to the first device and
        // needs a non-empty list.
        if (devices.isEmpty()) {
            Toast.makeText(this, "Nenhuma impressora pareada", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mService != null) {
            // The earlier link is closed before a new service replaces it. Its STATE_NONE message
            // reaches mHandler, which ignores it.
            mService.stop();
        }
        mService = new BluetoothService(this, mHandler);
        mService.connect(mService.getPreferredBluetoothDevice(devices));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAccessPointReceiver.unregister();
        unregisterReceiver(mAccessPointReceiver);
        if (mService != null) {
            // Closes any printer socket still open when the screen goes away.
            mService.stop();
        }
    }
}
