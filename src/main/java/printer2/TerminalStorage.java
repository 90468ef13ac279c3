package printer2;

import com.mellelor.pos.lib.LibApp;

import java.util.List;

import app.lifepay.Credentials;
import app.model.Integration;
import app.prefs.AppInfo2;

import pos.zpos.ZposOperations;

import com.mellelor.pos.R;

/**
 * Builds the list of cashless terminals from the terminal types, the cached integrations and the
 * terminal switches, and keeps it until it is built again.
 */
public abstract class TerminalStorage {

    private static volatile String[] terminals;

    static String[] getTerminals() {
        return terminals;
    }

    /**
     * One entry per terminal type: "type:accountId:activeIntegrations:inUse". A terminal is in
     * use ("1") when its switch is on (sber-pay, lifepay, zpos) or it has an active integration.
     */
    public static String[] loadTerminals() {
        String[] types = LibApp.getResourcesFromApp().getStringArray(R.array.cashless_terminal_types);
        List<Integration> integrations = LibCache.getIntegrations();
        String[] list = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            int active = 0;
            for (Integration integration : integrations) {
                if (type.equals(integration.getType()) && integration.isActive()) active++;
            }
            boolean inUse;
            switch (type) {
                case "sber-pay":
                    inUse = AppInfo2.isSberUsed();
                    break;
                case "lifepay":
                    inUse = Credentials.isEnabled();
                    break;
                case "zpos":
                    inUse = ZposOperations.isZposUsed();
                    break;
                default:
                    inUse = active > 0;
                    break;
            }
            list[i] = type + ":" + PaymentAccounts.findAccount(type) + ":" + active + ":" + (inUse ? "1" : "0");
        }
        terminals = list;
        return list;
    }
}
