/*
 * Stand-in for the PLK Bluetooth card reader SDK: the exception its calls throw.
 */
package com.plk.bluetoothlesdk;

public class PlkException extends Exception {
    public PlkException(String message) {
        super(message);
    }
}
