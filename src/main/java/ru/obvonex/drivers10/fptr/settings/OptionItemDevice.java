/*
 * A settings row holding a device address, shown read-only by the adapter.
 */
package ru.obvonex.drivers10.fptr.settings;

public class OptionItemDevice extends OptionItem {
    private String deviceAddr;
    public OptionItemDevice(String name, String text, String textHint) {
        super(name, text, textHint);
        type = OptionItem.itemType.itDevice;
        deviceAddr = "";
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    @Override
    public String getValueAsString() {
        return deviceAddr;
    }

    public void setDeviceAddr(String value) {
        deviceAddr = value;
    }

    public void setValueAsString(String value) {
        // Only the text before the first "|" is kept. For example, "abc|xyz" stores "abc", and
        // input without "|" clears the address. getValueAsString returns the address alone.
        int delimiterIdx = value.indexOf("|");
        if (delimiterIdx == -1) {
            deviceAddr = "";
        }
        else {
            deviceAddr = value.substring(0, delimiterIdx);
        }
    }
}
