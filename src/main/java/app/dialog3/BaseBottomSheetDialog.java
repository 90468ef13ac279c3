/*
 * Base for bottom sheet dialogs whose subclasses build the Dialog in createDialog, which
 * onCreateDialog then passes through applyBottomSheetStyle for rounded top corners, a tablet width
 * and an expanded, hideable sheet. The dialog id, title and message come from the arguments on
 * first creation and from saved state after recreation, under the same three keys that
 * onSaveInstanceState writes. Results go to the host activity through DialogListener, tagged with
 * the dialog id, and the listener is held only between onAttach and onDetach.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.log.AppLogger;
import app.listener.DialogListener;

public abstract class BaseBottomSheetDialog extends BottomSheetDialogFragment {
    private DialogListener listener;

    private int dialogId = 0; // default dialog id
    private String dialogTitle;
    private String dialogMessage;
    /**
     * Returns a third of the default display width in pixels, e.g. a display 1080 px wide gives
     * 360.
     */
    public static int getDialogWidth(Dialog dialog) {
        WindowManager windowManager = (WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels / 3;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DialogListener; any other activity makes attachment
            // fail with a ClassCastException.
            listener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " должен реализовывать интерфейс DialogHandler");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore from saved states
        Bundle tmpBundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (tmpBundle != null) {
            dialogId = tmpBundle.getInt("arg_dialog_id", 0);
            dialogTitle = tmpBundle.getString("arg_dialog_title", "");
            dialogMessage = tmpBundle.getString("arg_dialog_msg", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return applyBottomSheetStyle(createDialog());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, results sent by notifyDialogResult are only logged, not delivered.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fill saved states
        outState.putInt("arg_dialog_id", dialogId);
        outState.putString("arg_dialog_title", dialogTitle);
        outState.putString("arg_dialog_msg", dialogMessage);
    }

    /**
     * Sends resultCode and bundle together with this dialog's id, which lets one host listener
     * tell several dialogs apart.
     */
    protected void notifyDialogResult(int resultCode, Bundle bundle) {
        if (listener != null) {
            listener.onDialogResult(dialogId, resultCode, bundle);
        } else {
            AppLogger.logError("mDialogHandler == null");
        }
    }
    protected Dialog applyBottomSheetStyle(final Dialog dialog) {
        // Получаем окно диалога
        Window window = dialog.getWindow();
        if (window == null) return dialog;

        // Ищем контейнер с id "design_bottom_sheet"
        View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
        // Without a design_bottom_sheet container, as when no content view has been set, all
        // styling is skipped and the dialog is returned unchanged.
        if (bottomSheet == null) return dialog;

        // Устанавливаем фон с закругленными углами
        bottomSheet.setBackgroundResource(R.drawable.bottom_sheet_background);

        // Задаем радиус закругления 16dp
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dialog.getContext().getResources().getDisplayMetrics());
        bottomSheet.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int left = 0;
                int top = 0;
                int right = view.getWidth();
                // The outline reaches radius pixels below the view, so only the top corners show
                // as rounded; e.g. radius 32 px and height 600 give a rect bottom of 632.
                int bottom = view.getHeight() + (int) radius;
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        });
        bottomSheet.setClipToOutline(true);

        // On tablets the sheet width becomes a third of the app's screen width, e.g. 1920 px gives
        // 640.
        if (LibApp.isTablet()) {
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.width = LibApp.getResourcesFromApp().getDisplayMetrics().widthPixels / 3;
            bottomSheet.setLayoutParams(params);
        }
        // BottomSheetBehavior.from throws IllegalArgumentException when the view has no
        // BottomSheetBehavior, and then the behavior settings are skipped.
        try {
            com.google.android.material.bottomsheet.BottomSheetBehavior<View> behavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            // A peek height of the full screen height keeps the collapsed state from showing less
            // than the whole sheet.
            behavior.setPeekHeight(LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels);
        } catch (IllegalArgumentException e) {
            // ignore
        }

        return dialog;
    }

    /**
     * Subclasses return the dialog with its content view already set; it is styled after this
     * returns.
     */
    protected abstract Dialog createDialog();
}
