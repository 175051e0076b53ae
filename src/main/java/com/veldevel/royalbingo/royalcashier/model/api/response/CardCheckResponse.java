/*
 * Models the reply to a card check: a status code, a message and a nested Data object that Gson
 * fills from the data key. Data holds the card's draw, price and prize amounts, along with flags
 * for winning, the jackpot, where the card was taken and whether checkout is allowed. Amounts and
 * timestamps arrive as strings and are kept unparsed. Keys absent from the JSON leave fields at
 * their Java defaults: null strings, false booleans and status 0.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

public class CardCheckResponse {

    /**
     * data is null when the reply has no data key, so check it before reading card details.
     */
    @SerializedName("data")
    private Data data;
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Field names differ from the JSON keys; each SerializedName ties a camelCase field to its
     * snake_case key, for example is_jackpot_winner to isJackpotWinner.
     */
    public static class Data {

        @SerializedName("total_prize")
        private String totalPrize;
        @SerializedName("taken_at")
        private String takenAt;
        @SerializedName("is_jackpot_winner")
        private boolean isJackpotWinner;
        @SerializedName("draw_id")
        private String drawId;
        @SerializedName("card_price")
        private String cardPrice;
        @SerializedName("prize")
        private String prize;
        @SerializedName("fantasy")
        private String fantasy;
        @SerializedName("winner_position")
        private String winnerPosition;
        /**
         * Read as a boolean, so a missing was_taken_here key reads as false, the same as an
         * explicit false.
         */
        @SerializedName("was_taken_here")
        private boolean wasTakenHere;
        @SerializedName("is_winner")
        private boolean isWinner;
        @SerializedName("card_can_checkout")
        private boolean cardCanCheckout;
        @SerializedName("jackpot")
        private String jackpot;
        /**
         * The card's identifier as the server returns it, held as a string under card_id, whereas
         * the request classes here send a card under card_code.
         */
        @SerializedName("card_id")
        private String cardId;

        public void setCardCanCheckout(boolean cardCanCheckout) {
            this.cardCanCheckout = cardCanCheckout;
        }

        public boolean getCardCanCheckout() {
            return cardCanCheckout;
        }

        public String getWinnerPosition() {
            return winnerPosition;
        }

        public void setWinnerPosition(String winnerPosition) {
            this.winnerPosition = winnerPosition;
        }

        /**
         * isJackpotWinner and getIsJackpotWinner read the same field, and setJackpotWinner and
         * setIsJackpotWinner both write it, so either pair sees the other's changes.
         */
        public boolean isJackpotWinner() {
            return isJackpotWinner;
        }

        public void setJackpotWinner(boolean isJackpotWinner) {
            this.isJackpotWinner = isJackpotWinner;
        }

        public String getCardPrice() {
            return cardPrice;
        }

        public void setCardPrice(String cardPrice) {
            this.cardPrice = cardPrice;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getDrawId() {
            return drawId;
        }

        public void setDrawId(String drawId) {
            this.drawId = drawId;
        }

        public String getFantasy() {
            return fantasy;
        }

        public void setFantasy(String fantasy) {
            this.fantasy = fantasy;
        }

        /**
         * Returns the same value as isJackpotWinner().
         */
        public boolean getIsJackpotWinner() {
            return isJackpotWinner;
        }

        public void setIsJackpotWinner(boolean isJackpotWinner) {
            this.isJackpotWinner = isJackpotWinner;
        }

        public boolean getIsWinner() {
            return isWinner;
        }

        public void setIsWinner(boolean isWinner) {
            this.isWinner = isWinner;
        }

        public String getJackpot() {
            return jackpot;
        }

        public void setJackpot(String jackpot) {
            this.jackpot = jackpot;
        }

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getTakenAt() {
            return takenAt;
        }

        public void setTakenAt(String takenAt) {
            this.takenAt = takenAt;
        }

        public String getTotalPrize() {
            return totalPrize;
        }

        public void setTotalPrize(String totalPrize) {
            this.totalPrize = totalPrize;
        }

        public boolean getWasTakenHere() {
            return wasTakenHere;
        }

        public void setWasTakenHere(boolean wasTakenHere) {
            this.wasTakenHere = wasTakenHere;
        }

    }
}
