// Stand-in for the printer and customer-display service of the POS device's own SDK, which no
// registry serves. It holds only the calls that app/printer/SunmiDisplay makes.
package t6;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The bound printer service. Each call goes to the device's service process, so each may throw
 * RemoteException. Callbacks may be null.
 */
public interface PrinterService {

    void printBitmap(Bitmap bitmap, RunResultCallback callback) throws RemoteException;

    void printBitmapRaw(Bitmap bitmap, RunResultCallback callback) throws RemoteException;

    void printTextWithSize(String text, int width, int height, RunResultCallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, RunResultCallback callback) throws RemoteException;

    void setAlignment(int alignment, RunResultCallback callback) throws RemoteException;

    void sendCommand(int command, int value) throws RemoteException;

    void sendRaw(byte[] data, RunResultCallback callback) throws RemoteException;

    void sendLCDCommand(int command) throws RemoteException;

    void sendTextPair(String line1, String line2, RunResultCallback callback) throws RemoteException;

    void lcdMode(int mode, RunResultCallback callback) throws RemoteException;

    void lcdClear(RunResultCallback callback) throws RemoteException;

    void lcdRefresh(RunResultCallback callback) throws RemoteException;

    void lcdExit(RunResultCallback callback) throws RemoteException;

    void lineWrap(int lines, RunResultCallback callback) throws RemoteException;

    void cutPaper(RunResultCallback callback) throws RemoteException;
}
