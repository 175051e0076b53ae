/*
 * Stand-in for the PAX device SDK (not the real library): only what the app calls. The A930's
 * built-in printer is a device that can't be had here, so getPrinter() hands out a printer that
 * keeps and logs what it was asked to print.
 */
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter();
}
