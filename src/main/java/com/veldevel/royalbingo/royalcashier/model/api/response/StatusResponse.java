/*
 * Gson maps the terminal status reply field by field, and plain getters expose it. The partial
 * token and the shop's details matter only for some status codes. Commission is a float, and card
 * limit is an int that stays 0 when the server leaves it out. The prize-checkout flag defaults to
 * false when it is absent.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Terminal status by device id. The shop's data and the partial token come with statuses 0 and 4.
 */
public class StatusResponse {

    @SerializedName("client_status")
    private int clientStatus;

    @SerializedName("fantasy")
    private String fantasy;

    @SerializedName("owner")
    private String owner;

    @SerializedName("address")
    private String address;

    @SerializedName("partial_token")
    private String partialToken;

    /**
     * Commission arrives as a JSON number here, while the report sends it as formatted text.
     */
    @SerializedName("commission")
    private float commission;

    @SerializedName("footer_text")
    private String footerText;

    @SerializedName("card_limit")
    private int cardLimit;

    /**
     * When this key is absent, Gson leaves the flag false.
     */
    @SerializedName("require_prize_checkout")
    private boolean requirePrizeCheckout;

    public int getClientStatus() {
        return clientStatus;
    }

    public String getFantasy() {
        return fantasy;
    }

    public String getOwner() {
        return owner;
    }

    public String getAddress() {
        return address;
    }

    public String getPartialToken() {
        return partialToken;
    }

    public float getCommission() {
        return commission;
    }

    public String getFooterText() {
        return footerText;
    }

    public int getCardLimit() {
        return cardLimit;
    }

    public boolean isRequirePrizeCheckout() {
        return requirePrizeCheckout;
    }
}
