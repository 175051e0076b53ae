/*
 * Pairs each client status with an integer code and turns a code back into its status by scanning
 * all constants. For example, fromValue(3) gives SUSPENDED, while fromValue(6) matches nothing and
 * throws IllegalArgumentException.
 */
package com.veldevel.royalbingo.royalcashier.utility;

public enum ClientStatus {
    ACTIVE(0),
    INACTIVE(1),
    PENDING(2),
    SUSPENDED(3),
    BLOCKED(4),
    DO_NOT_EXIST(5),
    TERMINAL_NOT_CONFIGURED(1000);


    private int value;

    ClientStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ClientStatus fromValue(int value) throws IllegalArgumentException {
        for (ClientStatus status : ClientStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("Invalid ClientStatus value: " + value);
    }
}
