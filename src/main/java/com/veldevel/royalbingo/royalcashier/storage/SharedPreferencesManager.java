/*
 * Keeps the app's settings, login tokens and device details as key–value pairs in one private
 * preferences file, behind static setter and getter pairs. initialize must run before any other
 * method, because every setter writes through the shared editor and every getter reads through the
 * shared preferences object, and both are null until then. Each setter puts one value and calls
 * apply, so the next getter sees the new value at once while the disk write happens in the
 * background and reports no failure. A getter returns its fixed default only when its key is
 * missing; a stored empty string comes back as is.
 */
package com.veldevel.royalbingo.royalcashier.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldevel.royalbingo.royalcashier.configuration.Server;
import com.veldevel.royalbingo.royalcashier.utility.PrinterModel;

public class SharedPreferencesManager {

    /**
     * Name of the preferences file; changing it makes every getter return its default, since
     * earlier values stay in the old file.
     */
    private static final String PREFS_NAME = "prefs";
    /**
     * Set once by initialize and shared by every getter for the rest of the process.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One editor is reused by every setter; each setter applies right after its put, so no change
     * waits on a later call.
     */
    private static SharedPreferences.Editor editor;

    /**
     * These keys are the names stored on disk; renaming one leaves the value saved under the old
     * name unreachable, and its getter returns the default.
     */
    private static final String KEY_TERMINAL_NO = "terminalNumber";
    private static final String KEY_OWNER = "owner";
    private static final String KEY_COMMISSION = "clientCommission";
    private static final String KEY_ACQUIRE_PASSCODE = "acquirePasscode";
    private static final String KEY_PRINTER_MODEL = "printerModel";
    private static final String KEY_BLUETOOTH_DEVICE_ID = "bluetoothDeviceId";
    private static final String KEY_COLLECT_NAME = "collectName";
    private static final String KEY_ENDPOINT = "endpoint";
    private static final String KEY_CLIENT_ADDRESS = "clientAddress";
    private static final String KEY_FANTASY = "fantasy";
    private static final String KEY_PARTIAL_TOKEN = "partialToken";
    private static final String KEY_ACCESS_TOKEN = "bearerAccessToken";
    private static final String KEY_REFRESH_TOKEN = "bearerRefreshToken";
    private static final String KEY_TEMPORARY_CODE = "temporaryCode";
    private static final String KEY_TEMPORARY_KEY = "temporaryKey";
    private static final String KEY_IP_ADDRESS = "ipAddress";
    private static final String KEY_ADDICTED_MODE = "addictedMode";
    private static final String KEY_CARD_BOX = "cardStyleBoxed";
    private static final String KEY_LOW_BATTERY_PRINT = "lowBatteryPrinting";
    private static final String KEY_INSTITUTIONAL = "institutionalEntity";
    private static final String KEY_ONLINE_WATCHER_URL = "onlineWatcherUrl";
    private static final String KEY_CARD_LIMIT = "cardLimit";
    private static final String KEY_TEXT_FOOTER = "textFooter";
    private static final String KEY_REQUIRE_PRIZE_CHECKOUT = "requirePrizeCheckout";
    private static final String KEY_DEVICE_ID = "internalDeviceId";
    private static final String KEY_FORCE_EXIT_WHEN_MISMATCH = "forceExitWhenMismatch";

    /**
     * Only the first call opens the file; later calls keep the existing objects whatever context
     * they pass, so calling it more than once changes nothing.
     */
    public static void initialize(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
    }

    public static void setForceExitWhenMismatch(boolean forceExitWhenMismatch) {
        editor.putBoolean(KEY_FORCE_EXIT_WHEN_MISMATCH, forceExitWhenMismatch);
        editor.apply();
    }


    public static boolean getForceExitWhenMismatch() {
        return sharedPreferences.getBoolean(KEY_FORCE_EXIT_WHEN_MISMATCH, false);
    }


    public static void setDeviceId(String deviceId) {
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.apply();
    }

    public static String getDeviceId() {
        // An empty result means no override is stored, and Helper.getAndroidId then falls back to
        // the system id; storing an empty string has the same effect.
        return sharedPreferences.getString(KEY_DEVICE_ID, "");
    }


    public static void setRequirePrizeCheckout(boolean reqCheckOut) {
        editor.putBoolean(KEY_REQUIRE_PRIZE_CHECKOUT, reqCheckOut);
        editor.apply();
    }

    public static boolean getRequirePrizeCheckout() {
        return sharedPreferences.getBoolean(KEY_REQUIRE_PRIZE_CHECKOUT, false);
    }


    public static void setTextFooter(String textFooter) {
        editor.putString(KEY_TEXT_FOOTER, textFooter);
        editor.apply();
    }

    public static String getTextFooter() {
        // Returns a fixed default text until a footer is stored; storing an empty string then
        // yields an empty footer, not the default.
        return sharedPreferences.getString(KEY_TEXT_FOOTER, "BOA SORTE!");
    }

    public static void setCardLimit(int qnt) {
        editor.putInt(KEY_CARD_LIMIT, qnt);
        editor.apply();
    }

    public static int getCardLimit() {
        // Defaults to 30 when unset; the value comes back as stored, with no range check, so zero
        // or negative limits pass through.
        return sharedPreferences.getInt(KEY_CARD_LIMIT, 30);
    }

    public static void setOnlineWatcherUrl(String onlineWatcherUrl) {
        editor.putString(KEY_ONLINE_WATCHER_URL, onlineWatcherUrl);
        editor.apply();
    }

    public static String getOnlineWatcherUrl() {
        // Falls back to a built-in watcher address while none is stored.
        return sharedPreferences.getString(KEY_ONLINE_WATCHER_URL, "watcher.example/cidade");
    }

    public static void setInstitutionalEntity(String insEntity) {
        editor.putString(KEY_INSTITUTIONAL, insEntity);
        editor.apply();
    }

    public static String getInstitutionalEntity() {
        return sharedPreferences.getString(KEY_INSTITUTIONAL, "NENHUMA");
    }

    public static void setLowBatteryPrint(boolean print) {
        editor.putBoolean(KEY_LOW_BATTERY_PRINT, print);
        editor.apply();
    }

    public static boolean getLowBatteryPrint() {
        return sharedPreferences.getBoolean(KEY_LOW_BATTERY_PRINT, false);
    }

    public static void setCardBoxed(boolean boxed) {
        editor.putBoolean(KEY_CARD_BOX, boxed);
        editor.apply();
    }

    public static boolean getCardBoxed() {
        return sharedPreferences.getBoolean(KEY_CARD_BOX, false);
    }

    public static void setAddictedMode(boolean on) {
        editor.putBoolean(KEY_ADDICTED_MODE, on);
        editor.apply();
    }

    public static boolean getAddictedMode() {
        return sharedPreferences.getBoolean(KEY_ADDICTED_MODE, false);
    }

    public static void setTerminalNumber(String terminalNumber) {
        editor.putString(KEY_TERMINAL_NO, terminalNumber);
        editor.apply();
    }

    public static String getTerminalNumber() {
        // Returns a single dash when no terminal number is stored, so an unset terminal reads
        // differently from one saved as empty.
        return sharedPreferences.getString(KEY_TERMINAL_NO, "-");
    }

    public static void setOwner(String owner) {
        editor.putString(KEY_OWNER, owner);
        editor.apply();
    }

    public static String getOwner() {
        return sharedPreferences.getString(KEY_OWNER, "");
    }

    public static void setCommission(float commission) {
        // Stored as a float, so a commission read back carries float precision; for example, 0.1
        // is held as about 0.100000001.
        editor.putFloat(KEY_COMMISSION, commission);
        editor.apply();
    }

    public static float getCommission() {
        return sharedPreferences.getFloat(KEY_COMMISSION, 0f);
    }

    public static void setAcquirePasscode(String acquirePasscode) {
        editor.putString(KEY_ACQUIRE_PASSCODE, acquirePasscode);
        editor.apply();
    }

    public static String getAcquirePasscode() {
        // Returns a built-in passcode until one is stored; Helper.getAcquirePasscode reads through
        // this getter.
        return sharedPreferences.getString(KEY_ACQUIRE_PASSCODE, "123456");
    }

    public static void setPrinterModel(PrinterModel printerModel) {
        // Only the model's integer value is stored; a null model throws NullPointerException
        // before anything is written.
        editor.putInt(KEY_PRINTER_MODEL, printerModel.getValue());
        editor.apply();
    }

    public static PrinterModel getPrinterModel() {
        // An unset key reads as 0 and goes to PrinterModel.fromValue like any stored value.
        int printerModelValue = sharedPreferences.getInt(KEY_PRINTER_MODEL, 0);
        return PrinterModel.fromValue(printerModelValue);
    }

    public static void setBluetoothDeviceId(String deviceId) {
        editor.putString(KEY_BLUETOOTH_DEVICE_ID, deviceId);
        editor.apply();
    }

    public static String getBluetoothDeviceId() {
        return sharedPreferences.getString(KEY_BLUETOOTH_DEVICE_ID, "");
    }

    public static void setCollectName(String collectName) {
        editor.putString(KEY_COLLECT_NAME, collectName);
        editor.apply();
    }

    public static String getCollectName() {
        // Returns Admin when no collect name is stored.
        return sharedPreferences.getString(KEY_COLLECT_NAME, "Admin");
    }

    public static void setEndpoint(String endpoint) {
        editor.putString(KEY_ENDPOINT, endpoint);
        editor.apply();
    }

    public static String getEndpoint() {
        // Server.endpoint is used only while no endpoint is stored; once setEndpoint runs, the
        // stored value wins even if Server.endpoint changes.
        return sharedPreferences.getString(KEY_ENDPOINT, Server.endpoint);
    }

    public static void setAddress(String address) {
        editor.putString(KEY_CLIENT_ADDRESS, address);
        editor.apply();
    }

    public static String getAddress() {
        return sharedPreferences.getString(KEY_CLIENT_ADDRESS, "");
    }

    public static void setFantasy(String fantasy) {
        editor.putString(KEY_FANTASY, fantasy);
        editor.apply();
    }

    public static String getFantasy() {
        return sharedPreferences.getString(KEY_FANTASY, "");
    }

    public static void setPartialToken(String partialToken) {
        editor.putString(KEY_PARTIAL_TOKEN, partialToken);
        editor.apply();
    }

    public static String getPartialToken() {
        return sharedPreferences.getString(KEY_PARTIAL_TOKEN, "");
    }

    public static void setAccessToken(String accessToken) {
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.apply();
    }

    public static String getAccessToken() {
        // Returns an empty string when no access token is stored, so callers check isEmpty, not
        // null; the partial and refresh token getters behave the same way.
        return sharedPreferences.getString(KEY_ACCESS_TOKEN, "");
    }

    public static void setRefreshToken(String refreshToken) {
        editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        editor.apply();
    }

    public static String getRefreshToken() {
        return sharedPreferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public static void setTemporaryCode(String temporaryCode) {
        editor.putString(KEY_TEMPORARY_CODE, temporaryCode);
        editor.apply();
    }

    public static String getTemporaryCode() {
        return sharedPreferences.getString(KEY_TEMPORARY_CODE, "");
    }

    public static void setTemporaryKey(String temporaryKey) {
        editor.putString(KEY_TEMPORARY_KEY, temporaryKey);
        editor.apply();
    }

    public static String getTemporaryKey() {
        return sharedPreferences.getString(KEY_TEMPORARY_KEY, "");
    }

    public static void setIpAddress(String ipAddress) {
        editor.putString(KEY_IP_ADDRESS, ipAddress);
        editor.apply();
    }

    public static String getIpAddress() {
        // Written by Helper.fetchIpAddress; stays empty until one of its requests succeeds.
        return sharedPreferences.getString(KEY_IP_ADDRESS, "");
    }
}
