/*
 * Holds one draw's details as plain strings set once in the constructor and read through getters;
 * there are no setters, though the package-private fields can still be assigned from the same
 * package.
 */
package com.veldevel.royalbingo.royalcashier.model;

public class DrawModel {
    String drawId;
    String cardPrice;
    String prize1;
    String prize2;
    String prize3;
    String eventHour;
    String eventDate;

    /**
     * Takes the values in field order and stores them as given, with no parsing or checks, so
     * prices, hour and date keep whatever text form the caller passes.
     */
    public DrawModel(String drawId, String cardPrice, String prize1, String prize2, String prize3, String eventHour,
                     String eventDate) {
        this.drawId = drawId;
        this.cardPrice = cardPrice;
        this.prize1 = prize1;
        this.prize2 = prize2;
        this.prize3 = prize3;
        this.eventHour = eventHour;
        this.eventDate = eventDate;
    }

    public String getDrawId() {
        return drawId;
    }
    public String getCardPrice() {
        return cardPrice;
    }

    public String getPrize1() {
        return prize1;
    }

    public String getPrize2() {
        return prize2;
    }

    public String getPrize3() {
        return prize3;
    }

    public String getEventHour() {
        return eventHour;
    }

    public String getEventDate() {
        return eventDate;
    }
}
