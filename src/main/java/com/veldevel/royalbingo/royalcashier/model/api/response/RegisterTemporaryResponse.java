package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a temporary registration: the code shown on the pending terminal.
 */
public class RegisterTemporaryResponse {

    @SerializedName("temporary_code")
    private String temporaryCode;

    public String getTemporary_code() {
        return temporaryCode;
    }
}
