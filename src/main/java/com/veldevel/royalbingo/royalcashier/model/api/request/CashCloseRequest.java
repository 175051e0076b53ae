/*
 * Carries the temporary key as JSON; with no SerializedName, Gson uses the field name
 * temporary_key as the key.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;

public class CashCloseRequest {

    private String temporary_key;

    public CashCloseRequest(String temporary_key) {
        this.temporary_key = temporary_key;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
