/*
 * Exchanges bytes with a USB device picked by vendor and product id, over the bulk endpoints of a
 * CDC data interface. setSettings has to be called before open. open finds the device, asks for
 * permission if it lacks it, picks the endpoints and claims the interface. It then starts a
 * ReceiverThread that keeps polling the IN endpoint and appends whatever arrives to a byte list
 * shared under dataLock. read polls that list until enough bytes are there or the timeout passes,
 * and write sends in chunks of up to 1024 bytes, reconnecting when a transfer fails. A detach
 * receiver marks the link lost and stops the thread, and close releases everything.
 */
package ru.obvonex.drivers10.fptr.ports;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbPort {
    private static final String TAG = "Drivers10";
    /**
     * The same action string is used in the receiver's filter and in the permission PendingIntent,
     * so the receiver only sees the answer to its own request.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private Context context = null;  // текущий контекст приложения

    private int vendorID = 0;  // id производителя устройства
    private int productID = 0;  // id устройства
    private int interfaceNumber = 0;  // номер интерфейса устройства

    private boolean isOpened = false;  // порт открыт?
    private boolean isConnected = false;  // соединение с устройством установлено?
    private UsbDevice device = null;
    private UsbDeviceConnection connection = null;
    /**
     * open waits on this monitor while the permission dialog is shown, and usbPermissionReceiver
     * notifies it once the answer arrives.
     */
    private final Object connectLock = new Object();
    /**
     * Guards the data list, which ReceiverThread appends to while read and purge consume or clear
     * it from other threads.
     */
    private final Object dataLock = new Object();

    private UsbEndpoint epIn = null, epOut = null;  // endpoints
    private ReceiverThread receiverThread = null;  // объект потока приема данных

    /**
     * Stays 0 until setWaitTimeout is called, so read then checks the buffer only about once
     * before giving up.
     */
    private int timeout;  // время ожидания данных от устройства (миллисекунды)
    private List<Byte> data = new ArrayList<>();  // полученные данные от устройства

    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                try {
                    // The device is stored even when permission is denied, while connection keeps
                    // its previous value; after a denial, open therefore reports the connection
                    // error instead of "not found".
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                            connection = usbManager.openDevice(device);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    connection = null;
                }
                // Notifying after the try/catch wakes the waiting open on grant, denial and
                // exception alike.
                synchronized (connectLock) {
                    connectLock.notify();
                }
                // The receiver removes itself after one answer, so each permission request in open
                // registers it again.
                context.unregisterReceiver(usbPermissionReceiver);
            }
        }
    };

    // обработчик сообщения об отключении устройства
    private BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Uses the same matching rule as open: the vendor must match, and the product is
                // ignored when productID is 0xFFFF; detaching any other device is ignored.
                if (device.getVendorId() != vendorID || (productID != 0xFFFF && device.getProductId() != productID)) {
                    return;
                }
                Log.d(TAG, "ACTION_USB_DEVICE_DETACHED");
                // Only isConnected is cleared and isOpened stays true, so read and write throw
                // "Соединение потеряно" until close and open are called again.
                isConnected = false;
                if (receiverThread != null) {
                    receiverThread.cancel();
                    try {
                        // join returns once the loop sees the cancel flag, at the latest after its
                        // current 100 ms bulk transfer ends.
                        receiverThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    receiverThread = null;
                }
            }
        }
    };

    // конструктор
    public UsbPort(Context context) {
        this.context = context;
    }

    // добавление данных в буфер
    private void addData(byte[] values) {
        // Bytes are appended in arrival order, so read returns them FIFO.
        synchronized (dataLock) {
            for (int i = 0; i < values.length; i++) {
                data.add(values[i]);
            }
        }
    }

    // очистка буфера данных
    private void clearData() {
        synchronized (dataLock) {
            data.clear();
        }
    }

    // чтение размером count байт из внутреннего буфера
    private byte[] getData(int count) {
        synchronized (dataLock) {
            // All or nothing: with 3 bytes buffered, count 5 returns null and leaves the buffer as
            // it is, while count 2 returns the first two bytes and leaves one.
            if (data.size() >= count) {
                byte[] res = new byte[count];
                for (int i = 0; i < count; i++) {
                    res[i] = data.remove(0);
                }
                return res;
            }
        }
        return null;
    }

    // переподключение устройства (в случае ошибки записи)
    private boolean reconnect() {
        // The deadline is now plus 10000 ms; each attempt closes, sleeps 1 s and calls open, so
        // there are roughly ten attempts at most, and the first successful open returns true.
        long startTime = SystemClock.elapsedRealtime() + 10000;  // время окончания ожидания
        while (SystemClock.elapsedRealtime() <= startTime) {  // ждем подключения еще 10 сек.
            close();  // на всякий случай закрываем соединение
            sleep(1000);
            try {
                open();
                if (isOpened()) {
                    return true;
                }
            } catch (Throwable t) {
                // ошибки переподключения отбрасываем
            }
        }
        return false;
    }

    // ожидание, мс.
    private void sleep(int timeoutMsec) {
        try {
            Thread.sleep(timeoutMsec);
        } catch (InterruptedException ignored) {
        }
    }

    // закрытие порта
    public void close() {
        // Nothing is released unless a previous open completed, because only a completed open sets
        // isOpened.
        if (!isOpened()) {
            return;
        }
        if (connection != null) {
            connection.close();
        }
        if (receiverThread != null) {
            receiverThread.cancel();
            try {
                receiverThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            receiverThread = null;
        }
        connection = null;
        device = null;
        isOpened = false;
        isConnected = false;
        // Bytes still buffered are dropped, and the detach receiver registered at the end of open
        // is removed.
        purge();
        context.unregisterReceiver(usbDetachReceiver);
    }

    // управляющая посылка
    public int controlTransfer(int bmRequest, int request, int value, int index, byte[] buf, int timeout) {
        if (!isOpened()) {
            return -1;
        }
        // Returns the platform result (bytes transferred or a negative value), and -1 when the
        // port is not open.
        return connection.controlTransfer(bmRequest, request, value, index, buf, buf.length, timeout);
    }

    // endpoint IN
    public int getEpIn() {
        // epIn and epOut are set only once open has found them; before that they are null.
        return epIn.getAddress();
    }

    // endpoint OUT
    public int getEpOut() {
        return epOut.getAddress();
    }

    // проверка подключения устройства
    public boolean isConnected() {
        return isConnected;
    }

    // порт открыт?
    public boolean isOpened() {
        return isOpened;
    }

    // открытие порта
    public void open() throws IOException {
        // Repeated calls on an open port do nothing.
        if (isOpened) {
            return;
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (Iterator<UsbDevice> iterator = deviceList.values().iterator(); iterator.hasNext(); ) {
            UsbDevice candidate = iterator.next();
            // Only the first matching device in the map's iteration order is used; the break below
            // stops the search.
            if (candidate.getVendorId() == vendorID && (productID == 0xFFFF || candidate.getProductId() == productID)) {
                final UsbDevice candidateDevice = candidate;
                // Without permission, the receiver is registered, a helper thread sends the
                // request after 300 ms, and this thread blocks on connectLock until the receiver
                // has set device and connection and notified.
                if (!usbManager.hasPermission(candidateDevice)) {
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(usbPermissionReceiver, filter);
                    }

                    Runnable requestPermission = new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Mutable, so the system can add the device and the granted flag the
                            // receiver reads; explicit, as a mutable intent must be.
                            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                                                                                        new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                            // The system answers by broadcasting ACTION_USB_PERMISSION with the
                            // device and the granted flag, which usbPermissionReceiver reads.
                            usbManager.requestPermission(candidateDevice, permissionIntent);
                        }
                    };

                    new Thread(requestPermission).start();
                    synchronized (connectLock) {
                        try {
                            connectLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Permission is already held, so the device is opened directly on this thread.
                    device = candidateDevice;
                    connection = usbManager.openDevice(candidateDevice);
                }
                break;
            }
        }

        // device is still null here when no attached device matched the ids.
        if (device == null) {
            String msg = String.format("Устройство %04X:%04X не найдено", vendorID, productID);
            throw new IOException(msg);
        }

        if (connection == null) {
            throw new IOException("Не удалось выполнить подключение");
        }

        // interfaceNumber must be a valid index, from 0 to getInterfaceCount() - 1.
        if (interfaceNumber < 0 || interfaceNumber > device.getInterfaceCount() - 1) {
            throw new IOException("Неверное количество интерфейсов устройства");
        }

        UsbInterface interf = null;
        epIn = null;
        epOut = null;
        // The search starts at interfaceNumber, skips interfaces that are not CDC data, and stops
        // once both directions are found. For example, with interface 0 as control and 1 as data,
        // starting at 0 skips 0 and takes the endpoints of 1.
        for (int i = interfaceNumber; i < device.getInterfaceCount() &&
                (epIn == null || epOut == null); ++i) {
            interf = device.getInterface(i);
            if (interf.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA) {
                continue;
            }
            for (int j = 0; j < interf.getEndpointCount(); j++) {
                UsbEndpoint ep = interf.getEndpoint(j);
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    epIn = ep;
                } else {
                    epOut = ep;
                }
            }
        }
        if (epIn == null || epOut == null) {
            throw new IOException("Не удалось найти endpoint-ы");
        }
        // interf is the last interface inspected, the one the endpoints came from; passing true
        // lets Android detach a kernel driver holding it.
        if (!connection.claimInterface(interf, true)) {
            throw new IOException("Не удалось захватить интерфейс");
        }

        // запуск потока приема данных
        receiverThread = new ReceiverThread();
        receiverThread.start();
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbDetachReceiver, filter);
        // The flags are set last, so any exception above leaves isOpened false.
        isOpened = true;
        isConnected = true;
    }

    // очистка внутренних буферов порта
    public void purge() {
        clearData();
    }

    // чтение из буфера порта length байт, таймаут timeout миллисекунд
    public byte[] read(int length) throws IOException {
        if (!isOpened()) {
            return null;
        }

        // read returns null when the port is closed, when nothing is requested or when the timeout
        // passes, and throws only when the connection is lost.
        if (length <= 0) {  // читать нечего
            return null;
        }

        if (!isConnected()) {
            throw new IOException("Соединение потеряно");
        }

        // ждем нужное количество данных заданное время
        long startTime = SystemClock.elapsedRealtime() + timeout;  // внутреннее время ожидания
        while (SystemClock.elapsedRealtime() <= startTime) {  // чтение в течение таймаута
            byte[] res = getData(length);  // сразу читаем нужное количество байт
            if (res != null) {  // получено запрошенное количество байтов
                return res;
            } else {  // ожидаем последующих данных
                sleep(5);
            }
        }
        return null;  // данных нет
    }

    // установка параметров дескриптора порта: VENDOR ID, PRODUCT ID, номер интерфейса устройства
    public void setSettings(int vendorId, int productId, int interfaceNumber) {
        this.vendorID = vendorId;
        this.productID = productId;
        this.interfaceNumber = interfaceNumber;
    }

    // установить время ожидания данных от порта в миллисекундах
    public void setWaitTimeout(int timeout) {
        // -1 keeps the current timeout.
        if (timeout != -1) {
            this.timeout = timeout;
        }
    }

    // запись в порт данных data
    public int write(byte[] data) throws IOException {
        int result = 0;
        if (!isOpened()) {
            return -1;
        }
        if (data == null) {
            return 0;
        }
        if (!isConnected()) {
            throw new IOException("Соединение потеряно");
        }

        // пишем
        int sentLength;
        // Data goes out in chunks of at most 1024 bytes. For 2500 bytes, with each transfer
        // sending everything, the chunks are 1024, 1024 and 452.
        for (sentLength = 0; sentLength < data.length; ) { // писать в устройство
            final int maxTransferSize = 1024;  // макс. размер порции данных
            byte[] buf = new byte[maxTransferSize];  // буфер данных передаваемых за раз
            // определяем длину данных, подлежащих передачи и копируем в буфер
            final int transferLength = Math.min(data.length - sentLength, maxTransferSize);
            // The first chunk starts at offset 0, so the caller's array is passed as it is, and
            // bulkTransfer sends only transferLength bytes of it.
            if (sentLength == 0) {
                buf = data;
            } else {
                System.arraycopy(data, sentLength, buf, 0, transferLength);
            }
            // sentLength advances by the count actually sent, so after a short transfer the rest
            // of that chunk is sent in the next pass.
            result = connection.bulkTransfer(epOut, buf, transferLength, 1000);
            if (result <= 0) {
                // After a successful reconnect, the same chunk is retried from the current
                // sentLength. If reconnecting fails, 0 is returned even when earlier chunks
                // already went out.
                if (reconnect()) {
                    continue;
                } else {  // не удалось переподключиться
                    return 0;
                }
            }
            sentLength += result;
        }
        return sentLength;
    }

    /*******************************************************************************************************************/
    // класс приема данных от устройства
    private class ReceiverThread extends Thread {
        /**
         * The loop checks this flag between transfers, and close and the detach receiver set it
         * through cancel.
         */
        private boolean canceled = false;

        ReceiverThread() {
        }

        public void cancel() {
            canceled = true;
        }

        // рабочий метод контроллера
        @Override
        public void run() {
            // Each received piece is copied out of this 256-byte buffer, so the buffer can be
            // reused for the next transfer.
            byte[] buf = new byte[256];  // прочитанные данные
            try {  // если вдруг отключат шнур
                while (!canceled) {
                    // The 100 ms timeout makes the loop re-check canceled regularly even when the
                    // device is silent.
                    int len = connection.bulkTransfer(epIn, buf, buf.length, 100);
                    if (len > 0) {  // получаем данные
                        byte[] currentData = new byte[len];  // полученные данные
                        System.arraycopy(buf, 0, currentData, 0, len);
                        addData(currentData);  // добавляем данные во внутренний буфер
                    }
                }
            } catch (Throwable t) {
                Log.d(TAG, "Connection lost " + t.getMessage());
                // Any exception ends the thread and makes later read and write calls throw until
                // the port is reopened.
                isConnected = false;
            }
        }
    }
}
