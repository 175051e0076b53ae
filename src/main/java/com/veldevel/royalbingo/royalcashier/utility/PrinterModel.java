/*
 * Maps each printer model between its enum constant, an integer code and a display label. getValue
 * gives the code, and fromValue and fromString turn a code or a label back into a constant. Both
 * throw IllegalArgumentException on unknown input.
 */
package com.veldevel.royalbingo.royalcashier.utility;

public enum PrinterModel {
    CHINESE(0),
    MODERNINHA(1),
    BLUEBAMBOO(2);

    public static final String MODEL_CHINESE = "Chinesa";
    public static final String MODEL_MODERNINHA = "Moderninha";
    public static final String MODEL_BLUEBAMBOO = "BlueBamboo";

    private int value;
    PrinterModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isChinese() {
        return value == 0;
    }

    /**
     * Scans the constants in order for a matching code, so 2 gives BLUEBAMBOO and 5 throws.
     */
    public static PrinterModel fromValue(int value) throws IllegalArgumentException {
        for (PrinterModel model : PrinterModel.values()) {
            if (model.value == value) {
                return model;
            }
        }
        throw new IllegalArgumentException("Invalid PrinterModel value: " + value);
    }

    public static PrinterModel fromString(String value) throws IllegalArgumentException {
        // Matching is exact and case-sensitive, so "chinesa" throws, and a null argument throws
        // NullPointerException from the switch itself.
        switch (value) {
            case MODEL_CHINESE: return CHINESE;
            case MODEL_MODERNINHA : return MODERNINHA;
            case MODEL_BLUEBAMBOO : return BLUEBAMBOO;
            default: {
                throw new IllegalArgumentException("Invalid string literal for printer model: " + value);
            }
        }
    }
}
