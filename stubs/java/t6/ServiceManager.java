// Stand-in for the printer service SDK of the POS device (see PrinterService). The device's
// printer service is not present here, so binding finds no service: bind returns false and no
// callback is ever told of a connection. register accepts only a service that was delivered to
// a callback, which never happens here.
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
        return bound != null;
    }

    public boolean register(PrinterService service) throws ServiceException {
        if (service == null) {
            throw new ServiceException("no service");
        }
        return service == bound;
    }
}
