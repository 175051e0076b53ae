/*
 * Stand-in for the PAX device SDK (not the real library): hands out the device layer whose
 * printer keeps each printed job in memory and logs it, since no A930 printer can be had here.
 */
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;

import java.util.ArrayList;
import java.util.List;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();
    private final StandInPrinter printer = new StandInPrinter();

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) {
        return () -> printer;
    }

    /**
     * Queues text between init() and start(); start() moves the queued job to the printed list.
     */
    public static class StandInPrinter implements IPrinter {
        private final StringBuilder job = new StringBuilder();
        private final List<String> printed = new ArrayList<>();

        public List<String> getPrinted() {
            return printed;
        }

        @Override public void init() {
            job.setLength(0);
        }

        @Override public void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) {
        }

        @Override public void doubleHeight(boolean isAscDouble, boolean isLocalDouble) {
        }

        @Override public void leftIndent(int indent) {
        }

        @Override public void printStr(String str, String charset) {
            job.append(str);
        }

        @Override public void printBitmap(Bitmap bitmap) {
            job.append("[bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
        }

        @Override public void step(int b) {
            job.append('\n');
        }

        @Override public int start() {
            printed.add(job.toString());
            Log.i("A930", job.toString());
            job.setLength(0);
            return 0;
        }
    }
}
