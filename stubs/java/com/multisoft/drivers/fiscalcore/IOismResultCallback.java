package com.multisoft.drivers.fiscalcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the MSPOS fiscal core service's IOismResultCallback (vendor AIDL, not served by any
 * registry): the answer of the online marking code check, given to GetMarkupCodeOismResult.
 * Result 0 means no answer yet. Stub is what app/fiscal/FiscalService.java extends.
 */
public interface IOismResultCallback extends IInterface {

    void OismResult(int result, int resultArg, String fnCheck, String oismCheck, String oismOther,
            String oismFields, String markupCode, String markupCodeDetails) throws RemoteException;

    abstract class Stub extends Binder implements IOismResultCallback {
        private static final String DESCRIPTOR = "com.multisoft.drivers.fiscalcore.IOismResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
