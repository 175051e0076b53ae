/*
 * Holds a card purchase for one draw and renders it as JSON through Gson; new BuyCardRequest("12",
 * 3).toString() gives {"draw_id":"12","amount":3}.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BuyCardRequest {

    @SerializedName("draw_id")
    private String drawId;

    @SerializedName("amount")
    private int amount;

    public BuyCardRequest(String drawId, int amount) {
        this.drawId = drawId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
