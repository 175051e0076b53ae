/*
 * Shows a cash report fetched from the API, lets the user register a cash fund value, and prints
 * either the report or a cash fund receipt. onCreate binds the views, blocks the screen behind a
 * loading animation and calls updateReport. A successful report fills the figures, unblocks the
 * screen and lets takeActionIfBalanceIsNegative choose between the fund controls and the warning
 * card. Confirming the fund dialog posts the typed value; on success it sets
 * printCashFundAfterReport and reloads the report, and that reload prints the receipt from the
 * refreshed figures. Printing uses PrinterManager's A930 calls when the stored model is
 * MODERNINHA; otherwise it sends bytes over a BluetoothService that the send helpers reconnect on
 * demand.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.dialog.InformationDialog;
import com.veldevel.royalbingo.royalcashier.dialog.YesNoDialog;
import com.veldevel.royalbingo.royalcashier.model.api.request.CashFundRequest;
import com.veldevel.royalbingo.royalcashier.model.api.request.ReportRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.CashFundResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.ReportResponse;
import com.veldevel.royalbingo.royalcashier.printer.PrinterCommand;
import com.veldevel.royalbingo.royalcashier.printer.PrinterManager;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.CurrencyTextWatcher;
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

public class CashFundActivity extends AppCompatActivity {

  private Button mButtonCashFund;
  /**
   * Shown only by takeActionIfBalanceIsNegative when the balance text starts with a minus; both
   * the block and unblock methods hide it.
   */
  private CardView mCardViewWarningCashFund;
  private TextView mTextViewFundCashTitle;
  private TextView mTextViewSells;
  private TextView mTextViewCommission;
  private TextView mTextViewBalance;
  private TextView mTextViewDraws;
  private TextView mTextViewWinners;
  private TextView mTextViewLastClose;
  private TextView mTextViewPercentageCommission;
  private TextView mTextViewTotalPrizes;
  /**
   * Sum of sells from the last report, passed to both print paths as its own value; it keeps its
   * initial text until a report arrives.
   */
  private String sellsSum = "0,00";
  private EditText mEditTextCashFundValue;
  private Button mPrintButton;
  /**
   * Rebuilt with the current access token before every request.
   */
  private Retrofit retrofit;
  /**
   * The ten labels are hidden while loading and shown again with the figures.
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
  /**
   * Null until checkBluetoothAvailable runs, and stays null on a device without Bluetooth, which
   * makes checkBluetoothStatus return at once.
   */
  private BluetoothAdapter mBluetoothAdapter = null;
  private LottieAnimationView mLottieAnimationView;
  /**
   * Created by checkBluetoothStatus; null until then and replaced only when its state is
   * STATE_NONE.
   */
  private BluetoothService mService = null;
  /**
   * Set after a successful fund so that the next successful report reload prints the fund receipt;
   * cleared before that print.
   */
  private boolean printCashFundAfterReport = false;

  /**
   * Refreshes the adapter field; a toast tells the user when the device has none.
   */
  private void checkBluetoothAvailable() {
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter == null) {
      Toast.makeText(this, "Bluetooth not available!", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Given to every BluetoothService created here; handleMessage only defers to the base class, so
   * messages from the service trigger nothing on this screen.
   */
  private final Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };

  /**
   * Must run after mService is created, because it asks the service which bonded device to use and
   * connects to it; with no bonded devices nothing is connected.
   */
  private void prepareBluetooth() {
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
    if (pairedDevices.size() > 0) {
      ArrayList<BluetoothDevice> deviceList = new ArrayList<>(pairedDevices);
      BluetoothDevice device = mService.getPreferredBluetoothDevice(deviceList);
      mService.connect(device);
      System.out.println("Connecting with " + device.getName());
    }
  }

  /**
   * Prints the report figures as currently shown; a battery level below the stored threshold
   * cancels printing with a dialog.
   */
  public void buttonPrintClick() {
    boolean isBatteryLevelGood =
        Helper.isBatteryLevelGood(this.getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint());
    if (!isBatteryLevelGood) {
      new InformationDialog(this, getString(R.string.low_battery_title), getString(R.string.low_battery_desc)).show();
      return;
    }
    // The MODERNINHA model goes through the A930 call, which prints directly and signals failure
    // with PrinterDevException, shown here as a toast.
    if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {

      try {
        PrinterManager.PrintReportA930(SharedPreferencesManager.getFantasy(), mTextViewSells.getText().toString(),
            String.valueOf(sellsSum), mTextViewCommission.getText().toString(), mTextViewBalance.getText().toString(),
            mTextViewDraws.getText().toString(), mTextViewWinners.getText().toString(),
            mTextViewLastClose.getText().toString(), mTextViewPercentageCommission.getText().toString(),
            mTextViewTotalPrizes.getText().toString());
      } catch (PrinterDevException e) {
        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
      }

    } else {
      // Refresh the adapter and rebuild a missing or dropped service before any bytes are sent.
      checkBluetoothAvailable();
      checkBluetoothStatus();
      // Unlike the A930 call, PrintReport only returns the receipt as a byte list for the caller
      // to send.
      ArrayList<Byte> bytes =
          PrinterManager.PrintReport(SharedPreferencesManager.getFantasy(), mTextViewSells.getText().toString(),
              String.valueOf(sellsSum), mTextViewCommission.getText().toString(), mTextViewBalance.getText().toString(),
              mTextViewDraws.getText().toString(), mTextViewWinners.getText().toString(),
              mTextViewLastClose.getText().toString(), mTextViewPercentageCommission.getText().toString(),
              mTextViewTotalPrizes.getText().toString());

      // The receipt goes out through mService in chunks; six line feeds follow, each through
      // SendDataByte, which rechecks the link and shows a toast instead of writing when it is
      // down.
      PrinterManager.splitBytesAndSendToPrinter(bytes, mService);
      for (int i = 0; i < 6; i++) {
        SendDataByte(PrinterCommand.POS_Set_LF());
      }
    }
  }

  /**
   * Creates and connects the BluetoothService when there is none or its link has dropped; a
   * connected or connecting service is left alone.
   */
  public void checkBluetoothStatus() {
    if (mBluetoothAdapter == null) {
      return;
    }
    if (mBluetoothAdapter.isEnabled()) {
      if (mService == null || mService.getState() == BluetoothService.STATE_NONE) {
        mService = new BluetoothService(CashFundActivity.this, mHandler);
        prepareBluetooth();
      }
    } else {
      // Bluetooth is switched off: the service is left untouched and the user is told to enable
      // it.
      new InformationDialog(CashFundActivity.this, "Não foi possível imprimir",
          "Não foi possível imprimir. O Bluetooth do seu dispositivo precisa estar ativado.").show();
    }
  }

  /**
   * Looks up every view, attaches the currency formatter and wires both buttons; the blocking
   * methods and the report callback need these fields set first.
   */
  private void setupBindings() {
    mButtonCashFund = findViewById(R.id.buttonCashFund);
    mCardViewWarningCashFund = findViewById(R.id.cardViewWarningCashFund);
    mTextViewFundCashTitle = findViewById(R.id.textViewFundCashTitle);
    mEditTextCashFundValue = findViewById(R.id.editTextCashFundValue);
    // The value is reformatted as typed; the same text is sent in the fund request and later
    // converted for the receipt.
    mEditTextCashFundValue.addTextChangedListener(new CurrencyTextWatcher(mEditTextCashFundValue));
    mTextViewSells = findViewById(R.id.textViewSells);
    mTextViewCommission = findViewById(R.id.textCommission);
    mTextViewBalance = findViewById(R.id.textCashFundBalance);
    mTextViewDraws = findViewById(R.id.textTotalDraws);
    mTextViewWinners = findViewById(R.id.textTotalWinners);
    mTextViewLastClose = findViewById(R.id.textLastCashClosed);
    mPrintButton = findViewById(R.id.buttonCashFundPrint);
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

    mPrintButton.setOnClickListener(v -> buttonPrintClick());

    // The fund request is sent only after the user confirms in the YesNoDialog; choosing no does
    // nothing.
    mButtonCashFund.setOnClickListener(v -> {
      final YesNoDialog.OnDialogButtonClickListener listener = new YesNoDialog.OnDialogButtonClickListener() {
        @Override public void onYesButtonClick() {
          Gson gson = new Gson();
          // A new Retrofit instance carries the current access token; the request pairs the stored
          // temporary key with the field's text as typed.
          CashFundActivity.this.retrofit =
              NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());
          APIService api = retrofit.create(APIService.class);

          String json = gson.toJson(new CashFundRequest(SharedPreferencesManager.getTemporaryKey(),
              mEditTextCashFundValue.getText().toString()));

          Call<CashFundResponse> call = api.cashFund(RequestBody.create(MediaType.parse("application/json"), json));

          call.enqueue(new Callback<CashFundResponse>() {
            @Override public void onResponse(Call<CashFundResponse> call, Response<CashFundResponse> response) {
              // HTTP success alone is not enough: a body status other than 0 carries the server's
              // message, which is shown, and nothing else happens.
              if (response.isSuccessful()) {
                CashFundResponse cashFundResponse = response.body();
                if (cashFundResponse.getStatus() != 0) {
                  new HeatDialog(CashFundActivity.this, cashFundResponse.getMessage(), false, false).show();
                  return;
                }
                new HeatDialog(CashFundActivity.this,
                    getString(R.string.fund_cash_success) + " " + mEditTextCashFundValue.getText().toString(), true,
                    true).show();

                // updateReport blocks the UI again and reloads the totals; the receipt is printed
                // with them once they arrive, and the field is cleared after it.
                printCashFundAfterReport = true;
                updateReport();
                return;
              }

              // An HTTP error here, or a network failure below, gives the same generic failure
              // dialog, and the report is not reloaded.
              new HeatDialog(CashFundActivity.this, getString(R.string.fund_cash_failed), false, false).show();
            }

            @Override public void onFailure(Call<CashFundResponse> call, Throwable t) {
              new HeatDialog(CashFundActivity.this, getString(R.string.fund_cash_failed), false, false).show();
            }
          });
        }

        @Override public void onNoButtonClick() {

        }
      };

      new YesNoDialog(CashFundActivity.this, getString(R.string.sure_you_want_to_cash_fund),
          getString(R.string.sure_you_want_to_cash_fund_message), getString(R.string.sure_you_want_to_cash_fund_confirm),
          getString(R.string.sure_you_want_to_cash_fund_cancel), listener).show();
    });
  }

  /**
   * Views must be bound before blockUiWithLoading touches them, and the report load is
   * asynchronous, so the code after it runs before any figures arrive.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cash_fund);

    setupBindings();

    Toolbar myToolbar = findViewById(R.id.fundCashToolbar);
    setSupportActionBar(myToolbar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    myToolbar.setNavigationIcon(R.drawable.back);

    myToolbar.setContentInsetsRelative(32, 0);
    myToolbar.setTitle(SharedPreferencesManager.getCollectName());
    // The Bluetooth service is created and connected here, before any print, when Bluetooth is on.
    checkBluetoothAvailable();
    checkBluetoothStatus();
    setupBindings();

    blockUiWithLoading();

    updateReport();

    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    // Runs on whatever the balance view holds from the layout, since the report has not arrived
    // yet; the report callback runs it again with the real balance.
    takeActionIfBalanceIsNegative();
  }

  /**
   * Only the success branch calls unblockUiWithLoading; on 400, other codes or a network failure
   * a dialog says so and leaves the screen when closed, and 401 returns to the splash.
   */
  private void updateReport() {
    // Blocking here as well covers the reload after a fund, when the screen is already showing
    // figures.
    blockUiWithLoading();

    retrofit = NetworkHandler.getRetrofitWithToken(SharedPreferencesManager.getAccessToken());

    String json = new Gson().toJson(new ReportRequest(null));

    RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

    APIService api = retrofit.create(APIService.class);

    Call<ReportResponse> call = api.reportResponse(body);

    call.enqueue(new Callback<ReportResponse>() {
      @Override public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
        if (response.isSuccessful()) {
          ReportResponse reportResponse = response.body();

          mTextViewBalance.setText(reportResponse.getBalance());
          // The server's negative flag sets the colour first; takeActionIfBalanceIsNegative below
          // recolours it from the text's leading minus.
          if (reportResponse.isBalanceNegative()) {
            mTextViewBalance.setTextColor(getColor(R.color.royal_error));
          } else {
            mTextViewBalance.setTextColor(getColor(R.color.royal_light));
          }

          mTextViewCommission.setText(reportResponse.getCommission());
          mTextViewPercentageCommission.setText(reportResponse.getCommissionPercentage());
          mTextViewDraws.setText(String.valueOf(reportResponse.getDraws()));
          mTextViewSells.setText(reportResponse.getSells());
          mTextViewLastClose.setText(reportResponse.getLastClose());
          mTextViewWinners.setText(String.valueOf(reportResponse.getWinners()));
          mTextViewTotalPrizes.setText(reportResponse.getTotalPrize());
          // Kept as a field because no view shows it; both print paths pass it through
          // String.valueOf, which yields "null" if the response had none.
          sellsSum = reportResponse.getSellsSum();

          // Unblocking must come before takeActionIfBalanceIsNegative, because unblock hides the
          // value field and the warning card, and the balance check is what shows the right one.
          unblockUiWithLoading();
          takeActionIfBalanceIsNegative();
          if (printCashFundAfterReport) {
            // The flag is cleared before printing so a later reload does not print the receipt
            // again, and the field is cleared only after cashFundPrint has read the value from it.
            printCashFundAfterReport = false;
            cashFundPrint();
            mEditTextCashFundValue.setText("");
          }
          return;
        }

        switch (response.code()) {
          case 401:
            new InformationDialog(CashFundActivity.this, getString(R.string.dialog_token_expired_title),
                getString(R.string.dialog_token_expired_desc), () -> {
              Intent intent = new Intent(CashFundActivity.this, SplashActivity.class);
              // The two flags start the splash in a fresh task, so going back cannot return to
              // this screen.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startActivity(intent);
              finish();
            }).show();
            break;
          case 400:
          default:
            // Without the figures there is nothing to fund; closing the dialog leaves the screen.
            new HeatDialog(CashFundActivity.this, "Response is not successful. Got " + response.code(), false, false,
                CashFundActivity.this::finish).show();
        }
      }

      // A network failure shows the exception message and, like an error code, closes the screen
      // when dismissed; until then the UI stays blocked.
      @Override public void onFailure(Call<ReportResponse> call, Throwable t) {
        new HeatDialog(CashFundActivity.this, t.getMessage(), false, false, CashFundActivity.this::finish).show();
      }
    });
  }

  /**
   * Hides the ten labels and eight figures behind the playing animation and disables both buttons,
   * so neither a fund nor a print can start until unblockUiWithLoading runs.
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

    mButtonCashFund.setEnabled(false);
    mPrintButton.setEnabled(false);
    mCardViewWarningCashFund.setVisibility(View.GONE);
    mEditTextCashFundValue.setVisibility(View.GONE);
  }

  /**
   * Reverses blockUiWithLoading, except that the warning card and value field stay hidden; the
   * caller must run takeActionIfBalanceIsNegative to show whichever applies.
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

    // INVISIBLE keeps the animation's space in the layout, unlike GONE.
    mLottieAnimationView.setVisibility(View.INVISIBLE);
    mLottieAnimationView.cancelAnimation();

    mButtonCashFund.setEnabled(true);
    mPrintButton.setEnabled(true);

    mCardViewWarningCashFund.setVisibility(View.GONE);
    mEditTextCashFundValue.setVisibility(View.GONE);
  }

  /**
   * Prints the fund receipt from the typed value, converted with an "R$ " prefix, plus the figures
   * currently shown, so it must run after the post-fund reload has refreshed them, as updateReport
   * does.
   */
  public void cashFundPrint() {
    boolean isBatteryLevelGood =
        Helper.isBatteryLevelGood(this.getApplicationContext(), SharedPreferencesManager.getLowBatteryPrint());
    if (!isBatteryLevelGood) {
      new InformationDialog(this, getString(R.string.low_battery_title), getString(R.string.low_battery_desc)).show();
      return;
    }

    if (SharedPreferencesManager.getPrinterModel() == PrinterModel.MODERNINHA) {
      try {

        PrinterManager.PrintCashFundA930(
            Helper.convertToCurrency(mEditTextCashFundValue.getText().toString(), "R$ "),
            SharedPreferencesManager.getCollectName(), SharedPreferencesManager.getFantasy(),
            mTextViewSells.getText().toString(), String.valueOf(sellsSum), mTextViewCommission.getText().toString(),
            mTextViewBalance.getText().toString(), mTextViewDraws.getText().toString(),
            mTextViewWinners.getText().toString(), mTextViewLastClose.getText().toString(),
            mTextViewPercentageCommission.getText().toString(), mTextViewTotalPrizes.getText().toString());
      } catch (PrinterDevException e) {
        Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
      }

    } else {
      ArrayList<Byte> bytes = PrinterManager.PrintCashFund(
          Helper.convertToCurrency(mEditTextCashFundValue.getText().toString(), "R$ "),
          SharedPreferencesManager.getCollectName(), SharedPreferencesManager.getFantasy(),
          mTextViewSells.getText().toString(), String.valueOf(sellsSum), mTextViewCommission.getText().toString(),
          mTextViewBalance.getText().toString(), mTextViewDraws.getText().toString(),
          mTextViewWinners.getText().toString(), mTextViewLastClose.getText().toString(),
          mTextViewPercentageCommission.getText().toString(), mTextViewTotalPrizes.getText().toString());

      // The service is created and connected in onCreate; SendDataByte's ensureBluetoothState
      // reconnects it when the link dropped.
      PrinterManager.splitBytesAndSendToPrinter(bytes, mService);
      for (int i = 0; i < 6; i++) {
        SendDataByte(PrinterCommand.POS_Set_LF());
      }
      // Only this path clears the field itself; updateReport clears it again after the call, which
      // also covers the MODERNINHA path.
      mEditTextCashFundValue.setText("");
    }
  }

  public void buttonBackEvent(View view) {
    onBackPressed();
  }

  /**
   * Shows or hides the fund controls and the warning card from the balance text alone.
   */
  private void takeActionIfBalanceIsNegative() {
    String balance = mTextViewBalance.getText().toString();

    try {
      // Text that Float.parseFloat rejects throws and is ignored, leaving these two views as they
      // were; a parsed zero, such as "0" or "0.00", hides the field and its title.
      if (Float.parseFloat(balance) == 0.0f) {
        mEditTextCashFundValue.setVisibility(View.GONE);
        mTextViewFundCashTitle.setVisibility(View.GONE);
      } else {
        mEditTextCashFundValue.setVisibility(View.VISIBLE);
        mTextViewFundCashTitle.setVisibility(View.VISIBLE);
      }
    } catch (NumberFormatException ignored) {
    }

    // A leading minus, as in "-15", marks a negative balance: the text turns red, the title, field
    // and fund button are hidden and the warning card is shown; any other text shows them and
    // hides the card.
    if (balance.startsWith("-")) {
      mTextViewBalance.setTextColor(getColor(R.color.royal_red));
      mTextViewFundCashTitle.setVisibility(View.GONE);
      mEditTextCashFundValue.setVisibility(View.GONE);
      mButtonCashFund.setVisibility(View.GONE);
      mCardViewWarningCashFund.setVisibility(View.VISIBLE);
    } else {
      mTextViewBalance.setTextColor(getColor(R.color.royal_light));
      mTextViewFundCashTitle.setVisibility(View.VISIBLE);
      mEditTextCashFundValue.setVisibility(View.VISIBLE);
      mButtonCashFund.setVisibility(View.VISIBLE);
      mCardViewWarningCashFund.setVisibility(View.GONE);
    }
  }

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

      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // mService is still null if Bluetooth was never set up, hence the check.
    if (mService != null) {
      mService.stop();
    }
  }

  /**
   * Tries to get a connected service before a write: a disconnected service triggers a fresh
   * adapter lookup and checkBluetoothStatus, which replaces it only when its state is STATE_NONE;
   * if it is still not STATE_CONNECTED right after, a failure dialog is shown.
   */
  private void ensureBluetoothState() {
    if (mService != null) {
      if (mService.getState() != BluetoothService.STATE_CONNECTED) {
        checkBluetoothAvailable();
        checkBluetoothStatus();

        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
          new InformationDialog(CashFundActivity.this, "Falha no Bluetooth",
              "Não foi possível se comunicar com a impressora. Tente novamente!").show();
        }
      }
    } else {
      // With no service yet, checkBluetoothStatus uses the adapter already stored and shows no
      // dialog if the connection fails.
      checkBluetoothStatus();
    }
  }

  /**
   * Writes raw printer bytes only over a connected service; otherwise a toast is shown and the
   * bytes are dropped, so each of the six line feeds after a receipt can raise its own toast.
   */
  private void SendDataByte(byte[] data) {
    ensureBluetoothState();

    if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
      Toast.makeText(this, "Nao conectado!", Toast.LENGTH_SHORT).show();
      return;
    }
    mService.write(data);
  }
}
