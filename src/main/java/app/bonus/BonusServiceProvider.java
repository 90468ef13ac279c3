/*
 * Builds the BonusService that matches a BonusSystemConfig's loyalty source, choosing between a
 * MelleLorBonusSystem and a UdsBonusSystem backed by a UdsService. create and
 * createDefault$default both lead into createService, with the client defaulting to null.
 */
package app.bonus;

import app.api.OperationFactory;
import app.api.UdsClientFactory;
import app.api.UdsService;
import app.bonus2.MelleLorBonusSystem;
import app.customer.UdsBonusSystem;
import app.model.Client;

import kotlin.jvm.internal.Intrinsics;

public final class BonusServiceProvider {
    public static final BonusServiceProvider instance = new BonusServiceProvider();

    private BonusServiceProvider() {
    }

    /**
     * Bit 2 of mask marks the client as omitted and replaces it with null; marker is ignored.
     */
    public static BonusService createDefault$default(BonusServiceProvider bonusServiceProvider, BonusSystemConfig bonusSystemConfig, Client client, int mask, Object marker) {
        if ((mask & 2) != 0) {
            client = null;
        }
        return bonusServiceProvider.createService(bonusSystemConfig, client);
    }

    public final BonusService create(BonusSystemConfig config) {
        Intrinsics.checkNotNullParameter(config, "config");
        return createDefault$default(this, config, null, 2, null);
    }

    public final BonusService createService(BonusSystemConfig config, Client client) {
        Intrinsics.checkNotNullParameter(config, "config");
        BonusService bonusService;
        // OUR gets MelleLorBonusSystem; UDS and OTHER share the UdsBonusSystem branch; any other
        // source, such as NONE, yields null, so callers must handle a null service.
        if (config.getTypeLoyalty() == BonusSource.OUR) {
            bonusService = new MelleLorBonusSystem(client);
        } else if (config.getTypeLoyalty() != BonusSource.UDS && config.getTypeLoyalty() != BonusSource.OTHER) {
            bonusService = null;
        } else {
            OperationFactory.instance.create();
            // directUds picks the UDS client; otherwise the Ainur service is built from the same
            // config.
            UdsService udsService = config.isDirectUds() ? UdsClientFactory.instance.createUdsService(config) : UdsClientFactory.instance.createAinurService(config);
            CharSequence password = config.getAuth().getPassword();
            // The second argument is true only when a non-empty password is configured.
            bonusService = new UdsBonusSystem(udsService, password != null && password.length() != 0, config.getIntegrationName());
        }
        return bonusService;
    }
}
