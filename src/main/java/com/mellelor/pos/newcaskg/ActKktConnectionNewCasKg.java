/*
 * Shows a dialog screen where the user picks cloud or local mode for a new cash register
 * connection, then connects or disconnects it. onCreate inflates the layout, gets
 * NewCaseViewModel, and wires the two radio buttons and two buttons to view-model calls. The view
 * model's state LiveData flows back through applyState, which sets the radios and shows a toast
 * when connectionResult is false. View lookups are lazy and must not be read before
 * setContentView. The caller gets its result through setResult: canceled from the toolbar, and
 * whatever the view model sets on connect or disconnect.
 */
package com.mellelor.pos.newcaskg;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.EventTracker;

import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;

/**
 * Activity для создания/управления подключением новой кассы.
 */
public final class ActKktConnectionNewCasKg extends BaseDialogActivity {

    /**
     * Companion has no members; this single instance is created when the class loads.
     */
    public static final Companion companion = new Companion(null);

    private NewCaseViewModel viewModel;
    /**
     * Each Lazy runs findViewById on its first getValue and keeps that value. The first read must
     * therefore come after setContentView in onCreate, or the view stays missing.
     */
    private final Lazy connectButton;
    private final Lazy disconnectButton;
    private final Lazy cloudRadio;
    private final Lazy localRadio;

    /**
     * Only creates the lazy holders. No view can be looked up here because the layout does not
     * exist until onCreate.
     */
    public ActKktConnectionNewCasKg() {
        ActKktConnectionNewCasKg self = this;
        this.connectButton = LazyKt.lazy(() -> findConnectButton(self));
        this.disconnectButton = LazyKt.lazy(() -> findDisconnectButton(self));
        this.cloudRadio = LazyKt.lazy(() -> findCloudRadio(self));
        this.localRadio = LazyKt.lazy(() -> findLocalRadio(self));
    }

    private Button getConnectButton() {
        return (Button) connectButton.getValue();
    }

    private Button getDisconnectButton() {
        return (Button) disconnectButton.getValue();
    }

    private RadioButton getCloudRadio() {
        return (RadioButton) cloudRadio.getValue();
    }

    private RadioButton getLocalRadio() {
        return (RadioButton) localRadio.getValue();
    }

    /**
     * Observer body: copies isCloud and isLocal into the radios, and shows the failure toast when
     * connectionResult is false. After a failed registration the view model carries
     * connectionResult over on every radio change, so the toast shows again on each later emission
     * until a new view model starts from its defaults. Returns Unit because it is wrapped as a
     * Function1.
     */
    private static Unit applyState(ActKktConnectionNewCasKg self, NewCaseViewModel.NewCaseState state) {
        self.getCloudRadio().setChecked(state.isCloud());
        self.getLocalRadio().setChecked(state.isLocal());
        if (!state.getConnectionResult()) {
            Toast.makeText(self, self.getString(R.string.new_cas_connection_failed), Toast.LENGTH_LONG).show();
        }
        return Unit.INSTANCE;
    }

    /**
     * Radio listeners forward the new checked value to the view model and do nothing while no view
     * model is set.
     */
    private static void onCloudChecked(ActKktConnectionNewCasKg self, CompoundButton buttonView, boolean isChecked) {
        NewCaseViewModel vm = self.viewModel;
        if (vm != null) {
            vm.setCloud(isChecked);
        }
    }

    private static void onLocalChecked(ActKktConnectionNewCasKg self, CompoundButton buttonView, boolean isChecked) {
        NewCaseViewModel vm = self.viewModel;
        if (vm != null) {
            vm.setLocal(isChecked);
        }
    }

    /**
     * Starts the asynchronous registration; on success the view model finishes this activity
     * itself.
     */
    private static void onConnectClick(ActKktConnectionNewCasKg self, View view) {
        NewCaseViewModel vm = self.viewModel;
        if (vm != null) {
            vm.requestRegistration(self);
        }
    }

    /**
     * The view model clears the stored register type and closes this activity with RESULT_OK.
     */
    private static void onDisconnectClick(ActKktConnectionNewCasKg self, View view) {
        NewCaseViewModel vm = self.viewModel;
        if (vm != null) {
            vm.unregister(self);
        }
    }

    /**
     * Toolbar navigation closes the screen with RESULT_CANCELED (0).
     */
    private static void onNavigationClick(ActKktConnectionNewCasKg self, View view) {
        self.setResult(0);
        self.finish();
    }

    private void setupToolbar() {
        final ActKktConnectionNewCasKg self = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener((View.OnClickListener) view -> onNavigationClick(self, view));
    }

    private static Button findConnectButton(ActKktConnectionNewCasKg self) {
        return self.findViewById(R.id.btn_connect);
    }

    private static Button findDisconnectButton(ActKktConnectionNewCasKg self) {
        return self.findViewById(R.id.btn_disconnect);
    }

    private static RadioButton findCloudRadio(ActKktConnectionNewCasKg self) {
        return self.findViewById(R.id.radio_cloud);
    }

    private static RadioButton findLocalRadio(ActKktConnectionNewCasKg self) {
        return self.findViewById(R.id.radio_local);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_new_cas_kg);

        // ViewModelProvider returns the same NewCaseViewModel across configuration changes, so the
        // loaded and edited state survives rotation.
        viewModel = (NewCaseViewModel) new ViewModelProvider(this).get(NewCaseViewModel.class);

        setupToolbar();

        final ActKktConnectionNewCasKg self = this;

        // These listeners are attached before the state is observed, so setChecked in applyState
        // can reach them and write the same values back into the view model.
        getCloudRadio().setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)
                (buttonView, isChecked) -> onCloudChecked(self, buttonView, isChecked));

        getLocalRadio().setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)
                (buttonView, isChecked) -> onLocalChecked(self, buttonView, isChecked));

        getConnectButton().setOnClickListener((View.OnClickListener)
                view -> onConnectClick(self, view));

        getDisconnectButton().setOnClickListener((View.OnClickListener)
                view -> onDisconnectClick(self, view));

        // observe ties delivery to this activity's lifecycle: the current value arrives once the
        // activity is started, and delivery stops after it is destroyed.
        if (viewModel != null) {
            LiveData<NewCaseViewModel.NewCaseState> state = viewModel.getState();
            if (state != null) {
                Function1<Object, Unit> onState =
                        value -> applyState(self, (NewCaseViewModel.NewCaseState) value);
                state.observe(self, new ObserverWrapper(
                        onState
                ));
            }
        }

        // Records one analytics event each time the screen is created, including after recreation.
        EventTracker.trackEventPairs("PAPP_NewCasOpenConnectPage");
    }

    /**
     * Stateless holder; the public constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
