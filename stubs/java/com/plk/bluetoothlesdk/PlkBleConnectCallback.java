/*
 * Stand-in for the PLK Bluetooth card reader SDK: the listener of a reader connection.
 */
package com.plk.bluetoothlesdk;

public interface PlkBleConnectCallback {
    void onConnectSuccess();

    void onConnectFailed(String errmsg);

    void onConnectLost();
}
