/*
 * Stand-in for the PAX device SDK (not the real library): the ASCII font sizes the app picks.
 */
package com.pax.dal.entity;

public enum EFontTypeAscii {
    FONT_12_24,
    FONT_16_32,
    FONT_32_48
}
