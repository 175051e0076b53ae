package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a credit recharge. Status 0 means the credits were added; the message is shown either way.
 */
public class InsertCreditsResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
