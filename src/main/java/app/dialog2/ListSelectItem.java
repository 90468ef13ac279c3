/*
 * Immutable value holding a label, a subtitle and a secondary text, all non-null, with equality,
 * hashing and a text form over all three fields. A second constructor fills in omitted fields when
 * it is called with a default-argument mask.
 */
package app.dialog2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ListSelectItem {
   private final String label;
   private final String subtitle;
   private final String secondaryText;

   /**
    * Each argument fails fast if it is null, so the getters never return null.
    */
   public ListSelectItem(String label, String subtitle, String secondaryText) {
      Intrinsics.checkNotNullParameter(label, "label");
      Intrinsics.checkNotNullParameter(subtitle, "subtitle");
      Intrinsics.checkNotNullParameter(secondaryText, "secondaryText");
      this.label = label;
      this.subtitle = subtitle;
      this.secondaryText = secondaryText;
   }

   public final String getLabel() {
      return this.label;
   }

   public final String getSecondaryText() {
      return this.secondaryText;
   }

   public final String getSubtitle() {
      return this.subtitle;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ListSelectItem)) {
         return false;
      } else {
         ListSelectItem item = (ListSelectItem)other;
         if (!Intrinsics.areEqual(this.label, item.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.subtitle, item.subtitle)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.secondaryText, item.secondaryText);
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines the three hashes in label, subtitle, secondaryText order with factor 31, so items
      // that are equal by equals always hash alike.
      return (this.label.hashCode() * 31 + this.subtitle.hashCode()) * 31 + this.secondaryText.hashCode();
   }

   @Override
   public String toString() {
      return "ListSelectItem(label=" + this.label + ", subtitle=" + this.subtitle + ", secondaryText=" + this.secondaryText + ")";
   }

    // Default-arguments constructor: bits 2 and 4 of the mask mark an omitted subtitle and secondary text.
    public ListSelectItem(String label, String subtitle, String secondaryText, int mask, DefaultConstructorMarker marker) {
      // With mask 2, only subtitle is replaced with an empty string and secondaryText is kept;
      // with mask 6, both are replaced. The label has no bit, so it is always taken as passed and
      // is still null-checked.
      this(label, (mask & 2) != 0 ? "" : subtitle, (mask & 4) != 0 ? "" : secondaryText);
   }
}
