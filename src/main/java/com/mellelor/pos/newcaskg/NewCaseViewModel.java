/*
 * Holds and persists the cloud-or-local choice for connecting a new cash register, and turns the
 * registration outcome into an activity result. State is an immutable NewCaseState published
 * through LiveData. Every change builds a copy with copyWithDefaults, whose mask bits pick which
 * fields keep their current value. The constructor seeds defaults and loadState overwrites the two
 * mode flags from the stored register type; setCloud and setLocal keep the flags opposite.
 * requestRegistration hands the outcome to finishRegistration, which either stores the type and
 * finishes the activity or clears connectionResult, while unregister removes the stored type.
 */
package com.mellelor.pos.newcaskg;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mellelor.pos.lib.LibApp;

public final class NewCaseViewModel extends ViewModel {

    /**
     * Value object for the screen: which mode radio is checked, and whether the last registration
     * attempt did not fail.
     */
    public static final class NewCaseState {
        private final boolean isCloud;
        private final boolean isLocal;
        private final boolean connectionResult;

        public NewCaseState(boolean isCloud, boolean isLocal, boolean connectionResult) {
            this.isCloud = isCloud;
            this.isLocal = isLocal;
            this.connectionResult = connectionResult;
        }

        /**
         * Bits of i select defaults instead of the arguments: 1 gives isCloud=true, 2 gives
         * isLocal=false and 4 gives connectionResult=true. With i=7 the result is (true, false,
         * true) whatever values are passed.
         */
        public NewCaseState(boolean isCloud, boolean isLocal, boolean connectionResult, int i, DefaultConstructorMarker marker) {
            this((i & 1) != 0 ? true : isCloud, (i & 2) != 0 ? false : isLocal, (i & 4) != 0 ? true : connectionResult);
        }

        public NewCaseState copy(boolean isCloud, boolean isLocal, boolean connectionResult) {
            return new NewCaseState(isCloud, isLocal, connectionResult);
        }

        /** Копия состояния: поля, чей бит задан в mask, берутся из from. */
        public static NewCaseState copyWithDefaults(NewCaseState from, boolean isCloud, boolean isLocal,
                                                    boolean connectionResult, int mask, Object marker) {
            // Example: mask 6 keeps isLocal and connectionResult from `from` and takes only the
            // passed isCloud; mask 5 replaces only isLocal; mask 3 replaces only connectionResult.
            if ((mask & 1) != 0) isCloud = from.isCloud;
            if ((mask & 2) != 0) isLocal = from.isLocal;
            if ((mask & 4) != 0) connectionResult = from.connectionResult;
            return from.copy(isCloud, isLocal, connectionResult);
        }

        public boolean isCloud() {
            return isCloud;
        }

        public boolean isLocal() {
            return isLocal;
        }

        public boolean getConnectionResult() {
            return connectionResult;
        }

        @Override
        public String toString() {
            return "NewCaseState(isCloud=" + isCloud + ", isLocal=" + isLocal + ", connectionResult=" + connectionResult + ")";
        }

        @Override
        public int hashCode() {
            int result = Boolean.hashCode(isCloud);
            result = result * 31 + Boolean.hashCode(isLocal);
            result = result * 31 + Boolean.hashCode(connectionResult);
            return result;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NewCaseState)) {
                return false;
            }
            NewCaseState that = (NewCaseState) other;
            if (this.isCloud != that.isCloud) {
                return false;
            }
            if (this.isLocal != that.isLocal) {
                return false;
            }
            return this.connectionResult == that.connectionResult;
        }
    }

    /**
     * Ordinals are what gets stored: Cloud is 0 and Local is 1, so reordering the constants
     * changes the meaning of saved values.
     */
    public enum RegisterType {
        Cloud,
        Local
    }

    private final MutableLiveData<NewCaseState> stateData;
    /**
     * Read-only view of the same object as stateData, handed to the activity so only this class
     * can set values.
     */
    private final LiveData<NewCaseState> state;

    public NewCaseViewModel() {
        // Starts from (true, false, true) so the screen has a value before loadState runs;
        // loadState then replaces both mode flags.
        this.stateData = new MutableLiveData<>(new NewCaseState(false, false, false, 7, null));
        this.state = stateData;
        loadState();
    }

    public LiveData<NewCaseState> getState() {
        return state;
    }

    /**
     * Derived from the checked flags, not from preferences. Only isCloud decides, so a null state
     * and a state with both flags false both map to Local.
     */
    private RegisterType getRegisterType() {
        NewCaseState current = stateData.getValue();
        boolean isCloud = current != null && current.isCloud();
        return isCloud ? RegisterType.Cloud : RegisterType.Local;
    }

    private void loadState() {
        SharedPreferences prefs = LibApp.getPreferences();
        // A missing key defaults to Cloud's ordinal 0. With no preferences object newCasType is
        // null and both flags end up false. Example: a stored 1 gives isCloud=false, then
        // isLocal=true.
        Integer newCasType = prefs != null ? prefs.getInt("kkt_new_cas_register_type", RegisterType.Cloud.ordinal()) : null;

        // Two separate setValue calls: the first replaces isCloud (mask 6) and the second replaces
        // isLocal (mask 5). Both keep connectionResult.
        stateData.setValue(stateData.getValue() != null
                ? NewCaseState.copyWithDefaults(stateData.getValue(),
                newCasType != null && newCasType == RegisterType.Cloud.ordinal(),
                false, false, 6, null)
                : null
        );

        stateData.setValue(stateData.getValue() != null
                ? NewCaseState.copyWithDefaults(stateData.getValue(),
                false,
                newCasType != null && newCasType == RegisterType.Local.ordinal(),
                false, 5, null)
                : null
        );
    }

    /**
     * Sets the cloud flag and forces local to its opposite; for example, setCloud(false) leaves
     * (false, true). Each setValue notifies observers, so the first emission briefly pairs the new
     * isCloud with the old isLocal.
     */
    public void setCloud(boolean isCloud) {
        stateData.setValue(stateData.getValue() != null
                ? NewCaseState.copyWithDefaults(stateData.getValue(), isCloud, false, false, 6, null)
                : null);

        stateData.setValue(stateData.getValue() != null
                ? NewCaseState.copyWithDefaults(stateData.getValue(), false, !isCloud, false, 5, null)
                : null);
    }

    /**
     * Mirror of setCloud: isLocal is set first, then isCloud becomes its opposite.
     */
    public void setLocal(boolean isLocal) {
        stateData.setValue(stateData.getValue() != null
                ? NewCaseState.copyWithDefaults(stateData.getValue(), false, isLocal, false, 5, null)
                : null);

        stateData.setValue(stateData.getValue() != null
                ? NewCaseState.copyWithDefaults(stateData.getValue(), !isLocal, false, false, 6, null)
                : null);
    }

    /**
     * Uses a new NewCasFiscalService for each request. Its callback reports success as a boolean
     * and goes to finishRegistration with this same activity, which is the one finished on
     * success.
     */
    public void requestRegistration(final Activity activity) {
        NewCasFiscalService svc = new NewCasFiscalService();
        svc.onRequest(isSuccess -> finishRegistration(this, activity, isSuccess));
    }

    /**
     * Removes the stored register type, then closes the calling activity with RESULT_OK (-1). With
     * no preferences object the removal is skipped, but the activity still finishes.
     */
    public void unregister(Activity activity) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                SharedPreferences.Editor removed = editor.remove("kkt_new_cas_register_type");
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        activity.setResult(-1);
        activity.finish();
    }

    /**
     * On success the register type is read from the current flags twice, once for storage and once
     * for the result extra, so both carry the same ordinal. NewCasFiscalService.onResult(null)
     * then runs on a fresh instance before the activity finishes with RESULT_OK.
     */
    private static void finishRegistration(NewCaseViewModel vm, Activity activity, boolean isSuccess) {
        if (isSuccess) {
            SharedPreferences prefs = LibApp.getPreferences();
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    SharedPreferences.Editor updated = editor.putInt("kkt_new_cas_register_type", vm.getRegisterType().ordinal());
                    if (updated != null) {
                        updated.apply();
                    }
                }
            }

            Intent intent = new Intent();
            intent.putExtra("kkt_new_cas_register_type", vm.getRegisterType().ordinal());

            NewCasFiscalService svc = new NewCasFiscalService();
            svc.onResult(null);

            activity.setResult(-1, intent);
            activity.finish();
        } else {
            // Mask 3 keeps both flags and sets connectionResult to false, which makes the activity
            // show its failure toast.
            vm.stateData.setValue(vm.stateData.getValue() != null
                    ? NewCaseState.copyWithDefaults(vm.stateData.getValue(), false, false, false, 3, null)
                    : null);
        }
    }
}
