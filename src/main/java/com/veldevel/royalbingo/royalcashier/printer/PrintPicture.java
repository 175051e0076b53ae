package com.veldevel.royalbingo.royalcashier.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an ESC/POS raster image (GS v 0).
 */
public class PrintPicture {

    /**
     * Scales the bitmap to width dots (rounded up to whole bytes), keeping its proportions, and
     * prints each pixel darker than mid grey as a black dot. mode is the raster mode byte (0 =
     * normal size).
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int width, int mode) {
        int widthBytes = (width + 7) / 8;
        int dots = widthBytes * 8;
        int height = Math.max(1, bitmap.getHeight() * dots / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dots, height, false);

        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = (byte) mode;
        data[4] = (byte) (widthBytes & 0xFF);
        data[5] = (byte) ((widthBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < dots; x++) {
                int pixel = scaled.getPixel(x, y);
                int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && grey < 128) {
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
