/*
 * Models draw results: a status plus a list of Draw objects, each with ball numbers, jackpot
 * numbers and value, prize amounts, card price, card and ball counts, and winners. Prizes and
 * winners are keyed by position strings "1", "2" and "3". Gson maps these onto fixed fields rather
 * than a map, so only those three positions are read and any other key is ignored. Card prices
 * likewise read only key "0". Missing keys leave nulls, zeros or false.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DrawResultResponse {

    @SerializedName("status")
    private int status;
    /**
     * draws is null when the key is missing; an empty JSON array gives an empty list.
     */
    @SerializedName("draws")
    private List<Draw> draws;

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

    /**
     * Describes one winning card by its id, a fantasy string and is_here, a boolean that reads as
     * false when absent.
     */
    public static class Winner {

        @SerializedName("card_id")
        private String cardId;

        @SerializedName("fantasy")
        private String fantasy;

        @SerializedName("is_here")
        private boolean isHere;

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getFantasy() {
            return fantasy;
        }

        public void setFantasy(String fantasy) {
            this.fantasy = fantasy;
        }

        public boolean isHere() {
            return isHere;
        }

        public void setHere(boolean isHere) {
            this.isHere = isHere;
        }

    }

    /**
     * Holds the winners for each position: JSON key "1" fills winners1, "2" fills winners2 and "3"
     * fills winners3, whatever order the fields are declared in. For example,
     * {"1":[{"card_id":"7"}]} gives one winner in winners1 and leaves winners2 and winners3 null.
     */
    public static class Winners {

        @SerializedName("2")
        private List<Winner> winners2;

        @SerializedName("3")
        private List<Winner> winners3;

        @SerializedName("1")
        private List<Winner> winners1;

        public List<Winner> getWinners1() {
            return winners1;
        }

        public void setWinners1(List<Winner> winners1) {
            this.winners1 = winners1;
        }

        public List<Winner> getWinners2() {
            return winners2;
        }

        public void setWinners2(List<Winner> winners2) {
            this.winners2 = winners2;
        }

        public List<Winner> getWinners3() {
            return winners3;
        }

        public void setWinners3(List<Winner> winners3) {
            this.winners3 = winners3;
        }

    }

    /**
     * Holds prize amounts per position, as doubles, using the same key scheme as Winners; a
     * position missing from the JSON reads as 0.0, which cannot be told apart from a real zero
     * prize.
     */
    public static class Prizes {

        @SerializedName("2")
        private double prize2;

        @SerializedName("3")
        private double prize3;

        @SerializedName("1")
        private double prize1;

        public double getPrize1() {
            return prize1;
        }

        public void setPrize1(double prize1) {
            this.prize1 = prize1;
        }

        public double getPrize2() {
            return prize2;
        }

        public void setPrize2(double prize2) {
            this.prize2 = prize2;
        }

        public double getPrize3() {
            return prize3;
        }

        public void setPrize3(double prize3) {
            this.prize3 = prize3;
        }

    }

    /**
     * Only the price under key "0" is kept, so {"0":1.5,"1":2.0} sets price to 1.5 and drops the
     * rest, unlike DrawsResponse.Draw, which keeps every card price in a map.
     */
    public static class CardPrices {

        @SerializedName("0")
        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    public static class Draw {

        /**
         * allow_anticipated and allow_online arrive as ints and read as 0 when missing.
         */
        @SerializedName("allow_anticipated")
        private int allowAnticipated;

        @SerializedName("allow_online")
        private int allowOnline;

        @SerializedName("card_prices")
        private CardPrices cardPrices;

        @SerializedName("distance")
        private String distance;

        @SerializedName("event_on")
        private String eventOn;

        @SerializedName("id")
        private int id;

        /**
         * Jackpot is a list of integers, while its value arrives separately as a string under
         * jackpot_value.
         */
        @SerializedName("jackpot")
        private List<Integer> jackpot;

        @SerializedName("jackpot_value")
        private String jackpotPrize;

        @SerializedName("prizes")
        private Prizes prizes;

        /**
         * The numbers key is read here as a list of integers, whereas the Draw in DrawsResponse
         * reads the same key as a single string.
         */
        @SerializedName("numbers")
        private List<Integer> sequence;

        @SerializedName("total_cards")
        private int totalCards;

        @SerializedName("total_balls")
        private int totalBalls;

        @SerializedName("winners")
        private Winners winners;

        public List<Integer> getSequence() {
            return sequence;
        }

        public void setSequence(List<Integer> sequence) {
            this.sequence = sequence;
        }

        public String getJackpotPrize() {
            return jackpotPrize;
        }

        public void setJackpotPrize(String jackpotPrize) {
            this.jackpotPrize = jackpotPrize;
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

        public CardPrices getCardPrices() {
            return cardPrices;
        }

        public void setCardPrices(CardPrices cardPrices) {
            this.cardPrices = cardPrices;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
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

        public List<Integer> getJackpot() {
            return jackpot;
        }

        public void setJackpot(List<Integer> jackpot) {
            this.jackpot = jackpot;
        }

        public Prizes getPrizes() {
            return prizes;
        }

        public void setPrizes(Prizes prizes) {
            this.prizes = prizes;
        }

        public int getTotalCards() {
            return totalCards;
        }

        public void setTotalCards(int totalCards) {
            this.totalCards = totalCards;
        }

        public int getTotalBalls() {
            return totalBalls;
        }

        public void setTotalBalls(int totalBalls) {
            this.totalBalls = totalBalls;
        }

        public Winners getWinners() {
            return winners;
        }

        public void setWinners(Winners winners) {
            this.winners = winners;
        }
    }
}
