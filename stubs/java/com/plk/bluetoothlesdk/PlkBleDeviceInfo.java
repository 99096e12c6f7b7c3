/*
 * Stand-in for the PLK Bluetooth card reader SDK: one device found by a scan.
 */
package com.plk.bluetoothlesdk;

import android.bluetooth.BluetoothDevice;

public class PlkBleDeviceInfo {
    private final BluetoothDevice device;
    private final double distance;

    public PlkBleDeviceInfo(BluetoothDevice device, double distance) {
        this.device = device;
        this.distance = distance;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Estimated distance in metres; a bonded device found without a signal reading reports 0. */
    public double getDistance() {
        return distance;
    }
}
