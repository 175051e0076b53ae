/*
 * Serializes a temporary key plus a fund value, both strings, so the value goes out quoted, e.g.
 * {"temporary_key":"k","value":"50"}.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;

public class CashFundRequest {

    private String temporary_key;
    private String value;

    public CashFundRequest(String temporary_key, String value) {
        this.temporary_key = temporary_key;
        this.value = value;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
