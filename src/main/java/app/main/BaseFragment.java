/*
 * Base for fragments that talk to their host activity through two callback interfaces. onAttach
 * casts the attaching context to FragmentChangeable and DialogListener, and sendToChangeListener
 * and showDialog forward calls to them. onDetach drops both references, so calls made after detach
 * only log an error. onCreate restores fragmentId from the saved state or from the arguments.
 * onResume recolours the status bar when the host is a BaseDialogActivity, using statusBarColor(),
 * which subclasses can override.
 */
package app.main;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.listener.DialogListener;
import app.callbacks.FragmentChangeable;
import app.log.AppLogger;

import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;

public class BaseFragment extends Fragment {
    protected FragmentChangeable changeListener;
    protected DialogListener dialogHandler;
    protected int fragmentId = 0;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Fails at attach time: a host that lacks either interface gets a ClassCastException whose
        // message starts with the context's toString(), before any later callback is attempted.
        try {
            this.changeListener = (FragmentChangeable) context;
        } catch (ClassCastException e) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.toString());
            sb.append(" ");
            sb.append("должен реализовывать интерфейс FragmentChangeable");
            throw new ClassCastException(sb.toString());
        }
        try {
            this.dialogHandler = (DialogListener) context;
        } catch (ClassCastException e2) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(context.toString());
            sb2.append(" ");
            sb2.append("должен реализовывать интерфейс DialogHandler");
            throw new ClassCastException(sb2.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is used only if it holds arg_fragment_id, otherwise the arguments are
        // used; with neither, fragmentId stays 0.
        Bundle state = savedInstanceState != null && savedInstanceState.containsKey("arg_fragment_id")
                ? savedInstanceState : getArguments();
        if (state != null) {
            this.fragmentId = state.getInt("arg_fragment_id", 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.changeListener = null;
        this.dialogHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarColor();
    }

    protected void applyStatusBarColor() {
        FragmentActivity activity = getActivity();
        // Any other host activity leaves the status bar unchanged.
        if (activity instanceof BaseDialogActivity) {
            ((BaseDialogActivity) activity).setBarColor(statusBarColor());
        }
    }

    protected void sendToChangeListener(int action, Bundle bundle) {
        if (this.changeListener != null) {
            this.changeListener.onChange(action, bundle);
        } else {
            AppLogger.logError("mFragmentChangeable == null");
        }
    }

    protected int statusBarColor() {
        return ContextCompat.getColor(requireContext(), R.color.bar_sale);
    }

    protected void showDialog(int id, Bundle bundle) {
        if (this.dialogHandler != null) {
            this.dialogHandler.openDialog(id, bundle);
        } else {
            AppLogger.logError("mDialogHandler == null");
        }
    }
}
