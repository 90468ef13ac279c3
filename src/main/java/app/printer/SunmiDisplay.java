/*
 * Drives a printer and customer-display service through one shared SunmiDisplay. bind starts the
 * service binding and sets up a static DSKernel. serviceCallback stores the PrinterService and
 * registers it when it connects, and it clears the service and sets STATE_LOST when it
 * disconnects. Every print and LCD method returns early while service is null, so calls made
 * before a connection do nothing. Static helpers such as showText, showBitmap and connect forward
 * to the shared instance.
 */
package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.mellelor.pos.lib.LibApp;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.SF;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

import t6.PrinterService;
import t6.RunResultCallback;
import t6.ServiceException;
import t6.ServiceManager;
import t6.ServiceStateCallback;

public class SunmiDisplay {
    /**
     * Static and replaced by a fresh DSKernel on each initKernel call, which bind and connect
     * trigger. showWelcome uses it without a null check.
     */
    private static DSKernel kernel;
    /**
     * Set and cleared only by serviceCallback; isBound reports it, and every device call is
     * guarded by it.
     */
    private PrinterService service;
    /**
     * Reads STATE_READY when the singleton is built. This depends on instance being declared after
     * the STATE_ constants, because statics initialize in text order, and an earlier instance
     * would read 0, which equals STATE_DISCONNECTED.
     */
    public int state = STATE_READY;
    public static int STATE_READY = 1;
    public static int STATE_CONNECTED = 2;
    public static int STATE_DISCONNECTED = 0;
    public static int STATE_LOST = 3;
    private static SunmiDisplay instance = new SunmiDisplay();

    private ServiceStateCallback serviceCallback = new ServiceStateCallback() {
        // The service is stored before updateState runs, so it stays set and isBound stays true
        // even when registration fails and state becomes STATE_DISCONNECTED.
        protected void onConnected(PrinterService service) {
            SunmiDisplay.this.service = service;
            SunmiDisplay.this.updateState(service);
        }

        protected void onDisconnected() {
            SunmiDisplay.this.service = null;
            SunmiDisplay.this.state = STATE_LOST;
        }
    };


    public static SunmiDisplay getInstance() {
        return SunmiDisplay.instance;
    }

    private static IReceiveCallback receiveCallback = new IReceiveCallback() {
        public void onReceiveData(DSData data) {
        }

        public void onReceiveFile(DSFile file) {
        }

        public void onReceiveFiles(DSFiles files) {
        }

        public void onReceiveCMD(DSData data) {
        }
    };

    private static IConnectionCallback connectionCallback = new IConnectionCallback() {
        public void onDisConnect() {
        }

        public void onConnected(ConnState conn) {
        }
    };

    /**
     * The registration result chooses the state: true gives STATE_CONNECTED, while false or a
     * ServiceException gives STATE_DISCONNECTED. It writes through getInstance, which is this same
     * object, because the constructor is private and only instance is ever built.
     */
    private void updateState(PrinterService s) {
        boolean b = false;
        try {
            b = ServiceManager.getInstance().register(s);
        } catch (ServiceException ex) {
            ex.printStackTrace();
        }

        SunmiDisplay.getInstance().state = b ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    /**
     * Receives RemoteException from the LCD send methods. With an empty body, those failures leave
     * no log, unlike the print methods, which print the stack trace.
     */
    private void handleRemoteException(RemoteException e) {
    }

    private static void initKernel(Context context) {
        // Each call drops the previous kernel reference and builds a new one, initialized with the
        // static connectionCallback.
        kernel = DSKernel.newInstance();
        kernel.init(context, connectionCallback);
        kernel.addReceiveCallback(receiveCallback);
        kernel.removeReceiveCallback(receiveCallback);

    }

    private SunmiDisplay() {
    }

    public static void showBitmap(Bitmap bmp) {
        SunmiDisplay.getInstance().sendBitmap(bmp);
    }

    public static void showText(String title, String info) {
        SunmiDisplay.getInstance().sendText(title, info);
    }

    public static void connect() {
        // The LCD command goes first and is skipped while no service is bound. Only after it is
        // the kernel checked, or created from the application context.
        SunmiDisplay.getInstance().sendLcdCommand(1);
        if (kernel != null) {
            kernel.checkConnection();
        } else {
            initKernel(LibApp.getAppContext());
        }
    }

    public static void showWelcome() {
        // The kernel must already be set by bind or connect, because the kernel send has no null
        // guard, unlike the service calls. Only a JSONException is caught here.
        SunmiDisplay.getInstance().sendLcdCommand(2);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dataModel", "SHOW_IMG_WELCOME");
            jsonObject.put("data", "Sunmi Vice Screen!");
            kernel.sendCMD(SF.DSD_PACKNAME, jsonObject.toString(), -1, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendBitmap(Bitmap bmp) {
        if (service == null) return;
        try {
            service.printBitmap(bmp, new RunResultCallback() {
                public void onRunResult(boolean isSuccess) {
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendLcdCommand(int theme) {
        if (service == null) return;
        try {
            service.sendLCDCommand(theme);
        } catch (RemoteException e) {
            this.handleRemoteException(e);
        }
    }

    public void sendLcdClear() {
        if (service == null) return;
        try {
            service.lcdClear(null);
        } catch (RemoteException e) {
            this.handleRemoteException(e);
        }
    }

    public void sendLcdRefresh() {
        if (service == null) return;
        try {
            service.lcdRefresh(null);
        } catch (RemoteException e) {
            this.handleRemoteException(e);
        }
    }

    public void bind(Context ctx) {
        try {
            // A false bind result sets STATE_DISCONNECTED at once, but the kernel is still set up.
            // A ServiceException jumps past initKernel.
            boolean b = ServiceManager.getInstance().bind(ctx, serviceCallback);
            if (!b) {
                SunmiDisplay.getInstance().state = STATE_DISCONNECTED;
            }
            initKernel(ctx);
        } catch (ServiceException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isBound() {
        return service != null;
    }

    /**
     * True once the service connected and registered.
     */
    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /**
     * True while a bind has been started and the service has neither connected nor been lost.
     */
    public boolean isBusy() {
        return state == STATE_READY && kernel != null && service == null;
    }

    public void lineWrap() {
        if (service == null) return;
        try {
            service.lineWrap(1, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cutPaper() {
        if (service == null) return;
        try {
            service.cutPaper(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendLcdExit() {
        if (service == null) return;
        try {
            service.lcdExit(null);
        } catch (RemoteException e) {
            this.handleRemoteException(e);
        }
    }

    public void sendLcdDisplayMode() {
        if (service == null) return;
        try {
            service.lcdMode(3, null);
        } catch (RemoteException e) {
            this.handleRemoteException(e);
        }
    }


    /**
     * Order is alignment, then the bitmap, then lcdMode with the given theme. A RemoteException at
     * any step skips the steps after it.
     */
    public void showBitmapTimed(Bitmap bmp, int lcdTheme, int alignment) {
        if (service == null) return;
        try {
            service.setAlignment(alignment, null);
            service.printBitmapRaw(bmp, null);
            service.lcdMode(lcdTheme, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void sendLcdStyle(int theme) {
        if (service == null) return;
        try {
            service.lcdMode(theme, null);
        } catch (RemoteException e) {
            this.handleRemoteException(e);
        }
    }

    /**
     * Same sequence as showBitmapTimed, but alignment is fixed at 1 and the text is printed at the
     * given width and height.
     */
    public void showTextTimed(String text, int lcdTheme, int width, int height) {
        if (service == null) return;
        try {
            service.setAlignment(1, null);
            service.printTextWithSize(text, width, height, null);
            service.lcdMode(lcdTheme, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printText(String text, float fontSize) {
        printTextFull(text, fontSize, false, false, null, 1, 0);
    }

    public void printTextAligned(String text, float fontSize, int lcdTheme, int alignment) {
        printTextFull(text, fontSize, false, false, null, lcdTheme, alignment);
    }

    public void printTextFull(String str, float fontSize, boolean isBold, boolean isUnderline, String typeface, int lcdTheme, int alignment) {
        if (service == null) return;
        try {
            // Bold is first requested by command, with 1 for on and 2 for off. If that call throws
            // RemoteException, the matching raw EscCommands bytes are sent instead. Underline
            // below follows the same pattern.
            try {
                service.sendCommand(1002, isBold ? 1 : 2);
            } catch (RemoteException e) {
                if (isBold) {
                    service.sendRaw(EscCommands.boldOn(), null);
                } else {
                    service.sendRaw(EscCommands.boldOff(), null);
                }
            }

            try {
                service.sendCommand(1003, isUnderline ? 1 : 2);
            } catch (RemoteException e) {
                if (isUnderline) {
                    service.sendRaw(EscCommands.underlineOn(), null);
                } else {
                    service.sendRaw(EscCommands.underlineOff(), null);
                }
            }

            // A RemoteException from a raw fallback or from any call from here on lands in the
            // outer catch and skips the remaining steps, including the text itself.
            service.setAlignment(alignment, null);
            service.printTextWithFont(str, typeface, fontSize, null);
            service.lcdMode(lcdTheme, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same output as printText: theme 1 and alignment 0.
     */
    public void printTextSimple(String text, float fontSize) {
        printTextAligned(text, fontSize, 1, 0);
    }

    /**
     * Differs from printTextSimple only in alignment 1.
     */
    public void printTextDouble(String name, float fontSize) {
        printTextAligned(name, fontSize, 1, 1);
    }

    public void sendText(String line1, String line2) {
        if (service == null) return;
        try {
            // The surrounding catch takes any Exception, not only RemoteException, so runtime
            // errors from this call are printed rather than thrown.
            service.sendTextPair(line1, line2, new RunResultCallback() {
                @Override
                public void onRunResult(boolean isSuccess) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
