// Stand-in for the printer service SDK of the POS device (see PrinterService). The device's
// service is this process's LocalPrinterService: each bind hands the callback a new one at once
// (a new connection), and register accepts the service that was last handed out.
package t6;

import android.content.Context;

public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private PrinterService bound;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whether binding started; a null context or callback is an error.
     */
    public boolean bind(Context context, ServiceStateCallback callback) throws ServiceException {
        if (context == null || callback == null) {
            throw new ServiceException("context and callback are required");
        }
        bound = new LocalPrinterService();
        callback.onConnected(bound);
        return true;
    }

    public boolean register(PrinterService service) throws ServiceException {
        if (service == null) {
            throw new ServiceException("no service");
        }
        return service == bound;
    }

    /** Read-out: the service the last bind handed out (null before any). */
    public PrinterService getBoundService() {
        return bound;
    }
}
