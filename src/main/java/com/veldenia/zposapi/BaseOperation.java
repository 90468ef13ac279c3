/*
 * Shared groundwork for operations sent to a separate card payment application over IPC.
 * sendAndWait finds that application among the installed packages, binds to it, sends one request
 * Bundle and unbinds again, returning null when no reply arrives. readRqUID and writeRqUID keep a
 * single request id in a file, and both choose its directory by the same rule. isNeedRqUID says
 * which operation types carry that id.
 */
package com.veldenia.zposapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;

import com.veldenia.zposextlib.ipc.AppInfo;
import com.veldenia.zposextlib.ipc.OperationType;
import com.veldenia.zposextlib.ipc.client.IPCClient;
import com.veldenia.zposlogerapi.ZLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class BaseOperation {
    public final String TAG = getClass().getSimpleName();

    /**
     * Asks the payment application for its AppInfo with a timeout of 10; any exception or a
     * missing reply gives null.
     */
    public AppInfo getAppInfo(Context context) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("opType", OperationType.GetAppInfo);
        Bundle response;
        try {
            response = sendAndWait(bundle, context, 10);
        } catch (Exception e) {
            return null;
        }
        if (response == null) {
            return null;
        }
        return (AppInfo) response.getSerializable("appInfo");
    }

    public boolean isNeedRqUID(OperationType operationType) {
        switch (operationType) {
            case TechReversal:
            case MerchandisePurchase:
            case Return:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the file written by writeRqUID and returns its last line, or an empty string when the
     * file is empty; a missing file throws FileNotFoundException.
     */
    public String readRqUID(Context context) throws IOException {
        File filesDir;
        // External storage is used only when it exists and is writable, otherwise the app's files
        // directory; writeRqUID applies the same test, so both reach the same file.
        if (!Environment.getExternalStorageDirectory().exists() || !Environment.getExternalStorageDirectory().canWrite()) {
            filesDir = context.getFilesDir();
        } else {
            filesDir = Environment.getExternalStorageDirectory();
        }
        File file = new File(filesDir + "/zposfiles/API");
        File file2 = new File(file, "rqUID");
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file2))) {
            String str = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    ZLog.add(TAG, "rqUID " + readLine + " read from file: " + file2.getAbsolutePath());
                    str = readLine;
                } else {
                    return str;
                }
            }
        }
    }

    public Bundle sendAndWait(Bundle bundle, Context context, int timeout) {
        // Find out what is installed on the device and pull App ID from ApplicationInfo Data
        List<ApplicationInfo> packages; // list of packages on the device
        packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        String appId = "";

        // Every package is checked and the last match wins; with no match, appId stays empty and
        // is still passed to bindService.
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.processName.startsWith("com.veldenia.zpos.card.")) {
                appId = packageInfo.processName;
                ZLog.add(TAG, "App ID to bind: " + appId);
            }
        }
        try {
            IPCClient.INSTANCE.bindService(context, appId, 15L);
        } catch (InterruptedException e) {
            ZLog.add(TAG, "bindService error, " + e.getMessage());
        }

        Bundle response = null;

        try {
            Message msg = android.os.Message.obtain(null, 1);
            msg.setData(bundle);

            // Blocks until a reply arrives or the timeout passes; response stays null if this call
            // throws, since every exception is caught below.
            response = IPCClient.INSTANCE.sendAndWaitResponse(msg, timeout);

            ZLog.add(TAG, "ответ от Card Id:" + msg.arg2);

            ZLog.add(TAG, "Response is received.");

        } catch (RemoteException er) {
            ZLog.add(TAG, "Send operation - remote error: ", er);
        } catch (InterruptedException er) {
            ZLog.add(TAG, "Send operation  - interrupted error: ", er);
        } catch (Exception er) {
            ZLog.add(TAG, "Send operation: ", er);
        } finally {
            // Unbinding runs whether or not sending succeeded; an unbind failure is logged and not
            // rethrown.
            try {
                IPCClient.INSTANCE.unbindService();
            } catch (Exception er) {
                ZLog.add(TAG, "Unbind service: ", er);
            }
        }
        return response;
    }

    public void writeRqUID(String str, Context context) throws IOException {
        File filesDir;
        if (!Environment.getExternalStorageDirectory().exists() || !Environment.getExternalStorageDirectory().canWrite()) {
            filesDir = context.getFilesDir();
        } else {
            filesDir = Environment.getExternalStorageDirectory();
        }
        File file = new File(filesDir + "/zposfiles/API");
        // Creates the directory path if needed; FileWriter then replaces any earlier content, so
        // the file holds only the newest id.
        file.mkdirs();
        File file2 = new File(file, "rqUID");
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file2))) {
            bufferedWriter.write(str);
        }
        ZLog.add(TAG, "rqUID " + str + " recorded to file: " + file2.getAbsolutePath());
    }
}
