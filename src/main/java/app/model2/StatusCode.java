package app.model2;

import com.mellelor.pos.lib.LibApp;
import printer2.LibCache;

import java.io.Serializable;

/** status code with its display message */
public class StatusCode implements Serializable, Comparable{
  private int code;
  private String message;

  /**
   * Codes 100 to 106, 200 to 210 and 300 to 304 take a fixed resource message. Any other code is
   * looked up among the cached user order categories, and the message stays "" when none matches.
   */
  public StatusCode(int code){
    this.code = code;

    switch (code){
      case 100:
        message = LibApp.getResourcesFromApp().getString(2131952376);
        break;
      case 101:
        message = LibApp.getResourcesFromApp().getString(2131952377);
        break;
      case 102:
        message = LibApp.getResourcesFromApp().getString(2131952378);
        break;
      case 103:
        message = LibApp.getResourcesFromApp().getString(2131952379);
        break;
      case 104:
        message = LibApp.getResourcesFromApp().getString(2131952380);
        break;
      case 105:
        message = LibApp.getResourcesFromApp().getString(2131952381);
        break;
      case 106:
        message = LibApp.getResourcesFromApp().getString(2131952382);
        break;

      case 200:
        message = LibApp.getResourcesFromApp().getString(2131952383);
        break;
      case 201:
        message = LibApp.getResourcesFromApp().getString(2131952384);
        break;
      case 202:
        message = LibApp.getResourcesFromApp().getString(2131952385);
        break;
      case 203:
        message = LibApp.getResourcesFromApp().getString(2131952386);
        break;
      case 204:
        message = LibApp.getResourcesFromApp().getString(2131952387);
        break;
      case 205:
        message = LibApp.getResourcesFromApp().getString(2131952388);
        break;
      case 206:
        message = LibApp.getResourcesFromApp().getString(2131952389);
        break;
      case 207:
        message = LibApp.getResourcesFromApp().getString(2131952390);
        break;
      case 208:
        message = LibApp.getResourcesFromApp().getString(2131952391);
        break;
      case 209:
        message = LibApp.getResourcesFromApp().getString(2131952392);
        break;
      case 210:
        message = LibApp.getResourcesFromApp().getString(2131952393);
        break;

      case 300:
        message = LibApp.getResourcesFromApp().getString(2131952394);
        break;
      case 301:
        message = LibApp.getResourcesFromApp().getString(2131952395);
        break;
      case 302:
        message = LibApp.getResourcesFromApp().getString(2131952396);
        break;
      case 303:
        message = LibApp.getResourcesFromApp().getString(2131952397);
        break;
      case 304:
        message = LibApp.getResourcesFromApp().getString(2131952398);
        break;
        default: {
          // unknown code: take the message of the matching cached category, if any
          message = "";
          // Only the first cached category with an equal code supplies the message.
          for (StatusCode cat : (java.util.List<StatusCode>) LibCache.getUserOrderCategories()) {
            if (cat.getCode() == code) {
              message = cat.getMessage();
              break;
            }
          }
        }
    }
  }

  /**
   * Stores the message as given, with no resource or cache lookup.
   */
  public StatusCode(int code, String message){
    this.code = code;
    this.message = message;
  }

  /**
   * Rebuilds from the code alone, so a message set through the two-argument constructor is looked
   * up again and may differ in the copy.
   */
  public StatusCode(StatusCode status){
    this(status.code);
  }

  /**
   * Ascending by code only; the message plays no part in ordering.
   */
  public int compareCode(StatusCode o){
    return this.code>o.code ? 1 : this.code<o.code ? -1 : 0;
  }

  /**
   * Throws ClassCastException when o is not a StatusCode.
   */
  @Override public int compareTo(Object o) {
    StatusCode s = (StatusCode) o;
    return compareCode(s);
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
