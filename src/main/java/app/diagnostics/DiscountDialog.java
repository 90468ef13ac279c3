/*
 * Lets the user enter a discount on a known total, either as a percentage or as a money amount,
 * through an on-screen keypad, and keeps both texts consistent. The constructor reads the starting
 * texts, the total and the mode from the args bundle and builds the views and preset buttons. It
 * then calls refreshValues and setDiscountType to bring the display in line. Each key press edits
 * percentText or moneyText in onClick and calls refreshValues, which clamps the values and mirrors
 * them into the views and args. confirm writes rounded numbers back to args and sends them with
 * the chosen event id.
 */
package app.diagnostics;

import com.mellelor.pos.R;
import android.view.View;

import app.dialog4.BaseDialog;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import a7.StringsKt;

import printer2.Money;

/**
 * Discount entry dialog with a percentage field and a money field tied together through the total.
 * Only one field is edited at a time, selected by discountType: R.id.radio_percent edits the percentage
 * and R.id.radio_money the money. The other field is always recomputed from the edited one.
 */
public final class DiscountDialog extends BaseDialog implements android.view.View.OnClickListener {

    /**
     * Discount values from printer2.LibCache, sorted ascending in the constructor; only the first
     * five become preset buttons.
     */
    private final java.util.List percentages;
    private String percentText;
    private String moneyText;
    /**
     * The amount the percentage applies to; money is clamped to it and the percent is computed
     * against it.
     */
    private double total;
    /**
     * Either R.id.radio_percent or R.id.radio_money; it decides which text is edited and which is
     * derived.
     */
    private int discountType;
    private final android.widget.TextView percentView;
    /**
     * Holds the percent backspace key, which setDiscountType shows only in percent mode;
     * moneyPanel likewise holds the money backspace.
     */
    private final android.view.View percentPanel;
    private final android.widget.TextView moneyView;
    private final android.view.View moneyPanel;
    /**
     * Holds the R.id.radio_money view, while moneyIcon holds R.id.radio_percent. setDiscountType
     * gives the active tint to whichever of the two matches the chosen mode.
     */
    private final android.widget.ImageView percentIcon;
    private final android.widget.ImageView moneyIcon;
    /**
     * When true, the next digit replaces the edited text instead of being appended. It is set on
     * every mode change and cleared by backspace, by an appended dot and by a replacing digit.
     */
    private boolean replaceOnNextInput;

    public DiscountDialog(android.content.Context context, android.os.Bundle args) {
        super();
        String s;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        percentText = "0";
        moneyText = "0";
        discountType = R.id.radio_percent;
        replaceOnNextInput = true;
        // A missing bundle becomes an empty one, so every getArgs read below falls back to its
        // default.
        super.setArgs(args != null ? args : new android.os.Bundle());
        super.setId(R.id.dialog_check_discount);
        printer2.LibCache.init(com.mellelor.pos.lib.LibApp.getAppContext(), com.mellelor.pos.lib.LibUtils.getClient());
        final java.util.List list = printer2.LibCache.getDiscounts();
        // checkNotNull throws if the cache returns null, before any view is built.
        kotlin.jvm.internal.Intrinsics.checkNotNull(list);

        // Sorts in natural ascending order, so with discounts 15, 5 and 10 the preset buttons read
        // 5%, 10% and 15%.
        CollectionsKt.sort(list);
        this.percentages = list;
        s = getArgs().getString("arg_dialog_percent", "0");
        this.percentText = s != null ? s : "0";
        s = getArgs().getString("arg_dialog_money", "0");
        this.moneyText = s != null ? s : "0";
        this.total = getArgs().getDouble("arg_dialog_total", 0.0);
        this.discountType = getArgs().getInt("arg_dialog_discount_type", R.id.radio_percent);
        final android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
        final android.view.View root = inflater.inflate(R.layout.dialog_discount, null, false);
        android.widget.TextView titleTextView = root.findViewById(R.id.dialog_title);
        titleTextView.setText(getArgs().getString("arg_dialog_title", ""));

        final android.view.View view = root.findViewById(R.id.discount_percent_backspace);
        this.percentPanel = view;
        view.setOnClickListener(this);
        this.moneyPanel = root.findViewById(R.id.discount_money_backspace);
        root.findViewById(R.id.discount_money_backspace).setOnClickListener(this);
        root.findViewById(R.id.discount_key_dot).setOnClickListener(this);
        root.findViewById(R.id.discount_key_0).setOnClickListener(this);
        root.findViewById(R.id.discount_key_1).setOnClickListener(this);
        root.findViewById(R.id.discount_key_2).setOnClickListener(this);
        root.findViewById(R.id.discount_key_3).setOnClickListener(this);
        root.findViewById(R.id.discount_key_4).setOnClickListener(this);
        root.findViewById(R.id.discount_key_5).setOnClickListener(this);
        root.findViewById(R.id.discount_key_6).setOnClickListener(this);
        root.findViewById(R.id.discount_key_7).setOnClickListener(this);
        root.findViewById(R.id.discount_key_8).setOnClickListener(this);
        root.findViewById(R.id.discount_key_9).setOnClickListener(this);
        root.findViewById(R.id.discount_key_clear).setOnClickListener(this);
        this.percentIcon = root.findViewById(R.id.radio_money);
        root.findViewById(R.id.radio_money).setOnClickListener(this);
        this.moneyIcon = root.findViewById(R.id.radio_percent);
        root.findViewById(R.id.radio_percent).setOnClickListener(this);
        // With no cached discounts the whole preset panel is gone; setupQuickButtons still runs
        // and hides the five buttons one by one.
        if(this.percentages.isEmpty()) {
            root.findViewById(R.id.discount_presets_panel).setVisibility(View.GONE);
        }

        root.findViewById(R.id.dialog_result_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_result_no).setOnClickListener(this);
        this.percentView = root.findViewById(R.id.discount_percent_value);
        root.findViewById( R.id.discount_percent_value).setOnClickListener(this);
        this.moneyView = (android.widget.TextView)root.findViewById( R.id.discount_money_value);
        root.findViewById(R.id.discount_money_value).setOnClickListener(this);
        // Must run after percentView and moneyView are assigned, since it writes to them. It also
        // clamps the texts passed in args against the total.
        refreshValues();
        kotlin.jvm.internal.Intrinsics.checkNotNull(root);
        this.setupQuickButtons(root);
        // Applies the colors and backspace visibility for the mode read from args. It also arms
        // replaceOnNextInput, so the first digit replaces the starting text.
        this.setDiscountType(discountType);
        super.setView(root);
    }


    /**
     * Stores the mode and both values as doubles rounded to two decimals, passing 0.0 as the
     * fallback to Money.parse. These doubles replace the strings that refreshValues put under the
     * same keys. It then dismisses and sends eventId with the same args bundle.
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
                (android.widget.Button) root.findViewById(R.id.btn_discount_preset_1),
                (android.widget.Button) root.findViewById(R.id.btn_discount_preset_2),
                (android.widget.Button) root.findViewById(R.id.btn_discount_preset_3),
                (android.widget.Button) root.findViewById(R.id.btn_discount_preset_4),
                (android.widget.Button) root.findViewById(R.id.btn_discount_preset_5)};

        for (int i = 0; i < 5; i++) {
            buttons[i].setVisibility(View.GONE);
        }


        // All five buttons were hidden first, so with three discounts buttons four and five stay
        // hidden. Because the list is sorted, these are the smallest values.
        final int count = Math.min(percentages.size(), 5);
        for (int i = 0; i < count; i++) {
            // Fractions are floored: a 12.75 discount shows as "12%" and tags the button with 12,
            // which onClick later uses as the percent text.
            final int percent = (int) Math.floor(((Number)percentages.get(i)).doubleValue());
            buttons[i].setText(percent + "%");
            buttons[i].setOnClickListener(this);
            buttons[i].setTag(R.id.tag_position, percent);
            buttons[i].setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mode and replaceOnNextInput are set first. After that, only the two known ids change
     * visibility and tints; any other id changes no view.
     */
    private final void setDiscountType(int type) {
        discountType = type;
        replaceOnNextInput = true;
        android.content.Context viewContext;
        android.view.View view = super.getView2();
        if(view != null) {
            viewContext = view.getContext();
            // The context falls back to percentView's when getView2 returns null or has no
            // context, which lets the constructor call this before setView.
            if(viewContext == null) viewContext = percentView.getContext();

        } else {
            viewContext = percentView.getContext();
        }

        final android.content.Context context = viewContext;
        if(type != R.id.radio_percent) {
            if(type == R.id.radio_money) {
                // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the hidden backspace keeps its
                // space and the layout does not shift between modes.
                this.percentPanel.setVisibility(4);
                this.moneyPanel.setVisibility(0);
                this.percentView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.discount_inactive));
                this.moneyView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.discount_text_active));
                this.percentIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.discount_icon_active));
                this.moneyIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.discount_inactive));
            }
        } else {
            this.percentPanel.setVisibility(0);
            this.moneyPanel.setVisibility(4);
            this.percentView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.discount_text_active));
            this.moneyView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.discount_inactive));
            this.percentIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.discount_inactive));
            this.moneyIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.discount_icon_active));
        }


    }

    // Clamps the edited value and recomputes the other one from the total.
    private final void refreshValues() {
        final int type = discountType;
        double value;
        switch (type) {
            case R.id.radio_money: {
                double money = printer2.Money.parse(moneyText, 0.0);
                // Money above the total is replaced by the formatted total and negative money by
                // "0", so the shown amount stays within 0..total.
                if (money > total) {
                    moneyText = printer2.Money.format(this.total, 2, true);
                    value = total;
                } else if (money < 0.0) {
                    moneyText = "0";
                    value = 0.0;
                } else {
                    value = money;
                }
                // Worked example: total 200 and money 50 give 50 * 100 / 200 = 25, rounded to two
                // decimals and written to percentText.
                double percent = Money.round((value * 100.0 / total), 2);
                percentText = Money.format(percent, 2, true);
                break;
            }
            case R.id.radio_percent: {
                double percent = printer2.Money.parse(percentText, 0.0);
                // The percent is kept within 0..100; typing 150 rewrites the text to "100".
                if (percent > 100.0) {
                    percentText = "100";
                    value = 100.0;
                } else if (percent < 0.0) {
                    percentText = "0";
                    value = 0.0;
                } else {
                    value = percent;
                }
                // Worked example: total 80 at 15 percent gives 80 * 15 / 100 = 12, rounded to two
                // decimals before it is formatted into moneyText.
                moneyText = printer2.Money.format(printer2.Money.round(total * value / 100.0, 2), 2, true);
                break;
            }
        }
        // Runs for any mode, so the views and args always hold the latest texts. They are stored
        // as strings under the keys the constructor reads.
        percentView.setText(percentText + " %");
        moneyView.setText(moneyText);
        getArgs().putString("arg_dialog_percent", percentText);
        getArgs().putString("arg_dialog_money", moneyText);
        getArgs().putInt("arg_dialog_discount_type", discountType);
    }

    @Override
    public void onClick(View v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
        switch (v.getId()) {
            case R.id.discount_percent_backspace: {
                // Clearing replaceOnNextInput makes the next digit append to whatever StringsKt.E0
                // leaves. A one-character text instead resets both texts to "0".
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
            case R.id.discount_money_backspace: {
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
            // Clear resets both texts but leaves replaceOnNextInput as it is; the next digit still
            // replaces the "0" because of the equality check below.
            case R.id.discount_key_clear: {
                percentText = "0";
                moneyText = "0";
                refreshValues();
                break;
            }
            case R.id.discount_key_dot: {
                if (discountType == R.id.radio_money) {
                    // The dot is appended, and refreshValues called, only when StringsKt.J returns
                    // false for the edited text; otherwise the key does nothing.
                    if (!StringsKt.J(moneyText, ".", false, 2, null)) {
                        replaceOnNextInput = false;
                        moneyText = moneyText + ".";
                        refreshValues();
                    }
                } else if (discountType == R.id.radio_percent) {
                    if (!StringsKt.J(percentText, ".", false, 2, null)) {
                        replaceOnNextInput = false;
                        percentText = percentText + ".";
                        refreshValues();
                    }
                }
                break;
            }
            case R.id.discount_key_0:
            case R.id.discount_key_1:
            case R.id.discount_key_2:
            case R.id.discount_key_3:
            case R.id.discount_key_4:
            case R.id.discount_key_5:
            case R.id.discount_key_6:
            case R.id.discount_key_7:
            case R.id.discount_key_8:
            case R.id.discount_key_9: {
                // Digits are appended only while fewer than two decimals follow the point.
                if (discountType == R.id.radio_money) {
                    // A text of exactly "0" is replaced rather than extended, so pressing 5 on "0"
                    // gives "5", not "05". The digit comes from the button's tag.
                    if (replaceOnNextInput || Intrinsics.areEqual(moneyText, "0")) {
                        replaceOnNextInput = false;
                        moneyText = v.getTag().toString();
                    } else {
                        int dotIndex = StringsKt.T(moneyText, ".", 0, false, 6, null);
                        // substring(dotIndex).length() - 1 counts the characters after dotIndex.
                        // For "12.5" with dotIndex 2 this is 1, so the digit is appended; for
                        // "12.55" it is 2 and the key is ignored.
                        if (dotIndex < 0 || moneyText.substring(dotIndex).length() - 1 < 2) {
                            moneyText = moneyText + v.getTag();
                        }
                    }
                    refreshValues();
                } else if (discountType == R.id.radio_percent) {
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
            // Cancel sends an empty bundle, so no values reach the receiver. It dismisses after
            // sending, the reverse of confirm's order.
            case R.id.dialog_result_no: {
                super.sendEvent(R.id.dialog_result_no, new android.os.Bundle());
                super.runOnDismiss();
                break;
            }
            case R.id.btn_discount_preset_1:
            case R.id.btn_discount_preset_2:
            case R.id.btn_discount_preset_3:
            case R.id.btn_discount_preset_4:
            case R.id.btn_discount_preset_5: {
                // Forces percent mode first so that refreshValues derives money from the preset
                // percent. It then confirms at once with the OK id, closing the dialog in one tap.
                setDiscountType(R.id.radio_percent);
                percentText = v.getTag(R.id.tag_position).toString();
                refreshValues();
                confirm(R.id.dialog_result_ok);
                break;
            }
            case R.id.dialog_result_ok: {
                confirm(v.getId());
                break;
            }
            case R.id.radio_money:
            case R.id.radio_percent: {
                setDiscountType(v.getId());
                break;
            }
            case R.id.discount_percent_value: {
                setDiscountType(R.id.radio_percent);
                break;
            }
            case R.id.discount_money_value: {
                setDiscountType(R.id.radio_money);
                break;
            }
        }
    }
}
