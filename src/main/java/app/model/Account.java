/*
 * Turns account records into Account objects that hold a type, balance figures, a terminal flag
 * and payment provider names. fromJson builds an instance through the short constructor and then
 * fills it through the setters, so the rules inside setType and setUseTerminal apply to parsed
 * data. The nine-argument and copy constructors assign fields directly instead. The type must be
 * set before the terminal flag, because setUseTerminal reads it.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.AccountType;
import app.model2.AccountTypeInfo;
import printer2.BarcodeValidator;

public class Account extends NamedEntity {

   /**
    * Starts with AccountTypeInfo(0); fromJson replaces it straight away.
    */
   public Account(String id, String name) {
      this(id, name, new AccountTypeInfo(0));
   }

   /**
    * Returns null for a null object or when BarcodeValidator.hasIdAndName rejects it; a missing id
    * or name becomes an empty string.
    */
   public static Account fromJson(JSONObject jo) {
      if (jo != null && BarcodeValidator.hasIdAndName(jo)) {
         Account oo = new Account(jo.optString("_id", ""), jo.optString("name", ""));
         oo.setType(new AccountTypeInfo(jo.optString("type", "")));
         // A "type" value that gives AccountType.NONE is replaced by AccountTypeInfo(1) instead of
         // being kept.
         if (oo.getType().getType() == AccountType.NONE) {
            oo.setType(new AccountTypeInfo(1));
         }

         // Balance, income and outcome sit inside a nested "balance" object; without it the three
         // stay at 0.0.
         JSONObject jo1 = jo.optJSONObject("balance");
         if (jo1 != null) {
            oo.setBalance(jo1.optDouble("balance", 0.0));
            oo.setIncome(jo1.optDouble("income", 0.0));
            oo.setOutcome(jo1.optDouble("outcome", 0.0));
         }

         oo.setIncluded(jo.optBoolean("include", true));
         // Runs after setType so the flag is checked against the final type: "use_terminal": true
         // on a non-bank account ends up false.
         oo.setUseTerminal(jo.optBoolean("use_terminal", false));
         JSONArray providersJson = jo.optJSONArray("payment_providers");
         ArrayList providers = new ArrayList();
         if (providersJson != null) {
            int len = providersJson.length();

            for(int i = 0; i < len; ++i) {
               // Entries that are not objects are skipped; an object without "name" adds an empty
               // string.
               JSONObject obj = providersJson.optJSONObject(i);
               if (obj != null) {
                  providers.add(obj.optString("name", ""));
               }
            }
         }

         // A list is set in every case, empty when "payment_providers" is absent.
         oo.setPaymentProviders(providers);
         return oo;
      } else {
         return null;
      }
   }

   public Double getBalance() {
      return this.balance;
   }

   public ArrayList getPaymentProviders() {
      // Recreates an empty list after setPaymentProviders(null), so callers such as
      // hasPaymentProviders never get null.
      if (this.paymentProviders == null) {
         this.paymentProviders = new ArrayList();
      }

      return this.paymentProviders;
   }

   public AccountTypeInfo getType() {
      return this.type;
   }

   public boolean hasPaymentProviders() {
      boolean hasProviders;
      if (!this.getPaymentProviders().isEmpty()) {
         hasProviders = true;
      } else {
         hasProviders = false;
      }

      return hasProviders;
   }

   public boolean isUseTerminal() {
      return this.useTerminal;
   }

   public void setBalance(Double balance) {
      this.balance = balance;
   }

   public void setIncluded(boolean included) {
      this.included = included;
   }

   public void setIncome(Double income) {
      this.income = income;
   }

   public void setOutcome(Double outcome) {
      this.outcome = outcome;
   }

   public void setPaymentProviders(ArrayList paymentProviders) {
      this.paymentProviders = paymentProviders;
   }

   /**
    * Stores a new AccountTypeInfo built from the argument. useTerminal is not rechecked, so
    * changing the type later leaves an earlier terminal flag in place.
    */
   public void setType(AccountTypeInfo type) {
      this.type = new AccountTypeInfo(type);
   }

   // A terminal can only be used with a bank account
   public void setUseTerminal(boolean flag) {
      boolean useTerminal;
      if (this.type.getType() == AccountType.BANK_ACCOUNT && flag) {
         useTerminal = true;
      } else {
         useTerminal = false;
      }

      this.useTerminal = useTerminal;
   }

   protected AccountTypeInfo type;
   protected Double balance = 0.0;
   protected Double income = 0.0;
   protected Double outcome = 0.0;
   protected boolean included = true;
   protected boolean useTerminal = false;
   protected ArrayList paymentProviders = new ArrayList();

   /**
    * The type is held as a new AccountTypeInfo built from the given one.
    */
   public Account(String id, String name, AccountTypeInfo type) {
      super(id, name);
      this.type = new AccountTypeInfo(0);
      this.type = new AccountTypeInfo(type);
   }

   /**
    * useTerminal is assigned without the bank-account check of setUseTerminal, and
    * paymentProviders keeps the caller's list reference.
    */
   public Account(String id, String name, AccountTypeInfo type, double balance, double income, double outcome, boolean included, boolean useTerminal, ArrayList paymentProviders) {
      super(id, name);
      this.type = new AccountTypeInfo(0);
      this.type = new AccountTypeInfo(type);
      this.balance = balance;
      this.income = income;
      this.outcome = outcome;
      this.included = included;
      this.useTerminal = useTerminal;
      this.paymentProviders = paymentProviders;
   }

   /**
    * The copy shares the original's payment provider list. A null balance, income or outcome
    * throws a NullPointerException when unboxed into the double parameters.
    */
   public Account(Account account) {
      this(account.id, account.name, account.type, account.balance, account.income, account.outcome, account.included, account.useTerminal, account.paymentProviders);
   }
}
