package uposapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the Sberbank UPOS service app (package "ru.sberbank.upos_driver_test", service
 * "ru.sberbank.uposnative.aidl.UposTspClientAidlService", action
 * "ru.sberbank.uposnative.UposTspClientAidlInterface") that com/mellelor/pos/sberbank/SberAIDLService
 * binds. A bank terminal app is not rebuilt: this one takes the two calls the app's proxy
 * (aidl/TspClientInterface) sends, registerCallback (transaction 3, the callback's binder) and
 * sendRequest (transaction 1, the request's JSON), and answers each request from its own thread
 * through the callback's onMessage (aidl/TspCallback: the operation code and the answer's JSON).
 *
 * Requests carry "OPERATION" and "AMOUNT" in kopecks: "1" a sale, paid from the card presented
 * (its funds: {@link #setCardFunds}, 10 000.00 unless a test gives others), declined above them;
 * "3" a refund onto the card, of a sale of the open batch named by "RRN" (at most what is left of
 * it) or, without one, within what the batch took; "7" the totals, which close the batch. An
 * approval answers "ERROR" "0" with "RRN" (a sale's new reference), "AMOUNT" and the slip in
 * "CHEQUE"; a refusal "ERROR" "1" and why in "MESSAGE". Every request is recorded in
 * {@link #getOperations()}.
 */
public class UposService extends Service {
    private static final String DESCRIPTOR = "ru.sberbank.uposnative.UposTspClientAidlInterface";
    private static final String CALLBACK_DESCRIPTOR = "ru.sberbank.uposnative.UposTspClientCallbackListener";
    private static final int SEND_REQUEST = 1;
    private static final int REGISTER_CALLBACK = 3;

    private final List<String> operations = new ArrayList<>();
    /** Sales of the open batch by RRN: what is left of each, in kopecks. */
    private final Map<String, Long> sales = new LinkedHashMap<>();
    private long cardFunds = 1000000;
    private long batchSum;
    private int batchCount;
    private int nextRef = 1;
    private volatile IBinder callback;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case REGISTER_CALLBACK:
                    data.enforceInterface(DESCRIPTOR);
                    callback = data.readStrongBinder();
                    reply.writeNoException();
                    return true;
                case SEND_REQUEST:
                    data.enforceInterface(DESCRIPTOR);
                    String request = data.readString();
                    reply.writeNoException();
                    // the card is presented and the bank answers after the call has returned
                    new Thread(() -> answer(request)).start();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The funds of the card the customer presents next. */
    public synchronized void setCardFunds(double funds) {
        cardFunds = Math.round(funds * 100);
    }

    public synchronized List<String> getOperations() {
        return new ArrayList<>(operations);
    }

    private void answer(String request) {
        String operation = "";
        JSONObject response;
        try {
            JSONObject in = new JSONObject(request);
            operation = in.optString("OPERATION");
            response = handle(operation, Math.round(in.optDouble("AMOUNT", 0)), in.optString("RRN", ""));
        } catch (JSONException e) {
            response = refusal("Unreadable request");
        }
        IBinder target = callback;
        if (target == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            data.writeInt(operation.isEmpty() ? 0 : Integer.parseInt(operation));
            data.writeString(response.toString());
            target.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } catch (RemoteException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private synchronized JSONObject handle(String operation, long amount, String rrn) {
        JSONObject response;
        switch (operation) {
            case "1":
                if (amount <= 0) {
                    response = refusal("No amount");
                } else if (amount > cardFunds) {
                    response = refusal("Insufficient funds");
                } else {
                    String ref = String.format(Locale.US, "%012d", nextRef++);
                    cardFunds -= amount;
                    sales.put(ref, amount);
                    response = book(ref, amount, "SALE");
                }
                break;
            case "3":
                Long left = rrn.isEmpty() ? Long.valueOf(batchSum) : sales.get(rrn);
                if (amount <= 0 || left == null || amount > left) {
                    response = refusal(left == null ? "No sale " + rrn + " in the batch" : "Refund over " + left);
                } else {
                    cardFunds += amount;
                    if (!rrn.isEmpty()) {
                        sales.put(rrn, left - amount);
                    }
                    response = book(rrn, -amount, "REFUND");
                }
                break;
            case "7":
                response = approval("", 0, String.format(Locale.US, "TOTALS\nCOUNT %d\nTOTAL %.2f", batchCount, batchSum / 100.0));
                batchCount = 0;
                batchSum = 0;
                sales.clear();
                break;
            default:
                response = refusal("Operation " + operation + " not supported");
        }
        operations.add(operation + " " + String.format(Locale.US, "%.2f", amount / 100.0) + " " + rrn
                + " -> " + response.optString("ERROR") + " " + response.optString("RRN"));
        return response;
    }

    /** A sale (plus) or refund (minus) enters the batch; its approval carries the slip. */
    private JSONObject book(String rrn, long signed, String title) {
        batchCount++;
        batchSum += signed;
        long amount = Math.abs(signed);
        return approval(rrn, amount, String.format(Locale.US, "%s\nRRN %s\nAMOUNT %.2f", title, rrn, amount / 100.0));
    }

    private static JSONObject approval(String rrn, long amount, String cheque) {
        JSONObject response = new JSONObject();
        try {
            response.put("ERROR", "0").put("RRN", rrn).put("AMOUNT", amount).put("CHEQUE", cheque);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    private static JSONObject refusal(String why) {
        JSONObject response = new JSONObject();
        try {
            response.put("ERROR", "1").put("MESSAGE", why);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }
}
