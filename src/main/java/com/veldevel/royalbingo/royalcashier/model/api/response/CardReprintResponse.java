/*
 * Holds a list of cards returned for reprinting together with a status code; only getters exist,
 * so the values come only from Gson during parsing. Each Card keeps its checksum, draw, price,
 * timestamps, numeric flags, a prize map and its number sequence.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CardReprintResponse {

    @SerializedName("cards")
    private List<Card> cards;

    @SerializedName("status")
    private int status;

    public List<Card> getCards() {
        return cards;
    }

    public int getStatus() {
        return status;
    }

    // inner class for single card
    public static class Card {

        /**
         * The JSON key checksum is stored in a field named hash.
         */
        @SerializedName("checksum")
        private String hash;

        @SerializedName("event_on")
        private String eventOn;

        /**
         * canceled, occurred and winner are plain ints rather than booleans; a missing key reads
         * as 0.
         */
        @SerializedName("canceled")
        private int canceled;

        @SerializedName("card_price")
        private double cardPrice;

        @SerializedName("draw_id")
        private int drawId;

        @SerializedName("id")
        private int id;

        @SerializedName("occurred")
        private int occurred;

        /**
         * Prize keys stay strings, as in the JSON object, each mapped to a double amount; the map
         * is null when the key is absent.
         */
        @SerializedName("prizes")
        private Map<String, Double> prizes;

        @SerializedName("sequence")
        private List<Integer> sequence;

        @SerializedName("time")
        private String time;

        @SerializedName("winner")
        private int winner;

        public String getHash() {
            return hash;
        }

        public String getEventOn() {
            return eventOn;
        }

        public int getCanceled() {
            return canceled;
        }

        public double getCardPrice() {
            return cardPrice;
        }

        public int getDrawId() {
            return drawId;
        }

        public int getId() {
            return id;
        }

        public int getOccurred() {
            return occurred;
        }

        public Map<String, Double> getPrizes() {
            return prizes;
        }

        public List<Integer> getSequence() {
            return sequence;
        }

        public String getTime() {
            return time;
        }

        public int getWinner() {
            return winner;
        }
    }
}
