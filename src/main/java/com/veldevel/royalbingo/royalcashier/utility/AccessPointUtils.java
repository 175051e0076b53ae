/*
 * Turns the device's Wi‑Fi hotspot on and off through a WifiManager method looked up by name at
 * runtime, and reports state changes to one listener. enableAccessPoint stores the listener,
 * registers a single static receiver the first time, then switches Wi‑Fi and the hotspot on. The
 * receiver forwards only the enabled and disabled states and drops every other state.
 * disableAccessPoint clears the listener before switching the hotspot off, so the disabled
 * callback from that switch reaches no listener.
 */
package com.veldevel.royalbingo.royalcashier.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class AccessPointUtils {

    public static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    /**
     * One slot shared by all callers; a second call to enableAccessPoint replaces the first
     * listener.
     */
    private static AccessPointStateListener accessPointStateListener;
    /**
     * Never cleared, so the receiver stays registered on the application context for the rest of
     * the process.
     */
    private static boolean accessPointStateReceiverRegistered;

    private static final BroadcastReceiver accessPointStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_WIFI_AP_STATE_CHANGED)) {
                int state = intent.getIntExtra("wifi_state", 0);
                // 13 = hotspot enabled, 11 = hotspot disabled
                if (state == 13) {
                    if (accessPointStateListener != null) {
                        accessPointStateListener.onAccessPointEnabled();
                    }
                } else if (state == 11) {
                    if (accessPointStateListener != null) {
                        accessPointStateListener.onAccessPointDisabled();
                    }
                }
            }
        }
    };

    public static void enableAccessPoint(Context context, AccessPointStateListener listener) {
        accessPointStateListener = listener;
        if (!accessPointStateReceiverRegistered) {
            // Registered once on the application context; the listener field decides who hears.
            context.getApplicationContext().registerReceiver(accessPointStateReceiver, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
            accessPointStateReceiverRegistered = true;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi‑Fi is switched on first when it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        try {
            // Any failure here, such as the method not being found or the invoked method throwing,
            // is only printed, so the caller gets no error and the listener gets no enabled
            // callback.
            Method setWifiApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setWifiApEnabledMethod.invoke(wifiManager, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableAccessPoint(Context context) {
        accessPointStateListener = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            Method setWifiApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setWifiApEnabledMethod.invoke(wifiManager, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the hotspot is stopped, Wi‑Fi is switched back on when it is found off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Both callbacks run inside the receiver's onReceive, which is on the main thread because the
     * receiver is registered without a handler.
     */
    public interface AccessPointStateListener {
        void onAccessPointEnabled();
        void onAccessPointDisabled();
    }
}
