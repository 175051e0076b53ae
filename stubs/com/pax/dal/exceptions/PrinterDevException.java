/*
 * Stand-in for the PAX device SDK (not the real library): the printer's checked error.
 */
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
    public PrinterDevException(String message) {
        super(message);
    }
}
