/*
 * Holds the immutable settings that decide which bonus backend is used and how it authenticates.
 * Factory.create, reached through the static create, reads the current values from LibUtils,
 * derives credentials and a BonusSource, and returns a new config on each call.
 * BonusServiceProvider then branches on getTypeLoyalty and isDirectUds. equals, hashCode and
 * toString cover all eight fields.
 */
package app.bonus;

import com.mellelor.pos.lib.LibUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BonusSystemConfig {
    /**
     * Single shared Factory, created in the static initializer.
     */
    public static final Factory factory;
    private final BasicAuth auth;
    private final String clientId;
    private final boolean ownBonus;
    private final boolean debugLogging;
    private final boolean directUds;
    private final String integrationName;
    private final String loyaltyIntegrationId;
    private final BonusSource typeLoyalty;

    /**
     * Only auth and typeLoyalty are null-checked; integrationName, clientId and
     * loyaltyIntegrationId may be null.
     */
    public BonusSystemConfig(String integrationName, boolean directUds, boolean debugLogging, BasicAuth auth, String clientId, String loyaltyIntegrationId, boolean ownBonus, BonusSource typeLoyalty) {
        Intrinsics.checkNotNullParameter(auth, "auth");
        Intrinsics.checkNotNullParameter(typeLoyalty, "typeLoyalty");
        this.integrationName = integrationName;
        this.directUds = directUds;
        this.debugLogging = debugLogging;
        this.auth = auth;
        this.clientId = clientId;
        this.loyaltyIntegrationId = loyaltyIntegrationId;
        this.ownBonus = ownBonus;
        this.typeLoyalty = typeLoyalty;
    }

    public static final BonusSystemConfig create() {
        return factory.create();
    }

    public final BasicAuth getAuth() {
        return this.auth;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final boolean isDebugLogging() {
        return this.debugLogging;
    }

    public final boolean isDirectUds() {
        return this.directUds;
    }

    public final String getIntegrationName() {
        return this.integrationName;
    }

    public final String getLoyaltyIntegrationId() {
        return this.loyaltyIntegrationId;
    }

    public final BonusSource getTypeLoyalty() {
        return this.typeLoyalty;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Credentials come from the first matching source: the bonus integration when bonus is
         * enabled, then UDS credentials, else the integration credentials again; typeLoyalty below
         * follows the same priority.
         */
        public final BonusSystemConfig create() {
            BasicAuth basicAuth;
            if (LibUtils.isBonusEnabled()) {
                String bonusClientLogin = LibUtils.getIntegrationCompanyId();
                String bonusClientPass = LibUtils.getIntegrationApiKey();
                basicAuth = new BasicAuth(bonusClientLogin, bonusClientPass);
            } else if (LibUtils.hasUdsCredentials()) {
                String udsLogin = LibUtils.getUdsCompanyId();
                // An empty UDS login or key is stored as null, so this branch never hands
                // BasicAuth an empty string.
                String login = udsLogin == null || udsLogin.length() == 0 ? null : udsLogin;
                String udsPassword = LibUtils.getUdsApiKey();
                String password = udsPassword == null || udsPassword.length() == 0 ? null : udsPassword;
                basicAuth = new BasicAuth(login, password);
            } else {
                // Same credentials as the first branch, used when neither bonus nor UDS
                // credentials are configured.
                basicAuth = new BasicAuth(LibUtils.getIntegrationCompanyId(), LibUtils.getIntegrationApiKey());
            }
            // Priority is bonus over UDS over a generic integration; with none of them the source
            // is NONE, for which BonusServiceProvider returns null. Example: bonus disabled and
            // UDS credentials present gives UDS even if an integration also exists.
            BonusSource typeLoyalty = LibUtils.isBonusEnabled() ? BonusSource.OUR : LibUtils.hasUdsCredentials() ? BonusSource.UDS : LibUtils.hasIntegration() ? BonusSource.OTHER : BonusSource.NONE;
            // directUds mirrors hasUdsCredentials, debugLogging is always false here,
            // loyaltyIntegrationId reuses the integration company id and ownBonus mirrors
            // isBonusEnabled.
            return new BonusSystemConfig(LibUtils.getIntegrationName(), LibUtils.hasUdsCredentials(), false, basicAuth, LibUtils.getRegisterId(), LibUtils.getIntegrationCompanyId(), LibUtils.isBonusEnabled(), typeLoyalty);
        }
    }

    static {
        factory = new Factory(null);
    }

    /**
     * Compares every field one by one; nullable strings go through Intrinsics.areEqual, so two
     * nulls count as equal.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof BonusSystemConfig)) {
                return false;
            }
            BonusSystemConfig bonusSystemConfig = (BonusSystemConfig) other;
            if (!Intrinsics.areEqual(this.integrationName, bonusSystemConfig.integrationName)) {
                return false;
            }
            if (this.directUds != bonusSystemConfig.directUds) {
                return false;
            }
            if (this.debugLogging != bonusSystemConfig.debugLogging) {
                return false;
            }
            if (!Intrinsics.areEqual(this.auth, bonusSystemConfig.auth)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.clientId, bonusSystemConfig.clientId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.loyaltyIntegrationId, bonusSystemConfig.loyaltyIntegrationId)) {
                return false;
            }
            if (this.ownBonus != bonusSystemConfig.ownBonus) {
                return false;
            }
            if (this.typeLoyalty != bonusSystemConfig.typeLoyalty) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        String name = this.integrationName;
        // Standard 31-multiplier chain over the same eight fields as equals, with null strings
        // contributing 0, which keeps equal configs at equal hashes.
        int head = (((((((name == null ? 0 : name.hashCode()) * 31) + Boolean.hashCode(this.directUds)) * 31) + Boolean.hashCode(this.debugLogging)) * 31) + this.auth.hashCode()) * 31;
        String client = this.clientId;
        int withClient = (head + (client == null ? 0 : client.hashCode())) * 31;
        String loyaltyId = this.loyaltyIntegrationId;
        return ((((withClient + (loyaltyId != null ? loyaltyId.hashCode() : 0)) * 31) + Boolean.hashCode(this.ownBonus)) * 31) + this.typeLoyalty.hashCode();
    }

    public String toString() {
        // The label directUDS differs in case from the field name directUds.
        return "BonusSystemConfig(integrationName=" + this.integrationName + ", directUDS=" + this.directUds + ", debugLogging=" + this.debugLogging + ", auth=" + this.auth + ", clientId=" + this.clientId + ", loyaltyIntegrationId=" + this.loyaltyIntegrationId + ", ownBonus=" + this.ownBonus + ", typeLoyalty=" + this.typeLoyalty + ")";
    }
}
