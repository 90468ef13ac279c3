/*
 * Represents a client counterparty with contact lists, discount, loyalty and bonus data. It parses
 * the client from JSON, writes a reduced form back, and matches it against a search string.
 * fromJson builds a default client through the two-argument constructor and then applies each
 * field through the setters, so discount clamping, loyalty normalisation and list copying act on
 * parsed data. matches combines four case-insensitive substring checks on name, e-mails, phones
 * and discount card. The full constructor assigns values without the setter rules, and the copy
 * constructor passes every field through it.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.EntityType;
import app.model2.EntityTypeInfo;
import printer2.BarcodeValidator;

public class Client extends Counterparty {

   public Client() {
      this("");
   }

   /**
    * Private, so the deleted flag is set only by fromJson or a constructor.
    */
   private void setDeleted(boolean deleted) {
      this.deleted = deleted;
   }

   /**
    * Returns null when BarcodeValidator.hasIdAndName rejects the object; there is no separate null
    * check here, unlike Account.fromJson.
    */
   public static Client fromJson(JSONObject jo) {
      Client client = null;
      if (BarcodeValidator.hasIdAndName(jo)) {
         client = new Client(jo.optString("_id", ""), jo.optString("name", ""));
         // Parsed clients always get the CLIENT party type and are marked active, whatever the
         // JSON holds.
         client.setPartyType(new EntityTypeInfo(EntityType.CLIENT));
         client.setActive(true);
         client.setType(jo.optString("type", ""));
         // Only the "actual" value of the nested "address" object is read; without that object the
         // address stays "".
         JSONObject oo = jo.optJSONObject("address");
         if (oo != null) {
            client.setAddress(oo.optString("actual", ""));
         }

         client.setDeleted(jo.optBoolean("deleted", false));
         client.setBirthday(jo.optLong("bday", 0L));
         client.setSex(jo.optString("sex", ""));
         client.setWeb(jo.optString("web", ""));
         client.setDescription(jo.optString("description", ""));
         client.setDiscountCard(jo.optString("discount_card", ""));
         // setDiscount clamps this value, so a "discount" of 150 becomes 100 and -5 becomes 0.
         client.setDiscount(jo.optInt("discount", 0));
         client.setSavingsEnabled(jo.optBoolean("enable_savings", false));
         client.setCashbackRate(jo.optInt("cashback_rate", 0));
         client.setBonusBalance(jo.optDouble("bonus_balance", 0.0));
         client.setBonusSpent(jo.optDouble("bonus_spent", 0.0));
         // A missing or empty "loyalty_type" becomes "".
         client.setLoyaltyType(jo.optString("loyalty_type", ""));
         client.setDefaultFlag(jo.optBoolean("default", false));
         client.setUdsId(jo.optString("uds_id", ""));
         client.setDebt(jo.optDouble("debt", 0.0));
         // Absent "phones" or "emails" arrays leave the empty lists from the constructor in place.
         JSONArray phonesJSON = jo.optJSONArray("phones");
         if (phonesJSON != null) {
            int len = phonesJSON.length();
            ArrayList phones = new ArrayList(len);

            for(int i = 0; i < len; ++i) {
               // Empty entries are dropped, so ["555", "", "777"] keeps two phones.
               String phone = phonesJSON.optString(i, "");
               if (!phone.isEmpty()) {
                  phones.add(phone);
               }
            }

            client.setPhones(phones);
         }

         JSONArray emailsJSON = jo.optJSONArray("emails");
         if (emailsJSON != null) {
            int len = emailsJSON.length();
            ArrayList emails = new ArrayList(len);

            for(int i = 0; i < len; ++i) {
               String email = emailsJSON.optString(i, "");
               if (!email.isEmpty()) {
                  emails.add(email);
               }
            }

            client.setEmails(emails);
         }
      }

      return client;
   }

   public boolean isActive() {
      return this.active;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public void setBirthday(long birthday) {
      this.birthday = birthday;
   }

   public void setBonusBalance(double bonusBalance) {
      this.bonusBalance = bonusBalance;
   }

   /**
    * Sets the exact value that isBonusLoyalty tests for.
    */
   public void setBonusLoyalty() {
      this.loyaltyType = "bonus";
   }

   /**
    * TextUtils.isEmpty covers both null and "", so loyaltyType is never null after this setter.
    */
   public void setLoyaltyType(String loyaltyType) {
      if (TextUtils.isEmpty(loyaltyType)) {
         loyaltyType = "";
      }

      this.loyaltyType = loyaltyType;
   }

   public void setBonusSpent(double bonusSpent) {
      this.bonusSpent = bonusSpent;
   }

   public void setCashbackRate(int cashbackRate) {
      this.cashbackRate = cashbackRate;
   }

   public void setDebt(double debt) {
      this.debt = debt;
   }

   public void setDefaultFlag(boolean defaultFlag) {
      this.defaultFlag = defaultFlag;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   // Discount is kept within 0..100 percent
   public void setDiscount(int discount) {
      if (discount > 100) {
         discount = 100;
      } else if (discount < 0) {
         discount = 0;
      }

      this.discount = discount;
   }

   public void setDiscountCard(String discountCard) {
      this.discountCard = discountCard;
   }

   /**
    * Copies into a new list, so later changes to the caller's list don't reach this client; a null
    * argument makes the ArrayList constructor throw NullPointerException.
    */
   public void setEmails(ArrayList emailsList) {
      this.emails = new ArrayList(emailsList);
   }

   public void setPhones(ArrayList phonesList) {
      this.phones = new ArrayList(phonesList);
   }

   public void setSavingsEnabled(boolean savingsEnabled) {
      this.savingsEnabled = savingsEnabled;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setSex(String sex) {
      this.sex = sex;
   }

   public void setType(String type) {
      this.type = type;
   }

   public void setUdsId(String udsId) {
      this.udsId = udsId;
   }

   public void setWeb(String web) {
      this.web = web;
   }

   /**
    * An empty query matches every client, and a client without a card matches no non-empty query.
    * Otherwise both sides are lowercased under Locale.US for a substring test, so card "AB1234"
    * matches "b12".
    */
   public boolean matchesDiscountCard(String matchString) {
      boolean matches = true;
      if (TextUtils.isEmpty(matchString)) {
         matches = true;
      } else if (TextUtils.isEmpty(this.discountCard)) {
         matches = false;
      } else {
         String card = this.discountCard;
         Locale locale = Locale.US;
         String lowerCase = card.toLowerCase(locale);
         matches = lowerCase.contains(matchString.toLowerCase(locale));
      }

      return matches;
   }

   /**
    * Returns true at the first e-mail that contains the query, ignoring case. Empty entries are
    * skipped, and an empty list matches only an empty query.
    */
   public boolean matchesEmail(String matchString) {
      boolean matches = false;
      if (TextUtils.isEmpty(matchString)) {
         matches = true;
      } else {
         ArrayList emailsList = this.getEmails();
         if (emailsList != null && !emailsList.isEmpty()) {
            for(Object o : emailsList) {
               String email = (String) o;
               if (!TextUtils.isEmpty(email)) {
                  String lowerCase = email.toLowerCase(Locale.US);
                  if (lowerCase.contains(matchString.toLowerCase(Locale.US))) {
                     matches = true;
                     break;
                  }
               }
            }
         }
      }

      return matches;
   }

   /**
    * Same rules as matchesDiscountCard, applied to the name.
    */
   public boolean matchesName(String matchString) {
      boolean matches = true;
      if (TextUtils.isEmpty(matchString)) {
         matches = true;
      } else if (TextUtils.isEmpty(this.name)) {
         matches = false;
      } else {
         Locale locale = Locale.US;
         String lowerCase = this.name.toLowerCase(locale);
         matches = lowerCase.contains(matchString.toLowerCase(locale));
      }

      return matches;
   }

   /**
    * Uses the same lowercase substring test as matchesEmail, so the query "55" matches the phone
    * "+1 555 0100".
    */
   public boolean matchesPhone(String matchString) {
      boolean matches = false;
      if (TextUtils.isEmpty(matchString)) {
         matches = true;
      } else {
         ArrayList phones = this.getPhones();
         if (phones != null && !phones.isEmpty()) {
            for(Object o : phones) {
               String phone = (String) o;
               if (!TextUtils.isEmpty(phone)) {
                  String lowerCase = phone.toLowerCase(Locale.US);
                  if (lowerCase.contains(matchString.toLowerCase(Locale.US))) {
                     matches = true;
                     break;
                  }
               }
            }
         }
      }

      return matches;
   }

   // Only the first phone and e-mail are sent
   public JSONObject toJson() {
      JSONObject jo = new JSONObject();

      try {
         jo.put("name", this.name);
         jo.put("type", this.type);
         jo.put("bday", this.birthday);
         jo.put("sex", this.sex);
         jo.put("discount", this.discount);
         jo.put("discount_card", this.discountCard);
         jo.put("enable_savings", this.savingsEnabled);
         // uds_id is written only when set; the fields above are written even when empty.
         if (!TextUtils.isEmpty(this.udsId)) {
            jo.put("uds_id", this.udsId);
         }

         // getPhone and getEmail return "" for an empty list, so the arrays are left out when
         // there are no contacts.
         String phone = this.getPhone(0);
         String email = this.getEmail(0);
         JSONArray arr;
         if (!TextUtils.isEmpty(phone)) {
            arr = new JSONArray();
            arr.put(phone);
            jo.put("phones", arr);
         }

         if (!TextUtils.isEmpty(email)) {
            arr = new JSONArray();
            arr.put(email);
            jo.put("emails", arr);
         }

         // If put throws, the exception is printed and the partly filled object is still returned.
         jo.put("loyalty_type", this.getLoyaltyType());
      } catch (JSONException ex) {
         ex.printStackTrace();
      }

      return jo;
   }

   public double getBonusBalance() {
      return this.bonusBalance;
   }

   public String getLoyaltyType() {
      return this.loyaltyType;
   }

   public int getCashbackRate() {
      return this.cashbackRate;
   }

   public double getDebt() {
      return this.debt;
   }

   public int getDiscount() {
      return this.discount;
   }

   public String getDiscountCard() {
      return this.discountCard;
   }

   /**
    * Returns "" when the index is at or past the end; a negative index passes the size check and
    * makes get throw.
    */
   public String getEmail(int index) {
      String email = "";
      ArrayList emails = this.getEmails();
      if (emails != null && emails.size() > index) {
         email = (String) emails.get(index);
      }

      return email;
   }

   public ArrayList getEmails() {
      return this.emails;
   }

   @Override
   public String toString() {
      // Builds "name  ( phones, e-mails, card )" with the items joined by ", ". For name "Ann",
      // phones ["555"] and card "C7" the result is "Ann  ( 555, C7 )"; with nothing to list it is
      // just the name.
      String retVal = this.getName();
      StringBuilder buffer = new StringBuilder();
      ArrayList phones = this.getPhones();
      if (phones != null && phones.size() > 0) {
         for(Object o : phones) {
            String phone = (String) o;
            if (buffer.length() <= 0) {
               buffer.append(phone);
            } else {
               buffer.append(", " + phone);
            }
         }
      }

      ArrayList emails = this.getEmails();
      if (emails != null && emails.size() > 0) {
         for(Object o : emails) {
            String email = (String) o;
            if (buffer.length() <= 0) {
               buffer.append(email);
            } else {
               buffer.append(", " + email);
            }
         }
      }

      String card = this.getDiscountCard();
      // When no phone or e-mail was added, the card is appended as it is, so an empty card leaves
      // the buffer empty and no parentheses follow.
      if (buffer.length() <= 0) {
         buffer.append(card);
      } else if (!TextUtils.isEmpty(card)) {
         buffer.append(", " + card);
      }

      if (buffer.length() > 0) {
         retVal = retVal + "  ( " + buffer.toString() + " )";
      }

      return retVal;
   }

   public String getPhone(int index) {
      String phone = "";
      ArrayList phones = this.getPhones();
      if (phones != null && phones.size() > index) {
         phone = (String) phones.get(index);
      }

      return phone;
   }

   public ArrayList getPhones() {
      return this.phones;
   }

   public String getUdsId() {
      return this.udsId;
   }

   /**
    * Returns a boxed Boolean, true only when the loyalty type is exactly "bonus".
    */
   public Boolean isBonusLoyalty() {
      boolean bonus;
      if ("bonus".equals(this.getLoyaltyType())) {
         bonus = true;
      } else {
         bonus = false;
      }

      return bonus;
   }

   public boolean isDefaultFlag() {
      return this.defaultFlag;
   }

   /**
    * Checks name, e-mails, phones and discount card in that order and stops at the first match.
    */
   public boolean matches(String matchString) {
      boolean matches;
      if (TextUtils.isEmpty(matchString) ? true : (this.matchesName(matchString) ? true : (this.matchesEmail(matchString) ? true : (this.matchesPhone(matchString) ? true : this.matchesDiscountCard(matchString))))) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   protected boolean active = false;
   protected String address = "";
   protected long birthday = 0L;
   protected double bonusBalance = 0.0;
   protected double bonusSpent = 0.0;
   protected int cashbackRate = 0;
   protected double debt = 0.0;
   protected boolean deleted = false;
   protected String description = "";
   protected boolean defaultFlag = false;
   protected int discount = 0;
   protected String discountCard = "";
   protected String loyaltyType = "";
   protected ArrayList emails = new ArrayList();
   protected ArrayList phones = new ArrayList();
   protected boolean savingsEnabled = false;
   protected String type = "";
   /**
    * The two-argument constructor passes null here, unlike the other fields, which start with a
    * value.
    */
   protected String udsId;
   protected String sex = "";
   protected String web = "";

   public Client(String name) {
      this("", name);
   }

   /**
    * Defaults: CLIENT party type, type "person", empty contact lists, inactive, discount 0, null
    * udsId and an empty loyalty type.
    */
   public Client(String id, String name) {
      this(id, name, new EntityTypeInfo(EntityType.CLIENT), "person", "", "", "", 0L, "", new ArrayList(), new ArrayList(), false, false, false, 0, false, "", (String)null, 0.0, 0.0, 0.0, 0, "");
   }

   /**
    * Values are stored as given, so a discount outside 0..100 or a null loyalty type is not
    * corrected here. Only the phone and e-mail lists are copied into new lists, and null lists
    * throw.
    */
   public Client(String id, String name, EntityTypeInfo partyType, String type, String address, String web, String description, long birthday, String sex, ArrayList phones, ArrayList emails, boolean deleted, boolean defaultFlag, boolean active, int discount, boolean savingsEnabled, String discountCard, String udsId, double debt, double bonusBalance, double bonusSpent, int cashbackRate, String loyaltyType) {
      super(id, name, partyType);

      this.type = type;
      this.address = address;
      this.web = web;
      this.description = description;
      this.phones = new ArrayList(phones);
      this.emails = new ArrayList(emails);
      this.birthday = birthday;
      this.sex = sex;
      this.deleted = deleted;
      this.defaultFlag = defaultFlag;
      this.active = active;
      this.discount = discount;
      this.savingsEnabled = savingsEnabled;
      this.discountCard = discountCard;
      this.udsId = udsId;
      this.debt = debt;
      this.bonusBalance = bonusBalance;
      this.bonusSpent = bonusSpent;
      this.cashbackRate = cashbackRate;
      this.loyaltyType = loyaltyType;

   }

   /**
    * The phone and e-mail lists end up in new lists, while partyType is handed on for Counterparty
    * to wrap in a new EntityTypeInfo.
    */
   public Client(Client cl) {
      this(cl.id, cl.name, cl.partyType, cl.type, cl.address, cl.web, cl.description, cl.birthday, cl.sex, cl.phones, cl.emails, cl.deleted, cl.defaultFlag, cl.active, cl.discount, cl.savingsEnabled, cl.discountCard, cl.udsId, cl.debt, cl.bonusBalance, cl.bonusSpent, cl.cashbackRate, cl.loyaltyType);
   }
}
