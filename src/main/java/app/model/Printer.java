/*
 * Holds one receipt printer's settings (connection type, network address, device identity, enable
 * flag, receipt mode, cash drawer flag, paper width, Bluetooth MAC and image printing) and
 * converts them to and from JSON. toJson writes every field under snake_case keys, and fromJson
 * reads them back with defaults that match the Printer(String) constructor. Both fromJson and
 * loadOldProperty also move settings kept in older SharedPreferences keys into this object. They
 * then delete those keys and save the result through LibCache, so reading a printer can write to
 * preferences and to the cache.
 */
package app.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.model2.ConnectionType;
import app.model2.PrinterType;
import app.model2.ReceiptMode;
import app.model2.RequestPolicy;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

import printer2.LibCache;
import printer2.ReceiptPrinter;

public class Printer implements Serializable {
    private PrinterType printerType;
    private InetSocketAddress address;
    private String firmware;
    private String manufacturer;
    private String name;
    private String serial;
    private int modelId;
    private int typeId;
    private int versionId;
    private Boolean enablePrinter;
    private ReceiptMode printStatus;
    private Boolean cashboxPrinter;
    private int width;
    private String macAddress;
    private Boolean imagePrint;

    /**
     * typeId is also read bitwise by isFlagSet, so the value stored here decides that flag.
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Passes the argument through PrinterType's constructor, so the field holds a new instance
     * rather than the caller's object.
     */
    public void setPrinterType(PrinterType printerType) {
        this.printerType = new PrinterType(printerType);
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Preset widths; 58 is also the default used by the Printer(String) constructor and by
     * fromJson when "width_printer" is absent.
     */
    public void setWidth58() { width = 58; }
    public void setWidth80() { width = 80; }

    public InetSocketAddress getAddress() {
        return address;
    }

    /**
     * Joins the text fields with two spaces and the three ids with dots, e.g. modelId 3, typeId 2,
     * versionId 1 end the string with "3.2.1"; a null string field appears as "null" through Java
     * string concatenation.
     */
    public String getSummary() {
        return firmware + "  " + manufacturer + "  " + name + "  " + serial + "  " + modelId + "." + typeId + "." + versionId;
    }

    /**
     * Each put has its own try block, so a JSONException on one key is printed and the remaining
     * keys are still written.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type_printer", printerType.getKey());
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("enable_printer", enablePrinter);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("print_status", printStatus.getKey());
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("cashbox_printer", cashboxPrinter);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("image_print", imagePrint);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("width_printer", width);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("mac_address", macAddress);
        } catch (JSONException e) { e.printStackTrace(); }

        // The nested "address" object is only written when an address is set; fromJson treats a
        // missing object as no address.
        if (address != null) {
            JSONObject jsonAddress = new JSONObject();
            try {
                InetAddress host = address.getAddress();
                // InetSocketAddress.getAddress returns null for an unresolved address; in that
                // case only "port" is written, and fromJson will then skip setting an address
                // because the host is empty.
                if (host != null) {
                    jsonAddress.put("host", host.getHostAddress());
                }
                jsonAddress.put("port", address.getPort());
            } catch (JSONException e) { e.printStackTrace(); }

            try {
                json.put("address", jsonAddress);
            } catch (JSONException e) { e.printStackTrace(); }
        }

        try {
            json.put("name", name);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("manufacturer", manufacturer);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("firmware", firmware);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("serial", serial);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("model_id", modelId);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("type_id", typeId);
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            json.put("version_id", versionId);
        } catch (JSONException e) { e.printStackTrace(); }

        return json;
    }

    /**
     * Returns a default Printer for null input instead of throwing, and fills every field with
     * optX calls so missing keys fall back to the same defaults as the Printer(String)
     * constructor.
     */
    public static Printer fromJson(JSONObject json) {
        Printer printer = new Printer();
        Log.v("CACHE", "create printer from json >> " + json);

        if (json == null) {
            Log.v("CACHE", "create printer from json == null");
            return printer;
        }

        // Must run before the address block below, because the migration check reads the kind of
        // this printer type.
        printer.setPrinterType(new PrinterType(json.optString("type_printer", "")));
        printer.setEnablePrinter(json.optBoolean("enable_printer", false));
        printer.setPrintStatus(new ReceiptMode(json.optString("print_status", "never")));
        printer.setCashboxPrinter(json.optBoolean("cashbox_printer", false));
        printer.setImagePrint(json.optBoolean("image_print", false));
        printer.setWidth(json.optInt("width_printer",  58));
        printer.setMacAddress(json.optString("mac_address", ""));
        printer.setName(json.optString("name", ""));
        printer.setManufacturer(json.optString("manufacturer", ""));
        printer.setFirmware(json.optString("firmware", ""));
        printer.setSerial(json.optString("serial", ""));
        printer.setModelId(json.optInt("model_id", 0));
        printer.setTypeId(json.optInt("type_id", 0));
        printer.setVersionId(json.optInt("version_id", 0));

        JSONObject address = json.optJSONObject("address");
        if (address != null) {
            String host = address.optString("host", "");
            // An address object without "port" gets 9100.
            int port = address.optInt("port", 9100);

            if (!TextUtils.isEmpty(host)) {
                // InetSocketAddress(String, int) tries to resolve the host name when it is built.
                printer.setAddress(new InetSocketAddress(host, port));

                // A stored address with a NONE connection kind is treated as a LAN printer saved
                // in the older format. The other settings are rebuilt from ReceiptPrinter and
                // LibUtils, the old preference keys are cleared, and the printer is saved again
                // through LibCache. That save happens in the middle of parsing.
                if (printer.getPrinterType().getKind() == ConnectionType.NONE) {
                    Log.v("CACHE", "LAN printer migrate from old property");
                    printer.setPrinterType(new PrinterType(ConnectionType.LAN));
                    printer.setEnablePrinter(true);
                    printer.setPrintStatus(new ReceiptMode(RequestPolicy.ALWAYS));
                    printer.setWidth(ReceiptPrinter.getPrintWidth());
                    // The drawer setting is taken before the preference keys are removed just
                    // below.
                    printer.setCashboxPrinter(LibUtils.isDrawerPrinterEnabled(false));

                    // LibApp.getPreferences may return null here; the printer is then still
                    // migrated and saved, but the old keys stay in place.
                    SharedPreferences pref = LibApp.getPreferences();
                    if (pref != null) {
                        pref.edit()
                                .remove("pref_printer_drawer")
                                .remove("pref_printer_sunmi")
                                .remove("pref_printer_bt")
                                .remove("pref_printer_bt_mac")
                                .remove("pref_printer_pax")
                                .remove("pref_print_width")
                                .remove("pref_print_width_sunmi")
                                .apply();
                    }

                    LibCache.savePrinter(printer);
                }
            }
        }

        return printer;
    }

    /**
     * Builds a printer only from LibUtils and ReceiptPrinter lookups, starting from the defaults
     * of the no-argument constructor. It then removes the old preference keys and saves the
     * result. When neither check below passes, a disabled NONE printer with mode NEVER is still
     * saved and the keys are still removed.
     */
    public static Printer loadOldProperty() {
        Log.v("CACHE", "loadOldProperty Printer");
        Printer printer = new Printer();

        printer.setCashboxPrinter(LibUtils.isDrawerPrinterEnabled(false));

        // The Bluetooth check runs after this block, so when both checks pass its type, mode and
        // width overwrite the ones set here.
        if (LibUtils.isSunmiPrinterEnabled(false)) {
            printer.setPrinterType(new PrinterType(ConnectionType.SUNMI));
            printer.setEnablePrinter(true);
            printer.setPrintStatus(new ReceiptMode(RequestPolicy.ALWAYS));
            printer.setWidth(ReceiptPrinter.getSunmiPrintWidth());
        }

        if (LibUtils.isBtPrinterEnabled(false)) {
            String macAddress = LibUtils.getBtPrinterMac();
            // An empty Bluetooth MAC selects the PAX connection type instead of Bluetooth, and no
            // MAC is stored.
            if (macAddress.isEmpty()) {
                printer.setPrinterType(new PrinterType(ConnectionType.PAX));
            } else {
                printer.setPrinterType(new PrinterType(ConnectionType.BLUETOOTH));
                printer.setMacAddress(macAddress);
            }
            printer.setEnablePrinter(true);
            printer.setPrintStatus(new ReceiptMode(RequestPolicy.ALWAYS));
            printer.setWidth(ReceiptPrinter.getPrintWidth());
        }

        SharedPreferences pref = LibApp.getPreferences();
        if (pref != null) {
            pref.edit()
                    .remove("pref_printer_drawer")
                    .remove("pref_printer_sunmi")
                    .remove("pref_printer_bt")
                    .remove("pref_printer_bt_mac")
                    .remove("pref_printer_pax")
                    .remove("pref_print_width")
                    .remove("pref_print_width_sunmi")
                    .apply();
        }

        // save printer to cache
        LibCache.savePrinter(printer);

        return printer;
    }


    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public ReceiptMode getPrintStatus() {
        return printStatus;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public PrinterType getPrinterType() {
        return printerType;
    }
    public int getWidth() {
        return width;
    }

    /**
     * Tests bit 1 (value 2) of typeId: typeId 6 (binary 110) gives true, typeId 5 (binary 101)
     * gives false.
     */
    public boolean isFlagSet() {
        return (typeId & 0x2) == 0x2;
    }

    public Boolean getCashboxPrinter() { return cashboxPrinter; }

    public Boolean getEnablePrinter() {
        return enablePrinter;
    }

    /**
     * Only printerType is re-created here; address, printStatus and the other reference arguments
     * are stored as given.
     */
    public Printer(
            PrinterType printerType,
            InetSocketAddress address,
            String firmware,
            String manufacturer,
            String name,
            String serial,
            int modelId,
            int typeId,
            int versionId,
            Boolean enablePrinter,
            ReceiptMode printStatus,
            Boolean cashboxPrinter,
            int width,
            String macAddress,
            Boolean imagePrint) {
        this.printerType = new PrinterType(printerType);
        this.address = address;
        this.firmware = firmware;
        this.manufacturer = manufacturer;
        this.name = name;
        this.serial = serial;
        this.modelId = modelId;
        this.typeId = typeId;
        this.versionId = versionId;
        this.enablePrinter = enablePrinter;
        this.printStatus = printStatus;
        this.cashboxPrinter = cashboxPrinter;
        this.width = width;
        this.macAddress = macAddress;
        this.imagePrint = imagePrint;
    }

    /**
     * Defaults: NONE connection, no address, empty identity strings, zero ids, printer disabled,
     * mode NEVER, no cash drawer, width 58, no MAC and image printing off.
     */
    public Printer(String name) {
        this(
                new PrinterType(ConnectionType.NONE),
                null,
                "",
                "",
                name,
                "",
                0, 0, 0,
                false,
                new ReceiptMode(RequestPolicy.NEVER),
                false,
                58,
                "",
                false
        );
    }

    public Printer() {
        this("");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(InetSocketAddress hostAddress) {
        this.address = hostAddress;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setPrintStatus(ReceiptMode printStatus) { this.printStatus = printStatus; }

    public void setEnablePrinter(Boolean enablePrinter) {
        this.enablePrinter = enablePrinter;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Copies every field through the full constructor, so the copy gets its own PrinterType but
     * shares the same InetSocketAddress and ReceiptMode instances as the other printer.
     */
    public Printer(final Printer other) {
        this(
                other.printerType,
                other.address,
                other.firmware,
                other.manufacturer,
                other.name,
                other.serial,
                other.modelId,
                other.typeId,
                other.versionId,
                other.enablePrinter,
                other.printStatus,
                other.cashboxPrinter,
                other.width,
                other.macAddress,
                other.imagePrint
        );
    }

    public void setCashboxPrinter(Boolean cashboxPrinter) {
        this.cashboxPrinter = cashboxPrinter;
    }

    public void setImagePrint(Boolean imagePrint) {
        this.imagePrint = imagePrint;
    }
}
