/*
 * Stand-in for the PLK Bluetooth card reader SDK (a device). "Scanning" reports the bonded devices
 * of the default Bluetooth adapter; connecting accepts an index of that list; APDUs go to the
 * simulated city card placed on the reader (placeCard, set by tests and the start).
 * Callbacks arrive on the main thread.
 */
package com.plk.bluetoothlesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Set;

import standin.card.SimCityCard;

public class PlkBleService {
    private static volatile SimCityCard card;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    public PlkBleService(Context context) {
        // the reader needs no context here
    }

    /** Puts a card on the reader; null takes it off. */
    public static void placeCard(SimCityCard simCard) {
        card = simCard;
    }

    private static ArrayList<PlkBleDeviceInfo> bondedDevices() {
        ArrayList<PlkBleDeviceInfo> list = new ArrayList<PlkBleDeviceInfo>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                list.add(new PlkBleDeviceInfo(device, 0));
            }
        }
        return list;
    }

    public void scanBleDevice(final PlkBleScanCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PlkBleDeviceInfo> devices;
                try {
                    devices = bondedDevices();
                } catch (SecurityException e) {
                    callback.onScannedFailed("没有蓝牙权限：" + e.getMessage());
                    return;
                }
                for (PlkBleDeviceInfo info : devices) {
                    callback.onScannedWithDevice(info);
                }
                callback.onScannedFinish(devices);
            }
        });
    }

    public void connectDevice(final int index, final PlkBleConnectCallback callback) throws PlkException {
        if (index < 0) {
            throw new PlkException("设备序号错误：" + index);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int count;
                try {
                    count = bondedDevices().size();
                } catch (SecurityException e) {
                    callback.onConnectFailed("没有蓝牙权限：" + e.getMessage());
                    return;
                }
                if (index < count) {
                    connected = true;
                    callback.onConnectSuccess();
                } else {
                    callback.onConnectFailed("找不到蓝牙设备：" + index);
                }
            }
        });
    }

    /** Sends one APDU (hex) to the card on the reader; the reply is hex, data then status word. */
    public String transmitDataSync(String apduHex) throws PlkException {
        SimCityCard current = cardOnReader();
        if (current == null) {
            throw new PlkException("读卡器上没有卡片");
        }
        return current.transceiveHex(apduHex);
    }

    /** Powers the card up: an ATR-like hex string, or null when no card is on the reader. */
    public String resetDevice() throws PlkException {
        return cardOnReader() == null ? null : "3B8880010000000000000000";
    }

    private SimCityCard cardOnReader() throws PlkException {
        if (!connected) {
            throw new PlkException("读卡器未连接");
        }
        return card;
    }

    public void destroy() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }
}
