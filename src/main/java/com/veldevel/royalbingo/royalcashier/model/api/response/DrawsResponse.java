/*
 * Models a draws listing: a status, the draws as sent, a second list under draws_sorted and
 * next_draw_index. Gson fills the two lists separately, and nothing here links the index to either
 * list. Each Draw keeps its prices and prizes as string-keyed maps and its numbers as one unparsed
 * string.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class DrawsResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("draws")
    private List<Draw> draws;

    @SerializedName("draws_sorted")
    private List<Draw> drawsSorted;

    /**
     * Set to 0 in the constructor; Gson calls the no-arg constructor, then overwrites the field
     * only when next_draw_index is present.
     */
    @SerializedName("next_draw_index")
    private int nextDrawIndex;

    public DrawsResponse(){
        this.nextDrawIndex = 0;
    }

    /**
     * Both branches return the stored value, so the result is exactly what was parsed or set, with
     * 0 when the key was absent.
     */
    public int getNextDrawIndex() {
        if (nextDrawIndex != 0)
            return nextDrawIndex;
        else
            return 0;
    }

    public void setNextDrawIndex(int nextDrawIndex) {
        this.nextDrawIndex = nextDrawIndex;
    }

    public List<Draw> getDrawsSorted() {
        return drawsSorted;
    }

    public void setDrawsSorted(List<Draw> drawsSorted) {
        this.drawsSorted = drawsSorted;
    }

    public List<Draw> getDraws() {
        return draws;
    }

    public void setDraws(List<Draw> draws) {
        this.draws = draws;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class Draw {
        @SerializedName("allow_anticipated")
        private int allowAnticipated;

        @SerializedName("allow_online")
        private int allowOnline;

        /**
         * A map from string key to price, so every price entry survives parsing; {"0":1.5,"1":2.0}
         * keeps both entries.
         */
        @SerializedName("card_prices")
        private Map<String, Double> cardPrices;

        @SerializedName("distance")
        private String distance;

        @SerializedName("event_on")
        private String eventOn;

        @SerializedName("id")
        private int id;

        @SerializedName("prizes")
        private Map<String, Double> prizes;

        /**
         * numbers is held as a raw string, and nothing here splits it into individual balls.
         */
        @SerializedName("numbers")
        private String sequence;

        /**
         * total_balls arrives as an int and reads as 0 when the key is missing.
         */
        @SerializedName("total_balls")
        private int totalBalls;

        public int getTotalBalls() {
            return totalBalls;
        }

        public void setTotalBalls(int totalBalls) {
            this.totalBalls = totalBalls;
        }

        public String getSequence() {
            return sequence;
        }

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }

        public int getAllowAnticipated() {
            return allowAnticipated;
        }

        public void setAllowAnticipated(int allowAnticipated) {
            this.allowAnticipated = allowAnticipated;
        }

        public int getAllowOnline() {
            return allowOnline;
        }

        public void setAllowOnline(int allowOnline) {
            this.allowOnline = allowOnline;
        }

        public Map<String, Double> getCardPrices() {
            return cardPrices;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setCardPrices(Map<String, Double> cardPrices) {
            this.cardPrices = cardPrices;
        }

        public String getEventOn() {
            return eventOn;
        }

        public void setEventOn(String eventOn) {
            this.eventOn = eventOn;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Map<String, Double> getPrizes() {
            return prizes;
        }

        public void setPrizes(Map<String, Double> prizes) {
            this.prizes = prizes;
        }

    }
}
