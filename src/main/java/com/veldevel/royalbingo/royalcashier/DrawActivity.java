/*
 * Lets a cashier choose how many bingo cards to buy for one draw, sends the purchase to the
 * server, and prints the returned cards on a built-in or Bluetooth printer. onCreate fills the
 * draw labels from the intent extras, builds an authenticated Retrofit client and pings the
 * server; Buy stays disabled until the ping answers or its single retry fails. A text watcher
 * keeps the amount field at or below cardLimit, highlights the matching quick-pick button and
 * recomputes the total. On Buy, buyCards posts the request and passes a status 0 reply to
 * printCards, which writes a header, each card and a footer. checkBluetoothStatus, run from
 * onStart and before each purchase, builds the printer service, and every byte write goes through
 * ensureBluetoothState so a dropped link is reopened first.
 */
package com.veldevel.royalbingo.royalcashier;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.dialog.YesNoDialog;
import com.veldevel.royalbingo.royalcashier.model.api.request.BuyCardRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.BuyCardResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.GenericResponse;
import com.veldevel.royalbingo.royalcashier.printer.PrinterCommand;
import com.veldevel.royalbingo.royalcashier.printer.PrinterManager;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.veldevel.royalbingo.royalcashier.utility.PrinterModel;
import com.google.gson.Gson;
import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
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

/**
 * Serves as its own click listener for the ten quick-pick buttons and Buy. A quick-pick button
 * only sets the amount text, and the text watcher then does the highlighting and the total.
 */
public class DrawActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mButtonAmount1, mButtonAmount2, mButtonAmount3, mButtonAmount4, mButtonAmount5, mButtonAmount6, mButtonAmount7, mButtonAmount8, mButtonAmount9, mButtonAmount10, mButtonBuy;
    private TextView mTextCardPrice, mTextTotalPrice, mTextDrawId, mTextPrize1, mTextPrize2, mTextPrize3, mTextEventHour, mTextEventDate;
    private EditText mEditTextAmount;
    /**
     * Read from SharedPreferences in onCreate. It is the upper bound the text watcher enforces on
     * the amount field.
     */
    private int cardLimit;
    private String drawId;
    private BuyCardResponse lastResponse;
    private Retrofit retrofit;
    /**
     * Set when a printed card's price differs from the price label. Once it is true, every later
     * buyCards call in this activity shows an error dialog and returns without sending anything.
     */
    private boolean forceExit = false;
    // Bluetooth
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Null until checkBluetoothStatus builds it. It is replaced whenever its state is STATE_NONE
     * and stopped in onDestroy.
     */
    private BluetoothService mService = null;

    private void checkBluetoothAvailable() {
        // A null adapter means the device has no Bluetooth, and checkBluetoothStatus then returns
        // at once.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs mService to be built already, because the service chooses the preferred device among
     * the bonded ones. It is called only from checkBluetoothStatus, right after a new service is
     * created. With no paired device, nothing is connected.
     */
    private void prepareBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Get a set of currently paired devices.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // If there is any paired device, connect to the preferred one
        if (pairedDevices.size() > 0) {
            // The set is copied into a list because getPreferredBluetoothDevice takes a List.
            List<BluetoothDevice> pairedDevicesList = new ArrayList<>(pairedDevices);
            BluetoothDevice device = mService.getPreferredBluetoothDevice(pairedDevicesList);
            mService.connect(device);
            System.out.println("Connecting with " + device.getName());
        }
    }

    /**
     * The service is built and connected when there is none or the last one was stopped, so a
     * dropped link is reopened here. A device without Bluetooth skips it.
     */
    public void checkBluetoothStatus() {
        if (mBluetoothAdapter == null) {
            return;
        }
        // When the adapter is off, only the dialog is shown and the current service is left as it
        // is.
        if (!mBluetoothAdapter.isEnabled()) {
            new InformationDialog(this, "Não foi possível imprimir", "Não foi possível imprimir. O Bluetooth do seu dispositivo precisa estar ativado.").show();
            return;
        }
        // A service in any other state, such as connecting or connected, is kept, so a live link
        // is not opened twice.
        if (mService == null || mService.getState() == BluetoothService.STATE_NONE) {
            // INITIALIZE BLUETOOTH SERVICE TO CONNECT TO THE PRINTER
            mService = new BluetoothService(this, mHandler);
            prepareBluetooth();
        }
    }

    /**
     * Puts all ten quick-pick buttons back on the unselected background. The watcher calls it
     * before highlighting one, so at most one button is shown as selected.
     */
    private void resetAmountLayoutButton() {
        mButtonAmount1.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount2.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount3.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount4.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount5.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount6.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount7.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount8.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount9.setBackgroundResource(R.drawable.amount_button_simple);
        mButtonAmount10.setBackgroundResource(R.drawable.amount_button_simple);
    }

    private void setupBindings() {
        // TextViews
        mTextDrawId = findViewById(R.id.textCardId);
        mTextCardPrice = findViewById(R.id.textCardPrice);
        mTextPrize1 = findViewById(R.id.textPrize1);
        mTextPrize2 = findViewById(R.id.textPrize2);
        mTextPrize3 = findViewById(R.id.textPrize3);
        mTextEventHour = findViewById(R.id.textEventHour);
        mTextEventDate = findViewById(R.id.textEventDate);
        mTextTotalPrice = findViewById(R.id.textTotalPrice);
        // EditTexts
        mEditTextAmount = findViewById(R.id.editTextAmount);
        // Clamping happens in onTextChanged, while highlighting and the total are handled in
        // afterTextChanged.
        mEditTextAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                // For example, with cardLimit 20, typing "25" replaces the text with "20". The
                // total then becomes the price label times 20.
                if (!newText.isEmpty() && Integer.parseInt(newText) > cardLimit) {
                    // Calling setText here runs the watcher again with the clamped text, and
                    // afterTextChanged for that pass highlights the button and recomputes the
                    // total. The caret is moved to the end because setText puts it back at the
                    // start.
                    mEditTextAmount.setText(String.valueOf(cardLimit));
                    mEditTextAmount.setSelection(mEditTextAmount.getText().length());
                    // Update total price label
                    float totalPrice = Helper.parseFloat(mTextCardPrice.getText().toString()) * cardLimit;
                    mTextTotalPrice.setText(Helper.convertToCurrency(String.valueOf(totalPrice), ""));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field clears the highlight and shows a zero total. Returning early also
                // keeps the parseInt calls below from receiving an empty string.
                if (s.toString().isEmpty()) {
                    resetAmountLayoutButton();
                    mTextTotalPrice.setText("0,00");
                    return;
                }
                // Update amount button if possible
                switch (s.toString()) {
                    // Only the exact strings "1" to "10" map to a button. Text such as "05" or
                    // "11" falls through to default, so no button is highlighted.
                    case "1":
                        resetAmountLayoutButton();
                        mButtonAmount1.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "2":
                        resetAmountLayoutButton();
                        mButtonAmount2.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "3":
                        resetAmountLayoutButton();
                        mButtonAmount3.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "4":
                        resetAmountLayoutButton();
                        mButtonAmount4.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "5":
                        resetAmountLayoutButton();
                        mButtonAmount5.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "6":
                        resetAmountLayoutButton();
                        mButtonAmount6.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "7":
                        resetAmountLayoutButton();
                        mButtonAmount7.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "8":
                        resetAmountLayoutButton();
                        mButtonAmount8.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "9":
                        resetAmountLayoutButton();
                        mButtonAmount9.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    case "10":
                        resetAmountLayoutButton();
                        mButtonAmount10.setBackgroundResource(R.drawable.amount_button_simple_selected);
                        break;
                    default:
                        resetAmountLayoutButton();
                        break;
                }
                // Values over cardLimit were already replaced in onTextChanged, so they are
                // skipped here. For example, if Helper.parseFloat reads the price label as 2.5 and
                // the text is "4", totalPrice is 10.0, which Helper.convertToCurrency then
                // formats.
                if (!s.toString().isEmpty() && Integer.parseInt(s.toString()) <= cardLimit) {
                    // Update total price label
                    float totalPrice = Helper.parseFloat(mTextCardPrice.getText().toString()) * Integer.parseInt(s.toString());
                    Log.d("DEBUG", "afterTextChanged: totalPrice = " + totalPrice);
                    Log.d("DEBUG", "afterTextChanged: totalPrice = " + Helper.convertToCurrency(String.valueOf(totalPrice), ""));
                    mTextTotalPrice.setText(Helper.convertToCurrency(String.valueOf(totalPrice), ""));
                }
            }
        });
        // Buttons
        mButtonAmount1 = findViewById(R.id.buttonAmount1);
        mButtonAmount1.setOnClickListener(this);
        mButtonAmount2 = findViewById(R.id.buttonAmount2);
        mButtonAmount2.setOnClickListener(this);
        mButtonAmount3 = findViewById(R.id.buttonAmount3);
        mButtonAmount3.setOnClickListener(this);
        mButtonAmount4 = findViewById(R.id.buttonAmount4);
        mButtonAmount4.setOnClickListener(this);
        mButtonAmount5 = findViewById(R.id.buttonAmount5);
        mButtonAmount5.setOnClickListener(this);
        mButtonAmount6 = findViewById(R.id.buttonAmount6);
        mButtonAmount6.setOnClickListener(this);
        mButtonAmount7 = findViewById(R.id.buttonAmount7);
        mButtonAmount7.setOnClickListener(this);
        mButtonAmount8 = findViewById(R.id.buttonAmount8);
        mButtonAmount8.setOnClickListener(this);
        mButtonAmount9 = findViewById(R.id.buttonAmount9);
        mButtonAmount9.setOnClickListener(this);
        mButtonAmount10 = findViewById(R.id.buttonAmount10);
        mButtonAmount10.setOnClickListener(this);
        mButtonBuy = findViewById(R.id.buttonBuy);
        mButtonBuy.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupBindings, because that method looks up every view
        // with findViewById.
        setContentView(R.layout.activity_draw);
        // Runs before onStart, where checkBluetoothStatus depends on mBluetoothAdapter having been
        // set here.
        checkBluetoothAvailable();
        setupBindings();
        // Toolbar
        Toolbar toolbar = findViewById(R.id.drawToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setContentInsetsRelative(32, 0);
        toolbar.setTitle(SharedPreferencesManager.getFantasy());
        // The toolbar's back arrow behaves the same as the system Back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Retrofit (API)
        retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
        // Comes after setupBindings because it changes mButtonBuy's text and enabled state.
        sendPing();
        // Extras from intent
        Bundle extras = getIntent().getExtras();
        cardLimit = SharedPreferencesManager.getCardLimit();
        mTextDrawId.setText(extras.getString("draw_id"));
        mTextPrize1.setText(extras.getString("prize1"));
        mTextPrize2.setText(extras.getString("prize2"));
        mTextPrize3.setText(extras.getString("prize3"));
        mTextEventHour.setText(extras.getString("event_hour"));
        mTextEventDate.setText(extras.getString("event_date"));
        // printCards turns this text into a number by removing "." and replacing "," with ".". For
        // example, "1.234,50" becomes 1234.50.
        mTextCardPrice.setText(extras.getString("card_price"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the printer service is rebuilt if the
        // last one ended up in STATE_NONE.
        checkBluetoothStatus();
    }

    /**
     * Pads each number to at least two digits. For example, [5, 12, 7] becomes ["05", "12", "07"],
     * and 100 stays "100". An empty list gives an empty array.
     */
    public static String[] padCardNumbers(List<Integer> sequence) {
        String[] paddedSequence = new String[sequence.size()];

        for (int i = 0; i < sequence.size(); i++) {
            paddedSequence[i] = String.format("%02d", sequence.get(i));
        }

        return paddedSequence;
    }

    /**
     * The battery check comes first. The MODERNINHA model prints through the built-in IPrinter API
     * and returns, and every other model has PrinterCommand and PrinterManager bytes sent through
     * mService.
     */
    private void printCards(List<BuyCardResponse.Card> cards) throws UnsupportedEncodingException {
        // Check battery level
        if (!Helper.isBatteryLevelGood(getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint())) {
            new InformationDialog(this, getString(R.string.low_battery_title), getString(R.string.low_battery_desc)).show();
            return;
        }
        // MODERNINHA (A930) built-in printer
        if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
            try {
                // The header text comes from the labels and the amount field as they are when the
                // reply arrives. The returned printer handle is used again for every card and for
                // the footer.
                IPrinter printer = PrinterManager.PrintDrawHeaderA930("" + mTextDrawId.getText().toString(), "" + SharedPreferencesManager.getFantasy(), "R$ " + mTextPrize1.getText().toString(), "R$ " + mTextPrize2.getText().toString(), "R$" + mTextPrize3.getText().toString(), mTextEventDate.getText().toString() + " " + mTextEventHour.getText().toString(), "R$ " + mTextCardPrice.getText().toString(), "" + mEditTextAmount.getText().toString(), "R$ " + mTextTotalPrice.getText().toString());
                for (BuyCardResponse.Card card : cards) {
                    String[] fixedSequence = padCardNumbers(card.getSequence());
                    // For example, "2,50" becomes "2.50" and is parsed as 2.5, then compared with
                    // == to the card's price. A mismatch does not stop printing: it sets forceExit
                    // in memory and stores the flag through SharedPreferencesManager.
                    String valueToCompare = mTextCardPrice.getText().toString().replace(".", "").replace(",", ".");
                    if (card.getCardPrice() != Double.parseDouble(valueToCompare)) {
                        forceExit = true;
                        SharedPreferencesManager.setForceExitWhenMismatch(true);
                    }
                    PrinterManager.PrintCardSmartA930(printer, fixedSequence, String.valueOf(card.getCardId()), false, card.getChecksum());
                }
                PrinterManager.PrintDrawFooterA930(printer, SharedPreferencesManager.getTextFooter());
            } catch (PrinterDevException e) {
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Other printers
        PrinterManager.setPrintCompleteListener(() -> {
        });
        PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintDrawHeader(
                "" + mTextDrawId.getText().toString(),
                "" + SharedPreferencesManager.getFantasy(),
                "R$ " + mTextPrize1.getText().toString(),
                "R$ " + mTextPrize2.getText().toString(),
                "R$" + mTextPrize3.getText().toString(),
                mTextEventDate.getText().toString() + " " + mTextEventHour.getText().toString(),
                "R$ " + mTextCardPrice.getText().toString(),
                "" + mEditTextAmount.getText().toString(),
                "R$ " + mTextTotalPrice.getText().toString()), mService);
        // SendDataByte tries to reconnect before each feed, so a link that dropped after the
        // header can be reopened here.
        SendDataByte(PrinterCommand.POS_Set_LF());
        for (BuyCardResponse.Card card : cards) {
            String[] fixedSequence = padCardNumbers(card.getSequence());

            String valueToCompare = mTextCardPrice.getText().toString().replace(".", "").replace(",", ".");
            if (card.getCardPrice() != Double.parseDouble(valueToCompare)) {
                forceExit = true;
                SharedPreferencesManager.setForceExitWhenMismatch(true);
            }
            // CHINESE uses PrintCard with the stored boxed setting, and BLUEBAMBOO uses
            // PrintCardSmart. Any model without a case prints no card body but still gets the line
            // feeds.
            switch (SharedPreferencesManager.getPrinterModel()) {
                case CHINESE:
                    PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintCard(fixedSequence, String.valueOf(card.getCardId()), SharedPreferencesManager.getCardBoxed(), false, card.getChecksum()), mService);
                    break;
                case MODERNINHA:
                    PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintCardSmart(fixedSequence, String.valueOf(card.getCardId()), false, card.getChecksum()), mService);
                    break;
                case BLUEBAMBOO:
                    PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintCardSmart(fixedSequence, String.valueOf(card.getCardId()), false, card.getChecksum()), mService);
                    break;
            }
            // Line feeds after each card
            for (int a = 0; a < 2; a++) {
                SendDataByte(PrinterCommand.POS_Set_LF());
            }
        }
        PrinterManager.splitBytesAndSendToPrinter(PrinterManager.PrintDrawFooter(SharedPreferencesManager.getTextFooter()), mService);
        // Eight feeds after the footer move the printed cards past the print head.
        for (int a = 0; a < 8; a++) {
            SendDataByte(PrinterCommand.POS_Set_LF());
        }
    }

    /**
     * Only Buy is disabled, so the amount field and the quick-pick buttons stay usable while a
     * request is pending.
     */
    private void blockUi() {
        mButtonBuy.setEnabled(false);
    }

    private void unblockUi() {
        mButtonBuy.setEnabled(true);
    }

    /**
     * Created with the thread that constructs the activity, which is the main thread. The delayed
     * retries therefore re-enqueue on the main thread.
     */
    private final Handler postHandler = new Handler();

    /**
     * Only holds Buy disabled while the server is checked. Any HTTP reply, even an error code,
     * re-enables it, and a network failure is retried once after 500 ms before Buy is enabled
     * anyway.
     */
    private void sendPing() {
        mButtonBuy.setText("Aguarde...");
        blockUi();
        retrofit.create(APIService.class).ping().enqueue(new Callback<GenericResponse>() {
            // The same callback object is enqueued again on retry, so this counter lasts across
            // attempts.
            private int retryCount = 0;

            @Override
            public void onResponse(@NonNull Call<GenericResponse> call, @NonNull Response<GenericResponse> response) {
                unblockUi();
                mButtonBuy.setText("Comprar");
            }

            @Override
            public void onFailure(@NonNull final Call<GenericResponse> call, @NonNull Throwable t) {
                if (retryCount < 1) {
                    retryCount++;
                    final Callback<GenericResponse> cb = this;
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A Retrofit Call can be executed only once, so clone makes a new call
                            // with the same request.
                            call.clone().enqueue(cb);
                        }
                    }, 500);
                } else {
                    unblockUi();
                    mButtonBuy.setText("Comprar");
                }
            }
        });
    }

    /**
     * Stops here if an earlier print found a price mismatch. Otherwise it builds a JSON body from
     * the draw id label and the amount, checks the printer link so it can connect while the
     * request is in flight, and queues the POST.
     */
    private void buyCards(int amount) {
        if (forceExit) {
            new HeatDialog(this, "Algo deu errado...", false, false, new HeatDialog.OnDialogButtonClickListener() {
                @Override
                public void onCloseClicked() {
                    DrawActivity.this.onBackPressed();
                }
            }).show();
            return;
        }
        // Block UI
        blockUi();
        // Create POST request body
        String json = new Gson().toJson(new BuyCardRequest(mTextDrawId.getText().toString(), amount));
        // Uses OkHttp's RequestBody.create with the MediaType parsed from the JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // Retrofit (API)
        Call<BuyCardResponse> buyCall = retrofit.create(APIService.class).buyCards(body);

        checkBluetoothStatus();
        // Send POST
        buyCall.enqueue(new Callback<BuyCardResponse>() {
            private int retryCount = 0;

            @Override
            public void onResponse(@NonNull Call<BuyCardResponse> call, @NonNull Response<BuyCardResponse> response) {
                // For a successful HTTP reply the body's status decides what happens. Status 0
                // prints the cards, status 2 shows the message and leaves the activity when the
                // dialog closes, and any other status shows the message only.
                if (response.isSuccessful()) {
                    BuyCardResponse buyCardResponse = response.body();
                    // Enable buy button
                    unblockUi();
                    if (buyCardResponse.getStatus() == 0) {
                        try {
                            printCards(buyCardResponse.getCards());
                        } catch (UnsupportedEncodingException e) {
                            // The callback cannot declare checked exceptions, so the encoding
                            // error is rethrown as unchecked.
                            throw new RuntimeException(e);
                        }
                    } else if (buyCardResponse.getStatus() == 2) {
                        new HeatDialog(DrawActivity.this, buyCardResponse.getMessage(), false, false, new HeatDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onCloseClicked() {
                                DrawActivity.this.onBackPressed();
                            }
                        }).show();
                    } else {
                        new HeatDialog(DrawActivity.this, buyCardResponse.getMessage(), false, false).show();
                    }
                } else {
                    // Enable buy button
                    unblockUi();
                    // 400 shows nothing. 401 reports an expired token and restarts at
                    // SplashActivity. Any other code shows the HTTP message with its code, such as
                    // "Internal Server Error (500)".
                    switch (response.code()) {
                        case 400:
                            break;
                        case 401: {
                            String title = getString(R.string.dialog_token_expired_title);
                            String message = getString(R.string.dialog_token_expired_desc);
                            InformationDialog.OnDialogButtonClickListener listener = () -> {
                                Intent intent = new Intent(DrawActivity.this, SplashActivity.class);
                                // Clearing the task removes this activity and everything under it,
                                // so Back cannot return to a screen that still uses the expired
                                // token.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            };
                            new InformationDialog(DrawActivity.this, title, message, listener).show();
                            break;
                        }
                        default:
                            new HeatDialog(DrawActivity.this, response.message() + " (" + response.code() + ")", false, false).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull final Call<BuyCardResponse> call, @NonNull Throwable t) {
                Log.d("BUY", "onFailure: Failed to call to the API.");
                // Up to three retries one second apart, so at most four attempts in all, and only
                // when the server was never reached: a purchase it may have taken is not sent
                // again. After that Buy is re-enabled and an error is shown.
                if (retryCount < 3 && t instanceof ConnectException) {
                    Log.d("BUY", "onFailure: Retrying...");
                    retryCount++;
                    final Callback<BuyCardResponse> cb = this;
                    // The first try plus three retries at 1000 ms each means the error dialog
                    // appears no sooner than about three seconds after the first failure.
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            call.clone().enqueue(cb);
                        }
                    }, 1000);
                } else {
                    unblockUi();
                    new HeatDialog(DrawActivity.this, "Não foi possível enviar sua solicitação para o servidor. Tente novamente.", false, false).show();
                }
            }
        });
    }

    /**
     * The watcher has already capped the amount at cardLimit. With "3" the confirmation title ends
     * with the card word plus "s", and with "1" it has no suffix. In addicted mode there is no
     * confirmation and the dialog is built with an extra argument of 10.
     */
    private void buttonBuyClick() {
        final String amount = mEditTextAmount.getText().toString();
        if (amount.isEmpty()) {
            return;
        }
        String howManyCards = "";
        if (Integer.parseInt(amount) > 1) {
            howManyCards = "s";
        }
        // Show confirmation dialog unless in addicted mode
        if (!SharedPreferencesManager.getAddictedMode()) {
            YesNoDialog dialog = new YesNoDialog(this, getString(R.string.buy_cards_confirmation_title) + " " + amount + " " + getString(R.string.buy_cards_confirmation_card) + howManyCards, getString(R.string.buy_cards_confirmation_desc), getString(R.string.yes), getString(R.string.cancel), new YesNoDialog.OnDialogButtonClickListener() {
                @Override
                public void onYesButtonClick() {
                    buyCards(Integer.parseInt(amount));
                    // This dialog is shown as soon as buyCards has queued the request, before any
                    // reply arrives.
                    HeatDialog dialog = new HeatDialog(DrawActivity.this, "Cartelas registradas", true, true);
                    dialog.setOnCloseListener(() -> {
                    });
                    dialog.show();
                }

                @Override
                public void onNoButtonClick() {
                }
            });
            dialog.show();
        } else {
            buyCards(Integer.parseInt(amount));
            HeatDialog dialog = new HeatDialog(DrawActivity.this, "Cartelas registradas", true, true, 10);
            dialog.setOnCloseListener(new HeatDialog.OnDialogCloseListener() {
                @Override
                public void onClose() {
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // A quick-pick button's setText runs the watcher, which highlights that button and updates
        // the total.
        switch (v.getId()) {
            case R.id.buttonAmount1:
                mEditTextAmount.setText("1");
                break;
            case R.id.buttonAmount2:
                mEditTextAmount.setText("2");
                break;
            case R.id.buttonAmount3:
                mEditTextAmount.setText("3");
                break;
            case R.id.buttonAmount4:
                mEditTextAmount.setText("4");
                break;
            case R.id.buttonAmount5:
                mEditTextAmount.setText("5");
                break;
            case R.id.buttonAmount6:
                mEditTextAmount.setText("6");
                break;
            case R.id.buttonAmount7:
                mEditTextAmount.setText("7");
                break;
            case R.id.buttonAmount8:
                mEditTextAmount.setText("8");
                break;
            case R.id.buttonAmount9:
                mEditTextAmount.setText("9");
                break;
            case R.id.buttonAmount10:
                mEditTextAmount.setText("10");
                break;
            case R.id.buttonBuy:
                buttonBuyClick();
                break;
        }
    }

    /**
     * Given to each new BluetoothService. handleMessage only calls the base class, so messages
     * from the service change nothing here. As a field it exists before onStart runs
     * checkBluetoothStatus.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Writes only in STATE_CONNECTED. Text is encoded as GBK before writing, and an empty string
     * writes nothing.
     */
    private void SendDataString(String data) {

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
    protected void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            // Stops the service so the printer connection does not outlive the activity.
            mService.stop();
        }
    }

    /**
     * Tries to restore the printer link before a write. It stops a service that is not connected
     * and runs the availability and status checks again. Without a service, it builds one through
     * checkBluetoothStatus.
     */
    private void ensureBluetoothState() {
        if (mService != null) {
            if (mService.getState() != BluetoothService.STATE_CONNECTED) {
                mService.stop();
                // checkBluetoothStatus builds a new service only if the stopped one now reports
                // STATE_NONE.
                checkBluetoothAvailable();
                checkBluetoothStatus();
                // If the new connection has not finished by the time checkBluetoothStatus returns,
                // this toast is shown and the caller decides what to do.
                if (mService.getState() != BluetoothService.STATE_CONNECTED) {
                    Toast.makeText(this, "Não conectado! Reconectando...", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            checkBluetoothStatus();
        }
    }

    /**
     * Each write first tries to reconnect. If it is still not connected, the bytes are dropped and
     * only a toast is shown.
     */
    private void SendDataByte(byte[] data) {
        // Stops and rebuilds a service that is not connected before each write. When the device
        // has no Bluetooth or the adapter is off, it changes nothing.
        ensureBluetoothState();
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Não foi possível reconectar!", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

}
