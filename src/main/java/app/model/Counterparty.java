/*
 * Adds a party type to a named entity; the constructors wrap the given type in a new
 * EntityTypeInfo, defaulting to new EntityTypeInfo().
 */
package app.model;

import app.model2.EntityTypeInfo;

public class Counterparty extends NamedEntity {
   public Counterparty() {
      this("");
   }

   public EntityTypeInfo getPartyType() {
      return this.partyType;
   }

   /**
    * Stores the reference as given, unlike the constructors.
    */
   public void setPartyType(EntityTypeInfo partyType) {
      this.partyType = partyType;
   }

   protected EntityTypeInfo partyType;

   public Counterparty(String name) {
      this("", name);
   }

   public Counterparty(String id, String name) {
      this(id, name, new EntityTypeInfo());
   }

   public Counterparty(String id, String name, EntityTypeInfo type) {
      super(id, name);
      this.partyType = new EntityTypeInfo(type);
   }

   public Counterparty(Counterparty cp) {
      this(cp.id, cp.name, cp.partyType);
   }
}
