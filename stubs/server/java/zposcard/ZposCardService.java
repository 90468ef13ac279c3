package zposcard;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.veldenia.zposextlib.ipc.AppInfo;
import com.veldenia.zposextlib.ipc.OperationType;
import com.veldenia.zposextlib.ipc.server.IPCServerService;
import com.veldenia.zposlogerapi.ZLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the ZPOS card payment app (package "com.veldenia.zpos.card.*"), which the POS app's
 * com/veldenia/zposapi/Operation binds through IPCClient ("<package>.ACTION_BIND") and sends one
 * Messenger message per operation: a bundle with "opType" (OperationType), "Amt", "TrnRefId",
 * "CATI" and "RqUID". Built on the IPC library's own server side (IPCServerService), it answers
 * each message to its replyTo with the same arg2 and "StatusCode", "StatusDesc", "TrnRefId",
 * "CATI", "Check" and "Bank".
 *
 * It keeps the open batch: Init opens the terminal; MerchandisePurchase takes the amount and gives
 * a new TrnRefId; Return gives back at most what is left of the sale named by TrnRefId;
 * CustomerReversal cancels that sale whole; TechReversal cancels the operation of the same RqUID;
 * BatchClose answers the batch's count and net sum and starts a new one; GetAppInfo answers
 * "appInfo". Refusals come with StatusCode "1" and why. Every operation is recorded in
 * {@link #getOperations()}.
 */
public class ZposCardService extends IPCServerService {
    private final String terminalId;
    private final String bankName;
    private final List<String> operations = new ArrayList<>();
    /** Sales of the open batch by TrnRefId: what is left of each (0 when cancelled). */
    private final Map<String, Double> sales = new LinkedHashMap<>();
    /** Operations by RqUID: the TrnRefId and the signed sum they booked. */
    private final Map<String, Object[]> byRqUid = new LinkedHashMap<>();
    private boolean initialised;
    private int nextRef = 1;
    private int batchNumber = 1;
    private int batchCount;
    private double batchSum;

    public ZposCardService() {
        this("00000001", "Stand-in bank");
    }

    public ZposCardService(String terminalId, String bankName) {
        this.terminalId = terminalId;
        this.bankName = bankName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The card app's own process starts the IPC library's logger, which onBind writes to.
        ZLog.init(this);
        setOnHandleMessage(this);
    }

    public List<String> getOperations() {
        return operations;
    }

    @Override
    public void onHandleMessage(Message msg) {
        Bundle request = msg.getData();
        OperationType type = (OperationType) request.getSerializable("opType");
        Bundle response = answer(type, request);
        operations.add(type + " " + request.getDouble("Amt", 0.0) + " -> " + response.getString("StatusCode")
                + " " + response.getString("TrnRefId", ""));
        Message reply = Message.obtain(null, msg.what);
        reply.arg2 = msg.arg2;
        reply.setData(response);
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private Bundle answer(OperationType type, Bundle request) {
        if (type == OperationType.GetAppInfo) {
            AppInfo info = new AppInfo();
            info.setApplicationName(getClass().getSimpleName());
            info.setApplicationVersion("1");
            Bundle response = new Bundle();
            response.putSerializable("appInfo", info);
            return response;
        }
        if (type == OperationType.Init) {
            initialised = true;
            return result("0", "Terminal " + terminalId + " ready", "", "");
        }
        if (!initialised) {
            return result("1", "Terminal not initialised", "", "");
        }
        double amount = request.getDouble("Amt", 0.0);
        String ref = request.getString("TrnRefId", "");
        String rqUid = request.getString("RqUID", "");
        switch (type) {
            case MerchandisePurchase: {
                if (amount <= 0) {
                    return result("1", "No amount", "", "");
                }
                String newRef = String.format(Locale.US, "%012d", nextRef++);
                sales.put(newRef, amount);
                return book(newRef, amount, rqUid, "SALE");
            }
            case Return: {
                Double left = sales.get(ref);
                if (left == null) {
                    return result("1", "No sale " + ref + " in the batch", ref, "");
                }
                if (amount <= 0 || amount > left + 0.001) {
                    return result("1", "Return over the sale's rest " + left, ref, "");
                }
                sales.put(ref, left - amount);
                return book(ref, -amount, rqUid, "RETURN");
            }
            case CustomerReversal: {
                Double left = sales.get(ref);
                if (left == null || left <= 0) {
                    return result("1", "No sale " + ref + " to cancel", ref, "");
                }
                sales.put(ref, 0.0);
                return book(ref, -left, rqUid, "CANCEL");
            }
            case TechReversal: {
                Object[] booked = byRqUid.remove(rqUid);
                if (booked == null) {
                    return result("1", "No operation " + rqUid + " to reverse", "", "");
                }
                String bookedRef = (String) booked[0];
                double sum = (Double) booked[1];
                Double left = sales.get(bookedRef);
                if (left != null) {
                    sales.put(bookedRef, left - sum);
                }
                batchCount--;
                batchSum -= sum;
                return result("0", "Reversed", bookedRef, slip("REVERSAL", bookedRef, -sum));
            }
            case BatchClose: {
                String report = String.format(Locale.US, "BATCH %d\nTERMINAL %s\nCOUNT %d\nTOTAL %.2f",
                        batchNumber, terminalId, batchCount, batchSum);
                batchNumber++;
                batchCount = 0;
                batchSum = 0;
                sales.clear();
                byRqUid.clear();
                return result("0", "Batch closed", "", report);
            }
            default:
                return result("1", "Operation " + type + " not supported", "", "");
        }
    }

    private Bundle book(String ref, double sum, String rqUid, String title) {
        batchCount++;
        batchSum += sum;
        if (!rqUid.isEmpty()) {
            byRqUid.put(rqUid, new Object[]{ref, sum});
        }
        return result("0", "Approved", ref, slip(title, ref, sum));
    }

    private String slip(String title, String ref, double sum) {
        return String.format(Locale.US, "%s\nTERMINAL %s\nREF %s\nAMOUNT %.2f", title, terminalId, ref, Math.abs(sum));
    }

    private Bundle result(String code, String description, String ref, String check) {
        Bundle response = new Bundle();
        response.putString("StatusCode", code);
        response.putString("StatusDesc", description);
        response.putString("TrnRefId", ref);
        response.putString("CATI", terminalId);
        response.putString("Check", check);
        response.putString("Bank", bankName);
        return response;
    }
}
