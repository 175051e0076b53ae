package com.veldevel.royalbingo.royalcashier.printer;

/**
 * Told by PrinterManager when every fragment of a Bluetooth print job was written.
 */
public interface IPrintCompleteListener {
    void printComplete();
}
