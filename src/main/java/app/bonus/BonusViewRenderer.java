/*
 * Draws the bonus panel of the cashless payment screen from a CashlessState. render hides all six
 * panels, sets the title and status through bindStatus, then reveals the panel for the current
 * state and fills it via bindCodeInput, bindCustomer or toggleSections. bindCustomer ends by
 * calling updateTotals, which recomputes the payable total from the typed points, the discount
 * policy and the document sum; being public and reading the amount field afresh, it can be called
 * again after edits.
 */
package app.bonus;

import com.mellelor.pos.R;
import app.dialog3.CashlessState;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.loyalty.BonusSettings;
import app.bonus.CustomerProfile;

import printer2.Money;

public final class BonusViewRenderer {
    public static final BonusViewRenderer instance = new BonusViewRenderer();

    private BonusViewRenderer() {
    }

    /**
     * Builds the not-registered line formatted with the integration name, adds a UDS line only
     * when the name is exactly "UDS", and adds the accrue-by-phone line when allowed. Parts are
     * joined with single spaces; a limit of -1 means no truncation, so the "..." marker is never
     * applied.
     */
    private final String buildRewardsSummary(Context context, String integrationName, boolean canAccrueByPhone) {
        List<String> lines = CollectionsKt.mutableListOf(new String[]{context.getString(R.string.bonus_not_registered_format, new Object[]{integrationName})});
        if (Intrinsics.areEqual(integrationName, "UDS")) {
            lines.add(context.getString(R.string.bonus_uds_summary));
        }

        if (canAccrueByPhone) {
            lines.add(context.getString(R.string.bonus_accrue_by_phone));
        }

        return CollectionsKt.joinToString(lines, " ", "", "", -1, "...", null);
    }

    /**
     * Every state reaches bindStatus; Done then leaves all six panels hidden, and a state outside
     * the known set throws NoWhenBranchMatchedException after the panels are already hidden.
     */
    public final void render(View root, CashlessState state, String integrationName) {
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(integrationName, "integrationName");
        ViewGroup group;
        if (root instanceof ViewGroup) {
            group = (ViewGroup) root;
        } else {
            group = null;
        }

        // The animation runs only when root is a ViewGroup; a plain View is updated without a
        // transition.
        if (group != null) {
            TransitionManager.beginDelayedTransition(group, new AutoTransition());
        }

        final View input = root.findViewById(R.id.bonus_panel_input);
        final View ready = root.findViewById(R.id.bonus_panel_ready);
        View found = root.findViewById(R.id.bonus_panel_found);
        View notFound = root.findViewById(R.id.bonus_panel_not_found);
        View searching = root.findViewById(R.id.bonus_panel_searching);
        View error = root.findViewById(R.id.bonus_panel_error);
        // 8 is View.GONE and 0 is View.VISIBLE; hiding everything first guarantees at most one
        // panel stays visible.
        input.setVisibility(8);
        ready.setVisibility(8);
        found.setVisibility(8);
        notFound.setVisibility(8);
        searching.setVisibility(8);
        error.setVisibility(8);
        Context context = root.getContext();
        // Status is bound before the branch so the title and status line are refreshed even for
        // Done.
        instance.bindStatus(root, integrationName, state);
        if (state instanceof CashlessState.Input) {
            input.setVisibility(0);
            instance.bindCodeInput(root, (CashlessState.Input) state);
        } else if (Intrinsics.areEqual(state, CashlessState.Ready.INSTANCE)) {
            ready.setVisibility(0);
        } else if (state instanceof CashlessState.Found) {
            found.setVisibility(0);
            CashlessState.Found foundState = (CashlessState.Found) state;
            // Passes the state's maxRedeemable and docSum, which bindCustomer uses for the limit
            // line, the prefill and updateTotals.
            instance.bindCustomer(root, foundState.getCustomer(), foundState.getSettings(), foundState.getMaxRedeemable(), foundState.getDocSum(), foundState.getIdentifiedByPhone());
        } else if (state instanceof CashlessState.PhoneNotFound) {
            notFound.setVisibility(0);
            TextView summaryText = (TextView) root.findViewById(R.id.bonus_not_found_summary);
            Intrinsics.checkNotNull(context);
            // canAccrueByPhone drives both the summary text and which buttons appear.
            summaryText.setText(instance.buildRewardsSummary(context, integrationName, ((CashlessState.PhoneNotFound) state).getCanAccrueByPhone()));
            instance.toggleSections(root, ((CashlessState.PhoneNotFound) state).getCanAccrueByPhone());
        } else if (Intrinsics.areEqual(state, CashlessState.Empty.INSTANCE)) {
            notFound.setVisibility(0);
            ((TextView) root.findViewById(R.id.bonus_not_found_summary)).setText(context.getString(R.string.bonus_empty_summary));
            // Empty reuses the not-found panel with a fixed summary and passes false, leaving only
            // the retry button.
            instance.toggleSections(root, false);
        } else if (Intrinsics.areEqual(state, CashlessState.Idle.INSTANCE)) {
            // Idle and Searching share one panel; Idle relabels the clear button as enter-code and
            // hides refresh, while Searching shows the accrue-by-phone detail, a cancel label and
            // the refresh button.
            searching.setVisibility(0);
            ((TextView) root.findViewById(R.id.bonus_searching_title)).setText(context.getString(R.string.bonus_idle_title));
            TextView detail = (TextView) root.findViewById(R.id.bonus_searching_detail);
            detail.setVisibility(0);
            detail.setText(context.getString(R.string.bonus_idle_detail));
            ((Button) root.findViewById(R.id.btn_bonus_searching_clear)).setText(context.getString(R.string.bonus_button_enter_code));
            root.findViewById(R.id.btn_bonus_searching_refresh).setVisibility(8);
        } else if (Intrinsics.areEqual(state, CashlessState.Searching.INSTANCE)) {
            searching.setVisibility(0);
            ((TextView) root.findViewById(R.id.bonus_searching_title)).setText(context.getString(R.string.bonus_searching_title));
            TextView detail = (TextView) root.findViewById(R.id.bonus_searching_detail);
            detail.setVisibility(0);
            detail.setText(context.getString(R.string.bonus_accrue_by_phone));
            ((Button) root.findViewById(R.id.btn_bonus_searching_clear)).setText(context.getString(R.string.bonus_button_cancel_search));
            root.findViewById(R.id.btn_bonus_searching_refresh).setVisibility(0);
        } else if (state instanceof CashlessState.Error) {
            error.setVisibility(0);
            ((TextView) root.findViewById(R.id.bonus_error_text)).setText(((CashlessState.Error) state).getMessage());
        } else if (!(state instanceof CashlessState.Done)) {
            throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * Maps each state to a status string resource. Searching reuses the not-found status, and Done
     * leaves the resource null so the status line is cleared to an empty string.
     */
    private final void bindStatus(View root, String integrationName, CashlessState mode) {
        TextView idText = (TextView) root.findViewById(R.id.bonus_title_text);
        Integer status = null;
        idText.setText(integrationName);
        if (mode instanceof CashlessState.Input) {
            status = ((CashlessState.Input) mode).getAcceptsPhone() ? Integer.valueOf(R.string.bonus_status_input_phone) : Integer.valueOf(R.string.bonus_status_input_code);
        } else if (Intrinsics.areEqual(mode, CashlessState.Ready.INSTANCE)) {
            status = Integer.valueOf(R.string.bonus_status_ready);
        } else if (mode instanceof CashlessState.Found) {
            status = Integer.valueOf(R.string.bonus_status_found);
        } else if (mode instanceof CashlessState.PhoneNotFound) {
            status = Integer.valueOf(R.string.bonus_status_not_found);
        } else if (Intrinsics.areEqual(mode, CashlessState.Empty.INSTANCE)) {
            status = Integer.valueOf(R.string.bonus_status_empty);
        } else if (Intrinsics.areEqual(mode, CashlessState.Idle.INSTANCE)) {
            status = Integer.valueOf(R.string.bonus_status_idle);
        } else if (Intrinsics.areEqual(mode, CashlessState.Searching.INSTANCE)) {
            status = Integer.valueOf(R.string.bonus_status_not_found);
        } else if (mode instanceof CashlessState.Error) {
            status = Integer.valueOf(R.string.bonus_status_error);
        } else if (!(mode instanceof CashlessState.Done)) {
            throw new NoWhenBranchMatchedException();
        }

        TextView statusText = (TextView) root.findViewById(R.id.bonus_status_text);
        String statusLabel;
        if (status != null) {
            statusLabel = root.getContext().getString(status.intValue());
            if (statusLabel == null) {
                statusLabel = "";
            }
        } else {
            statusLabel = "";
        }

        statusText.setText(statusLabel);
    }

    /**
     * Configures the code field for the Input state. With acceptsPhone the hint offers code or
     * phone and input type 3 (TYPE_CLASS_PHONE) is used; otherwise input type 2
     * (TYPE_CLASS_NUMBER) limits entry to digits.
     */
    private final void bindCodeInput(View root, CashlessState.Input mode) {
        Context context = root.getContext();
        TextInputLayout codeLayout = (TextInputLayout) root.findViewById(R.id.bonus_code_layout);
        TextInputEditText codeInput = (TextInputEditText) root.findViewById(R.id.bonus_code_input);
        if (mode.getAcceptsPhone()) {
            codeLayout.setHint(context.getString(R.string.bonus_hint_code_or_phone));
            codeInput.setInputType(3);
        } else {
            codeLayout.setHint(context.getString(R.string.bonus_hint_code));
            codeInput.setInputType(2);
        }

        CashlessState.ErrorCode errorCode = mode.getError();
        String errorText;
        if (errorCode != null) {
            // CODE_ONLY_TOO_LONG is the only mapped error code; any other non-null code throws,
            // while a null code clears the error.
            switch (errorCode) {
                case CODE_ONLY_TOO_LONG:
                    errorText = context.getString(R.string.bonus_error_code_too_long);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            errorText = null;
        }

        codeLayout.setError((CharSequence) errorText);
        // Error styling is enabled only while an error text is set.
        codeLayout.setErrorEnabled(codeLayout.getError() != null);
        codeInput.setText((CharSequence) mode.getInitial());
        codeInput.requestFocus();
        // Places the caret after the prefilled text, e.g. an initial of "1234" gives selection 4;
        // a null text gives 0.
        Editable code = codeInput.getText();
        int selection;
        if (code != null) {
            selection = code.length();
        } else {
            selection = 0;
        }

        codeInput.setSelection(selection);
    }

    /**
     * Fills the Found panel: name, VIP badge, balance, the discount or cashback line, and the
     * points field, then recomputes totals.
     */
    private final void bindCustomer(View root, CustomerProfile customer, BonusSettings settings, double maxRedeemable, double docSum, boolean identifiedByPhone) {
        Context context = root.getContext();
        TextView statusText = (TextView) root.findViewById(R.id.bonus_customer_name);
        CharSequence status = customer.getDisplayName();
        // A null or empty display name falls back to the no-name string.
        if (status != null) {
            if (status.length() <= 0) {
                status = null;
            }

            if (status == null) {
                status = context.getString(R.string.bonus_client_no_name);
                Intrinsics.checkNotNullExpressionValue(status, "getString(...)");
            }
        } else {
            status = context.getString(R.string.bonus_client_no_name);
            Intrinsics.checkNotNullExpressionValue(status, "getString(...)");
        }

        statusText.setText(status);
        TextView availableText = (TextView) root.findViewById(R.id.bonus_vip_label);
        short availableVisibility;
        if (customer.isVip()) {
            availableVisibility = (short) 0;
        } else {
            availableVisibility = (short) 8;
        }

        availableText.setVisibility(availableVisibility);
        ((TextView) root.findViewById(R.id.bonus_balance_text)).setText(Money.formatAmount(customer.getMaxRedeemable(), 2, null));
        // CASHBACK shows the cashback line, whose text updateTotals fills; APPLY_DISCOUNT shows
        // the discount percent with no decimals and a % suffix. Any other policy throws.
        switch (settings.getDiscountPolicy()) {
            case CASHBACK:
                ((TextView) root.findViewById(R.id.bonus_discount_text)).setVisibility(8);
                ((TextView) root.findViewById(R.id.bonus_cashback_text)).setVisibility(0);
                break;
            case APPLY_DISCOUNT:
                TextView discountText = (TextView) root.findViewById(R.id.bonus_discount_text);
                discountText.setVisibility(0);
                discountText.setText(context.getString(R.string.bonus_discount_format, new Object[]{Money.formatAmount(customer.getDiscountPercent(), 0, "%")}));
                ((TextView) root.findViewById(R.id.bonus_cashback_text)).setVisibility(8);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        TextInputLayout amountLayout = (TextInputLayout) root.findViewById(R.id.bonus_amount_layout);
        TextInputEditText amountInput = (TextInputEditText) root.findViewById(R.id.bonus_amount_input);
        TextView limitText = (TextView) root.findViewById(R.id.bonus_limit_text);
        boolean redeemLocked;
        // Redemption is locked only when the customer was found by phone and the settings forbid
        // spending points by phone; identifiedByPhone true with usePointsByPhone false locks it,
        // and any other combination leaves it open.
        if (!identifiedByPhone || settings.isUsePointsByPhone()) {
            redeemLocked = false;
        } else {
            redeemLocked = true;
        }

        if (redeemLocked) {
            limitText.setVisibility(8);
            amountLayout.setEnabled(false);
            amountLayout.setHint(context.getString(R.string.bonus_hint_points_locked));
            amountLayout.setHelperTextEnabled(false);
            // The locked field is set to 0 and disabled, so updateTotals redeems nothing and the
            // total equals the document sum after any discount.
            amountInput.setText((CharSequence) Money.formatNumber(0.0, 2, false));
            amountInput.setEnabled(false);
            amountInput.setFocusable(false);
        } else {
            limitText.setVisibility(0);
            limitText.setText((CharSequence) context.getString(R.string.bonus_limit_format, new Object[]{Money.formatAmount(maxRedeemable, 2, null)}));
            amountLayout.setEnabled(true);
            amountLayout.setHint(context.getString(R.string.bonus_hint_points));
            amountLayout.setHelperTextEnabled(false);
            // Prefills the full maxRedeemable and selects it, so typing replaces the suggestion;
            // the limit line shows the same figure.
            amountInput.setText((CharSequence) Money.formatNumber(maxRedeemable, 2, false));
            amountInput.setEnabled(true);
            amountInput.setFocusable(true);
            amountInput.setFocusableInTouchMode(true);
            amountInput.requestFocus();
            amountInput.selectAll();
        }

        // Totals are computed last, after the amount field has its final text.
        this.updateTotals(root, customer, settings, maxRedeemable, docSum);
    }

    /**
     * Clear and refresh buttons appear only when accrual by phone is possible; retry appears only
     * when it is not, so exactly one of these two groups is visible.
     */
    private final void toggleSections(View root, boolean canAccrueByPhone) {
        short firstVisibility;
        byte secondVisibility;
        View section = root.findViewById(R.id.btn_bonus_not_found_clear);
        if (canAccrueByPhone) {
            firstVisibility = (short) 0;
        } else {
            firstVisibility = (short) 8;
        }

        section.setVisibility(firstVisibility);
        section = root.findViewById(R.id.btn_bonus_not_found_refresh);
        if (canAccrueByPhone) {
            secondVisibility = (byte) 0;
        } else {
            secondVisibility = (byte) 8;
        }

        section.setVisibility(secondVisibility);
        root.findViewById(R.id.btn_bonus_not_found_retry).setVisibility(!canAccrueByPhone ? 0 : 8);
    }

    /**
     * Reads the typed points, clamps them to the smaller of maxRedeemable and the customer's cap
     * (never below 0), converts them to money with cashPerPoint and subtracts them from the
     * discounted sum.
     */
    public final void updateTotals(View root, CustomerProfile customer, BonusSettings settings, double maxRedeemable, double docSum) {
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(customer, "customer");
        Intrinsics.checkNotNullParameter(settings, "settings");
        Context context = root.getContext();
        Editable enteredText = ((TextInputEditText) root.findViewById(R.id.bonus_amount_input)).getText();
        String enteredString;
        if (enteredText != null) {
            enteredString = ((CharSequence) enteredText).toString();
        } else {
            enteredString = null;
        }

        // Reads the field text at call time, so later edits to the amount are picked up.
        double entered = Money.parseAmount(enteredString, 0.0);
        // Example: maxRedeemable 300 and a customer cap of 200 give limit 200; a negative cap
        // gives 0.
        double limit = Money.round(Math.max(Math.min(maxRedeemable, customer.getMaxRedeemable()), 0.0), 2);
        // Discount applies only under APPLY_DISCOUNT: docSum 1000 at 5 percent gives 50, so
        // afterDiscount is 950, floored at 0.
        double discount = settings.getDiscountPolicy() == BonusSettings.BonusType.APPLY_DISCOUNT ? customer.getDiscountPercent() * docSum / 100.0 : 0.0;
        double afterDiscount = Math.max(docSum - discount, 0.0);
        // Entered 250 against limit 200 clamps to 200, and negative input clamps to 0. With
        // cashPerPoint 1 that redeems 200 and the total is 950 - 200 = 750.
        double clamped = Math.max(Math.min(entered, limit), 0.0);
        double redeemed = Money.round(Money.round(clamped, 2) * settings.getCashPerPoint(), 2);
        double total = Money.round(afterDiscount - redeemed, 2);
        TextView totalText = (TextView) root.findViewById(R.id.bonus_total_text);
        totalText.setText((CharSequence) context.getString(R.string.bonus_total_format, new Object[]{Money.formatCurrency(total)}));
        // Under CASHBACK there is no discount, and cashback is a percentage of the final total: a
        // total of 800 at rate 3 gives 24.
        if (settings.getDiscountPolicy() == BonusSettings.BonusType.CASHBACK) {
            TextView cashbackText = (TextView) root.findViewById(R.id.bonus_cashback_text);
            double bonus = Money.round(customer.getCashbackRate() * total / 100.0, 2);
            cashbackText.setText((CharSequence) context.getString(R.string.bonus_cashback_format, new Object[]{Money.formatAmount(bonus, 2, null)}));
        }

    }
}
