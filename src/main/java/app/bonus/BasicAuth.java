/*
 * Holds a username and password as an immutable value, compared and hashed field by field.
 */
package app.bonus;

import kotlin.jvm.internal.Intrinsics;

public final class BasicAuth {
   private final String password;
   private final String username;

   public BasicAuth(String user, String password) {
      this.username = user;
      this.password = password;
   }

   public final String getPassword() {
      return this.password;
   }

   public final String getUsername() {
      return this.username;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof BasicAuth)) {
         return false;
      }
      BasicAuth that = (BasicAuth) other;
      // Intrinsics.areEqual counts two nulls as equal, so a null username matches only another
      // null username; the password is compared the same way.
      if (!Intrinsics.areEqual(this.username, that.username)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.password, that.password)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Username hash times 31 plus password hash, with null fields counting as 0; for example,
      // both fields null gives 0, and equal pairs always produce equal hashes.
      int result = (this.username == null ? 0 : this.username.hashCode()) * 31;
      return result + (this.password != null ? this.password.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "BasicAuth(user=" + this.username + ", password=" + this.password + ")";
   }
}
