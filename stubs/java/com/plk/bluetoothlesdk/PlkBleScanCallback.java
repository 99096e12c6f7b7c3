/*
 * Stand-in for the PLK Bluetooth card reader SDK: the listener of a device scan.
 */
package com.plk.bluetoothlesdk;

import java.util.ArrayList;

public interface PlkBleScanCallback {
    void onScannedWithDevice(PlkBleDeviceInfo bleInfo);

    void onScannedFailed(String errmsg);

    void onScannedFinish(ArrayList<PlkBleDeviceInfo> devices);
}
