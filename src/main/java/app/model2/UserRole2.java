/*
 * Wraps a user role with its localized label and key, built from the role or from a key string;
 * copies are rebuilt from the role.
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

/** user role with its label and key */
public class UserRole2 implements Serializable {
  private UserRole role;
  private String label;
  private String key;

  public UserRole2(UserRole user){
    // Each role sets its canonical key; NONE gets an empty label and key, and a null role throws
    // NullPointerException.
    switch (user){
      case OWNER:
        role = UserRole.OWNER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_owner);
        key = "owner";
        break;
      case MANAGER:
        role = UserRole.MANAGER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_manager);
        key = "manager";
        break;
      case CASHIER:
        role = UserRole.CASHIER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_cashier);
        key = "cashier";
        break;
      case NONE:
        role =  UserRole.NONE;;
        label = "";
        key = "";
    }
  }

  public UserRole2(String key){
    // The given key is stored as is, so an unknown key like "admin" gives role NONE with an empty
    // label while getKey still returns "admin".
    this.key = key;
    switch (key){
      case "owner":
        role = UserRole.OWNER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_owner);
        break;
      case "manager":
        role = UserRole.MANAGER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_manager);
        break;
      case "cashier":
        role = UserRole.CASHIER;
        label = LibApp.getResourcesFromApp().getString(R.string.title_cashier);
        break;
      default:
        role =  UserRole.NONE;;
        label = "";
    }
  }

  public UserRole2(UserRole2 userRole2){
    // Only the role is passed, so a copy of that "admin" object has key "".
    this(userRole2.role);
  }

  public String getLabel() {
    return label;
  }

  public String getKey() {
    return key;
  }

}
