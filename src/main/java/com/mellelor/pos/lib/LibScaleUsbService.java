/*
 * Service that finds a supported USB serial scale, asks the user for permission, opens the port
 * and passes incoming data to a Handler given by the bound client. onCreate registers usbReceiver
 * and scans the devices. A granted-permission broadcast opens the device and starts ConnectThread,
 * which sets up the port and starts ReadThread. ReadThread sends each byte, or each framed reading
 * in VAGAR mode, to the handler as message 3. An attach rescans while not connected, and a detach
 * of the tracked device closes the port. Status goes out as broadcasts, and write sends bytes back
 * to the scale.
 */
package com.mellelor.pos.lib;

import serialport.CdcSerialPortDevice;
import serialport.SerialPortDevice;
import serialport.SerialPortInputStream;
import serialport.SerialPortOutputStream;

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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import printer2.ScaleDevice;

/**
 * Android USB service implementation for serial scales.
 */
public class LibScaleUsbService extends Service {

	public static final String TAG = LibScaleUsbService.class.getSimpleName();
	/**
	 * True from onCreate until onDestroy. Because it is static, it describes the one running
	 * instance.
	 */
	public static boolean isRunning;

	public static final byte[] enqByte = new byte[]{0x05};
	/**
	 * processByte sends this in reply to each ACK byte from the scale.
	 */
	public static final byte[] dc1Byte = new byte[]{0x11};

	/*
	 * Reads incoming data from the serial port and dispatches it to the handler.
	 */
	private class ReadThread extends Thread {
		private AtomicBoolean running = new AtomicBoolean(true);
		/**
		 * Read once, when the thread is built. A change to the saved device type only applies to
		 * the next connection.
		 */
		private boolean vagarMode = ScaleDevice.getSavedDeviceType().equals("VAGAR");

		public void setRunning(boolean running) {
			this.running.set(running);
		}

		@Override
		public void run() {

			while (running.get()) {
				// A null stream means no port is open, so the thread ends instead of spinning.
				if (inputStream == null) {
					return;
				}
				int readByte = inputStream.read();
				// A -1 read means no byte this time, and the loop polls again while running is
				// true.
				if (readByte == -1) {
					continue;
				}
				if (vagarMode)
					processByte(readByte);
				else {
					String data = intToString(readByte);
					// The handler must be set through setHandler before data arrives. Every byte
					// is sent as its own message 3.
					handler.obtainMessage(3, data).sendToTarget();
				}
			}
		}
	}

	/**
	 * Holds a partial VAGAR reading between bytes. Only the read thread changes it.
	 */
	private String buffer = "";
	/**
	 * Event dispatcher for Android connection.
	 */
	private Handler handler;
	private volatile ReadThread readThread;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public class LocalBinder extends Binder {
		public LibScaleUsbService getService() {
			return LibScaleUsbService.this;
		}
	}

	/**
	 * Set true by ConnectThread after the port opens. It decides whether an attach rescans and
	 * whether a detach closes the port.
	 */
	private volatile boolean connected;
	private volatile SerialPortDevice serialPort;
	private UsbDevice usbDevice;
	private UsbManager usbManager;
	private UsbDeviceConnection usbConnection;
	private volatile SerialPortInputStream inputStream;
	private volatile SerialPortOutputStream outputStream;
	private IBinder binder = new LocalBinder();
	private Context context;

	/*
	 * Different notifications from OS will be received here (USB attached, detached, permission responses...)
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.android.example.USB_PERMISSION":
					// Ignores a permission result when no device has been picked yet.
					if (usbDevice != null && usbManager != null) {
						if (usbManager.hasPermission(usbDevice)) {
							// The device is opened on the receiver thread, but the port is set up
							// on ConnectThread so the receiver returns quickly.
							synchronized (this) {
								context.sendBroadcast(new Intent("com.felhr.usbservice.USB_PERMISSION_GRANTED"));
								usbConnection = usbManager.openDevice(usbDevice);
								new ConnectThread().start();
							}
						} else {
							context.sendBroadcast(new Intent("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED"));
							// A denial asks again for the same device.
							requestUserPermission();
						}
					}
					break;
				case UsbManager.ACTION_USB_DEVICE_ATTACHED:
					// While connected, new devices are ignored so the open port is kept.
					if (!connected)
						findSerialPortDevice();
					break;
				case UsbManager.ACTION_USB_DEVICE_DETACHED:
					UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// Goes on only when the detached device is the tracked one, or when the intent
					// carries no device.
					if (detachedDevice != null && !detachedDevice.equals(usbDevice))
						break;
					// Usb device was disconnected. send an intent to the Main Activity
					context.sendBroadcast(new Intent("com.felhr.usbservice.USB_DISCONNECTED"));
					// The port and reader are only touched while connected, because until
					// ConnectThread succeeds both can be null.
					if (connected) {
						serialPort.closeSync();
						readThread.setRunning(false);
					}
					connected = false;
					break;
			}
		}
	};

	/*
	 * Accumulates scale data; answers ACK (6) with DC1 and dispatches the buffer on 'k' (107).
	 */
	private void processByte(int c) {
		if (c == 6) {
			write(dc1Byte);
		} else {
			// Everything except ACK is stored, including the closing 107, so a frame such as
			// "12.5k" goes out with its terminator.
			buffer += (char) c;
			if (c == 107) {
				handler.obtainMessage(3, buffer).sendToTarget();
				buffer = "";
			}
		}
	}

	/**
	 * Registers the USB broadcast receiver.
	 */
	private void registerUsbReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.example.USB_PERMISSION");
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and up the receiver is registered as not exported.
			registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(usbReceiver, filter);
		}
	}

	/**
	 * Request device permissions.
	 */
	private void requestUserPermission() {
		// Needs usbDevice and usbManager to be set. Every path here sets both first.
		Log.d(TAG, String.format("requestUserPermission(%X:%X)", usbDevice.getVendorId(), usbDevice.getProductId()));
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), LibUtils.getPendingIntentFlags());
		usbManager.requestPermission(usbDevice, mPendingIntent);
	}

	/**
	 * Tries to find first available usb device.
	 */
	private void findSerialPortDevice() {
		HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
		if (!usbDevices.isEmpty()) {
			// first, dump the hashmap for diagnostic purposes
			for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
				// This logging loop leaves usbDevice pointing at the last entry. The selection
				// loop below overwrites it.
				usbDevice = entry.getValue();
				Log.d(TAG, String.format("USBDevice.HashMap (vid:pid) (%X:%X)-%b class:%X:%X name:%s",
						usbDevice.getVendorId(), usbDevice.getProductId(),
						SerialPortDevice.isSupported(usbDevice),
						usbDevice.getDeviceClass(),
						usbDevice.getDeviceSubclass(),
						usbDevice.getDeviceName()));
			}

			for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
				int deviceVID = entry.getValue().getVendorId();
				int devicePID = entry.getValue().getProductId();

				// The first supported device, in map order, is picked and asked for permission.
				// Each unsupported entry before it clears usbDevice and usbConnection.
				if (SerialPortDevice.isSupported(entry.getValue())) {
					usbDevice = entry.getValue();
					requestUserPermission();
					break;
				} else {
					usbConnection = null;
					usbDevice = null;
				}
			}
			// Null here means the list had entries but none was a supported serial device.
			if (usbDevice == null) {
				// There are no USB devices connected (but usb host were listed). Send an intent to MainActivity.
				Intent intent = new Intent("com.felhr.usbservice.NO_USB");
				sendBroadcast(intent);
			}
		} else {
			Log.d(TAG, "findSerialPortDevice() usbManager returned empty device list.");
			// There is no USB devices connected. Send an intent to MainActivity
			sendBroadcast(new Intent("com.felhr.usbservice.NO_USB"));
		}
	}

	/**
	 * converts interger to string.
	 *
	 * @param i int value to convert.
	 * @return string
	 */
	private static String intToString(int i) {
		StringBuilder sb = new StringBuilder(4);
		// Writes the four bytes of i from the highest down, so a read value 0x41 becomes three
		// zero chars and then 'A'.
		for (int shift = (4 - 1) * 8; shift >= 0; shift -= 8) {
			sb.append((char) ((i >> shift) & 0xFF));
		}
		return sb.toString();
	}

	/*
	 * Binding and Android service implementation
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android does not restart the service on its own after it is killed, and the service is
		// normally reached by binding.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		this.context = this;
		connected = false;
		isRunning = true;
		registerUsbReceiver();
		usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		findSerialPortDevice();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the port while the reader is blocked lets read return, so the thread can then
		// see running is false.
		if (serialPort != null) {
			serialPort.close();
		}
		// The reader stops with the port, as on detach.
		if (readThread != null) {
			readThread.setRunning(false);
		}
		unregisterReceiver(usbReceiver);
		isRunning = false;
	}

	public void write(byte[] data) {
		// Only the first byte is logged. Data written while no port is open is dropped without
		// notice.
		Log.d(TAG, "write: " + data[0]);
		if (outputStream != null)
			outputStream.write(data);
	}

	/**
	 * Sets connection parameters and opens the connection.
	 */
	private class ConnectThread extends Thread {
		@Override
		public void run() {
			// A null result means no driver matched the device, which is handled in the outer
			// else.
			serialPort = SerialPortDevice.create(usbDevice, usbConnection);
			if (serialPort != null) {
				if (serialPort.openSync()) {
					// Port settings take effect only after openSync succeeds: 9600 baud, 8 data
					// bits, 1 stop bit, with parity and flow control set to 0.
					serialPort.setBaudRate(9600);
					serialPort.setDataBits(8);
					serialPort.setStopBits(1);
					serialPort.setParity(0);
					serialPort.setFlowControl(0);
					inputStream = serialPort.getInputStream();
					outputStream = serialPort.getOutputStream();
					readThread = new ReadThread();
					readThread.start();
					// Set only after both streams and the reader exist, so a detach that sees
					// connected can close them.
					connected = true;
					// Connection opened, notify listeners
					Intent intent = new Intent("com.felhr.connectivityservices.USB_READY");
					context.sendBroadcast(intent);
				} else {
					// A failed open releases the USB connection and reports CDC failures
					// separately from other drivers.
					if (usbConnection != null)
						usbConnection.close();
					if (serialPort instanceof CdcSerialPortDevice) {
						Intent intent = new Intent("com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING");
						context.sendBroadcast(intent);
					} else {
						Intent intent = new Intent("com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING");
						context.sendBroadcast(intent);
					}
				}
			} else {
				if (usbConnection != null)
					usbConnection.close();
				// No driver for the given device
				Intent intent = new Intent("com.felhr.usbservice.USB_NOT_SUPPORTED");
				context.sendBroadcast(intent);
			}
		}
	}
}
