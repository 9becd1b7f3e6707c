package com.telpo.tps550.api;

/**
 * Stand-in for the TELPO terminal SDK's printer exception (the SDK is the device maker's, not
 * served).
 */
public class TelpoException extends Exception {
    public TelpoException() {
    }

    public TelpoException(String message) {
        super(message);
    }
}
