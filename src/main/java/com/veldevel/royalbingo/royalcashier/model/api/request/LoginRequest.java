/*
 * Serializes a partial private token and a UI passcode with keys equal to the field names; Gson
 * drops any null argument from the JSON.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;

public class LoginRequest {

    private String partial_private_token;
    private String ui_passcode;

    public LoginRequest(String partial_private_token, String ui_passcode) {
        this.partial_private_token = partial_private_token;
        this.ui_passcode = ui_passcode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
