/*
 * Stand-in for the PAX device SDK (not the real library): the printer members the app calls.
 */
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    void init() throws PrinterDevException;

    void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) throws PrinterDevException;

    void doubleHeight(boolean isAscDouble, boolean isLocalDouble) throws PrinterDevException;

    void leftIndent(int indent) throws PrinterDevException;

    void printStr(String str, String charset) throws PrinterDevException;

    void printBitmap(Bitmap bitmap) throws PrinterDevException;

    void step(int b) throws PrinterDevException;

    int start() throws PrinterDevException;
}
