package sunmi.ds;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;

/**
 * Stand-in for the SUNMI customer display SDK's DSKernel (vendor SDK, not served by any registry),
 * with the calls app/printer/SunmiDisplay.java makes. There is no second screen behind it: once
 * initialised it counts as connected, keeps the receive callbacks it is given, and records every
 * command sent to the display (target package and JSON text) for a run or a test to read through
 * getSentCommands().
 */
public class DSKernel {

    /** A command given to sendCMD. */
    public static class Command {
        public final long taskId;
        public final String packageName;
        public final String data;

        Command(long taskId, String packageName, String data) {
            this.taskId = taskId;
            this.packageName = packageName;
            this.data = data;
        }
    }

    private Context context;
    private IConnectionCallback connectionCallback;
    private final List<IReceiveCallback> receiveCallbacks = new ArrayList<>();
    private final List<Command> sentCommands = new ArrayList<>();
    private long lastTaskId;

    private DSKernel() {
    }

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public synchronized void init(Context context, IConnectionCallback callback) {
        this.context = context;
        this.connectionCallback = callback;
        checkConnection();
    }

    public synchronized void addReceiveCallback(IReceiveCallback callback) {
        if (callback != null && !receiveCallbacks.contains(callback))
            receiveCallbacks.add(callback);
    }

    public synchronized void removeReceiveCallback(IReceiveCallback callback) {
        receiveCallbacks.remove(callback);
    }

    /** Tells the connection callback the state: connected once init has been given a context. */
    public synchronized void checkConnection() {
        if (connectionCallback == null)
            return;
        if (context != null)
            connectionCallback.onConnected(IConnectionCallback.ConnState.CONNECTED);
        else
            connectionCallback.onDisConnect();
    }

    /** Records the command; a taskId below 1 gets the next free one. */
    public synchronized void sendCMD(String packageName, String data, long taskId, ISendCallback callback) {
        if (context == null) {
            if (callback != null)
                callback.onSendFail(taskId, "Not initialised");
            return;
        }
        long id = taskId > 0 ? taskId : ++lastTaskId;
        sentCommands.add(new Command(id, packageName, data));
        if (callback != null)
            callback.onSendSuccess(id);
    }

    public synchronized List<Command> getSentCommands() {
        return Collections.unmodifiableList(new ArrayList<>(sentCommands));
    }
}
