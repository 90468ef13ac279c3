/*
 * Process-wide logger that filters each entry by level and formats it into one tab-separated line
 * with time, app name, thread, calling frame, level, tag and text. Each line is written to logcat
 * and forwarded over a Messenger to a separate logging service. init must run before any entry
 * that passes the level filter, because formatting needs the context it stores; init also installs
 * a crash handler and starts the bind. Until the service connects, lines collect in a cache that
 * onServiceConnected replays in order. sendLog and sendLogSilent ask the bound service to send the
 * log for a device serial number.
 */
package com.veldenia.zposlogerapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ZLog {
    public static final int LEVEL_BASE = 0;
    private static final String SERVICE_PKG = "com.veldenia.zpos.loger";
    /**
     * Message.what codes for the logging service: one carries a formatted line, the other a
     * send-log request.
     */
    private static final int CMD_LOG_STRING = 1;
    private static final int CMD_SEND_LOG = 2;
    private static final int MIN_STACK_OFFSET = 0;
    private static final ZLog ourInstance = new ZLog();
    private static String TAG = "ZLog";
    private String mAppName;
    private boolean mBound;
    private Thread.UncaughtExceptionHandler oldExceptionHandler;
    private Thread.UncaughtExceptionHandler mExceptionHandler;
    /**
     * SimpleDateFormat keeps mutable state; it is only used inside getFormattedMessage, which
     * every _add calls while holding mLock.
     */
    private SimpleDateFormat mFormatLogTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Held weakly so the logger does not keep the caller's context alive; once the reference is
     * cleared, connectToService skips binding.
     */
    private WeakReference<Context> mWeakContext = null;
    /**
     * Formatted lines logged while not bound, guarded by mLock; emptied after being sent on
     * connect, or cleared on disconnect.
     */
    private List<String> mLinesCache = new ArrayList<>();
    private final Object mLock = new Object();

    /**
     * Random value fixed for this instance and sent as arg1 with every command, so each command
     * carries the same per-instance id.
     */
    private final int mClientId = new Random().nextInt();
    /**
     * Highest level that gets logged: an entry passes when its level is at most this value, so
     * with the default 0 a call d(1, ...) is dropped.
     */
    private int mCurrentLogLevel = LEVEL_BASE;
    private Messenger mMessenger = null;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected: OK");

            synchronized (mLock) {
                mMessenger = new Messenger(service);

                // Must be true before the replay loop, otherwise cmdLogString would append each
                // line back into mLinesCache while it is being iterated and throw
                // ConcurrentModificationException.
                mBound = true;

                Log.i(TAG, "onServiceConnected: bind to service OK");

                if (mLinesCache.size() > 0) {
                    Log.i(TAG, "onServiceConnected: mLinesCache.size=" + String.valueOf(mLinesCache.size()));
                    for (String line : mLinesCache)
                        cmdLogString(line);
                    mLinesCache.clear();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "onServiceDisconnected: OK");

            synchronized (mLock) {
                mMessenger = null;

                mBound = false;

                // Lines logged after this point are cached again until the binding reconnects.
                mLinesCache.clear();
            }

            Log.i(TAG, "onServiceDisconnected: unbind from log service OK");
        }
    };

    private ZLog() {
    }

    private void _add(int debugLevel, String tag, String text) {
        // Checked before taking the lock and before formatting, so filtered calls cost little and
        // do not need init.
        if (debugLevel > mCurrentLogLevel) {
            return;
        }
        synchronized (mLock) {
            // format log message
            String formattedText = getFormattedMessage(debugLevel, tag, text, null);

            // print log message to logcat
            Log.d(tag, formattedText);

            // send log message to LogService
            cmdLogString(formattedText);
        }
    }

    private int _getLevel() {
        return mCurrentLogLevel;
    }

    private int _setLevel(int level) {
        // Negative levels are rejected, and the previous level is returned so a caller can restore
        // it; for example, old = setLevel(2) lets d(2, ...) through, then setLevel(old) puts the
        // level back.
        if (level < LEVEL_BASE) {
            throw new IllegalArgumentException("level < " + String.valueOf(LEVEL_BASE));
        }
        int previousValue = mCurrentLogLevel;
        mCurrentLogLevel = level;
        return previousValue;
    }

    public static void add(String tag, String text) {
        getInstance()._add(LEVEL_BASE, tag, text);
    }

    private void cmdLogString(String text) {
        if (text == null)
            throw new IllegalArgumentException("text is null");

        // While unbound (before the first connection or after a disconnect), the line is cached
        // instead of sent; callers hold mLock, which also guards the cache.
        if (mBound) {
            Message msg = Message.obtain(null, CMD_LOG_STRING, mClientId, 0);

            Bundle bundle = new Bundle();
            bundle.putString("data", (String) text);
            msg.setData(bundle);

            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            mLinesCache.add(text);
        }
    }

    private void cmdSendLog(String deviceSerialNumber, Boolean silentMode) {
        if (deviceSerialNumber == null)
            throw new IllegalArgumentException("deviceSerialNumber is null");

        Log.d("cmdSendLog", String.format("SN=%s", deviceSerialNumber));
        if (mBound) {
            Message msg = Message.obtain(null, CMD_SEND_LOG, mClientId, 0);

            Bundle bundle = new Bundle();
            bundle.putString("data", (String) deviceSerialNumber);
            bundle.putBoolean("silentMode", (Boolean) silentMode);
            msg.setData(bundle);

            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            // Unlike log lines, a send-log request is never queued: without a binding it throws.
            throw new IllegalArgumentException("not connected to service");
        }
    }

    private void connectToService() {
        Context context = mWeakContext.get();
        if (context == null) {
            Log.i(TAG, "connectToService: WeakReference.get(), context is null");
            return;
        }

        Log.i(TAG, "bind to service...");
        Intent intent = new Intent(SERVICE_PKG + ".ACTION_BIND");
        intent.setPackage(SERVICE_PKG);
        // Binding is asynchronous: mBound stays false, and lines are cached, until
        // mConnection.onServiceConnected runs.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public static void d(int debugLevel, String tag, String text) {
        getInstance()._add(debugLevel, tag, text);
    }

    private String getFormattedMessage(int level, String tag, String text, Throwable tr)
    {
        // Null until init has stored the context, so any entry that passes the level filter before
        // init throws here.
        if (mWeakContext == null)
            throw new IllegalArgumentException("do ZLog.init(...) first, context is null");

        StackTraceElement[] stackTraceArray = Thread.currentThread().getStackTrace();
        int stackOffset = getStackOffset(stackTraceArray);

        // Ten tab-separated fields in this order: time, app name, thread id, thread name, caller
        // class, caller method, caller line, LVL plus level (LVL0 for add), tag and text. Without
        // a caller frame, the three caller fields become -, - and -1.
        String formattedMessage = String.format(Locale.getDefault(), "%s\t%s\t%d\t%s\t%s\t%s\t%d\tLVL%d\t%s\t%s",
                mFormatLogTime.format(new Date()),
                mAppName,
                Thread.currentThread().getId(),
                Thread.currentThread().getName(),
                (stackOffset != -1) ? stackTraceArray[stackOffset].getClassName() : "-",
                (stackOffset != -1) ? stackTraceArray[stackOffset].getMethodName() : "-",
                (stackOffset != -1) ? stackTraceArray[stackOffset].getLineNumber() : -1,
                level,
                tag,
                text);

        if (tr != null) {
            // A throwable's full stack trace follows the line after a CRLF, so one entry can span
            // several lines.
            formattedMessage = formattedMessage + "\r\n" + printStackTraceToString(tr);
        }

        return formattedMessage;
    }

    private static ZLog getInstance() {
        return ourInstance;
    }

    public static int getLevel() {
        return getInstance()._getLevel();
    }

    // Skips the _add frame and the public log method to reach the caller's frame
    private int getStackOffset(StackTraceElement[] stackTraceArray)
    {
        // The first _add frame from the top of the stack is used; inside the crash handler, the
        // caller found is the handler's uncaughtException method.
        for (int i = 0; i < stackTraceArray.length; i++) {
            if ((stackTraceArray[i].getClassName().equals(ZLog.class.getName()))
                    && (stackTraceArray[i].getMethodName().equals("_add"))) {
                return i + 2;
            }
        }

        return -1;
    }

    public static void init(Context context) {
        getInstance().setContext(context);
    }

    private String printStackTraceToString(Throwable tr) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        tr.printStackTrace(printWriter);
        return writer.toString();
    }

    public static void sendLog(String deviceSerialNumber) {
        getInstance().cmdSendLog(deviceSerialNumber, false);
    }

    public static void sendLogSilent(String deviceSerialNumber) {
        getInstance().cmdSendLog(deviceSerialNumber, true);
    }

    private void setContext(Context context) {
        // Once bound, repeated init calls change nothing: the context, app name and handler stay
        // as first set.
        if (mBound)
            return;

        // add UncaughtExceptionHandler
        if (mExceptionHandler == null) {
            oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            mExceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable tr) {
                    ZLog.add("UncaughtExceptionHandler", "crash", tr);

                    if (oldExceptionHandler != null) {
                        oldExceptionHandler.uncaughtException(thread, tr);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
        }

        if (context == null)
            throw new IllegalArgumentException("context is null");

        // create weak reference
        this.mWeakContext = new WeakReference<Context>(context);

        // get context
        Context appContext = mWeakContext.get();
        if (appContext == null) {
            Log.i(TAG, "setContext: WeakReference.get(), context is null");
            return;
        }

        // get application name
        int stringId = appContext.getApplicationInfo().labelRes;
        mAppName = (stringId != 0) ? appContext.getString(stringId)
                : String.valueOf(appContext.getApplicationInfo().nonLocalizedLabel);
        try {
            PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            mAppName = mAppName + "(" + pinfo.versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "setContext: " + e);
            mAppName = mAppName + "(null)";
        }

        connectToService();
    }

    public static int setLevel(int level) {
        return getInstance()._setLevel(level);
    }

    public static void add(String tag, String text, Throwable tr) {
        getInstance()._add(LEVEL_BASE, tag, text, tr);
    }

    public static void d(int debugLevel, String tag, String text, Throwable tr) {
        getInstance()._add(debugLevel, tag, text, tr);
    }

    public static void add(String tag, String text, Object... args) {
        getInstance()._add(LEVEL_BASE, tag, text, args);
    }

    public static void d(int debugLevel, String tag, String text, Object... args) {
        getInstance()._add(debugLevel, tag, text, args);
    }

    public static void add(String tag, String text, byte[] buffer) {
        getInstance()._add(LEVEL_BASE, tag, text, buffer);
    }

    public static void d(int debugLevel, String tag, String text, byte[] buffer) {
        getInstance()._add(debugLevel, tag, text, buffer);
    }

    public static void add(String tag, byte[] buffer) {
        getInstance()._add(LEVEL_BASE, tag, buffer);
    }

    public static void d(int debugLevel, String tag, byte[] buffer) {
        getInstance()._add(debugLevel, tag, buffer);
    }

    private void _add(int debugLevel, String tag, String text, Throwable tr) {
        if (debugLevel > mCurrentLogLevel) {
            return;
        }
        synchronized (mLock) {
            String formattedText = getFormattedMessage(debugLevel, tag, text, tr);
            Log.d(tag, formattedText);
            cmdLogString(formattedText);
        }
    }

    private void _add(int debugLevel, String tag, String text, Object... args) {
        if (debugLevel > mCurrentLogLevel) {
            return;
        }
        synchronized (mLock) {
            // The pattern is filled with args before the header is added; String.format uses the
            // default locale, so %.2f of 1.5 may print 1,50 under some locales.
            String formattedMessage = String.format(text, args);
            String formattedText = getFormattedMessage(debugLevel, tag, formattedMessage, null);
            Log.d(tag, formattedText);
            cmdLogString(formattedText);
        }
    }

    private void _add(int debugLevel, String tag, String text, byte[] buffer) {
        if (debugLevel > mCurrentLogLevel) {
            return;
        }
        synchronized (mLock) {
            // The header line is followed by HexDump.EOL and then the dump of buffer, so the dump
            // starts on its own line after the header.
            String formattedMessage = getFormattedMessage(debugLevel, tag, text, null) + HexDump.EOL + HexDump.dump(buffer, 0L, 0);
            Log.d(tag, formattedMessage);
            cmdLogString(formattedMessage);
        }
    }

    private void _add(int debugLevel, String tag, byte[] buffer) {
        if (debugLevel > mCurrentLogLevel) {
            return;
        }
        synchronized (mLock) {
            // With no text given, the dump itself becomes the text field of the header line.
            String formattedText = getFormattedMessage(debugLevel,  tag, HexDump.dump(buffer, 0L, 0), null);
            Log.d(tag, formattedText);
            cmdLogString(formattedText);
        }
    }
}
