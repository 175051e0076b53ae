/*
 * Shows the result of one bingo draw, handed in as JSON, and prints it as a ticket. onCreate
 * parses the "drawInfo" extra into mDraw and fills the views with formatted prices, the event date
 * and hour, and one line per winner for each prize. The print button reads those views back,
 * splitting the winner lists on newlines. It then prints either through the A930 path when the
 * stored printer model is MODERNINHA, or as a byte list over the Bluetooth service followed by six
 * line feeds. The service is built in onStart, connected to the preferred paired device, stopped
 * in onDestroy, and rebuilt by SendDataByte when the link is down.
 */
package com.veldevel.royalbingo.royalcashier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawResultResponse;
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

public class DrawResultActivity extends AppCompatActivity {

    private TextView mTextDrawId;
    private TextView mTextCardPrice;
    private TextView mTextEventHour;
    private TextView mTextEventDate;
    private TextView mTextPrize1;
    private TextView mTextPrize2;
    private TextView mTextPrize3;
    private TextView mTextPrize1CardIdList;
    private TextView mTextPrize1CardFantasyList;
    private TextView mTextPrize2CardIdList;
    private TextView mTextPrize2CardFantasyList;
    private TextView mTextPrize3CardIdList;
    private TextView mTextPrize3CardFantasyList;
    private TextView mTextJackpotLabel;
    private TextView mTextJackpotPrize;
    private Button mButtonPrint;
    /**
     * Stays null on a device without Bluetooth, which makes checkBluetoothStatus return at once.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    // Member object for the get services
    private BluetoothService mService = null;
    /**
     * Set once in onCreate; printing reads the event time, jackpot list, sequence and ball count
     * from here, while prices and winners come from the views.
     */
    DrawResultResponse.Draw mDraw;
    /**
     * Passed to each BluetoothService this screen creates; it adds nothing to the base handling of
     * messages.
     */
    private final Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Runs in onCreate, so the adapter is already set when onStart calls checkBluetoothStatus.
     */
    private void checkBluetoothAvailable() {
        // Get local device adapter
        mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            Toast.makeText(this,"Bluetooth not available!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs mService already created, as checkBluetoothStatus does just before calling it. With no
     * paired device no connection is started.
     */
    private void prepareBluetooth(){
        // Get local device adapter
        mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
        // Get linked devices from the local adapter
        Set<BluetoothDevice> pairedDevices= mBluetoothAdapter.getBondedDevices();
        // If paired devices contains at least 1 device
        if(pairedDevices.size() > 0) {
            // Get a list
            ArrayList<BluetoothDevice> deviceList= new ArrayList<>(pairedDevices);
            // The service picks the device to use from all bonded devices.
            BluetoothDevice preferredBluetoothDevice = mService.getPreferredBluetoothDevice(deviceList);
            mService.connect(preferredBluetoothDevice);
            System.out.println("Connecting with "+preferredBluetoothDevice.getName());
        }
    }

    public void buttonPrintClick() {
        // The battery check comes first; when the level is too low only the dialog shows and
        // nothing is sent to any printer.
        if(!Helper.isBatteryLevelGood(getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint())) {
            new InformationDialog(this, this.getString(R.string.low_battery_title), this.getString(R.string.low_battery_desc)).show();
            return;
        }

        // The MODERNINHA model prints through the A930 method and returns, so the Bluetooth path
        // below is never used for it.
        if(SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
            try {
                PrinterManager.PrintDrawResultA930(
                        mTextDrawId.getText().toString(),
                        mDraw.getEventOn(),
                        Helper.convertToCurrency(mTextCardPrice.getText().toString(), "R$"),
                        Helper.convertToCurrency(mTextPrize1.getText().toString(), "R$"),
                        Helper.convertToCurrency(mTextPrize2.getText().toString(), "R$"),
                        Helper.convertToCurrency(mTextPrize3.getText().toString(), "R$"),
                        mTextPrize1CardIdList.getText().toString().split("\n"),
                        mTextPrize1CardFantasyList.getText().toString().split("\n"),
                        mTextPrize2CardIdList.getText().toString().split("\n"),
                        mTextPrize2CardFantasyList.getText().toString().split("\n"),
                        mTextPrize3CardIdList.getText().toString().split("\n"),
                        mTextPrize3CardFantasyList.getText().toString().split("\n"),
                        Helper.convertToCurrency(mTextJackpotPrize.getText().toString(), "R$"),
                        (mDraw.getJackpot().size() > 0),
                        mDraw.getSequence(),
                        mDraw.getTotalBalls()
                );
            } catch (PrinterDevException e) {
                // A printer error only shows a toast; there is no retry.
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            return;
        }

        ArrayList<Byte> drawBytes = PrinterManager.PrintDrawResult(
                mTextDrawId.getText().toString(),
                mDraw.getEventOn(),
                Helper.convertToCurrency(mTextCardPrice.getText().toString(), "R$"),
                Helper.convertToCurrency(mTextPrize1.getText().toString(), "R$"),
                Helper.convertToCurrency(mTextPrize2.getText().toString(), "R$"),
                Helper.convertToCurrency(mTextPrize3.getText().toString(), "R$"),
                mTextPrize1CardIdList.getText().toString().split("\n"),
                mTextPrize1CardFantasyList.getText().toString().split("\n"),
                mTextPrize2CardIdList.getText().toString().split("\n"),
                mTextPrize2CardFantasyList.getText().toString().split("\n"),
                mTextPrize3CardIdList.getText().toString().split("\n"),
                mTextPrize3CardFantasyList.getText().toString().split("\n"),
                Helper.convertToCurrency(mTextJackpotPrize.getText().toString(), "R$"),
                (mDraw.getJackpot().size() > 0),
                mDraw.getSequence(),
                mDraw.getTotalBalls()
        );

        // The bytes are handed to PrinterManager together with the current service, which may be
        // null or not connected at this point.
        PrinterManager.splitBytesAndSendToPrinter(drawBytes, mService);

        // AVANCA 6 LINHAS
        for (int i = 0; i < 6; i++) {
            // Each feed goes through SendDataByte, so each of the six runs the reconnect check and
            // can show its own toast.
            SendDataByte(PrinterCommand.POS_Set_LF());
        }
    }

    /**
     * Needs mBluetoothAdapter already set; a device without Bluetooth skips it. The service is
     * created when there is none or the last one was stopped, and a disabled adapter only shows a
     * dialog.
     */
    public void checkBluetoothStatus() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            new InformationDialog(this, "Não foi possível imprimir", "Não foi possível imprimir. O Bluetooth do seu dispositivo precisa estar ativado.").show();
        } else if (mService == null || mService.getState() == BluetoothService.STATE_NONE) {
            mService = new BluetoothService(this, mHandler);
            prepareBluetooth();
        }
    }

    /**
     * Must run before onCreate fills the views. The jackpot views start hidden and are shown only
     * when the draw has a jackpot.
     */
    private void setupBindings() {
        mTextDrawId = findViewById(R.id.textDrawId2);
        mTextCardPrice = findViewById(R.id.textCardPrice2);
        mTextEventHour = findViewById(R.id.textEventHour2);
        mTextEventDate = findViewById(R.id.textEventDate2);
        mTextPrize1 = findViewById(R.id.textPrize1_2);
        mTextPrize2 = findViewById(R.id.textPrize2_2);
        mTextPrize3 = findViewById(R.id.textPrize3_2);
        mTextPrize1CardIdList = findViewById(R.id.textPrize1CardIdList);
        mTextPrize1CardFantasyList = findViewById(R.id.textPrize1CardFantasyList);
        mTextPrize2CardIdList = findViewById(R.id.textPrize2CardIdList);
        mTextPrize2CardFantasyList = findViewById(R.id.textPrize2CardFantasyList);
        mTextPrize3CardIdList = findViewById(R.id.textPrize3CardIdList);
        mTextPrize3CardFantasyList = findViewById(R.id.textPrize3CardFantasyList);
        mTextJackpotLabel = findViewById(R.id.textJackpotLabel);
        mTextJackpotPrize = findViewById(R.id.textJackpotPrize);
        mButtonPrint = findViewById(R.id.buttonPrint);

        mTextJackpotPrize.setVisibility(View.INVISIBLE);
        mTextJackpotLabel.setVisibility(View.INVISIBLE);

        mButtonPrint.setOnClickListener(v -> buttonPrintClick());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_result);

        setupBindings();
        // Sets the adapter before onStart, which needs it to build the Bluetooth service.
        checkBluetoothAvailable();

        // Setting up Toolbar
        Toolbar toolbar = findViewById(R.id.drawResultToolbar);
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

        Bundle args = getIntent().getExtras();
        // The draw arrives as JSON in the "drawInfo" extra and is parsed into the response model.
        mDraw = new Gson().fromJson(args.getString("drawInfo", ""), DrawResultResponse.Draw.class);

        mTextDrawId.setText(String.valueOf(mDraw.getId()));
        mTextCardPrice.setText(Helper.convertToCurrency(Double.valueOf(mDraw.getCardPrices().getPrice()), ""));
        // eventOn is split on a space as "<date> <hour>": index 1 fills the hour and index 0 the
        // date.
        mTextEventHour.setText(mDraw.getEventOn().split(" ")[1]);
        mTextEventDate.setText(mDraw.getEventOn().split(" ")[0]);

        mTextPrize1.setText(Helper.convertToCurrency(Double.valueOf(mDraw.getPrizes().getPrize1()), ""));
        mTextPrize2.setText(Helper.convertToCurrency(Double.valueOf(mDraw.getPrizes().getPrize2()), ""));
        mTextPrize3.setText(Helper.convertToCurrency(Double.valueOf(mDraw.getPrizes().getPrize3()), ""));

        // The jackpot line gets a "+ " prefix. Its views stay hidden when the jackpot list is
        // empty.
        if(mDraw.getJackpot().size() > 0) {
            mTextJackpotPrize.setText("+ " + Helper.convertToCurrency(mDraw.getJackpotPrize(), ""));
            mTextJackpotPrize.setVisibility(View.VISIBLE);
            mTextJackpotLabel.setVisibility(View.VISIBLE);
        }

        // Fantasy and card id are appended together, one line each, so after the split in
        // buttonPrintClick the two arrays of a prize line up by index.
        for (DrawResultResponse.Winner winner : mDraw.getWinners().getWinners1()) {
            mTextPrize1CardFantasyList.append(winner.getFantasy() + "\n");
            mTextPrize1CardIdList.append(winner.getCardId() + "\n");
        }

        for (DrawResultResponse.Winner winner : mDraw.getWinners().getWinners2()) {
            mTextPrize2CardFantasyList.append(winner.getFantasy() + "\n");
            mTextPrize2CardIdList.append(winner.getCardId() + "\n");
        }

        for (DrawResultResponse.Winner winner : mDraw.getWinners().getWinners3()) {
            mTextPrize3CardFantasyList.append(winner.getFantasy() + "\n");
            mTextPrize3CardIdList.append(winner.getCardId() + "\n");
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground; the service is created again when its link dropped.
        checkBluetoothStatus();
    }

    //发送数据
    private void SendDataString(String data){

        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Nao conectado!!", Toast.LENGTH_SHORT).show();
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
    protected void onDestroy(){
        super.onDestroy();
        // Stopping here keeps the Bluetooth link from outliving the screen.
        if (mService!=null) mService.stop();
    }

    /**
     * A connected service is left alone, and a missing one is created. Otherwise the old
     * one is stopped and a new service is built and connected.
     */
    private void ensureBluetoothState(){
        if(mService != null){
            if(mService.getState() == BluetoothService.STATE_CONNECTED)
                return;
        }else{
            checkBluetoothStatus();
            return;
        }

        // The stop comes first because checkBluetoothStatus builds a new service only when the
        // current one reports STATE_NONE.
        mService.stop();
        // If not open the service, then open
        checkBluetoothAvailable();
        checkBluetoothStatus();
        // The toast shows whenever the rebuilt service is not yet reported as connected right
        // after the attempt.
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Nao conectado! Reconectando...", Toast.LENGTH_SHORT).show();
        }
    }

    //发送数据
    private void SendDataByte(byte[] data) {
        // If the link is not connected after the reconnect attempt, the bytes are dropped with
        // only a toast.
        ensureBluetoothState();
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Não foi possível reconectar!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs only when the state check above passed.
        mService.write(data);
    }
}
