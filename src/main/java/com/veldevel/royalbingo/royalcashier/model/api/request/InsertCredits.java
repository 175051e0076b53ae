/*
 * Pairs an online user with a credit amount and serializes them as online_user and credits;
 * credits is a String, so Gson emits it quoted rather than as a number.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class InsertCredits {

    @SerializedName("online_user")
    private String onlineUser;

    @SerializedName("credits")
    private String credits;

    public InsertCredits(String onlineUser, String credits) {
        this.onlineUser = onlineUser;
        this.credits = credits;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
