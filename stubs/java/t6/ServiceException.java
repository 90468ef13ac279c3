// Stand-in for the printer service SDK of the POS device (see PrinterService): thrown when the
// service cannot be bound or registered.
package t6;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
