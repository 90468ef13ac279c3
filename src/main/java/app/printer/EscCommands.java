/*
 * Builds the raw byte sequences that SunmiDisplay.printTextFull sends to switch bold and
 * underline; each call returns a new array.
 */
package app.printer;

public abstract class EscCommands {
    public static byte[] underlineOff() {
        return new byte[]{27, 45, 0};
    }

    public static byte[] underlineOn() {
        return new byte[]{27, 45, 1};
    }

    public static byte[] boldOff() {
        return new byte[]{27, 69, 0};
    }

    public static byte[] boldOn() {
        return new byte[]{27, 69, 15};
    }
}
