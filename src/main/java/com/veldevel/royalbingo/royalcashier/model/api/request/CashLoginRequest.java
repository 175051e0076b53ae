/*
 * Sends a single passcode as {"passcode":...}, with the key taken straight from the field name by
 * Gson.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;

public class CashLoginRequest {

    private String passcode;

    public CashLoginRequest(String passcode) {
        this.passcode = passcode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
