/*
 * Sends a device id under device_id; Gson leaves the key out entirely when the id passed in is
 * null.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class StatusRequest {

    @SerializedName("device_id")
    private String deviceId;

    public StatusRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
