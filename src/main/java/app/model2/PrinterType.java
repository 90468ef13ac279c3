/*
 * Pairs a printer connection type with its localized label and key, built from a key string or
 * from the type. The copy constructor passes only the type, so the type is all a copy keeps.
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

/** printer connection type with its label and key */
public class PrinterType implements Serializable {
  private ConnectionType kind;
  private String label;
  private String key;

  public PrinterType(String key){
    // The raw key is stored before matching, so an unknown key such as "usb" yields NONE with the
    // "none" title, yet getKey still returns "usb"; a null key throws NullPointerException.
    this.key = key;
    switch (key){
      case "lan":
        kind = ConnectionType.LAN;
        label = LibApp.getResourcesFromApp().getString(R.string.title_lan);
        break;
      case "bluetooth":
        kind = ConnectionType.BLUETOOTH;
        label = LibApp.getResourcesFromApp().getString(R.string.title_bluetooth);
        break;
      case "pax":
        kind = ConnectionType.PAX;
        label = LibApp.getResourcesFromApp().getString(R.string.title_pax);
        break;
      case "sunmi":
        kind = ConnectionType.SUNMI;
        label = LibApp.getResourcesFromApp().getString(R.string.title_sunmi);
        break;

      default:
        kind = ConnectionType.NONE;
        label = LibApp.getResourcesFromApp().getString(R.string.title_none);
    }
  }

  public PrinterType(ConnectionType t){
    // Each case sets all three fields, and NONE gets key "" here, so the two constructors can give
    // different keys for NONE.
    switch (t){
      case LAN:
        kind = ConnectionType.LAN;
        label = LibApp.getResourcesFromApp().getString(R.string.title_lan);
        key = "lan";
        break;
      case BLUETOOTH:
        kind = ConnectionType.BLUETOOTH;
        label = LibApp.getResourcesFromApp().getString(R.string.title_bluetooth);
        key = "bluetooth";
        break;
      case PAX:
        kind = ConnectionType.PAX;
        label = LibApp.getResourcesFromApp().getString(R.string.title_pax);
        key = "pax";
        break;
      case SUNMI:
        kind = ConnectionType.SUNMI;
        label = LibApp.getResourcesFromApp().getString(R.string.title_sunmi);
        key = "sunmi";
        break;

      case NONE:
        kind = ConnectionType.NONE;
        label = LibApp.getResourcesFromApp().getString(R.string.title_none);
        key = "";
    }
  }

  public PrinterType(PrinterType printerType){
    // Because only kind is passed on, a copy of an object built from an unrecognized key ends up
    // with key "".
    this(printerType.kind);
  }

  public String getLabel() {
    return label;
  }

  public ConnectionType getKind() {
    return kind;
  }
  public String getKey(){
    return key;
  }
}
