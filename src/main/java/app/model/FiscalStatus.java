package app.model;

/**
 * State of a fiscal register as read from it: the device state code (the fiscal storage state, or
 * 255 when it is unknown), the fiscal storage number and the register's serial number.
 */
public class FiscalStatus {
    private final int state;
    private final String number;
    private final String serial;

    public FiscalStatus(int state, String number, String serial) {
        this.state = state;
        this.number = number;
        this.serial = serial;
    }

    public int getState() {
        return state;
    }

    public String getNumber() {
        return number;
    }

    public String getSerial() {
        return serial;
    }
}
