/*
 * Collects device details (device id, operating system, MAC and IP address) and an acquire
 * passcode into one JSON body, each under its snake_case SerializedName key. toString builds the
 * JSON with a fresh Gson on each call. The fields are set once in the constructor and not changed
 * afterwards, so the output always reflects the constructor arguments.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RegisterTemporaryRequest {

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("operating_system")
    private String operatingSystem;

    @SerializedName("mac_address")
    private String macAddress;

    @SerializedName("ip_address")
    private String ipAddress;

    @SerializedName("acquire_passcode")
    private String acquirePasscode;

    public RegisterTemporaryRequest(String deviceId, String operatingSystem, String macAddress, String ipAddress, String acquirePasscode) {
        this.deviceId = deviceId;
        this.operatingSystem = operatingSystem;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.acquirePasscode = acquirePasscode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
