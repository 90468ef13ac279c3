package com.veldenia.zposprinterapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.veldenia.zposextlib.ipc.AppInfo;
import com.veldenia.zposextlib.ipc.OperationType;
import com.veldenia.zposextlib.ipc.client.IPCClient;
import com.veldenia.zposlogerapi.ZLog;

import java.util.List;

public class Printer {
    private static Printer instance = null;

    private final String TAG = this.getClass().getSimpleName();
    private Context context;

    private Printer(Context context) {
        this.context = context;
        ZLog.init(context);
    }

    public static synchronized Printer getInstance(Context context) {
        if (instance == null) {
            instance = new Printer(context);
        }
        return instance;
    }

    /**
     * Returns device name
     *
     * @param timeOut int - period after which the method call will be terminated by timeout
     * @return String - returned device name.
     * Method returns null if Client can't accept response from the Cashier for any reason
     */

    public String getDeviceName(int timeOut) {
        return getString(timeOut, OperationType.GetDeviceName);
    }

    /**
     * Returns device serial number
     *
     * @param timeOut int - period after which the method call will be terminated by timeout
     * @return String - serial number of the device.
     * Method returns null if Client can't accept response from the Cashier for any reason
     */
    public String getDeviceSN(int timeOut) {
        return getString(timeOut, OperationType.GetDeviceSN);
    }

    /**
     * Returns QR code of the device
     *
     * @param timeOut int - period after which the method call will be terminated by timeout
     * @return String - QR code of the device
     * Method returns null if Client can't accept response from the Cashier for any reason
     */
    public String getQRCode(int timeOut) {
        return getString(timeOut, OperationType.GetQRCode);
    }

    /**
     * Returns application info received from the printer application.
     *
     * @param timeOut int - period after which the method call will be terminated by timeout
     * @return AppInfo instance
     * Method returns null if Client can't accept response from the Cashier for any reason
     */

    public AppInfo getAppInfo(int timeOut) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("opType", OperationType.GetAppInfo);
        Bundle resultBundle;
        try {
            resultBundle = sendAndWait(bundle, timeOut);
        } catch (Exception e) {
            return null;
        }
        if (resultBundle == null) {
            return null;
        }
        return (AppInfo) resultBundle.getSerializable("appInfo");
    }

    /**
     * Prints data (<b>printHTML</b> and <b>printHTML2</b>)
     *
     * @param printHTML  String - Data to be printed in html format
     * @param printHTML2 String - Data to be printed in html2 format.
     * @param flags      int - flag with the result of last print operation.
     * @param timeOut    int - period after which the method call will be terminated by timeout
     * @return Result  - Printing result<br />
     * <table>
     * <tr><td>Result.PRINT_OK</td><td>Printing successfully completed <br /></td></tr>
     * <tr><td>Result.CONTINUE_WITHOUT_PRINTING</td><td>Continue without printing</td></tr>
     * <tr><td>Result.REFUSE_OPERATION</td><td>Refuse operation</td></tr>
     * </table>
     * Method returns Result.PRINT_ERROR if Client can't accept response from the Cashier for any reason,
     * and null if the received result code is unknown
     */
    public PrintResult printData(String printHTML, String printHTML2, int flags, int timeOut) {
        Bundle bundle = new Bundle();
        Integer result;
        bundle.putSerializable("opType", OperationType.PrintData);
        bundle.putInt("flag", flags);
        bundle.putString("html", printHTML);
        bundle.putString("html2", printHTML2);
        Bundle bundleResult;
        try {
            bundleResult = sendAndWait(bundle, timeOut);
        } catch (Exception e) {
            return PrintResult.PRINT_ERROR;
        }
        ZLog.add(TAG, "flag:" + flags);
        if (bundleResult == null) {
            result = (flags == 3) ? 1 : -1;
        } else {
            result = bundleResult.getInt("result");
        }
        ZLog.add(TAG, "result: " + result);
        PrintResult enumResult = null;
        if (result == 0) {
            enumResult = PrintResult.PRINT_OK;
        } else if (result == 1) {
            enumResult = PrintResult.CONTINUE_WITHOUT_PRINTING;
        } else if (result == 2) {
            enumResult = PrintResult.REFUSE_OPERATION;
        } else if (result == 3) {
            enumResult = PrintResult.PRINT_ERROR;
        }
        ZLog.add(TAG, "enum Result: " + enumResult);
         return enumResult;
    }


    /**
     * common method to get results from client as String value
     *
     * @return returns String received from the client
     */
    private String getString(int timeOut, OperationType opType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("opType", opType);
        Bundle resultBundle;
        try {
            resultBundle = sendAndWait(bundle, timeOut);
        } catch (Exception e) {
            return null;
        }
        if (resultBundle == null) {
            return null;
        }
        return resultBundle.getString("result");
    }


    private Bundle sendAndWait(Bundle bundle, int timeout) throws Exception {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String zPosPrinterApp = "";
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.processName.startsWith("com.veldenia.zpos.printer.")) {
                zPosPrinterApp = packageInfo.processName;
                ZLog.add(TAG, "App ID to bind: " + zPosPrinterApp);
            }
        }
        try {
            IPCClient.INSTANCE.bindService(context, zPosPrinterApp, 15L);
        } catch (InterruptedException e) {
            ZLog.add(TAG, "bindService error, " + e.getMessage());
            unbind();
            throw e;
        }
        Bundle result;
        try {
            Message msg = Message.obtain(null, 1);
            msg.setData(bundle);
            result = IPCClient.INSTANCE.sendAndWaitResponse(msg, timeout);
            ZLog.add(TAG,"ответ от Printer Id:" + msg.arg2);
            if (result == null) {
                throw new Exception("Response is null");
            }
            ZLog.add(TAG, "Response is received.");
        } catch (RemoteException e) {
            ZLog.add(TAG, "Send operation - remote error: ", e);
            throw e;
        } catch (InterruptedException e) {
            ZLog.add(TAG, "Send operation  - interrupted error: ", e);
            throw e;
        } catch (Exception e) {
            ZLog.add(TAG, "Send operation: ", e);
            throw e;
        } finally {
            unbind();
        }
        return result;
    }

    /** Releases the binding; a failure, such as no binding made, is only logged. */
    private void unbind() {
        try {
            IPCClient.INSTANCE.unbindService();
        } catch (Exception er) {
            ZLog.add(TAG, "Unbind service: ", er);
        }
    }

    public enum PrintResult {
        PRINT_OK, CONTINUE_WITHOUT_PRINTING, REFUSE_OPERATION, PRINT_ERROR
    }

    public class Flag {
        public static final int CONTINUE_WITHOUT_PRINTING = 1;
        public static final int REFUSE_OPERATION = 2;
    }

}
