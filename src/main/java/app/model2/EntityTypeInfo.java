/*
 * Maps each EntityType to a plural string key and a display label read from the app's string
 * resources. An instance can be built from the key, from the enum, from nothing, which gives NONE,
 * or from another instance. Unlike the account and operation variants, it carries no numeric code
 * and no ordering. The key and enum constructors repeat the same table and must change together.
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

public class EntityTypeInfo implements Serializable {
    private String label;
    private EntityType type;
    private String key;
    public String getLabel() { return label; }
    public EntityType getType() { return type; }
    public String getKey() { return key; }
    /**
     * Gives a NONE entry with empty key and label.
     */
    public EntityTypeInfo()
    {
        this(EntityType.NONE);
    }
    public EntityTypeInfo(String key)
    {
        this.key = key;
        // Defaults are set before the switch, so an unmatched key such as "store" leaves type NONE
        // and an empty label while keeping the given text; a null key throws NullPointerException
        // from the switch.
        type = EntityType.NONE;
        label = "";
        switch (key) {
            case "stores":
                type = EntityType.STORE;
                label = LibApp.getResourcesFromApp().getString(R.string.stores);
                break;
            case "suppliers":
                type = EntityType.SUPPLIER;
                label = LibApp.getResourcesFromApp().getString(R.string.suppliers);
                break;
            case "clients":
                type = EntityType.CLIENT;
                label = LibApp.getResourcesFromApp().getString(R.string.clients);
                break;
            case "accounts":
                type = EntityType.ACCOUNT;
                label = LibApp.getResourcesFromApp().getString(R.string.accounts);
                break;
            case "staff":
                type = EntityType.STAFF;
                label = LibApp.getResourcesFromApp().getString(R.string.staff);
                break;
            case "company":
                type = EntityType.COMPANY;
                label = LibApp.getResourcesFromApp().getString(R.string.company);
                break;
        }
    }
    /**
     * Each EntityType constant has a case, so every field is set; a null argument throws
     * NullPointerException from the switch.
     */
    public EntityTypeInfo(EntityType entityType)
    {
        switch (entityType) {
            case NONE:
                type = EntityType.NONE;
                label = "";
                key = "";
                break;
            case STORE:
                type = EntityType.STORE;
                label = LibApp.getResourcesFromApp().getString(R.string.stores);
                key = "stores";
                break;
            case SUPPLIER:
                type = EntityType.SUPPLIER;
                label = LibApp.getResourcesFromApp().getString(R.string.suppliers);
                key = "suppliers";
                break;
            case CLIENT:
                type = EntityType.CLIENT;
                label = LibApp.getResourcesFromApp().getString(R.string.clients);
                key = "clients";
                break;
            case STAFF:
                type = EntityType.STAFF;
                label = LibApp.getResourcesFromApp().getString(R.string.staff);
                key = "staff";
                break;
            case ACCOUNT:
                type = EntityType.ACCOUNT;
                label = LibApp.getResourcesFromApp().getString(R.string.accounts);
                key = "accounts";
                break;
            case COMPANY:
                type = EntityType.COMPANY;
                label = LibApp.getResourcesFromApp().getString(R.string.company);
                key = "company";
                break;
        }
    }
    /**
     * Copies by type only, so a source built from an unknown key comes back with key "" rather
     * than its original text, and the label is read from resources again.
     */
    public EntityTypeInfo(EntityTypeInfo entityTypeInfo)
    {
        this(entityTypeInfo.type);
    }
}
