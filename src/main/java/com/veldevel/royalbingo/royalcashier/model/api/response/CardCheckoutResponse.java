package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a prize checkout. Status 0 means the prize was validated; otherwise the message says why not.
 */
public class CardCheckoutResponse {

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
