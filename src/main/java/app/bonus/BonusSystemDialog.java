/*
 * Runs a bonus-code dialog driven by a lazily built BonusSystemViewModel. onCreateDialog inflates
 * root, binds the panels and title, and wires every button to a view-model call. It then observes
 * state and events: each state except Done is drawn by BonusViewRenderer, Done hands back the
 * document, and any event closes the dialog. Scanning goes through a camera permission check to an
 * external scan activity. That activity's barcode comes back through shared preferences, which
 * onResume reads and submits to the view model.
 */
package app.bonus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.dialog3.CashlessState;
import app.dialog3.HandlerDialogFragment;
import app.log.AppLogger;
import app.model.Client;
import app.model.Receipt;
import printer2.ErrorMessageHelper;
import printer2.Money;

/**
 * Dialog for entering or scanning a bonus code and then applying an amount. On dismissal it
 * reports through notifyResult with the arguments bundle, using one result id from returnNone and
 * another, with the document under "arg_doc", from returnDocument. Every method that reads root
 * needs onCreateDialog to have run first.
 */
public final class BonusSystemDialog extends HandlerDialogFragment {
   public static final BonusSystemDialog.Companion Companion = new BonusSystemDialog.Companion(null);
   public static final int stateFlags;
   /**
    * bindViews fills these six fields: cardNone from bonus_panel_input, cardOur from
    * bonus_panel_ready, cardUds from bonus_panel_found, cardOther from bonus_panel_not_found,
    * cardThird from bonus_panel_searching and cardFourth from bonus_panel_error.
    */
   private View cardFourth;
   private View cardNone;
   private View cardOther;
   private View cardOur;
   private View cardThird;
   private View cardUds;
   /**
    * Registered in the constructor because the Activity Result API needs registration before the
    * fragment is created; the callback is onCameraPermission$lambda$7.
    */
   private final ActivityResultLauncher<String> permissionLauncher;
   /**
    * Set in onCreateDialog; each read goes through a null check that throws
    * UninitializedPropertyAccessException naming root, so an early read fails at once rather than
    * later.
    */
   private View root;
   /**
    * The view model is built on the first getViewModel call, not at construction, so it sees
    * whatever arguments newInstance set by then.
    */
   private final Lazy viewModel$delegate = LazyKt.lazy(() -> createViewModel$lambda$0(this));

   static {
      stateFlags = 8;
   }

   public BonusSystemDialog() {
      ActivityResultLauncher<String> launcher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onCameraPermission$lambda$7(this, granted));
      Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResult(...)");
      this.permissionLauncher = launcher;
   }

   /**
    * Static accessors let the anonymous TextWatcher in setupListeners reach root and the view
    * model; rootOf returns root as is, possibly null, so the watcher does its own null check.
    */
   public static final View rootOf(final BonusSystemDialog $this) {
      return $this.root;
   }

   public static final BonusSystemViewModel viewModelOf(final BonusSystemDialog $this) {
      return $this.getViewModel();
   }

   /**
    * Shows getTitleText in bonus_title_text; renderState later passes the same title to the
    * renderer on every state.
    */
   private final void bindTitle() {
      View current = this.root;
      View rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((TextView)rootView.findViewById(R.id.bonus_title_text)).setText(this.getTitleText());
   }

   /**
    * Each lookup re-reads root and throws if it is still unset, so this must run after inflation
    * in onCreateDialog.
    */
   private final void bindViews() {
      View current = this.root;
      View rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      this.cardNone = rootView.findViewById(R.id.bonus_panel_input);
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      this.cardOur = rootView.findViewById(R.id.bonus_panel_ready);
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      this.cardUds = rootView.findViewById(R.id.bonus_panel_found);
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      this.cardOther = rootView.findViewById(R.id.bonus_panel_not_found);
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      this.cardThird = rootView.findViewById(R.id.bonus_panel_searching);
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      this.cardFourth = rootView.findViewById(R.id.bonus_panel_error);
   }

   /**
    * Only a grant opens the scanner; a refusal leaves the dialog as it is, with no message.
    */
   private static final void onCameraPermission$lambda$7(final BonusSystemDialog this$0, final boolean granted) {
      if (granted) {
         this$0.openBarcodeScanner();
      }

   }

   /**
    * Dismisses first, then reports R.id.dialog_result_no with the arguments, or with a fresh empty
    * Bundle when none were set; allowing state loss lets dismissal run even after the host saved
    * its state.
    */
   private final void returnNone() {
      this.dismissAllowingStateLoss();
      Bundle arguments = this.getArguments();
      if (arguments == null) {
         arguments = new Bundle();
      }

      this.notifyResult(R.id.dialog_result_no, arguments);
   }

   /**
    * Builds the result before dismissing: the document is put under "arg_doc" into the Bundle from
    * getArguments, or into a new one, and then R.id.dialog_result_ok is reported with it.
    */
   private final void returnDocument(Receipt document) {
      Bundle arguments = this.getArguments();
      Bundle result = arguments;
      if (arguments == null) {
         result = new Bundle();
      }

      result.putSerializable("arg_doc", (Serializable)document);
      this.dismissAllowingStateLoss();
      this.notifyResult(R.id.dialog_result_ok, result);
   }

   /**
    * openBarcodeScanner passes this preference key to the scan activity; on resume a value stored
    * under it is consumed. No preferences, or an empty value after trimming, means nothing
    * happens.
    */
   private final void fillBarcodeFromPrefs() {
      SharedPreferences preferences = LibApp.getPreferences();
      if (preferences != null) {
         String stored = preferences.getString("DlgBonusSystem.BARCODE_KEY", "");
         String trimmed;
         if (stored != null) {
            trimmed = kotlin.text.StringsKt.trim((CharSequence) stored).toString();
         } else {
            trimmed = null;
         }

         String barcode = trimmed != null ? trimmed : "";

         // The key is removed with apply() before submitting, so a later onResume without a new
         // scan reads an empty value and does nothing.
         if (barcode.length() != 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("DlgBonusSystem.BARCODE_KEY");
            editor.apply();
            View rootView = this.root;
            if (rootView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("root");
               rootView = null;
            }

            // A missing input view only skips showing the code; the code is still submitted.
            TextView input = (TextInputEditText)rootView.findViewById(R.id.bonus_code_input);
            if (input != null) {
               input.setText(barcode);
            }

            if (!TextUtils.isEmpty(barcode)) {
               this.getViewModel().submitCode(barcode);
            }

         }
      }
   }

   /**
    * The first call runs createViewModel$lambda$0 through the Lazy; later calls return the same
    * instance.
    */
   private final BonusSystemViewModel getViewModel() {
      return (BonusSystemViewModel)this.viewModel$delegate.getValue();
   }

   /**
    * Arguments holding "arg_client" give R.string.loyalty_title; null arguments, or arguments
    * without that key, give LibUtils.getIntegrationName(). Intrinsics.checkNotNull throws
    * NullPointerException if the chosen text is null.
    */
   private final String getTitleText() {
      Bundle arguments = this.getArguments();
      String title;
      if (arguments != null && arguments.containsKey("arg_client")) {
         title = this.getString(R.string.loyalty_title);
         Intrinsics.checkNotNull(title);
      } else {
         title = LibUtils.getIntegrationName();
         Intrinsics.checkNotNull(title);
      }

      return title;
   }

   /**
    * Static shortcut to Companion.newInstance.
    */
   public static final BonusSystemDialog newInstance(Bundle bundle) {
      return BonusSystemDialog.Companion.newInstance(bundle);
   }

   /**
    * A null state is rejected by checkNotNull before renderState runs.
    */
   private static final Unit onStateChanged$lambda$8(final BonusSystemDialog this$0, final CashlessState it) {
      Intrinsics.checkNotNull(it);
      this$0.renderState(it);
      return Unit.INSTANCE;
   }

   /**
    * Any event value, whatever it carries, closes the dialog with the no result.
    */
   private static final Unit dismissOnEvent$lambda$9(final BonusSystemDialog this$0, final Unit it) {
      this$0.returnNone();
      return Unit.INSTANCE;
   }

   /**
    * Does nothing while getContext is null. A permission check result other than 0 asks through
    * permissionLauncher; 0 opens the scanner directly.
    */
   private final void requestCameraPermission() {
      Context context = this.getContext();
      if (context != null) {
         if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
            this.permissionLauncher.launch("android.permission.CAMERA");
         } else {
            this.openBarcodeScanner();
         }
      }

   }

   /**
    * With no camera, only a toast appears, and only when a context exists. With a camera but no
    * scan intent, ErrorMessageHelper.showMessage reports the same text.
    */
   private final void openBarcodeScanner() {
      if (!LibUtils.hasCamera()) {
         Context context = this.getContext();
         if (context != null) {
            ErrorMessageHelper.showToast(context, this.getString(R.string.error_no_scanner));
         }

      } else {
         Intent intent = LibUtils.getScanIntent();
         if (intent == null) {
            ErrorMessageHelper.showMessage(this.getString(R.string.error_no_scanner));
         } else {
            // The activity is started with startActivity and not for a result, so the scanned code
            // reaches this dialog only through preferences read in onResume.
            intent.putExtra("arg_barcode_key", "DlgBonusSystem.BARCODE_KEY");
            this.startActivity(intent);
         }
      }
   }

   /**
    * Missing arguments, or an "arg_client" value that is not a Client, give a null client. The
    * service comes from BonusServiceProvider.instance.createService with a new config from
    * BonusSystemConfig.factory.create(). The factory also gets this fragment and its arguments. If
    * the fragment's store already holds a BonusSystemViewModel, ViewModelProvider returns it
    * without calling the factory.
    */
   private static final BonusSystemViewModel createViewModel$lambda$0(final BonusSystemDialog this$0) {
      Bundle arguments = this$0.getArguments();
      Serializable serializable;
      if (arguments != null) {
         serializable = arguments.getSerializable("arg_client");
      } else {
         serializable = null;
      }

      Client client = serializable instanceof Client ? (Client)serializable : null;
      BonusServiceProvider provider = BonusServiceProvider.instance;
      return (BonusSystemViewModel)(new ViewModelProvider(this$0, new BonusViewModelFactory(this$0, this$0.getArguments(), provider.createService(BonusSystemConfig.factory.create(), client)))).get(BonusSystemViewModel.class);
   }

   /**
    * Wires each control to a single action. Submit and the editor action send the code text, and
    * the three close buttons call emitEvent instead of dismissing directly. Retry, clear and
    * refresh go straight to the view model, scan starts the permission check, and apply parses the
    * amount. The amount watcher redraws totals only while the state is Found.
    */
   private final void setupListeners() {
      View current = this.root;
      View rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      // Both submit paths capture this input and read its text at the moment they fire.
      TextInputEditText input = (TextInputEditText)rootView.findViewById(R.id.bonus_code_input);
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_submit_code)).setOnClickListener(v -> setupListeners$lambda$2(this, input, v));
      input.setOnEditorActionListener((v, actionId, event) -> setupListeners$lambda$3(this, input, v, actionId, event));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_input_close)).setOnClickListener(v -> setupListeners$lambda$5(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((ImageButton)rootView.findViewById(R.id.btn_bonus_scan)).setOnClickListener(v -> setupListeners$lambda$6(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_apply_amount)).setOnClickListener(v -> setupListeners$lambda$9(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_found_close)).setOnClickListener(v -> setupListeners$lambda$10(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((TextInputEditText)rootView.findViewById(R.id.bonus_amount_input)).addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable text) {
            // The state is read fresh on every edit; any state other than Found, including a null
            // value, fails the instanceof test, and nothing is redrawn.
            CashlessState state = (CashlessState)BonusSystemDialog.viewModelOf(BonusSystemDialog.this).getState().getValue();
            if (state instanceof CashlessState.Found) {
               BonusViewRenderer renderer = BonusViewRenderer.instance;
               View dialogRoot = BonusSystemDialog.rootOf(BonusSystemDialog.this);
               View target = dialogRoot;
               if (dialogRoot == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("root");
                  target = null;
               }

               CashlessState.Found found = (CashlessState.Found)state;
               // Passes root plus the Found state's customer, settings, maximum redeemable and
               // document sum to updateTotals after each edit.
               renderer.updateTotals(target, found.getCustomer(), found.getSettings(), found.getMaxRedeemable(), found.getDocSum());
            }

         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_not_found_retry)).setOnClickListener(v -> setupListeners$lambda$11(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_not_found_clear)).setOnClickListener(v -> setupListeners$lambda$12(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_not_found_refresh)).setOnClickListener(v -> setupListeners$lambda$13(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_searching_clear)).setOnClickListener(v -> setupListeners$lambda$14(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_searching_refresh)).setOnClickListener(v -> setupListeners$lambda$15(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_searching_close)).setOnClickListener(v -> setupListeners$lambda$16(this, v));
      current = this.root;
      rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      ((Button)rootView.findViewById(R.id.btn_bonus_error_retry)).setOnClickListener(v -> setupListeners$lambda$17(this, v));
   }

   /**
    * The not-found and error panels both map to retry, and the not-found and searching panels
    * share the clear and refresh calls.
    */
   private static final void setupListeners$lambda$10(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().emitEvent();
   }

   private static final void setupListeners$lambda$11(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().retry();
   }

   private static final void setupListeners$lambda$12(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().clearCode();
   }

   private static final void setupListeners$lambda$13(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().refresh();
   }

   private static final void setupListeners$lambda$14(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().clearCode();
   }

   private static final void setupListeners$lambda$15(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().refresh();
   }

   private static final void setupListeners$lambda$16(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().emitEvent();
   }

   private static final void setupListeners$lambda$17(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().retry();
   }

   /**
    * A null Editable becomes "", so submitCode always gets a string, possibly empty; the typed
    * text is not trimmed here, unlike the scanned code.
    */
   private static final void setupListeners$lambda$2(final BonusSystemDialog this$0, final TextInputEditText $input, final View v) {
      BonusSystemViewModel viewModel = this$0.getViewModel();
      Editable text = $input.getText();
      String value;
      if (text != null) {
         value = text.toString();
      } else {
         value = null;
      }

      String code = value;
      if (value == null) {
         code = "";
      }

      viewModel.submitCode(code);
   }

   /**
    * Only actionId 5 submits and consumes the action; any other id returns false, leaving the
    * default handling in place.
    */
   private static final boolean setupListeners$lambda$3(final BonusSystemDialog this$0, final TextInputEditText $input, final TextView v, final int actionId, final KeyEvent event) {
      boolean handled;
      if (actionId == 5) {
         BonusSystemViewModel viewModel = this$0.getViewModel();
         Editable text = $input.getText();
         String value;
         if (text != null) {
            value = text.toString();
         } else {
            value = null;
         }

         String code = value;
         if (value == null) {
            code = "";
         }

         viewModel.submitCode(code);
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }

   private static final void setupListeners$lambda$5(final BonusSystemDialog this$0, final View v) {
      this$0.getViewModel().emitEvent();
   }

   private static final void setupListeners$lambda$6(final BonusSystemDialog this$0, final View v) {
      this$0.requestCameraPermission();
   }

   /**
    * The field text, or "" when the Editable is null, goes to Money.parseAmount with 0.0 as its
    * second argument, and the result is handed to applyAmount.
    */
   private static final void setupListeners$lambda$9(final BonusSystemDialog this$0, final View v) {
      View current = this$0.root;
      View rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      Editable text = ((TextInputEditText)rootView.findViewById(R.id.bonus_amount_input)).getText();
      String value;
      if (text != null) {
         value = text.toString();
      } else {
         value = null;
      }

      String amount = value;
      if (value == null) {
         amount = "";
      }

      this$0.getViewModel().applyAmount(Money.parseAmount(amount, 0.0D));
   }

   /**
    * Done never reaches the renderer: it is logged and its document returned, which also
    * dismisses. Every other state is drawn on root with a title recomputed from the arguments each
    * time.
    */
   public final void renderState(CashlessState state) {
      Intrinsics.checkNotNullParameter(state, "state");
      if (state instanceof CashlessState.Done) {
         AppLogger.logVerbose("TAF", "UdsDialogState.Done >> ");
         this.returnDocument(((CashlessState.Done)state).getDoc());
      } else {
         BonusViewRenderer renderer = BonusViewRenderer.instance;
         View current = this.root;
         View rootView = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            rootView = null;
         }

         renderer.render(rootView, state, this.getTitleText());
      }

   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
      // The themed context is used for inflation so the layout picks up R.style.AppTheme_Dialog;
      // the builder gets the same style.
      Context themed = new ContextThemeWrapper(context, R.style.AppTheme_Dialog);
      this.root = View.inflate(themed, R.layout.dialog_bonus_system, null);
      // bindViews, bindTitle and setupListeners all read root, so they follow inflation. The
      // observers come last, because their callbacks render into root or dismiss the dialog.
      this.bindViews();
      this.bindTitle();
      this.setupListeners();
      this.getViewModel().getState().observe(this, new FunctionObserver(it -> onStateChanged$lambda$8(this, (CashlessState)it)));
      this.getViewModel().getEvents().observe(this, new FunctionObserver(it -> dismissOnEvent$lambda$9(this, (Unit)it)));
      AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
      View current = this.root;
      View rootView = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         rootView = null;
      }

      // Made non-cancelable at the builder too, leaving returnNone and returnDocument as the only
      // paths in this class that dismiss it.
      Dialog dialog = builder.setView(rootView).setCancelable(false).create();
      // The fragment applies its own cancelable flag to the dialog when it starts.
      this.setCancelable(false);
      // getWindow can return null; the soft-input mode is set only when a window exists.
      Window window = dialog.getWindow();
      if (window != null) {
         window.setSoftInputMode(4);
      }

      Intrinsics.checkNotNullExpressionValue(dialog, "apply(...)");
      return dialog;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Checked on every resume, which covers the return from the scan activity started in
      // openBarcodeScanner.
      this.fillBarcodeFromPrefs();
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

      /**
       * The bundle set here is what getTitleText, the view-model factory and both result methods
       * later read through getArguments.
       */
      public final BonusSystemDialog newInstance(Bundle bundle) {
         BonusSystemDialog dialog = new BonusSystemDialog();
         dialog.setArguments(bundle);
         return dialog;
      }
   }
}
