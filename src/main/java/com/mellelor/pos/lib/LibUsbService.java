/*
 * Service that asks the user, one device at a time, for USB permission on each supported serial
 * device it sees. It opens no connection itself. onCreate takes a snapshot of the device list, and
 * registerUsbReceiver starts the chain through checkPermissions. Each permission result runs
 * checkPermissions again. Attach and detach refresh deviceList, and a newly attached supported
 * device is asked for directly.
 */
package com.mellelor.pos.lib;

import serialport.SerialPortDevice;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Android USB service that requests permissions for supported USB serial devices.
 */
public class LibUsbService extends Service {

    public static final String TAG = LibUsbService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, and never read in this class.
     */
    private static boolean isRunning;

    private IBinder binder = new LocalBinder();
    /**
     * A snapshot of connected devices, refreshed on every attach and detach, that checkPermissions
     * walks.
     */
    private List deviceList;
    /**
     * UsbDevice entries already asked for permission by this service.
     */
    private List requestedList = new ArrayList();
    private Context context;

    private UsbManager usbManager;
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "usbReceiver action: " + action);
            switch (action) {
                // Each permission result, granted or not, re-runs checkPermissions. This asks for
                // the next supported device that lacks permission and has not been asked yet, and
                // the chain stops once each has been asked.
                case "com.android.usb.manager.USB_PERMISSION":
                    Log.v(TAG, "usbReceiver: ACTION_USB_PERMISSION");
                    checkPermissions();
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    Log.v(TAG, "usbReceiver: ACTION_USB_DEVICE_ATTACHED");
                    if (usbManager != null) {
                        deviceList.clear();
                        deviceList.addAll(usbManager.getDeviceList().values());
                    }
                    // Only supported devices are requested; requestPermission ignores devices that
                    // already have permission.
                    UsbDevice attached = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (attached != null && SerialPortDevice.isSupported(attached))
                        requestPermission(attached);
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    Log.v(TAG, "usbReceiver: ACTION_USB_DEVICE_DETACHED");
                    if (usbManager != null) {
                        deviceList.clear();
                        deviceList.addAll(usbManager.getDeviceList().values());
                    }
                    break;
            }
        }
    };

    private Boolean checkPermissions() {
        UsbDevice device;
        // Stops at the first supported device that has no permission and has not been asked yet,
        // so only one system dialog is open at a time.
        for (int i = 0; i < deviceList.size(); i++) {
            device = (UsbDevice) deviceList.get(i);
            if (SerialPortDevice.isSupported(device) && !usbManager.hasPermission(device)
                    && !requestedList.contains(device)) {
                requestPermission(device);
                // False means a request is now pending, and its result broadcast will call this
                // method again.
                return false;
            }
        }
        // True means nothing is left to ask for: every supported device either has permission or
        // was already asked.
        return true;
    }

    private void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.usb.manager.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
        // Runs after registration so the result of this first request can reach the receiver.
        checkPermissions();
    }

    private void requestPermission(UsbDevice device) {
        PendingIntent pi;
        // A device that already has permission is skipped and is not added to requestedList.
        if (device != null && usbManager != null && !usbManager.hasPermission(device)) {
            // Every request uses request code 0 and the same action, so the result broadcast does
            // not say which device it was for.
            pi = PendingIntent.getBroadcast(this, 0, new Intent("com.android.usb.manager.USB_PERMISSION"), LibUtils.getPendingIntentFlags());
            usbManager.requestPermission(device, pi);
            // Entries stay here for the service's lifetime, which keeps checkPermissions from
            // asking again. The attach path calls this method directly, so a device plugged in
            // again is asked again.
            requestedList.add(device);
        }
    }

    /*
     * Binding and Android service implementation
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        this.context = this;
        isRunning = true;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Without a UsbManager the list stays empty and checkPermissions has nothing to ask for.
        if (usbManager != null)
            deviceList = new ArrayList(usbManager.getDeviceList().values());
        else
            deviceList = new ArrayList();
        registerUsbReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(usbReceiver);
        isRunning = false;
    }

    public class LocalBinder extends Binder {
        public LibUsbService getService() {
            return LibUsbService.this;
        }
    }
}
