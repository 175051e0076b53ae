/*
 * Stand-in for the PAX device SDK (not the real library): the extended-code font size the app picks.
 */
package com.pax.dal.entity;

public enum EFontTypeExtCode {
    FONT_16_16
}
