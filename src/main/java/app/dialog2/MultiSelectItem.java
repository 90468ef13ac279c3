/*
 * Immutable list entry pairing a non-null label with an enabled flag. ListItemRenderer reads both
 * to draw a row and to decide whether it can be toggled. Equality and hashing cover both fields.
 */
package app.dialog2;

import kotlin.jvm.internal.Intrinsics;

public final class MultiSelectItem {
   private final String label;
   private final boolean enabled;

   public MultiSelectItem(String label, boolean enabled) {
      Intrinsics.checkNotNullParameter(label, "label");
      this.label = label;
      this.enabled = enabled;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final String getLabel() {
      return this.label;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MultiSelectItem)) {
         return false;
      } else {
         MultiSelectItem item = (MultiSelectItem)other;
         if (!Intrinsics.areEqual(this.label, item.label)) {
            return false;
         } else {
            // Two items with the same label but different enabled flags are not equal.
            return this.enabled == item.enabled;
         }
      }
   }

   @Override
   public int hashCode() {
      // The label's hash times 31, plus the flag's hash, keeps hashCode consistent with equals.
      return this.label.hashCode() * 31 + Boolean.hashCode(this.enabled);
   }

   @Override
   public String toString() {
      return "MultiSelectItem(label=" + this.label + ", enabled=" + this.enabled + ")";
   }
}
