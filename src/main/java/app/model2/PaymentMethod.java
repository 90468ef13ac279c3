/*
 * Wraps a transaction type with its localized label, key and sort rank, built either from a key
 * string or from the type. Copies are rebuilt from the type, and compareTo orders by rank, so NONE
 * (0) sorts before debit (1), credit (2) and order move (3).
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

/** payment method with its label, key and sort rank */
public class PaymentMethod implements Serializable, Comparable{
  private TransactionType method;
  private String label;
  private String key;
  private int rank; // for sorting

  /**
   * An unknown key maps to NONE with an empty label and rank 0, but it is still stored, so getKey
   * returns it as given; a null key throws NullPointerException.
   */
  public PaymentMethod(String key){
    this.key = key;
    switch (key){
      case "debit":
        method = TransactionType.DEBIT;
        label = LibApp.getResourcesFromApp().getString(R.string.title_debit);
        rank = 1;
        break;
      case "credit":
        method = TransactionType.CREDIT;
        label = LibApp.getResourcesFromApp().getString(R.string.title_credit);
        rank = 2;
        break;
      case "order_move":
        method = TransactionType.MOVE;
        label = LibApp.getResourcesFromApp().getString(R.string.title_order_move);
        rank = 3;
        break;
      default:
        method = TransactionType.NONE;
        label = "";
        rank = 0;
    }
  }

  public PaymentMethod(TransactionType t){
    switch (t){
      case DEBIT:
        method = TransactionType.DEBIT;
        label = LibApp.getResourcesFromApp().getString(R.string.title_debit);
        key = "debit";
        rank = 1;
        break;
      case CREDIT:
        method = TransactionType.CREDIT;
        label = LibApp.getResourcesFromApp().getString(R.string.title_credit);
        key = "credit";
        rank = 2;
        break;
      case MOVE:
        method = TransactionType.MOVE;
        label = LibApp.getResourcesFromApp().getString(R.string.title_order_move);
        key = "order_move";
        rank = 3;
        break;
      case NONE:
        method = TransactionType.NONE;
        label = "";
        key = "";
        rank = 0;
        break;
    }
  }

  /**
   * Rebuilds from the type, so the copy gets the canonical key: a copy of one made from "xyz" has
   * key "" rather than "xyz".
   */
  public PaymentMethod(PaymentMethod paymentMethod){
    this(paymentMethod.method);
  }

  public int compareRank(PaymentMethod o){
    // Returns only -1, 0 or 1; for example, debit (rank 1) against credit (rank 2) gives -1.
    return this.rank>o.rank ? 1 : this.rank<o.rank ? -1 : 0;
  }

  @Override public int compareTo(Object o) {
    // An argument that is not a PaymentMethod throws ClassCastException.
    PaymentMethod pm = (PaymentMethod) o;
    return compareRank(pm);
  }

  public String getLabel() {
    return label;
  }

  public TransactionType getMethod() {
    return method;
  }

  /**
   * Derives the key from the type rather than from the stored field, so it differs from getKey
   * only for an object built from an unrecognized string.
   */
  public String toKey(){
    return method==TransactionType.DEBIT ? "debit" : method==TransactionType.CREDIT ? "credit" : method==TransactionType.MOVE ? "order_move" : "";
  }
  public String getKey(){
    return key;
  }
}
