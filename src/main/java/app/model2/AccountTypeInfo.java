/*
 * Maps each AccountType to a string key, a display label read from the app's string resources, and
 * a numeric code. An instance can be built from any one of these three or copied from another
 * instance. Instances sort by code through compareTo, so code alone sets list order. The key, enum
 * and code constructors repeat the same table, so a new or changed entry must be made in all
 * three.
 */
package app.model2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

import java.io.Serializable;

public class AccountTypeInfo implements Serializable, Comparable {
    private String label;
    private AccountType type;
    /**
     * Sort key: 1 cashbox, 2 bank account, 3 wallet, 4 bank card, 5 register, 100 all accounts, 0
     * none or unknown. This does not follow AccountType declaration order, where WALLET comes
     * before BANK_ACCOUNT.
     */
    private int code;
    /**
     * Text identifier; the String constructor stores it as given, even when it matches no entry.
     */
    private String key;
    /**
     * Orders by code alone and returns 1, -1 or 0; a cashbox (1) against all accounts (100) gives
     * -1, so all accounts sorts last.
     */
    public int compareCode(AccountTypeInfo accountType)
    {
        return (code > accountType.code) ? 1 : ((code < accountType.code) ? -1 : 0);
    }
    public AccountType getType() { return type; }
    /**
     * The argument is cast without a check, so comparing with any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareCode((AccountTypeInfo) o);
    }
    /**
     * Unmatched keys, including case differences such as "Cashbox", fall to NONE with an empty
     * label and code 0 but keep the given key; a null key makes the switch throw
     * NullPointerException.
     */
    public AccountTypeInfo(String key)
    {
        this.key = key;
        switch (key) {
            case "cashbox":
                type = AccountType.CASHBOX;
                label = LibApp.getResourcesFromApp().getString(R.string.cashbox);
                code = 1;
                break;
            case "wallet":
                type = AccountType.WALLET;
                label = LibApp.getResourcesFromApp().getString(R.string.wallet);
                code = 3;
                break;
            case "bank_account":
                type = AccountType.BANK_ACCOUNT;
                label = LibApp.getResourcesFromApp().getString(R.string.bank_account);
                code = 2;
                break;
            case "register":
                type = AccountType.REGISTER;
                label = LibApp.getResourcesFromApp().getString(R.string.register);
                code = 5;
                break;
            case "bank_card":
                type = AccountType.BANK_CARD;
                label = LibApp.getResourcesFromApp().getString(R.string.bank_card);
                code = 4;
                break;
            case "all_accounts":
                type = AccountType.ALL;
                label = LibApp.getResourcesFromApp().getString(R.string.all_accounts);
                code = 100;
                break;
            default:
                type = AccountType.NONE;
                label = "";
                code = 0;
        }
    }
    /**
     * Every AccountType constant has a case; NONE leaves code at its default 0, and a null
     * argument makes the switch throw NullPointerException.
     */
    public AccountTypeInfo(AccountType accountType)
    {
        switch (accountType) {
            case NONE:
                type = AccountType.NONE;
                key = "";
                label = "";
                break;
            case CASHBOX:
                type = AccountType.CASHBOX;
                label = LibApp.getResourcesFromApp().getString(R.string.cashbox);
                key = "cashbox";
                code = 1;
                break;
            case WALLET:
                type = AccountType.WALLET;
                label = LibApp.getResourcesFromApp().getString(R.string.wallet);
                key = "wallet";
                code = 3;
                break;
            case BANK_ACCOUNT:
                type = AccountType.BANK_ACCOUNT;
                label = LibApp.getResourcesFromApp().getString(R.string.bank_account);
                key = "bank_account";
                code = 2;
                break;
            case REGISTER:
                type = AccountType.REGISTER;
                label = LibApp.getResourcesFromApp().getString(R.string.register);
                key = "register";
                code = 5;
                break;
            case BANK_CARD:
                type = AccountType.BANK_CARD;
                label = LibApp.getResourcesFromApp().getString(R.string.bank_card);
                key = "bank_card";
                code = 4;
                break;
            case ALL:
                type = AccountType.ALL;
                label  = LibApp.getResourcesFromApp().getString(R.string.all_accounts);
                key = "all_accounts";
                code = 100;
                break;
        }
    }
    /**
     * Rebuilds from the type alone, so key, label and code are derived again: a copy of an object
     * made from the unknown key "foo" gets key "" instead of "foo", and one made from unknown code
     * 7 gets code 0.
     */
    public AccountTypeInfo(AccountTypeInfo accountTypeInfo)
    {
        this(accountTypeInfo.type);
    }
    /**
     * Keeps the given code even when no case matches: code 7 yields type NONE with empty key and
     * label, yet it still sorts as 7, after register (5).
     */
    public AccountTypeInfo(int code)
    {
        this.code = code;
        switch (code) {
            case 1:
                type = AccountType.CASHBOX;
                label = LibApp.getResourcesFromApp().getString(R.string.cashbox);
                key = "cashbox";
                break;
            case 2:
                type = AccountType.BANK_ACCOUNT;
                label = LibApp.getResourcesFromApp().getString(R.string.bank_account);
                key = "bank_account";
                break;
            case 3:
                type = AccountType.WALLET;
                label = LibApp.getResourcesFromApp().getString(R.string.wallet);
                key = "wallet";
                break;
            case 4:
                type = AccountType.BANK_CARD;
                label = LibApp.getResourcesFromApp().getString(R.string.bank_card);
                key = "bank_card";
                break;
            case 5:
                type = AccountType.REGISTER;
                label = LibApp.getResourcesFromApp().getString(R.string.register);
                key = "register";
                break;
            case 100:
                type = AccountType.ALL;
                label  = LibApp.getResourcesFromApp().getString(R.string.all_accounts);
                key = "all_accounts";
                break;
            default:
                type = AccountType.NONE;
                label = "";
                key = "";
        }
    }
}
