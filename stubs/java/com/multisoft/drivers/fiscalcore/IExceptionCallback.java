package com.multisoft.drivers.fiscalcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the MSPOS fiscal core service's IExceptionCallback (vendor AIDL, not served by any
 * registry). The core reports a failed call through HandleException instead of throwing; code 255
 * means no error. Stub is what app/fiscal/FiscalService.java extends to collect the reports.
 */
public interface IExceptionCallback extends IInterface {

    void HandleException(int errorCode, String errorMessage, int errorArg, String errorDetails) throws RemoteException;

    abstract class Stub extends Binder implements IExceptionCallback {
        private static final String DESCRIPTOR = "com.multisoft.drivers.fiscalcore.IExceptionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
