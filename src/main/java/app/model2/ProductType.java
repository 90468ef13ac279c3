/*
 * Describes a product kind with its key, localized label and a rank used for ordering: group 1,
 * set 2, inventory 3, service 4, and NONE at Integer.MAX_VALUE so it sorts after all the others.
 * The string and kind constructors set identical fields for a given kind, and copies are rebuilt
 * from the kind.
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

/** product type with its label, key and sort rank */
public class ProductType implements Serializable, Comparable{
  private ProductKind kind;
  private String label;
  private String key;
  private int rank;

  /**
   * Gives the same result as ProductType(ProductKind.NONE), the "any product" entry with key
   * "none".
   */
  public ProductType(){
    this(ProductKind.NONE);
  }

  /**
   * The key is set by the match and is not taken from the argument, so any unrecognized string
   * becomes NONE with key "none" and a parsed key always matches its kind; a null string throws
   * NullPointerException.
   */
  public ProductType(String k){
    switch (k){
      case "group":
        kind = ProductKind.GROUP;
        key = "group";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_group);
        rank = 1;
        break;
      case "inventory":
        kind = ProductKind.INVENTORY;
        key = "inventory";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_item);
        rank = 3;
        break;
      case "set":
        kind = ProductKind.SET;
        key = "set";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_set);
        rank = 2;
        break;
      case "service":
        kind = ProductKind.SERVICE;
        key = "service";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_service);
        rank = 4;
        break;
      default:
        kind = ProductKind.NONE;
        key = "none";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_any);
        rank = Integer.MAX_VALUE;
    }
  }

  public ProductType(ProductKind k){
    switch (k){
      case GROUP:
        kind = ProductKind.GROUP;
        key = "group";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_group);
        rank = 1;
        break;
      case INVENTORY:
        kind = ProductKind.INVENTORY;
        key = "inventory";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_item);
        rank = 3;
        break;
      case SET:
        kind = ProductKind.SET;
        key = "set";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_set);
        rank = 2;
        break;
      case SERVICE:
        kind = ProductKind.SERVICE;
        key = "service";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_service);
        rank = 4;
        break;
      default:
        kind = ProductKind.NONE;
        key = "none";
        label = LibApp.getResourcesFromApp().getString(R.string.title_product_any);
        rank = Integer.MAX_VALUE;
    }
  }

  public ProductType(ProductType productType){
    this(productType.kind);
  }

  public int compareRank(ProductType o){
    // Orders by rank, so a sort gives group, set, inventory, service, then NONE; set (2) against
    // inventory (3) gives a negative result.
    return Integer.compare(this.rank, o.rank);
  }

  @Override public int compareTo(Object o) {
    // An argument that is not a ProductType throws ClassCastException.
    ProductType p = (ProductType) o;
    return compareRank(p);
  }

  public int getRank() {
    return rank;
  }

  public ProductKind getKind() {
    return kind;
  }

  public String getKey() {
    return key;
  }

}
