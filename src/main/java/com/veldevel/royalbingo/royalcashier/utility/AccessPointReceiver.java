/*
 * Mirrors hotspot state broadcasts onto a switch. The switch is checked only for the enabled state
 * and unchecked for any other state. It reacts only while its flag is set, which the constructor
 * sets and unregister clears.
 */
package com.veldevel.royalbingo.royalcashier.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class AccessPointReceiver extends BroadcastReceiver {
    private SwitchMaterial switchAccessPoint;
    /**
     * This flag only filters onReceive; clearing it does not remove the receiver from the context
     * it was registered with.
     */
    private boolean isRegistered;

    public AccessPointReceiver(SwitchMaterial switchAccessPoint) {
        super();
        this.switchAccessPoint = switchAccessPoint;
        this.isRegistered = true;
    }

    public void unregister() {
        this.isRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isRegistered && AccessPointUtils.ACTION_WIFI_AP_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra reads as 0, which unchecks the switch.
            int state = intent.getIntExtra("wifi_state", 0);
            // 13 is the hotspot "enabled" state
            if (state == 13) {
                switchAccessPoint.setChecked(true);
            } else {
                switchAccessPoint.setChecked(false);
            }
        }
    }
}
