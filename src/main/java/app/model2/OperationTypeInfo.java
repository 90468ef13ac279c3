/*
 * Maps each OperationType2 to a plural string key, a display label read from the app's string
 * resources, and a numeric code, and orders instances by that code through compareTo. Instances
 * can be built from the enum, from the key, from nothing, which gives NONE, or from another
 * instance. The enum and key constructors repeat the same table and must change together.
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

public class OperationTypeInfo implements Serializable, Comparable {
    private String label;
    private OperationType2 type;
    /**
     * Sort key: 1 purchases, 2 sales, 3 movements, 4 return sales, 5 return purchases, 6 changes,
     * 7 cost price, 0 none. This differs from OperationType2 declaration order, so CHANGE (6)
     * sorts after RETURN_PURCHASE (5) even though it is declared before it.
     */
    private int code;
    private String key;
    /**
     * Returns 1, -1 or 0 from code alone; sales (2) against movements (3) gives -1.
     */
    public int compareCode(OperationTypeInfo typeInfo)
    {
        return (code > typeInfo.code) ? 1 : ((code < typeInfo.code) ? -1 : 0);
    }
    public String getLabel() { return label; }
    /**
     * Overrides only the label; key, type and code stay as built, and the copy constructor does
     * not carry this label over.
     */
    public void setLabel(String label) { this.label = label; }
    public OperationType2 getType() { return type; }
    public String getKey() { return key; }
    @Override
    public int compareTo(Object o) {
        // Casts without a check, so an argument that is not an OperationTypeInfo throws
        // ClassCastException.
        return compareCode((OperationTypeInfo) o);
    }
    /**
     * Covers every OperationType2 constant; a null argument throws NullPointerException from the
     * switch.
     */
    public OperationTypeInfo(OperationType2 operationType)
    {
        switch (operationType) {
            case NONE:
                type = OperationType2.NONE;
                key = "";
                label = "";
                code = 0;
                break;
            case PURCHASE:
                type = OperationType2.PURCHASE;
                key = "purchases";
                label = LibApp.getResourcesFromApp().getString(R.string.purchases);
                code = 1;
                break;
            case RETURN_PURCHASE:
                type = OperationType2.RETURN_PURCHASE;
                key = "return_purchases";
                label = LibApp.getResourcesFromApp().getString(R.string.return_purchases);
                code = 5;
                break;
            case SALE:
                type = OperationType2.SALE;
                key = "sales";
                label = LibApp.getResourcesFromApp().getString(R.string.sales);
                code = 2;
                break;
            case RETURN_SALE:
                type = OperationType2.RETURN_SALE;
                key = "return_sales";
                label = LibApp.getResourcesFromApp().getString(R.string.return_sales);
                code = 4;
                break;
            case MOVEMENT:
                type = OperationType2.MOVEMENT;
                key = "movements";
                label = LibApp.getResourcesFromApp().getString(R.string.movements);
                code = 3;
                break;
            case CHANGE:
                type = OperationType2.CHANGE;
                key = "changes";
                label = LibApp.getResourcesFromApp().getString(R.string.changes);
                code = 6;
                break;
            case COST_PRICE:
                type = OperationType2.COST_PRICE;
                key = "cost_price";
                label = LibApp.getResourcesFromApp().getString(R.string.cost_price);
                code = 7;
                break;
        }
    }
    /**
     * An unknown key keeps its text but yields NONE, an empty label and code 0, so it sorts
     * together with NONE; a null key throws NullPointerException.
     */
    public OperationTypeInfo(String key)
    {
        this.key = key;
        switch (key) {
            case "purchases":
                type = OperationType2.PURCHASE;
                label = LibApp.getResourcesFromApp().getString(R.string.purchases);
                code = 1;
                break;
            case "return_purchases":
                type = OperationType2.RETURN_PURCHASE;
                label = LibApp.getResourcesFromApp().getString(R.string.return_purchases);
                code = 5;
                break;
            case "sales":
                type = OperationType2.SALE;
                label = LibApp.getResourcesFromApp().getString(R.string.sales);
                code = 2;
                break;
            case "return_sales":
                type = OperationType2.RETURN_SALE;
                label = LibApp.getResourcesFromApp().getString(R.string.return_sales);
                code = 4;
                break;
            case "movements":
                type = OperationType2.MOVEMENT;
                label = LibApp.getResourcesFromApp().getString(R.string.movements);
                code = 3;
                break;
            case "changes":
                type = OperationType2.CHANGE;
                label = LibApp.getResourcesFromApp().getString(R.string.changes);
                code = 6;
                break;
            case "cost_price":
                type = OperationType2.COST_PRICE;
                label = LibApp.getResourcesFromApp().getString(R.string.cost_price);
                code = 7;
                break;
            default:
                type = OperationType2.NONE;
                label = "";
                code = 0;
        }
    }
    public OperationTypeInfo()
    {
        this(OperationType2.NONE);
    }
    /**
     * Rebuilds from the type, so the label is read from resources again, dropping any setLabel
     * change, and a key kept from an unknown string becomes "".
     */
    public OperationTypeInfo(OperationTypeInfo operationTypeInfo)
    {
        this(operationTypeInfo.type);
    }
}
