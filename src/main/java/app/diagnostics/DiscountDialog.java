package app.diagnostics;

import android.view.View;

import app.dialog4.BaseDialog;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import a7.StringsKt;

import printer2.Money;

/**
 * Discount entry dialog with a percentage field and a money field tied together through the total.
 * Only one field is edited at a time, selected by discountType: 2131362253 edits the percentage
 * and 2131362252 the money. The other field is always recomputed from the edited one.
 */
public final class DiscountDialog extends BaseDialog implements android.view.View.OnClickListener {

    private final java.util.List percentages;
    private String percentText;
    private String moneyText;
    private double total;
    private int discountType;
    private final android.widget.TextView percentView;
    private final android.view.View percentPanel;
    private final android.widget.TextView moneyView;
    private final android.view.View moneyPanel;
    private final android.widget.ImageView percentIcon;
    private final android.widget.ImageView moneyIcon;
    /**
     * When true, the next digit replaces the edited text instead of being appended. It is set on
     * every type switch and cleared once the user types or deletes.
     */
    private boolean replaceOnNextInput;

    public DiscountDialog(android.content.Context context, android.os.Bundle args) {
        super();
        String s;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        percentText = "0";
        moneyText = "0";
        discountType = 2131362253;
        replaceOnNextInput = true;
        super.setArgs(args != null ? args : new android.os.Bundle());
        super.setId(2131362243);
        printer2.LibCache.init(com.mellelor.pos.lib.LibApp.getAppContext(), com.mellelor.pos.lib.LibUtils.getClient());
        final java.util.List list = printer2.LibCache.getDiscounts();
        kotlin.jvm.internal.Intrinsics.checkNotNull(list);

        CollectionsKt.sort(list);
        this.percentages = list;
        // Values are read back as strings under the same keys refreshValues writes, so a dialog
        // built from these args reopens with the last shown values.
        s = getArgs().getString("arg_dialog_percent", "0");
        this.percentText = s != null ? s : "0";
        s = getArgs().getString("arg_dialog_money", "0");
        this.moneyText = s != null ? s : "0";
        this.total = getArgs().getDouble("arg_dialog_total", 0.0);
        this.discountType = getArgs().getInt("arg_dialog_discount_type", 2131362253);
        final android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
        final android.view.View root = inflater.inflate(2131558585, null, false);
        android.widget.TextView titleTextView = root.findViewById(2131362299);
        titleTextView.setText(getArgs().getString("arg_dialog_title", ""));

        final android.view.View view = root.findViewById(2131362223);
        this.percentPanel = view;
        view.setOnClickListener(this);
        this.moneyPanel = root.findViewById(2131362224);
        root.findViewById(2131362224).setOnClickListener(this);
        root.findViewById(2131362582).setOnClickListener(this);
        root.findViewById(2131362583).setOnClickListener(this);
        root.findViewById(2131362584).setOnClickListener(this);
        root.findViewById(2131362585).setOnClickListener(this);
        root.findViewById(2131362586).setOnClickListener(this);
        root.findViewById(2131362587).setOnClickListener(this);
        root.findViewById(2131362588).setOnClickListener(this);
        root.findViewById(2131362589).setOnClickListener(this);
        root.findViewById(2131362590).setOnClickListener(this);
        root.findViewById(2131362591).setOnClickListener(this);
        root.findViewById(2131362592).setOnClickListener(this);
        root.findViewById(2131362581).setOnClickListener(this);
        this.percentIcon = root.findViewById(2131362252);
        root.findViewById(2131362252).setOnClickListener(this);
        this.moneyIcon = root.findViewById(2131362253);
        root.findViewById(2131362253).setOnClickListener(this);
        // With no cached discounts, the quick-percentage area is hidden entirely.
        if(this.percentages.isEmpty()) {
            root.findViewById(2131362732).setVisibility(View.GONE);
        }

        root.findViewById(2131362229).setOnClickListener(this);
        root.findViewById(2131362227).setOnClickListener(this);
        this.percentView = root.findViewById(2131362296);
        root.findViewById( 2131362296).setOnClickListener(this);
        this.moneyView = (android.widget.TextView)root.findViewById( 2131362297);
        root.findViewById(2131362297).setOnClickListener(this);
        // Runs before setDiscountType, so incoming values are clamped and the paired field is
        // filled in from the total before the view is set.
        refreshValues();
        kotlin.jvm.internal.Intrinsics.checkNotNull(root);
        this.setupQuickButtons(root);
        // Called before setView, so getView2 may still be null here; setDiscountType then takes
        // its colour context from percentView.
        this.setDiscountType(discountType);
        super.setView(root);
    }


    /**
     * Stores doubles over the string values refreshValues left under the same keys, so receivers
     * read numbers rather than text. Text that cannot be parsed becomes 0.0.
     */
    private final void confirm(int eventId) {
        getArgs().putInt("arg_dialog_discount_type", discountType);
        getArgs().putDouble("arg_dialog_percent", printer2.Money.round(printer2.Money.parse(percentText, 0.0), 2));
        getArgs().putDouble("arg_dialog_money", printer2.Money.round(printer2.Money.parse(moneyText, 0.0), 2));
        super.runOnDismiss();
        super.sendEvent(eventId, getArgs());
    }

    // Shows up to five preset percentage buttons taken from the cached discounts.
    private final void setupQuickButtons(android.view.View root) {

        final android.widget.Button[] buttons = new android.widget.Button[]{
                (android.widget.Button) root.findViewById(2131361999),
                (android.widget.Button) root.findViewById(2131362000),
                (android.widget.Button) root.findViewById(2131362001),
                (android.widget.Button) root.findViewById(2131362002),
                (android.widget.Button) root.findViewById(2131362003)};

        // All five start hidden so that slots beyond the discount count stay gone. The array must
        // hold exactly five buttons.
        for (int i = 0; i < 5; i++) {
            buttons[i].setVisibility(View.GONE);
        }


        final int count = Math.min(percentages.size(), 5);
        for (int i = 0; i < count; i++) {
            // Discounts are floored for both the label and the tag: 12.5 shows "12%" and applies
            // 12.
            final int percent = (int) Math.floor(((Number)percentages.get(i)).doubleValue());
            buttons[i].setText(percent + "%");
            buttons[i].setOnClickListener(this);
            // The tag carries the integer percent that onClick turns back into percentText.
            buttons[i].setTag(2131363303, percent);
            buttons[i].setVisibility(View.VISIBLE);
        }

    }

    private final void setDiscountType(int type) {
        discountType = type;
        // The first digit after a switch overwrites the field rather than extending it.
        replaceOnNextInput = true;
        android.content.Context viewContext;
        android.view.View view = super.getView2();
        if(view != null) {
            viewContext = view.getContext();
            if(viewContext == null) viewContext = percentView.getContext();

        } else {
            viewContext = percentView.getContext();
        }

        final android.content.Context context = viewContext;
        // Any other type is stored but leaves the views as they are.
        if(type != 2131362253) {
            if(type == 2131362252) {
                // 4 is INVISIBLE and 0 is VISIBLE. The hidden panel keeps its space, so the layout
                // does not shift when switching, and only the active field's panel can be tapped.
                this.percentPanel.setVisibility(4);
                this.moneyPanel.setVisibility(0);
                this.percentView.setTextColor(androidx.core.content.ContextCompat.getColor(context, 2131099760));
                this.moneyView.setTextColor(androidx.core.content.ContextCompat.getColor(context, 2131100538));
                this.percentIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, 2131099759));
                this.moneyIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, 2131099760));
            }
        } else {
            this.percentPanel.setVisibility(0);
            this.moneyPanel.setVisibility(4);
            this.percentView.setTextColor(androidx.core.content.ContextCompat.getColor(context, 2131100538));
            this.moneyView.setTextColor(androidx.core.content.ContextCompat.getColor(context, 2131099760));
            this.percentIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, 2131099760));
            this.moneyIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, 2131099759));
        }


    }

    // Clamps the edited value and recomputes the other one from the total.
    private final void refreshValues() {
        final int type = discountType;
        double value;
        switch (type) {
            case 2131362252: {
                double money = printer2.Money.parse(moneyText, 0.0);
                // Money is capped at the total and floored at 0 before the percentage is derived.
                // For example, total 200 and money 50 give 50 * 100 / 200 = 25.
                if (money > total) {
                    moneyText = printer2.Money.format(this.total, 2, true);
                    value = total;
                } else if (money < 0.0) {
                    moneyText = "0";
                    value = 0.0;
                } else {
                    value = money;
                }
                double percent = Money.round((value * 100.0 / total), 2);
                percentText = Money.format(percent, 2, true);
                break;
            }
            case 2131362253: {
                double percent = printer2.Money.parse(percentText, 0.0);
                if (percent > 100.0) {
                    percentText = "100";
                    value = 100.0;
                } else if (percent < 0.0) {
                    percentText = "0";
                    value = 0.0;
                } else {
                    value = percent;
                }
                // For example, total 80 and 12.5 percent give 80 * 12.5 / 100 = 10.
                moneyText = printer2.Money.format(printer2.Money.round(total * value / 100.0, 2), 2, true);
                break;
            }
        }
        percentView.setText(percentText + " %");
        moneyView.setText(moneyText);
        // The args always mirror the displayed text, so the current state survives a rebuild from
        // them.
        getArgs().putString("arg_dialog_percent", percentText);
        getArgs().putString("arg_dialog_money", moneyText);
        getArgs().putInt("arg_dialog_discount_type", discountType);
    }

    @Override
    public void onClick(View v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
        switch (v.getId()) {
            case 2131362223: {
                // Deleting keeps editing in place, so later digits append to whatever text is
                // left.
                replaceOnNextInput = false;
                if (percentText.length() > 1) {
                    percentText = StringsKt.E0(percentText, 1);
                } else {
                    percentText = "0";
                    moneyText = "0";
                }
                refreshValues();
                break;
            }
            case 2131362224: {
                replaceOnNextInput = false;
                if (moneyText.length() > 1) {
                    moneyText = StringsKt.E0(moneyText, 1);
                } else {
                    percentText = "0";
                    moneyText = "0";
                }
                refreshValues();
                break;
            }
            // Clears both fields but leaves replaceOnNextInput as it is.
            case 2131362581: {
                percentText = "0";
                moneyText = "0";
                refreshValues();
                break;
            }
            case 2131362582: {
                if (discountType == 2131362252) {
                    if (!StringsKt.J(moneyText, ".", false, 2, null)) {
                        replaceOnNextInput = false;
                        moneyText = moneyText + ".";
                        refreshValues();
                    }
                } else if (discountType == 2131362253) {
                    if (!StringsKt.J(percentText, ".", false, 2, null)) {
                        replaceOnNextInput = false;
                        percentText = percentText + ".";
                        refreshValues();
                    }
                }
                break;
            }
            case 2131362583:
            case 2131362584:
            case 2131362585:
            case 2131362586:
            case 2131362587:
            case 2131362588:
            case 2131362589:
            case 2131362590:
            case 2131362591:
            case 2131362592: {
                // Digits are appended only while fewer than two decimals follow the point.
                if (discountType == 2131362252) {
                    // A field showing "0" is replaced, so typing 5 yields "5" rather than "05".
                    // The digit comes from the button's plain tag.
                    if (replaceOnNextInput || Intrinsics.areEqual(moneyText, "0")) {
                        replaceOnNextInput = false;
                        moneyText = v.getTag().toString();
                    } else {
                        int dotIndex = StringsKt.T(moneyText, ".", 0, false, 6, null);
                        if (dotIndex < 0 || moneyText.substring(dotIndex).length() - 1 < 2) {
                            moneyText = moneyText + v.getTag();
                        }
                    }
                    refreshValues();
                } else if (discountType == 2131362253) {
                    if (replaceOnNextInput || Intrinsics.areEqual(percentText, "0")) {
                        replaceOnNextInput = false;
                        percentText = v.getTag().toString();
                    } else {
                        int dotIndex = StringsKt.T(percentText, ".", 0, false, 6, null);
                        if (dotIndex < 0 || percentText.substring(dotIndex).length() - 1 < 2) {
                            percentText = percentText + v.getTag();
                        }
                    }
                    refreshValues();
                }
                break;
            }
            case 2131362227: {
                // Sends an empty bundle, so none of the entered values reach the receiver.
                super.sendEvent(2131362227, new android.os.Bundle());
                super.runOnDismiss();
                break;
            }
            case 2131361999:
            case 2131362000:
            case 2131362001:
            case 2131362002:
            case 2131362003: {
                // Switching first puts the percentage in edit mode, so refreshValues clamps it and
                // fills the money field before confirm stores both. Confirmation uses the same
                // event id as the OK button.
                setDiscountType(2131362253);
                percentText = v.getTag(2131363303).toString();
                refreshValues();
                confirm(2131362229);
                break;
            }
            case 2131362229: {
                confirm(v.getId());
                break;
            }
            case 2131362252:
            case 2131362253: {
                setDiscountType(v.getId());
                break;
            }
            // Tapping a value view switches editing to that field without changing its text.
            case 2131362296: {
                setDiscountType(2131362253);
                break;
            }
            case 2131362297: {
                setDiscountType(2131362252);
                break;
            }
        }
    }
}
