// Stand-in for the printer service SDK of the POS device (see PrinterService): told when the
// service connects and when it goes away.
package t6;

public abstract class ServiceStateCallback {

    protected abstract void onConnected(PrinterService service);

    protected abstract void onDisconnected();
}
