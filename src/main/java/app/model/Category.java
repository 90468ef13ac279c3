/*
 * Holds a category's name, enabled flag, group and sort order, with shorter constructors that fill
 * in defaults and chain down to the four-argument one.
 */
package app.model;

import java.io.Serializable;

public class Category implements Serializable {
   public String getGroup() {
      return this.group;
   }

   public String getName() {
      return this.name;
   }

   public int getSortOrder() {
      return this.sortOrder;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setGroup(String group) {
      this.group = group;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setSortOrder(int order) {
      this.sortOrder = order;
   }

   private String name;
   private boolean enabled;
   private String group;
   private int sortOrder;

   /**
    * Defaults build up along the chain: new Category("Food") ends with enabled false, sortOrder -1
    * and group "category_default".
    */
   public Category(String name) {
      this(name, false);
   }

   public Category(String name, boolean enabled) {
      this(name, enabled, -1);
   }

   public Category(String name, boolean enabled, int sortOrder) {
      this(name, enabled, "category_default", sortOrder);
   }

   /**
    * Values are stored as given, with no checks for a null name or group.
    */
   public Category(String name, boolean enabled, String group, int sortOrder) {
      this.name = name;
      this.enabled = enabled;
      this.group = group;
      this.sortOrder = sortOrder;
   }
}
