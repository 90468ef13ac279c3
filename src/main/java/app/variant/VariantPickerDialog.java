/*
 * Presents a variant family one attribute at a time and reports the outcome through notifyResult.
 * onCreateDialog loads the group's products, wraps them in a VariantSelection and binds the views.
 * Each user action changes either that selection or the pending selectedValue and then calls
 * refresh, which redraws the title, step bar, option rows and buttons from that state. Choices on
 * earlier steps go into the selection at once. A choice on the final step stays pending until
 * confirm commits it, resolves a variant and returns its id. Closing on step one, or the button
 * bound to onSkipClicked, returns a skip result instead.
 */
package app.variant;

import com.mellelor.pos.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog3.HandlerDialogFragment;

import app.model.Product;

import com.mellelor.pos.lib.LibUtils;

import java.util.List;

import printer2.LibCache;
import printer2.Money;
import printer2.Permissions;

/**
 * Variant picker dialog.
 *
 * Walks through the attribute steps of a variant family and reports the chosen product id,
 * or a skip, as a dialog result.
 */
public class VariantPickerDialog extends HandlerDialogFragment {

    /**
     * Argument key for the group id whose products are loaded; missing arguments or a missing key
     * both lead to an empty group id.
     */
    public static final String ARG_MODIFICATION_GROUP_ID = "arg_modification_group_id";

    /* ------------------------------------------------------------------ */
    /*  Color palette                                                      */
    /* ------------------------------------------------------------------ */
    private static final int COLOR_GREEN = Color.parseColor("#00CD73");
    private static final int COLOR_BLUE = Color.parseColor("#0099CC");
    private static final int COLOR_GREY = Color.parseColor("#D9D9D9");

    /* ------------------------------------------------------------------ */
    /*  Views                                                              */
    /* ------------------------------------------------------------------ */
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout stepsContainer;
    private TextView summaryView;
    private LinearLayout optionsContainer;
    private ImageButton closeButton;
    private Button backButton;
    private Button confirmButton;

    /* ------------------------------------------------------------------ */
    /*  State                                                              */
    /* ------------------------------------------------------------------ */
    private VariantSelection selection;
    private String groupName = "";
    /**
     * Currency symbol resolved once in onCreateDialog and reused for every price text.
     */
    private String currency = "";
    /** Option selected on the last (final) step, awaiting confirmation. */
    private String selectedValue = null;

    /** Creates the dialog with the given arguments. */
    public static VariantPickerDialog newInstance(Bundle arguments) {
        VariantPickerDialog dialog = new VariantPickerDialog();
        // Null arguments leave the fragment without arguments, and onCreateDialog then reads an
        // empty group id.
        if (arguments != null) {
            dialog.setArguments(arguments);
        }
        return dialog;
    }

    /* ------------------------------------------------------------------ */
    /*  Dialog lifecycle                                                   */
    /* ------------------------------------------------------------------ */

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();

        String groupId = getArguments() != null ? getArguments().getString(ARG_MODIFICATION_GROUP_ID, "") : "";
        // Stock is read for the current store.
        String stockKey = LibUtils.getStoreId();
        currency = Money.getCurrencySymbol(LibUtils.getCurrency());
        // True when negative sales are permitted, which makes every option and resolved variant
        // selectable regardless of stock.
        boolean includeDisabled = Permissions.canNegativeSale();

        List<Product> products = LibCache.getProductsByGroup(groupId);
        List<Variant> variants = ListUtils.toVariants(products);
        // Prefers the first product's group name and passes null when the group has no products.
        groupName = ListUtils.resolveGroupName(products.isEmpty() ? null : products.get(0).getGroupName(), products);

        // stockKey scopes every stock and price lookup the selection makes.
        selection = new VariantSelection(variants, stockKey, includeDisabled);

        // Inflated without a parent because the Dialog below takes it as its content view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_variant_picker, null, false);
        titleView = view.findViewById(R.id.title_textView);
        subtitleView = view.findViewById(R.id.subtitle_textView);
        stepsContainer = view.findViewById(R.id.steps_linearLayout);
        summaryView = view.findViewById(R.id.summary_textView);
        optionsContainer = view.findViewById(R.id.options_linearLayout);
        closeButton = view.findViewById(R.id.close_imageButton);
        backButton = view.findViewById(R.id.back_button);
        confirmButton = view.findViewById(R.id.confirm_button);

        // Wiring: the close button runs goBack (step back, or skip on step one), the back button
        // skips at once, and confirm finishes with the pending choice.
        closeButton.setOnClickListener(this::onBackClicked);
        backButton.setOnClickListener(this::onSkipClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Back presses and outside taps do not close the dialog; the handlers report a result and
        // dismiss it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Runs after every view is bound and the selection exists, so the views are filled before
        // the dialog is shown.
        refresh();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // At most 560dp wide, and at most 92% of the screen width.
            float density = getResources().getDisplayMetrics().density;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int maxPx = (int) (560 * density);
            // Example: at density 2.0 on a 1080px-wide screen the cap is 1120px and 92% is 993px,
            // so 993px is used; on a 2560px-wide screen at the same density the 1120px cap
            // applies.
            int targetWidth = Math.min(maxPx, (int) (screenWidth * 0.92f));
            dialog.getWindow().setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Click handlers                                                     */
    /* ------------------------------------------------------------------ */

    /** Step #1 (no back possible) it closes the dialog; later steps return to the previous step. */
    private void onBackClicked(View view) {
        goBack();
    }

    /** Finishes the dialog without a selection. */
    private void onSkipClicked(View view) {
        finishWithSkip();
    }

    private void onConfirmClicked(View view) {
        finishWithSelection();
    }

    private void onOptionClicked(String value, View view) {
        selectOption(value);
    }

    private void goBack() {
        // No committed choice means the dialog is on step one, so going back leaves it with a skip
        // result.
        if (selection.getSelectedCount() == 0) {
            finishWithSkip();
        } else {
            // Removes the latest committed choice. On the final step the pending value is not in
            // the selection, so with two dimensions this returns to step one. Clearing
            // selectedValue keeps the confirm button from showing a stale choice.
            selection.undoSelection();
            selectedValue = null;
            refresh();
        }
    }

    private void selectOption(String value) {
        // On the final step the choice stays pending, so the row shows a check and the confirm
        // button appears. Committing it here would make nextDimension null and leave the options
        // list empty.
        if (isLastStep()) {
            selectedValue = value;
        } else {
            // Earlier steps commit at once, which advances the active dimension; selectedValue is
            // reset because it only belongs to the final step.
            selection.select(value);
            selectedValue = null;
        }
        refresh();
    }

    /* ------------------------------------------------------------------ */
    /*  Rendering                                                          */
    /* ------------------------------------------------------------------ */

    private void refresh() {
        int selectedCount = selection.getSelectedCount();
        int totalDimensions = selection.getDimensionCount();
        // nextDimension is null when every dimension has a value or the family has no attribute
        // keys; the empty string stands in for it in the formatted texts.
        String activeDimension = selection.nextDimension();
        if (activeDimension == null) activeDimension = "";

        List<String> chosen = selection.getSelectedValues();

        // Example: group name "Shirt" with chosen values [M] shows "Shirt · M"; with nothing
        // chosen, only the group name is shown.
        titleView.setText(!chosen.isEmpty() ? groupName + " · " + TextUtils.join(" · ", chosen) : groupName);
        // The step number is one-based: one committed choice out of three dimensions shows step 2
        // of 3.
        subtitleView.setText(getString(R.string.selection_step, selectedCount + 1, totalDimensions, activeDimension));
        summaryView.setText(getString(R.string.choose_optionname, activeDimension));

        renderSteps(selectedCount, totalDimensions);
        renderOptions();
        updateButtons(selectedCount);
    }

    private void updateButtons(int selectedCount) {
        // On the first step the close button closes the dialog, later it goes back a step.
        closeButton.setImageResource(selectedCount == 0 ? R.drawable.ic_close : R.drawable.ic_arrow_back);

        // The confirm button only appears on the final step, once something is selected.
        boolean showConfirm = isLastStep() && selectedValue != null;
        if (showConfirm) {
            // The price comes from the options rebuilt for the pending value, as computed in
            // selectedPrice.
            double price = selectedPrice();
            confirmButton.setText(getString(R.string.confirm_product_price, Money.format(price, 2, currency)));
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void renderOptions() {
        // refresh calls this on every change, so the previous rows are removed first to avoid
        // duplicates.
        optionsContainer.removeAllViews();
        boolean isLast = isLastStep();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (VariantSelection.SelectionOption option : (List<VariantSelection.SelectionOption>) selection.buildOptions()) {
            // Inflated against the container without attaching, so the row's layout params come
            // from the container type; the row is added at the end of the loop.
            View row = inflater.inflate(R.layout.item_variant_option, optionsContainer, false);
            TextView valueView = row.findViewById(R.id.value_textView);
            TextView subtitleText = row.findViewById(R.id.subtitle_textView);
            android.widget.ImageView indicator = row.findViewById(R.id.indicator_imageView);

            String value = option.getValue();
            valueView.setText(value);
            boolean enabled = option.isEnabled();
            double stock = option.getInStockQty();
            // Only rows on the final step can show as selected, since selectedValue is only set
            // there.
            boolean selected = isLast && value.equals(selectedValue);

            // Subtitle: price + stock status (in-stock vs out-of-stock color)
            String priceText;
            Double exactPrice = option.getExactPrice();
            // An exact price exists only for a final-step option backed by one variant. Otherwise
            // the "from" form is used when the candidate prices differ, else the plain shared
            // minimum.
            if (exactPrice != null) {
                priceText = Money.format(exactPrice, 2, currency);
            } else if (option.isPriceVaries()) {
                priceText = getString(R.string.price_from, Money.format(option.getFromPrice(), 2, currency));
            } else {
                priceText = Money.format(option.getFromPrice(), 2, currency);
            }
            // The quantity is the option's in-stock total, formatted to three decimals with the
            // option's unit.
            String stockText = stock > 0
                ? getString(R.string.in_stock_quantity, Money.formatWithUnit(stock, 3, option.getUnit()))
                : getString(R.string.out_of_stock);
            subtitleText.setText(priceText + " · " + stockText);
            // The text color follows the same stock test as the stock text.
            subtitleText.setTextColor(Color.parseColor(stock > 0 ? "#2F7A4D" : "#CC3333"));

            // Steps #1..n-1: circle  +  #n: check when selected
            if (isLast) {
                // INVISIBLE rather than GONE keeps the indicator's space, so the row does not
                // shift when the check toggles.
                indicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                indicator.setImageResource(R.drawable.cs_ic_check_circle);
            } else {
                indicator.setVisibility(View.VISIBLE);
                indicator.setImageResource(R.drawable.circle);
            }

            row.setBackgroundResource(selected ? R.drawable.row_bg_variant_selected : R.drawable.row_bg_variant);
            // Dim and disable options that cannot be picked.
            row.setAlpha(enabled ? 1f : 0.5f);
            if (enabled) {
                row.setOnClickListener(view -> onOptionClicked(value, view));
            } else {
                row.setOnClickListener(null);
                // Setting a click listener on an Android view marks it clickable even when the
                // listener is null, so clickability is cleared afterwards to keep a disabled row
                // inert.
                row.setClickable(false);
            }

            optionsContainer.addView(row);
        }
    }

    /**
     * Renders one colored segment per attribute <em>slot</em> (n). Completed slots -> green,
     * the active slot -> blue, pending slots -> grey.
     */
    private void renderSteps(int selectedCount, int totalDimensions) {
        stepsContainer.removeAllViews();

        for (int i = 0; i < totalDimensions; i++) {
            View segment = new View(getContext());
            // A width of 0 with weight 1 gives every segment an equal share of the container's
            // width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            if (i > 0) {
                // 4dp gap between segments.
                layoutParams.setMarginStart((int) (4 * getResources().getDisplayMetrics().density));
            }
            segment.setLayoutParams(layoutParams);

            int color;
            // Example: with three dimensions and one committed choice, the segments are green,
            // blue, grey. A pending final-step value is not counted, so the last segment stays
            // blue until confirm.
            if (i < selectedCount) {
                color = COLOR_GREEN;
            } else if (i == selectedCount) {
                color = COLOR_BLUE;
            } else {
                color = COLOR_GREY;
            }
            segment.setBackgroundColor(color);

            stepsContainer.addView(segment);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Helpers & result                                                   */
    /* ------------------------------------------------------------------ */

    private void finishWithSkip() {
        // A skip carries an empty bundle; the result is reported before the dialog is dismissed.
        notifyResult(R.id.action_variant_picker_skipped, new Bundle());
        dismiss();
    }

    private void finishWithSelection() {
        // With nothing pending there is nothing to commit, so the dialog stays as it is.
        if (selectedValue == null) {
            return;
        }
        // Committing the pending value completes the selection, which findVariant requires before
        // it resolves anything.
        selection.select(selectedValue);
        Variant variant = selection.findVariant();
        // When no variant resolves, the commit is undone and the dialog stays on the final step
        // with nothing pending.
        if (variant == null) {
            selection.undoSelection();
            selectedValue = null;
            refresh();
            return;
        }
        Bundle result = new Bundle();
        // The resolved variant's id is returned under "arg_product_id".
        result.putString("arg_product_id", variant.getId());
        notifyResult(R.id.action_variant_picker_done, result);
        dismiss();
    }

    /** Price shown on the confirm button: the selected option's price (direct or from min). */
    private double selectedPrice() {
        // The selection is still one step short of complete here, so buildOptions lists the
        // final-dimension options, one of which carries the pending value.
        for (VariantSelection.SelectionOption option : (List<VariantSelection.SelectionOption>) selection.buildOptions()) {
            if (option.getValue().equals(selectedValue)) {
                Double exactPrice = option.getExactPrice();
                return exactPrice != null ? exactPrice : option.getFromPrice();
            }
        }
        // Returns 0 when the pending value is not among the current options.
        return 0;
    }

    private boolean isLastStep() {
        // Example: with two dimensions this holds once one choice is committed; with one dimension
        // step one is already the last; with no dimensions it is never true.
        return selection.getSelectedCount() == selection.getDimensionCount() - 1;
    }
}
