/*
 * Wraps one card code and serializes it with Gson under the key card_code, so the Java field name
 * cardId never appears in the JSON.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CardCheckRequest {

    @SerializedName("card_code")
    private String cardId;

    public CardCheckRequest(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
