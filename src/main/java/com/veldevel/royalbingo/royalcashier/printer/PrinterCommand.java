package com.veldevel.royalbingo.royalcashier.printer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * ESC/POS commands for the Bluetooth thermal printers.
 */
public class PrinterCommand {

    /**
     * Text with its code page (ESC t), character size (GS !, 0 = normal, up to 7 = eight times)
     * and font (ESC M) set before it. Returns null when the encoding is not supported.
     */
    public static byte[] POS_Print_Text(String text, String encoding, int codepage, int widthTimes, int heightTimes, int fontType) {
        try {
            byte[] data = text.getBytes(encoding);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0x1B, 0x74, (byte) codepage}, 0, 3);
            out.write(new byte[]{0x1D, 0x21, (byte) (((widthTimes & 0x07) << 4) | (heightTimes & 0x07))}, 0, 3);
            out.write(new byte[]{0x1B, 0x4D, (byte) fontType}, 0, 3);
            out.write(data, 0, data.length);
            return out.toByteArray();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A line feed.
     */
    public static byte[] POS_Set_LF() {
        return new byte[]{0x0A};
    }
}
