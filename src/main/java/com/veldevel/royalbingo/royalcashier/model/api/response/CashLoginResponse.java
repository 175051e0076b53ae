/*
 * Parses a cash login reply into a status, a collect name and a temporary key. The temporary_key
 * JSON key matches the field name that CashCloseRequest and CashFundRequest serialize.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

public class CashLoginResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("collect_name")
    private String collectName;

    @SerializedName("temporary_key")
    private String temporaryKey;

    public String getCollectName() {
        return collectName;
    }

    public void setCollectName(String collectName) {
        this.collectName = collectName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTemporaryKey() {
        return temporaryKey;
    }

    public void setTemporaryKey(String temporaryKey) {
        this.temporaryKey = temporaryKey;
    }
}
