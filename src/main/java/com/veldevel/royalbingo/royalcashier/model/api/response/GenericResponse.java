package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Plain reply carrying a status and a message. Status 0 means success; otherwise the message says
 * why not.
 */
public class GenericResponse {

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
