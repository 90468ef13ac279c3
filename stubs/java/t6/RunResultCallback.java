// Stand-in for the printer service SDK of the POS device (see PrinterService): the callback that
// reports whether one service call ran.
package t6;

public abstract class RunResultCallback {

    public abstract void onRunResult(boolean isSuccess);
}
