/*
 * Reads the JSON key ip into ipAddress; there is no setter, so only Gson fills it.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

public class IpAddressResponse {

    @SerializedName("ip")
    private String ipAddress;

    public String getIpAddress() {
        return ipAddress;
    }
}
