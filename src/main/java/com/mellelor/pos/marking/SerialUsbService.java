/*
 * onCreate registers usbReceiver and then scans for a device; requestUserPermission either opens
 * the chosen device at once or leaves the opening to usbReceiver when the permission reply
 * arrives. PortOpenThread configures the port and starts a ReadThread, which posts each character
 * to handler until it is stopped. The service's own lock covers opening the port and the detach
 * handling, so connected, serialPort and readThread change together. LibScaleUsbService.isRunning
 * stays true from onCreate until onDestroy, and SerialDataCollector reads it to decide whether to
 * start the service.
 */
package com.mellelor.pos.marking;

import serialport.SerialPortInputStream;
import serialport.SerialPortOutputStream;
import serialport.SerialPortDevice;
import serialport.CdcSerialPortDevice;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.mellelor.pos.lib.LibScaleUsbService;
import com.mellelor.pos.lib.LibUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bound service that looks for the first USB device accepted by SerialPortDevice.isSupported, asks for permission to use
 * it, and opens it on a worker thread. It then passes each byte it receives to the Handler given
 * to setHandler. All status is reported through broadcasts.
 */
public final class SerialUsbService extends Service {

   /**
    * One LocalBinder is returned for every bind and only hands this service instance to in-process
    * clients.
    */
   private final IBinder binder = new LocalBinder();
   private Context context;
   private UsbDeviceConnection usbConnection;
   /**
    * Device chosen by the last scan, or null when none was supported; the permission receiver and
    * PortOpenThread read it later.
    */
   private UsbDevice usbDevice;
   private UsbManager usbManager;
   /**
    * Replaced by a fresh ReadThread each time a port opens, because a Thread can be started only
    * once.
    */
   private ReadThread readThread = new ReadThread();
   private SerialPortInputStream inputStream;
   private SerialPortDevice serialPort;
   /**
    * True only between a successful openSync and the next detach; attach events start a rescan
    * only while it is false.
    */
   private boolean connected;
   /**
    * Set by the bound client; ReadThread reads it for every character, so while it is null the
    * received data is dropped.
    */
   private Handler handler;
   private SerialPortOutputStream outputStream;

   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   public void onCreate() {
      // Kept so PortOpenThread can send broadcasts from its own thread.
      this.context = this;
      this.connected = false;
      LibScaleUsbService.isRunning = true;
      // The receiver is registered before the scan because the scan may send a permission request
      // whose reply must reach usbReceiver.
      this.registerUsbReceiver();
      // "usb" is the Context.USB_SERVICE name.
      this.usbManager = (UsbManager) this.getSystemService("usb");
      this.findSerialPortDevice();
   }

   public void onDestroy() {
      super.onDestroy();
      // The port is closed before the reader is told to stop; ReadThread only sees running go
      // false after its current read returns.
      SerialPortDevice port = this.serialPort;
      if (port != null) {
         port.close();
      }

      ReadThread reader = this.readThread;
      if (reader != null) {
         reader.setRunning(false);
      }

      this.unregisterReceiver(this.usbReceiver);
      LibScaleUsbService.isRunning = false;
   }

   // START_NOT_STICKY
   public int onStartCommand(Intent intent, int flags, int startId) {
      return 2;
   }

   private final void findSerialPortDevice() {
      // With no UsbManager nothing is scanned and no broadcast is sent.
      Map usbDevices = usbManager != null ? usbManager.getDeviceList() : null;
      if (usbDevices != null) {
         if (!usbDevices.isEmpty()) {
            Iterator entryIterator = usbDevices.entrySet().iterator();

            while(entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIterator.next();
               UsbDevice device = (UsbDevice)entry.getValue();
               // Values are boxed for String.format; the scan only logs here and picks no device.
               Object[] args = new Object[]{device != null ? device.getVendorId() : null, device != null ? device.getProductId() : null, SerialPortDevice.isSupported(device), device != null ? device.getDeviceClass() : null, device != null ? device.getDeviceSubclass() : null, device != null ? device.getDeviceName() : null};
               String log = String.format("USBDevice.HashMap (vid:pid) (%X:%X)-%b class:%X:%X name:%s", Arrays.copyOf(args, args.length));
               Log.d("SerialUsbService", log);
            }

            // Take the first supported device and ask for permission to use it
            Iterator devices = usbDevices.entrySet().iterator();
            while (true) {
               if (devices.hasNext()) {
                  Map.Entry deviceEntry = (Map.Entry)devices.next();
                  usbDevice = (UsbDevice)deviceEntry.getValue();
                  if (!SerialPortDevice.isSupported(usbDevice)) {
                     usbConnection = null;
                     usbDevice = null;
                     continue;
                  }

                  this.requestUserPermission();
                  break;
               }
               // Reached once the iterator is exhausted, leaving usbDevice null.
               break;
            }

            // Only true when every device was rejected; NO_USB is also sent for an empty list
            // below.
            if (usbDevice == null) {
               this.sendBroadcast(new Intent("com.felhr.usbservice.NO_USB"));
            }
         } else {
            Log.d("SerialUsbService", "findSerialPortDevice() usbManager returned empty device list.");
            this.sendBroadcast(new Intent("com.felhr.usbservice.NO_USB"));
         }
      }

   }

   private final void requestUserPermission() {
      Object[] args = new Object[]{this.usbDevice != null ? this.usbDevice.getVendorId() : null, this.usbDevice != null ? this.usbDevice.getProductId() : null};
      String permissionTag = String.format("requestUserPermission(%X:%X)", Arrays.copyOf(args, args.length));
      Log.d("SerialUsbService", permissionTag);
      // When permission is already held, no request is sent and the device is opened here.
      if (this.usbManager != null && this.usbManager.hasPermission(this.usbDevice)) {
         this.sendBroadcast(new Intent("com.felhr.usbservice.USB_PERMISSION_GRANTED"));
         this.usbConnection = this.usbManager.openDevice(this.usbDevice);
         new PortOpenThread().start();
      } else {
         // The PendingIntent carries the same action usbReceiver listens for, so the user's answer
         // arrives in onReceive.
         PendingIntent permissionIntent = PendingIntent.getBroadcast(
                 this, 0, new Intent("com.android.example.USB_PERMISSION"), LibUtils.getPendingIntentFlags());
         if (this.usbManager != null) {
            this.usbManager.requestPermission(this.usbDevice, permissionIntent);
         }

      }
   }

   private final void registerUsbReceiver() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.android.example.USB_PERMISSION");
      filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
      filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
      // The flag-taking registerReceiver overload is used from API 33; older versions use the
      // two-argument form.
      if (Build.VERSION.SDK_INT >= 33) {
         // RECEIVER_NOT_EXPORTED
         this.registerReceiver(this.usbReceiver, filter, 4);
      } else {
         this.registerReceiver(this.usbReceiver, filter);
      }
   }

   private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (action != null) {
            // Dispatch starts from the action's hashCode, and each case repeats the check with
            // equals, so an action that only shares a hash does nothing.
            switch(action.hashCode()) {

            case 1609010426:
               if (!action.equals("com.android.example.USB_PERMISSION")) {
               }
               else if (SerialUsbService.this.usbDevice != null && SerialUsbService.this.usbManager != null) {
                  // Permission is read from UsbManager rather than from the broadcast; on refusal,
                  // USB_PERMISSION_NOT_GRANTED is broadcast and the permission request is sent
                  // again.
                  if (SerialUsbService.this.usbManager != null && SerialUsbService.this.usbManager.hasPermission(SerialUsbService.this.usbDevice)) {
                     final SerialUsbService service = SerialUsbService.this;

                     synchronized (this) {
                        context.sendBroadcast(new Intent("com.felhr.usbservice.USB_PERMISSION_GRANTED"));
                        UsbManager usbMgr = service.usbManager;
                        service.usbConnection = usbMgr != null ? usbMgr.openDevice(service.usbDevice) : null;
                        service.new PortOpenThread().start();
                     }

                  } else {
                     context.sendBroadcast(new Intent("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED"));
                     SerialUsbService.this.requestUserPermission();
                  }
               }
               break;
            case -1608292967:
               if (!action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
               }
               else {
                  context.sendBroadcast(new Intent("com.felhr.usbservice.USB_DISCONNECTED"));
                  // Same lock PortOpenThread holds while opening, so a detach cannot interleave
                  // with setting connected and starting the reader.
                  synchronized (SerialUsbService.this) {
                  if (SerialUsbService.this.connected) {
                     SerialPortDevice port = SerialUsbService.this.serialPort;
                     if (port != null) {
                        port.closeSync();
                     }

                     if (SerialUsbService.this.readThread != null) {
                        SerialUsbService.ReadThread reader = SerialUsbService.this.readThread;
                        if (reader != null) {
                           reader.setRunning(false);
                        }
                     }
                  }
                  // Cleared even when no port was open, so the next attach can start a new scan.
                  SerialUsbService.this.connected = false;
                  }
               }
               break;
            case -2114103349:
               if (!action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
               }
               else {
                  Log.d("SerialUsbService", "onReceive: ACTION_USB_ATTACHED");
                  // An attach while a port is open is ignored; otherwise the whole device list is
                  // scanned again from the start.
                  if (!SerialUsbService.this.connected) {
                     SerialUsbService.this.findSerialPortDevice();
                  }
               }
            }
         }
      }
   };

   /**
    * Inner class that captures the enclosing service so getService can return it to the binding
    * client.
    */
   public final class LocalBinder extends Binder {

      private final SerialUsbService service;

      public LocalBinder() {
         this.service = SerialUsbService.this;
      }

      public final SerialUsbService getService() {
         return this.service;
      }
   }

   /**
    * Called from SerialDataCollector's onServiceConnected; ReadThread uses whatever handler is set
    * when the next character arrives.
    */
   public final void setHandler(Handler handler) {
      this.handler = handler;
   }

   private final class PortOpenThread extends Thread {
      public void run() {
         // create returning null leads to the USB_NOT_SUPPORTED broadcast below; the result is
         // stored before the null check, so serialPort can become null.
         SerialPortDevice port = SerialPortDevice.create(SerialUsbService.this.usbDevice, SerialUsbService.this.usbConnection);
         SerialUsbService.this.serialPort = port;
         if (port != null) {
            final SerialUsbService service = SerialUsbService.this;
            // If opening fails, a failure broadcast is sent. When the port is a CdcSerialPortDevice the
            // CDC-specific action is used.
            synchronized (service) {
            if (port.openSync()) {
               service.connected = true;
               // 9600 baud, 8 data bits, 1 stop bit, no parity, no flow control
               port.setBaudRate(9600);
               port.setDataBits(8);
               port.setStopBits(1);
               port.setParity(0);
               port.setFlowControl(0);
               service.inputStream = port.getInputStream();
               service.outputStream = port.getOutputStream();
               // A new thread is needed for each open because the previous one may already have
               // run.
               service.readThread = service.new ReadThread();
               if (service.readThread != null) {
                  ReadThread reader = service.readThread;
                  if (reader != null) {
                     reader.start();
                  }
               }

               // USB_READY is sent only after the streams are set and the reader has been started.
               Intent readyIntent = new Intent("com.felhr.connectivityservices.USB_READY");
               Context serviceContext = service.context;
               if (serviceContext != null) {
                  serviceContext.sendBroadcast(readyIntent);
               }
            } else {
               boolean isCdcDevice = port instanceof CdcSerialPortDevice;
               String failureAction = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";
               if (isCdcDevice) {
                  failureAction = "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
               }

               Intent failureIntent = new Intent(failureAction);
               Context serviceContext = service.context;
               if (serviceContext != null) {
                  serviceContext.sendBroadcast(failureIntent);
               }
            }
            }
         } else {
            final SerialUsbService usbService = SerialUsbService.this;
            Intent unsupportedIntent = new Intent("com.felhr.usbservice.USB_NOT_SUPPORTED");
            Context serviceContext = usbService.context;
            if (serviceContext != null) {
               serviceContext.sendBroadcast(unsupportedIntent);
            }
         }
      }
   }

   private final class ReadThread extends Thread {

      /**
       * Starts true; once it is set false this thread's loop ends for good, and only a new
       * ReadThread resumes reading.
       */
      private final AtomicBoolean running = new AtomicBoolean(true);

      public final void setRunning(boolean running) {
         this.running.set(running);
      }

      public void run() {

         while(this.running.get()) {
            // The stream field is read again on each pass, and a null stream ends the loop just
            // like running going false.
            SerialPortInputStream stream = SerialUsbService.this.inputStream;
            if (stream == null) {
               break;
            }
            final SerialUsbService service = SerialUsbService.this;
            int received = stream.read();
            // A result of -1 is skipped and the loop checks running again; any other value is
            // narrowed to one char, so each byte becomes one character in SerialDataCollector.
            if (received != -1) {
               Handler handler = service.handler;
               if (handler != null) {
                  // what 3: one received character
                  handler.obtainMessage(3, (char)received).sendToTarget();
               }
            }
         }

      }
   }
}
