/*
 * Runs the Bluetooth reader lifecycle for an NFC_outActivity. scanDevice starts a scan on
 * scanService, and onScannedFinish filters the results and either connects at once or lets the
 * user pick a reader. connectDevice opens a second PlkBleService for the link. The connect
 * callbacks report to the activity through showEnableHint or showDisableHint, and each failure
 * path destroys bleConnection and shows a dialog whose close button finishes the activity.
 * isConnected and getConnectionService expose the link to other code, and destroy releases both
 * services.
 */
package com.cy.hd_card.activity.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.cy.hd_card.activity.deal.nfc.NFC_outActivity;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.widget.LoadNetDialog;
import com.plk.bluetoothlesdk.PlkBleConnectCallback;
import com.plk.bluetoothlesdk.PlkBleDeviceInfo;
import com.plk.bluetoothlesdk.PlkBleScanCallback;
import com.plk.bluetoothlesdk.PlkBleService;
import com.plk.bluetoothlesdk.PlkException;

import java.util.ArrayList;
import java.util.List;

/**
 * 与蓝牙读卡器交易相关
 */
public class BleServiceSingleton implements PlkBleScanCallback, PlkBleConnectCallback {

    private String TAG = "读卡器调用";
    /**
     * Scanning uses scanService; a separate PlkBleService instance is created for the connection,
     * so the two are destroyed separately.
     */
    private NFC_outActivity activity;
    private PlkBleService scanService;
    private PlkBleService bleConnection;
    /**
     * Candidate readers from the last finished scan; it is cleared on each onScannedFinish, so
     * dialog positions map to it only until the next scan.
     */
    private List<DeviceData> deviceList = new ArrayList<DeviceData>();

    /**
     * index is the device's position in the full scan result list, which is passed on to
     * PlkBleService.connectDevice; it is not the position in deviceList.
     */
    private class DeviceData {
        int index;
        String description;
    }

    /**
     * Creates the scanning service at once with the application context; bleConnection stays null
     * until a device is chosen.
     */
    public BleServiceSingleton(NFC_outActivity activity){
        this.activity = activity;
        scanService = new PlkBleService(activity.getApplicationContext());
        Log.i(TAG, "=> new PlkBleService(activity.getApplicationContext())");
    }
    /**
     * Releases both services and sets them to null, so isConnected then reports false and this
     * instance cannot scan again.
     */
    public void destroy(){
        if (scanService != null) {
            scanService.destroy();
            scanService = null;
        }
        if (bleConnection != null) {
            bleConnection.destroy();
            bleConnection = null;
        }
    }

    /**
     * Shows a loading dialog that the scan callbacks close; results arrive in onScannedFinish or
     * onScannedFailed.
     */
    public void scanDevice(Context context){
        LoadNetDialog.getInstance().showLoadNetProcess(context,"正在扫描蓝牙设备");
        scanService.scanBleDevice(this);
        Log.i(TAG, "=> scanBleDevice(this)");
    }

    /**
     * Creates a fresh PlkBleService for each attempt. If connectDevice throws, that service is
     * destroyed and the user gets a toast, so isConnected stays false.
     */
    private void connectDevice(int index){
        try {
            LoadNetDialog.getInstance().showLoadNetProcess(activity,"正在连接蓝牙读卡器");
            bleConnection = new PlkBleService(activity.getApplicationContext());
            bleConnection.connectDevice(index, this);
            Log.i(TAG, "=> connectDevice(" + index + ", this)");
        } catch (PlkException e) {
            e.printStackTrace();
            LoadNetDialog.getInstance().stopLoadNetProcess();
            bleConnection.destroy();
            bleConnection = null;
            Tool.doToast(activity,e.getMessage());
        }
    }
    /**
     * Reports only whether a connection service exists. A link that is still connecting already
     * counts, because bleConnection is set before any connect callback runs.
     */
    public boolean isConnected() {
        return (bleConnection != null) ? true : false;
    }
    /**
     * Returns true when resetDevice gives a non-null reply; a PlkException is shown as a toast and
     * gives false. It expects a connection, since bleConnection is used directly.
     */
    public boolean checkCard() {
        try {
            boolean result = false;
            String data = bleConnection.resetDevice();
            result = (data != null) ? true : false;
            Log.i(TAG, "=> resetDevice()");
            return result;
        } catch (PlkException e) {
            e.printStackTrace();
            Tool.doToast(activity,e.getMessage());
            return false;
        }
    }

    public PlkBleService getConnectionService() {
        return bleConnection;
    }

    @Override
    public void onScannedWithDevice(PlkBleDeviceInfo bleInfo) {
        // Only logs each device; the scan results are acted on in onScannedFinish.
        Log.i(TAG, "=> onScannedWithDevice() >> " + bleInfo.toString());
    }

    @Override
    public void onScannedFailed(String errmsg) {
        LoadNetDialog.getInstance().stopLoadNetProcess();
        Log.i(TAG, "=> onScannedFailed() >> " + errmsg);
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(errmsg)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    @Override
    public void onScannedFinish(ArrayList<PlkBleDeviceInfo> devices) {
        LoadNetDialog.getInstance().stopLoadNetProcess();
        Log.i(TAG, "=> onScannedFinish() >> " + devices.toString());
        deviceList.clear();
        int i = 0;
        for (PlkBleDeviceInfo bleinfo : devices) {
            String deviceName = bleinfo.getDevice().getName();
            // Only names starting with "PLK_" are offered, but i still counts every device so the
            // stored index matches its position in devices. For example, with devices [phone,
            // PLK_A, PLK_B], deviceList holds indexes 1 and 2.
            if ( !StringUtils.isEmpty(deviceName) && deviceName.startsWith("PLK_") ) {
                String distance = bleinfo.getDistance() + "米";
                String desc = "设备名称：" + deviceName + " 距离：" + distance;
                DeviceData deviceData = new DeviceData();
                deviceData.index = i;
                deviceData.description = desc;
                deviceList.add(deviceData);
            }
            i++;
        }
        // A single matching reader is connected without asking the user.
        if (deviceList.size() == 1) {
            int index = deviceList.get(0).index;
            connectDevice(index);
        }
        else if (deviceList.size() > 1) {   //多个蓝牙读卡器选择要连接的
            List<String> deviceNames = new ArrayList<String>();
            for (DeviceData deviceData : deviceList) {
                deviceNames.add(deviceData.description);
            }
            String[] strArray = deviceNames.toArray(new String[deviceNames.size()]);
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle("请选择蓝牙读卡器：")
                    .setSingleChoiceItems(strArray, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position in strArray, and it matches the order of
                            // deviceList because the names were built from it.
                            DeviceData deviceData = deviceList.get(which);
                            int index = deviceData.index;
                            connectDevice(index);
                            dialog.dismiss();
                        }
                    });
            dialog.create().show();
        } else {
            // When no reader matches, the dialog's close button finishes the activity.
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("没有搜索到可用的蓝牙读卡器。")
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onConnectSuccess() {
        // Closes the connecting dialog, shows a toast and tells the activity through
        // showEnableHint.
        LoadNetDialog.getInstance().stopLoadNetProcess();
        String msg = "连接成功";
        Log.i(TAG, "=> onConnectSuccess()");
        Tool.doToast(activity,msg);
        activity.showEnableHint();
    }

    @Override
    public void onConnectFailed(String errmsg) {
        // Drops the failed connection so isConnected becomes false. The argument 0 to
        // showDisableHint separates this case from a lost link, which passes 1.
        LoadNetDialog.getInstance().stopLoadNetProcess();
        Log.i(TAG, "=> onConnectFailed() >> " + errmsg);
        activity.showDisableHint(0);
        bleConnection.destroy();
        bleConnection = null;
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("连接蓝牙读卡器失败，请重新连接")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    @Override
    public void onConnectLost() {
        // Same cleanup as onConnectFailed, but it passes 1 to showDisableHint and shows a
        // different message.
        LoadNetDialog.getInstance().stopLoadNetProcess();
        Log.i(TAG, "=> onConnectLost()");
        activity.showDisableHint(1);
        bleConnection.destroy();
        bleConnection = null;
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("与蓝牙读卡器的连接断开，请重新连接")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
