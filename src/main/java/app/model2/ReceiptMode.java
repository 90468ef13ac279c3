/*
 * Holds a receipt request policy with its localized label and key, parsed from a key string or
 * built from the policy.
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

/** receipt mode with its label and key */
public class ReceiptMode implements Serializable {
  private RequestPolicy mode;
  private String label;
  private String key;

  public ReceiptMode(String key) {
    // Any key other than "always" or "request" falls back to NEVER with the "no" label, yet the
    // raw key is kept, so getKey can return text such as "" where the policy constructor would
    // give "never"; a null key throws NullPointerException.
    this.key = key;
    switch (key) {
      case "always":
        mode = RequestPolicy.ALWAYS;
        label = LibApp.getResourcesFromApp().getString(R.string.title_receipt_yes);
        break;
      case "request":
        mode = RequestPolicy.REQUEST;
        label = LibApp.getResourcesFromApp().getString(R.string.title_receipt_ask);
        break;
      default:
        mode = RequestPolicy.NEVER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_receipt_no);
    }
  }

  public ReceiptMode(RequestPolicy r) {
    switch (r) {
      case ALWAYS:
        mode = RequestPolicy.ALWAYS;
        label = LibApp.getResourcesFromApp().getString(R.string.title_receipt_yes);
        key = "always";
        break;
      case REQUEST:
        mode = RequestPolicy.REQUEST;
        label = LibApp.getResourcesFromApp().getString(R.string.title_receipt_ask);
        key = "request";
        break;
      case NEVER:
        mode = RequestPolicy.NEVER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_receipt_no);
        key = "never";
        break;
    }
  }

  public RequestPolicy getMode() {
    return mode;
  }

  public String getKey(){
    return key;
  }
}
