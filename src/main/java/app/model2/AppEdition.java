package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;
import java.util.Currency;
import java.util.Locale;

/** app edition with its label */
public class AppEdition implements Serializable {
  private ProductEdition edition;
  private String label = "";
  private String key;

  /**
   * Any key not listed, including "", falls back to MELLELOR, but the given key is still stored.
   * A null key throws NullPointerException in the switch.
   */
  public AppEdition(String k){
    key = k;
    switch (key){
      case "posshop":
        this.edition = ProductEdition.POSSHOP;
        label = LibApp.getResourcesFromApp().getString(R.string.title_posshop);
        break;
      case "posservice":
        this.edition = ProductEdition.POSSERVICE;
        label = LibApp.getResourcesFromApp().getString(R.string.title_posservice);
        break;
      case "drs":
        this.edition = ProductEdition.DIGITAL_RETAIL_SOLUTION;
        label = LibApp.getResourcesFromApp().getString(R.string.title_digital_retail);
        break;
      case "eva":
        this.edition = ProductEdition.EVA;
        label = LibApp.getResourcesFromApp().getString(R.string.title_digital_retail);
        break;
      case "ainur":
        this.edition = ProductEdition.AINUR;
        label = LibApp.getResourcesFromApp().getString(R.string.title_ainur);
        break;
      default:
        this.edition = ProductEdition.MELLELOR;
        label = LibApp.getResourcesFromApp().getString(R.string.title_mellelor);
    }
  }

  public String getLabel() {
    return label;
  }

  public ProductEdition getEdition() {
    return edition;
  }

  /**
   * The currency of the device's locale, for the time before the account's currency is known; ""
   * when the locale has none.
   */
  public String getDefaultCurrency() {
    try {
      return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    } catch (IllegalArgumentException e) {
      return "";
    }
  }
}
