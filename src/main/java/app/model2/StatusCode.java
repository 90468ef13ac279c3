/*
 * Pairs a numeric status code with a display message. Codes 100–106, 200–210 and 300–304 take
 * their message from app string resources. Any other code searches
 * LibCache.getUserOrderCategories() for an entry with the same code and borrows its message.
 * Objects compare by code, and the copy constructor looks the message up again from the code, so a
 * message given through the two-argument constructor is not carried over.
 */
package app.model2;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import printer2.LibCache;

import java.io.Serializable;

/** status code with its display message */
public class StatusCode implements Serializable, Comparable{
  private int code;
  private String message;

  public StatusCode(int code){
    this.code = code;

    // Each listed code reads its own resource; for example, 203 gives status_code_203. The three
    // groups have gaps, so 107 or 211 go to the default branch.
    switch (code){
      case 100:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_100);
        break;
      case 101:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_101);
        break;
      case 102:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_102);
        break;
      case 103:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_103);
        break;
      case 104:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_104);
        break;
      case 105:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_105);
        break;
      case 106:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_106);
        break;

      case 200:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_200);
        break;
      case 201:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_201);
        break;
      case 202:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_202);
        break;
      case 203:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_203);
        break;
      case 204:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_204);
        break;
      case 205:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_205);
        break;
      case 206:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_206);
        break;
      case 207:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_207);
        break;
      case 208:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_208);
        break;
      case 209:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_209);
        break;
      case 210:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_210);
        break;

      case 300:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_300);
        break;
      case 301:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_301);
        break;
      case 302:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_302);
        break;
      case 303:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_303);
        break;
      case 304:
        message = LibApp.getResourcesFromApp().getString(R.string.status_code_304);
        break;
        default: {
          // unknown code: take the message of the matching cached category, if any
          message = "";
          // The list is cast to StatusCode elements without a check. The first entry with a
          // matching code wins, and when nothing matches, as for a code with no such category, the
          // message stays "".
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
   * Sets the message directly with no lookup, so any code can carry any text.
   */
  public StatusCode(int code, String message){
    this.code = code;
    this.message = message;
  }

  public StatusCode(StatusCode status){
    // Goes through the lookup again: a copy of StatusCode(900, "Custom") gets "" unless a cached
    // category with code 900 exists.
    this(status.code);
  }

  public int compareCode(StatusCode o){
    // Uses comparisons instead of subtraction, so every pair of int codes orders correctly; 101
    // against 200 gives -1.
    return this.code>o.code ? 1 : this.code<o.code ? -1 : 0;
  }

  @Override public int compareTo(Object o) {
    // An argument that is not a StatusCode throws ClassCastException.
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
