/*
 * Drives a dialog that looks up a customer in a bonus system and applies bonuses to a receipt, and
 * exposes one state stream and one event stream. The constructor reads the receipt, an optional
 * code, a prefill phone and a client from saved arguments. With a client, it loads settings and
 * builds a Found state directly. Without one, it shows an Input state and updates the
 * purchase-by-phone flag once settings load. submitCode starts a lookup whose results go through
 * mapToState, and refresh and applyAmount turn the current state into Done. settingsEnabled,
 * currentCode and lookupResult are mutable state shared by these paths.
 */
package app.bonus;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.bonus2.CustomerMapper;

import app.customer.CompanySettingsStore;

import app.dialog3.CashlessState;

import app.log.AppLogger;

import app.model.Client;
import app.model.Receipt;

import com.mellelor.pos.lib.LibUtils;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import printer2.Money;

import result.model.Result;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.loyalty.BonusSettings;

public final class BonusSystemViewModel extends ViewModel {
    /**
     * May be null. Each method that needs the service checks it first and either shows an Error
     * state or returns without change.
     */
    private final BonusService system;
    private final SettingsEffects effects;

    private final Receipt doc;
    private final String uidCode;
    private final String prefillPhone;
    private final Client client;
    /**
     * Set once in the constructor; it chooses between the cloud-client path and the local-settings
     * path.
     */
    private final boolean hasClient;

    /**
     * The single output state: lookup and settings streams feed it through addSource, and each
     * observer writes the mapped CashlessState.
     */
    private final MediatorLiveData state = new MediatorLiveData();
    /**
     * Carries Unit pulses set by emitEvent; the value holds no data.
     */
    private final MutableLiveData events = new MutableLiveData();

    /**
     * The last submitted or resolved code. mapToState uses its length for the byPhone flag, and
     * refresh passes it to attachDocument.
     */
    private String currentCode;
    /**
     * Starts from the stored settings and may change once loaded settings arrive. It gates
     * non-digit codes and decides between Searching and Idle for empty lookups.
     */
    private boolean settingsEnabled;
    /**
     * The current lookup stream, kept so the next submit can detach it and stale results cannot
     * overwrite the newer state.
     */
    private LiveData lookupResult;

    public BonusSystemViewModel(SavedStateHandle handle,
                                BonusService system,
                                SettingsEffects effects) {
        Intrinsics.checkNotNullParameter(handle, "handle");
        Intrinsics.checkNotNullParameter(effects, "effects");
        this.system = system;
        this.effects = effects;

        // The receipt is required, and a missing one fails fast. The other arguments fall back to
        // empty strings or null.
        Object docArg = handle.get("arg_doc");
        if (docArg == null) {
            throw new IllegalStateException("DlgBonusSystem requires arg_doc in args");
        }
        this.doc = (Receipt) docArg;

        String uds = (String) handle.get("arg_uds_code");
        this.uidCode = uds != null ? uds : "";
        String prefillPhone = (String) handle.get("arg_uds_prefill_phone");
        this.prefillPhone = prefillPhone != null ? prefillPhone : "";
        this.client = (Client) handle.get("arg_client");
        this.hasClient = client != null;

        // The initial code; loadLocalSettings may replace it through resolveInitialCode.
        this.currentCode = uidCode;
        this.settingsEnabled = effects.getSettings().isPurchaseByPhone();

        AppLogger.logVerbose("UDS", "isExamplePos >> " + hasClient);
        if (hasClient) {
            Intrinsics.checkNotNull(client);
            loadCloudClient(client);
        } else {
            loadLocalSettings();
        }
    }

    public static final class CodeLengthLimit {
        public static final CodeLengthLimit INSTANCE = new CodeLengthLimit();

        /**
         * Evaluated once when the class initialises: 8 when LibUtils reports credentials,
         * otherwise 30. Codes up to this length go out as phone queries and longer ones as code
         * queries.
         */
        private static final int maxLength = LibUtils.hasUdsCredentials() ? 8 : 30;

        private CodeLengthLimit() {
        }

        public final int getMaxLength() {
            return maxLength;
        }
    }

    /**
     * Settings persistence behind an interface, so the view model can be given an implementation
     * other than the app-wide store.
     */
    public interface SettingsEffects {
        void saveSettings(BonusSettings settings);

        BonusSettings getSettings();

        void saveUid(String uid);
    }

    public static final class AppSettingsEffects implements SettingsEffects {
        public static final AppSettingsEffects INSTANCE = new AppSettingsEffects();

        private AppSettingsEffects() {
        }

        @Override
        public BonusSettings getSettings() {
            return CompanySettingsStore.INSTANCE.getSettings();
        }

        @Override
        public void saveSettings(BonusSettings settings) {
            Intrinsics.checkNotNullParameter(settings, "settings");
            CompanySettingsStore.INSTANCE.saveSettings(settings);
        }

        @Override
        public void saveUid(String uid) {
            LibUtils.setAppSetClientId(uid);
        }
    }

    public final LiveData getEvents() {
        return events;
    }

    public final LiveData getState() {
        return state;
    }

    /**
     * Trims the input and ignores blank values. Example with limit 8: "12345678" is all digits and
     * 8 long, so it becomes ByPhone. "123456789" is longer: with settingsEnabled false,
     * containsNonDigit reports true and an Input error is shown; with it true, a ByCode query is
     * sent.
     */
    public final void submitCode(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        String code = StringsKt.trim((CharSequence) value).toString();
        if (code.length() == 0) {
            return;
        }
        currentCode = code;

        BonusService service = system;
        if (service == null) {
            state.setValue(new CashlessState.Error("loyalty system is not configured"));
            return;
        }

        if (!settingsEnabled && containsNonDigit(code)) {
            state.setValue(new CashlessState.Input(code, false, CashlessState.ErrorCode.CODE_ONLY_TOO_LONG));
            return;
        }

        BonusQuery query = code.length() > CodeLengthLimit.INSTANCE.getMaxLength()
                ? new BonusQuery.ByCode(code)
                : new BonusQuery.ByPhone(code);

        // Shows Ready while the lookup runs.
        state.setValue(CashlessState.Ready.INSTANCE);
        // Detaching the old source first means only the newest lookup can update the state.
        LiveData previous = lookupResult;
        if (previous != null) {
            state.removeSource(previous);
        }
        // The receipt total is rounded to two decimals, the same sum that mapToState stores in
        // Found.
        LiveData data = service.calculateBonus(query, Money.roundTo(doc.getSum(), 2));
        lookupResult = data;
        state.addSource(data, new FunctionObserver(result -> updateState(BonusSystemViewModel.this, (Result) result)));
    }

    /**
     * Adapter called by the lookup observer; the result is asserted non-null before mapping.
     */
    private static final Unit updateState(BonusSystemViewModel vm, Result result) {
        Intrinsics.checkNotNull(result);
        vm.state.setValue(vm.mapToState(result));
        return Unit.INSTANCE;
    }

    public final void clearCode() {
        currentCode = "";
        state.setValue(new CashlessState.Input("", settingsEnabled, null, 4, null));
    }

    /**
     * Returns to Input with the last code, so the user can edit and resubmit after an error.
     */
    public final void retry() {
        state.setValue(new CashlessState.Input(currentCode, settingsEnabled, null, 4, null));
    }

    /**
     * Acts only from PhoneNotFound when accrual by phone is allowed, or from Searching. Any other
     * state, including no value yet, returns without change.
     */
    public final void refresh() {
        CashlessState current = (CashlessState) state.getValue();
        boolean canRefresh = current instanceof CashlessState.PhoneNotFound
                ? ((CashlessState.PhoneNotFound) current).getCanAccrueByPhone()
                : Intrinsics.areEqual(current, CashlessState.Searching.INSTANCE);
        if (!canRefresh) {
            return;
        }

        BonusService service = system;
        if (service == null) {
            return;
        }
        state.setValue(new CashlessState.Done(service.attachDocument(currentCode, doc)));
    }

    public final void emitEvent() {
        events.setValue(Unit.INSTANCE);
    }

    /**
     * Acts only while a customer is Found; the service result is wrapped in Done.
     */
    public final void applyAmount(double sum) {
        if (!(state.getValue() instanceof CashlessState.Found)) {
            return;
        }
        BonusService service = system;
        if (service == null) {
            return;
        }
        state.setValue(new CashlessState.Done(service.applyAmount(sum, doc)));
    }

    /**
     * Shows Input right away, then listens to loaded settings. The source stays attached until a
     * Success or Failure arrives.
     */
    private final void loadLocalSettings() {
        currentCode = resolveInitialCode();
        state.setValue(new CashlessState.Input(currentCode, settingsEnabled, null, 4, null));

        BonusService service = system;
        if (service != null) {
            LiveData data = service.getSettings();
            state.addSource(data, new FunctionObserver(result -> applyLocalSettingsResult(this, data, (Result) result)));
        }
    }

    /**
     * Idle is ignored, so the source stays attached. On Success the settings are saved. If the
     * purchase-by-phone flag flipped while the screen is still on Input, the initial code is
     * resolved again and the Input is rebuilt with the new flag. Failure only detaches the source
     * and keeps the current Input.
     */
    private static final Unit applyLocalSettingsResult(BonusSystemViewModel vm, LiveData source, Result result) {
        if (Intrinsics.areEqual(result, Result.Idle.INSTANCE)) {
            // no-op
        } else if (result instanceof Result.Success) {
            BonusSettings settings = (BonusSettings) ((Result.Success) result).getValue();
            vm.effects.saveSettings(settings);
            boolean previous = vm.settingsEnabled;
            vm.settingsEnabled = settings.isPurchaseByPhone();
            if (vm.settingsEnabled != previous) {
                CashlessState current = (CashlessState) vm.state.getValue();
                if (current instanceof CashlessState.Input) {
                    String code = vm.resolveInitialCode();
                    vm.currentCode = code;
                    CashlessState.Input input = (CashlessState.Input) current;
                    vm.state.setValue(CashlessState.Input.copyWithDefaults(input, code, vm.settingsEnabled, null, 4, null));
                }
            }
            vm.state.removeSource(source);
        } else if (result instanceof Result.Failure) {
            vm.state.removeSource(source);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }

    /**
     * Shows Ready while settings load, then builds Found from the given client. Without a service
     * it shows an Error instead.
     */
    private final void loadCloudClient(Client client) {
        state.setValue(CashlessState.Ready.INSTANCE);
        BonusService service = system;
        if (service == null) {
            state.setValue(new CashlessState.Error("loyalty system is not configured"));
            return;
        }
        LiveData data = service.getSettings();
        state.addSource(data, new FunctionObserver(result -> applyCloudResult(this, client, data, (Result) result)));
    }

    /**
     * Success gives a Found state with no lookup. Failure uses the failure message, then the
     * cause's message, then an empty string.
     */
    private static final Unit applyCloudResult(BonusSystemViewModel vm, Client client, LiveData source, Result result) {
        if (Intrinsics.areEqual(result, Result.Idle.INSTANCE)) {
            // no-op
        } else if (result instanceof Result.Success) {
            BonusSettings settings = (BonusSettings) ((Result.Success) result).getValue();
            vm.state.setValue(vm.buildResult(client, settings));
            vm.state.removeSource(source);
        } else if (result instanceof Result.Failure) {
            Result.Failure failure = (Result.Failure) result;
            String message = failure.getMessage();
            if (message == null) {
                String causeMessage = failure.getCause().getMessage();
                message = causeMessage == null ? "" : causeMessage;
            }
            vm.state.setValue(new CashlessState.Error(message));
            vm.state.removeSource(source);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }

    /**
     * byPhone is false here because no code was entered on this path.
     */
    private final CashlessState.Found buildResult(Client client, BonusSettings settings) {
        double sum = Money.roundTo(doc.getSum(), 2);
        return new CashlessState.Found(
                CustomerMapper.toProfile(client),
                settings,
                CustomerMapper.calculateMaxRedeemable(client, settings, sum),
                sum,
                false
        );
    }

    /**
     * Also returns true for any value longer than the limit, so long codes are rejected in
     * submitCode while purchase by phone is off. Example with limit 8: "12a" gives true and "1234"
     * gives false.
     */
    private final boolean containsNonDigit(String value) {
        if (value.length() > CodeLengthLimit.INSTANCE.getMaxLength()) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A passed-in code wins. Otherwise the prefill phone is used only when purchase by phone is
     * on; for example, an empty uidCode with settingsEnabled true returns prefillPhone.
     */
    private final String resolveInitialCode() {
        if (uidCode.length() > 0) {
            return uidCode;
        }
        return settingsEnabled ? prefillPhone : "";
    }

    /**
     * Found stores the rounded receipt sum and sets byPhone when currentCode fits within the
     * limit. NotFoundByPhone and Empty also clear the saved uid, and Empty maps to Searching or
     * Idle depending on the flag.
     */
    private final CashlessState mapToState(Result result) {
        if (Intrinsics.areEqual(result, Result.Idle.INSTANCE)) {
            return CashlessState.Ready.INSTANCE;
        }
        if (result instanceof Result.Success) {
            BonusLookupResult lookupResult = (BonusLookupResult) ((Result.Success) result).getValue();
            if (lookupResult instanceof BonusLookupResult.Found) {
                BonusLookupResult.Found found = (BonusLookupResult.Found) lookupResult;
                BonusSettings settings = found.getSettings();
                double maxRedeemable = found.getMaxRedeemable();
                double sum = Money.roundTo(doc.getSum(), 2);
                boolean byPhone = currentCode.length() <= CodeLengthLimit.INSTANCE.getMaxLength();
                return new CashlessState.Found(found.getCustomer(), settings, maxRedeemable, sum, byPhone);
            }
            if (Intrinsics.areEqual(lookupResult, BonusLookupResult.NotFoundByPhone.INSTANCE)) {
                effects.saveUid(null);
                return new CashlessState.PhoneNotFound(settingsEnabled);
            }
            if (Intrinsics.areEqual(lookupResult, BonusLookupResult.NotFound.INSTANCE)) {
                return CashlessState.Empty.INSTANCE;
            }
            if (lookupResult instanceof BonusLookupResult.Empty) {
                effects.saveUid(null);
                return settingsEnabled ? CashlessState.Searching.INSTANCE : CashlessState.Idle.INSTANCE;
            }
            throw new NoWhenBranchMatchedException();
        }
        // Uses the same message fallback as applyCloudResult.
        if (result instanceof Result.Failure) {
            String message = ((Result.Failure) result).getMessage();
            if (message == null) {
                Result.Failure failure = (Result.Failure) result;
                String causeMessage = failure.getCause().getMessage();
                message = causeMessage == null ? "" : causeMessage;
            }
            return new CashlessState.Error(message);
        }
        throw new NoWhenBranchMatchedException();
    }
}
