package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a card purchase. Status 0 carries the cards bought; any other status carries the
 * server's message instead.
 */
public class BuyCardResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("cards")
    private List<Card> cards;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * One card bought: its id, its 15 numbers, the checksum printed under it and the price the
     * server charged.
     */
    public static class Card {

        @SerializedName("card_id")
        private int cardId;

        @SerializedName("sequence")
        private List<Integer> sequence;

        @SerializedName("checksum")
        private String checksum;

        @SerializedName("card_price")
        private double cardPrice;

        public int getCardId() {
            return cardId;
        }

        public List<Integer> getSequence() {
            return sequence;
        }

        public String getChecksum() {
            return checksum;
        }

        public double getCardPrice() {
            return cardPrice;
        }
    }
}
