/*
 * Declares the fiscal core calls as a plain Java interface with a hand-written Stub, whereas a
 * Stub generated from the vendor's AIDL would carry transaction codes and a Proxy class for calls
 * across processes.
 */
package com.multisoft.drivers.fiscalcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the MSPOS fiscal core service's IFiscalCore interface (vendor AIDL, not served by
 * any registry), with the calls app/fiscal/FiscalService.java makes. Each call reports a failure
 * through the IExceptionCallback it is given. Amounts and quantities travel as decimal text.
 *
 * Stub.asInterface hands out a core that lives in this process (such as LocalFiscalCore, bound in
 * place of the service). There is no proxy for a core in another process: for such a binder it
 * answers null, and FiscalService then stays not connected.
 */
public interface IFiscalCore extends IInterface {

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so a transaction
     * arriving through its binder from another process is never dispatched to these methods. Only
     * callers in the same process, which obtain it through asInterface, can use it.
     */
    abstract class Stub extends Binder implements IFiscalCore {
        private static final String DESCRIPTOR = "com.multisoft.drivers.fiscalcore.IFiscalCore";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFiscalCore asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A generated Stub would wrap a binder that has no matching local interface in its
            // Proxy. Here that binder, like a local interface of some other type, yields null.
            return local instanceof IFiscalCore ? (IFiscalCore) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean IsReady() throws RemoteException;

    // ---- state ----

    int FNGetState(IExceptionCallback callback) throws RemoteException;

    int GetDayState(IExceptionCallback callback) throws RemoteException;

    int GetRecState(IExceptionCallback callback) throws RemoteException;

    String GetSerial(IExceptionCallback callback) throws RemoteException;

    String FNGetNumber(IExceptionCallback callback) throws RemoteException;

    int GetCurrentFfdVersion(IExceptionCallback callback) throws RemoteException;

    int OFDGetQueuedMessagesCount(IExceptionCallback callback) throws RemoteException;

    // ---- options ----

    String GetOrgName(IExceptionCallback callback) throws RemoteException;

    String GetTaxId(IExceptionCallback callback) throws RemoteException;

    String GetOrgAddress(IExceptionCallback callback) throws RemoteException;

    String GetPhysicalAddress(IExceptionCallback callback) throws RemoteException;

    String GetSenderEmail(IExceptionCallback callback) throws RemoteException;

    String GetVendingSerial(IExceptionCallback callback) throws RemoteException;

    String GetOfdName(IExceptionCallback callback) throws RemoteException;

    String GetOfdHost(IExceptionCallback callback) throws RemoteException;

    int GetOfdPort(IExceptionCallback callback) throws RemoteException;

    String GetOfdTaxId(IExceptionCallback callback) throws RemoteException;

    int GetTaxation(IExceptionCallback callback) throws RemoteException;

    void SetOrgName(String value, IExceptionCallback callback) throws RemoteException;

    void SetOrgAddress(String value, IExceptionCallback callback) throws RemoteException;

    void SetPhysicalAddress(String value, IExceptionCallback callback) throws RemoteException;

    void SetFnsServerAddress(String value, IExceptionCallback callback) throws RemoteException;

    void SetSenderEmail(String value, IExceptionCallback callback) throws RemoteException;

    void SetVendingSerial(String value, IExceptionCallback callback) throws RemoteException;

    void SetOfdName(String value, IExceptionCallback callback) throws RemoteException;

    void SetOfdHost(String value, IExceptionCallback callback) throws RemoteException;

    void SetOfdPort(int value, IExceptionCallback callback) throws RemoteException;

    void SetOfdTaxId(String value, IExceptionCallback callback) throws RemoteException;

    void SetCommissionAgentTelNum(String value, IExceptionCallback callback) throws RemoteException;

    void SetPaymentAgentTelNum(String value, IExceptionCallback callback) throws RemoteException;

    void SetContractorTelNum(String value, IExceptionCallback callback) throws RemoteException;

    void SetTransferOperatorName(String value, IExceptionCallback callback) throws RemoteException;

    void SetTransferOperatorTaxId(String value, IExceptionCallback callback) throws RemoteException;

    void SetTransferOperatorTelNum(String value, IExceptionCallback callback) throws RemoteException;

    void SetTransferOperatorAddress(String value, IExceptionCallback callback) throws RemoteException;

    void SetPaymentAgentOperation(String value, IExceptionCallback callback) throws RemoteException;

    void SaveOptions(IExceptionCallback callback) throws RemoteException;

    // ---- registration ----

    void Register(String userName, String taxId, String orgName, int taxSystem, int flags, String place,
            String email, int taxation, IExceptionCallback callback) throws RemoteException;

    void CorrectRegistration(String regNumber, String userName, String taxId, String orgName, int taxSystem,
            int flags, String place, String email, int taxation, IExceptionCallback callback) throws RemoteException;

    void CloseFiscalMode(IExceptionCallback callback) throws RemoteException;

    // ---- cashier, day, reports ----

    void SetUserName(String userName, IExceptionCallback callback) throws RemoteException;

    void SetCashierTaxId(String taxId, IExceptionCallback callback) throws RemoteException;

    void SetTaxationUsing(int taxation, IExceptionCallback callback) throws RemoteException;

    void SetDayCloseAutoPayOut(boolean autoPayOut, IExceptionCallback callback) throws RemoteException;

    void OpenDay(String userName, IExceptionCallback callback) throws RemoteException;

    void CloseDay(String userName, IExceptionCallback callback) throws RemoteException;

    void PrintXReport(IExceptionCallback callback) throws RemoteException;

    void OpenDrawer(IExceptionCallback callback) throws RemoteException;

    void PrintRecCopy(IExceptionCallback callback) throws RemoteException;

    // ---- documents ----

    void OpenRec(int recType, IExceptionCallback callback) throws RemoteException;

    void SendClientAddress(String address, IExceptionCallback callback) throws RemoteException;

    void SetItemTaxes(int tax, IExceptionCallback callback) throws RemoteException;

    void SetShowTaxes(boolean show, IExceptionCallback callback) throws RemoteException;

    void SetTagAttribute(int tag, String value, IExceptionCallback callback) throws RemoteException;

    void SetTagByteAttribute(int tag, byte[] value, IExceptionCallback callback) throws RemoteException;

    void SetSTLVTagAttribute(int tag, int[] tags, String[] values, IExceptionCallback callback) throws RemoteException;

    void PrintRecItem(String quantity, String price, String name, String sku, IExceptionCallback callback) throws RemoteException;

    void PrintRecTotal(IExceptionCallback callback) throws RemoteException;

    void PrintRecItemPay(int payType, String sum, String text, IExceptionCallback callback) throws RemoteException;

    void PrintLine(int align, String text, IExceptionCallback callback) throws RemoteException;

    void PrintRaster(byte[] raster, IExceptionCallback callback) throws RemoteException;

    void FNMakeCorrectionRec(int operation, String cashSum, String cardSum, String prepaidSum, String creditSum,
            String otherSum, int tax, int correctionType, String firstValue, String docDate, String secondValue,
            IExceptionCallback callback) throws RemoteException;

    void CloseRec(IExceptionCallback callback) throws RemoteException;

    void RecVoid(IExceptionCallback callback) throws RemoteException;

    // ---- marking codes ----

    void ClearAllMarkupCodeCheckResult(IExceptionCallback callback) throws RemoteException;

    byte[] SendMarkupCodeFnCheck(String markupCode, int a, int b, int c, IExceptionCallback callback) throws RemoteException;

    void SendMarkupCodeOismCheck(int mode, int itemStatus, String quantity, String unitCode, String a, String b,
            IExceptionCallback callback) throws RemoteException;

    void GetMarkupCodeOismResult(IExceptionCallback callback, IOismResultCallback resultCallback) throws RemoteException;

    void SaveMarkupCodeCheckResult(boolean save, IExceptionCallback callback) throws RemoteException;
}
