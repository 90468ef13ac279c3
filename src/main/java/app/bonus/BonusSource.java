/*
 * Lists four bonus sources; the entries list is built once from values() when the enum class
 * loads.
 */
package app.bonus;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BonusSource {
   NONE,
   OUR,
   UDS,
   OTHER;

   private static final EnumEntries<BonusSource> entries;

   static {
      entries = EnumEntriesKt.enumEntries(values());
   }
}
