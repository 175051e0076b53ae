/*
 * Static helpers for device identity, money and date text, bitmap downsampling, URL checks,
 * number-sequence formatting, battery checks and a public IP lookup. Several read or write through
 * SharedPreferencesManager, so SharedPreferencesManager.initialize must have run before
 * getAndroidId, resetAndroidDeviceId, getAcquirePasscode, getIpAddress or fetchIpAddress.
 * createAndroidDeviceId makes a random id, resetAndroidDeviceId stores it, and getAndroidId then
 * returns it in place of the system id. fetchIpAddress fills the stored address that getIpAddress
 * later returns.
 */
package com.veldevel.royalbingo.royalcashier.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.veldevel.royalbingo.royalcashier.api.IPService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.model.api.response.IpAddressResponse;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import java.io.IOException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class Helper {

    public static String getAndroidId(Context context) {
        String res = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A non-empty stored id always wins over the system ANDROID_ID; storing an empty string
        // brings the system id back.
        if (!SharedPreferencesManager.getDeviceId().isEmpty()) res = SharedPreferencesManager.getDeviceId();
        return res;
    }


    /**
     * Draws each of 16 characters uniformly from the 16 lowercase hex digits with SecureRandom,
     * giving 64 random bits, for example 3f0a9c12e4b87d56. Nothing is stored here.
     */
    public static String createAndroidDeviceId() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        }
        return sb.toString();
    }


    public static void resetAndroidDeviceId(String newId) {
        SharedPreferencesManager.setDeviceId(newId);
    }


    public static String getMacAddress(Context context) {
        // get wifi manager
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        if (wifiMan != null) {
            // get wifi info
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();

            // check if wifi info is null
            if (wifiInfo != null) {

                // return mac address
                return wifiInfo.getMacAddress();
            }
        }
        // Returns the four-letter text "null", not a null reference, when the Wi‑Fi manager or its
        // connection info is unavailable.
        return "null";
    }

    public static String getAcquirePasscode() {
        return SharedPreferencesManager.getAcquirePasscode();
    }

    public static String getIpAddress() {
        return SharedPreferencesManager.getIpAddress();
    }

    public static String getOperatingSystem() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.BRAND + " " + Build.MODEL + ")";
    }

    public static String getCurrentDateTime() {
        LocalDateTime now = null;
        // Below API level 26 no clock is read and the dashed text is returned instead of the time;
        // getCurrentDateTimeCompat formats the same pattern on every level.
        if (Build.VERSION.SDK_INT >= 26) {
            now = LocalDateTime.now();
        }
        DateTimeFormatter formatter = null;
        if (Build.VERSION.SDK_INT >= 26) {
            formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        }
        String formattedDateTime = "--/--/---- --:--:--";
        if (Build.VERSION.SDK_INT >= 26) {
            formattedDateTime = now.format(formatter);
        }
        return formattedDateTime;
    }

    public static String getCurrentDateTimeCompat() {
        // Uses the device's default locale and time zone, with the day first and a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }


    public static String convertToCurrency(String amount, String currencyCode) {
        Log.d("DEBUG", "convertToCurrency(a): Receiving " + amount + " (" + currencyCode + ")");
        try {
            // Commas become dots before parsing, so "12,5" parses as 12.5. Text with both
            // separators, such as "1.234,56", becomes "1.234.56", fails to parse, and is returned
            // unchanged.
            double parsedAmount = Double.parseDouble(amount.replace(",", "."));
            NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
            String currencyString = nf.format(parsedAmount);
            Log.d("DEBUG", "convertToCurrency(a): Returning " + currencyString);
            // Only the symbol is swapped and the Brazilian separators stay, so 1234.5 with the
            // code BRL gives BRL followed by 1.234,50.
            return currencyString.replace("R$", currencyCode);
        } catch (NumberFormatException e) {
            System.out.println("Invalid amount format");
            return amount;
        }
    }

    public static String convertToCurrency(Double amount, String currencyCode) {
        Log.d("DEBUG", "convertToCurrency: Receiving " + amount + " (" + currencyCode + ")");
        try {
            NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
            String currencyString = nf.format(amount);
            Log.d("DEBUG", "convertToCurrency: Returning " + currencyString);
            // Does the same symbol swap as the String overload, on an amount that is already
            // numeric.
            return currencyString.replace("R$", currencyCode);
        } catch (NumberFormatException e) {
            System.out.println("Invalid amount format");
            return amount + "";
        }
    }

    public static float parseFloat(String amount) {
        // Reads Brazilian-style numbers: dots are dropped as thousands separators and the comma
        // becomes the decimal point, so "1.234,56" gives 1234.56. A dot decimal such as "12.50"
        // turns into 1250, and malformed text throws NumberFormatException.
        return Float.parseFloat(amount.replace(".", "").replace(",", "."));
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: an image 1000 high and 800 wide, requested at 200 by 200, gives ratios 5 and 4.
        // The smaller one, 4, keeps both sides here at or above the request. An image already
        // within bounds keeps 1.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into options without allocating pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calcula novo tamanho
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decodifica Bitmap com o tamanho novo
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    public static boolean isValidURL(String urlStr) {
        try {
            URL url = new URL(urlStr);
            // The path must be non-empty and end with a slash
            String path = url.getPath();
            // A URL whose path is /api/ passes; one with no path, or with /api as its path, fails.
            if (!path.isEmpty() && path.endsWith("/")) {
                // toURI adds a stricter syntax check. Its exception, like a malformed or null
                // input, makes the method return false.
                url.toURI();
                return true;
            }
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException |
                 NullPointerException e) {
        }
        return false;
    }

    public static String[] convertSequenceArray(List<Integer> numbers) {
        String[] result = new String[numbers.size()];
        for (int i = 0; i < numbers.size(); i++) {
            int number = numbers.get(i);
            // Single-digit numbers get a leading zero, so [3, 15] becomes ["03", "15"].
            if (number < 10) {
                result[i] = "0" + number;
            } else {
                result[i] = String.valueOf(number);
            }
        }
        return result;
    }

    public static String convertSequenceArrayToString(List<Integer> numbers) {
        String[] resultArray = new String[numbers.size()];
        for (int i = 0; i < numbers.size(); i++) {
            int number = numbers.get(i);
            if (number < 10) {
                resultArray[i] = "0" + number;
            } else {
                resultArray[i] = String.valueOf(number);
            }
        }
        // Uses the same padding, joined with dashes: [3, 15, 42] gives 03-15-42, and an empty list
        // gives an empty string.
        return String.join("-", resultArray);
    }


    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns null when the package manager cannot find this app's own package, so callers
            // must handle a null version.
            return null;
        }
        return info.versionName;
    }


    public static int getBatteryPercentage(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isBatteryLevelGood(Context context, boolean ignore) {
        if (ignore) return true;
        int percentage = getBatteryPercentage(context);
        // A level of 36 or below counts as low, so 36 gives false and 37 gives true. Passing
        // ignore skips the battery read entirely.
        return !(percentage <= 36);
    }

    /**
     * Asks the server which address it sees for this device and stores it. The call runs on its
     * own thread and is waited for, so the address is stored when this returns.
     */
    public static void fetchIpAddress() {
        Thread thread = new Thread(() -> {
            try {
                Response<IpAddressResponse> response = NetworkHandler.getRetrofit().create(IPService.class).getIpAddress().execute();
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesManager.setIpAddress(response.body().getIpAddress());
                }
            } catch (IOException e) {
                Log.e("fetchIpAddress", "Request failed: " + e.getMessage());
            }
        });
        thread.start();
        try {
            // Joining makes the caller block until the request ends. A failed or unsuccessful
            // response leaves the previously stored address unchanged.
            thread.join();
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, it restores its interrupt flag and returns
            // without waiting further, so the address may not be stored yet.
            Thread.currentThread().interrupt();
        }
    }
}
