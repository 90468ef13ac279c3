/*
 * Shows one cash register shift on a detail screen and lets the user share it as text or print it.
 * onCreateView binds the views and builds the action menu. onActivityCreated takes the shift from
 * the field, the saved state or the arguments, and showShift fills every view from it. The shift
 * field and countedAmount are shared by drawing, sharing and printing. A closed shift takes its
 * counted cash from its end balance, while an open shift gets it later from a register item
 * request, which onStop cancels and onStart sends again.
 */
package app.main;

import fiscal.client.MicroUaApi;

import app.model.CashShift;

import app.products.panel.ActionPopup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;
import com.mellelor.pos.R;

import app.dialog4.DialogHelper;

import app.aman.AmanUtils;

import atol.AtolUtils;

import app.log.AppLogger;

import app.fiscal.FiscalService;

import app.model.Receipt2;

import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;

import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Экран с информацией о смене.
 */
public class ShiftDetailFragment extends BaseFragment {

    /**
     * Single-method error sink implemented by createPrintCallback; that instance is handed to the
     * platform's onAction when the device type is 11.
     */
    public interface ErrorCallback {
        void onError(String error);
    }

    /**
     * Header views: showShift writes the shift number and the open-to-close period into the first
     * two and shows or hides the warning icon in the third.
     */
    private TextView titleView;
    private TextView periodView;
    private TextView warningView;

    /**
     * showShift fills these four, in order, with revenue, total sales, cash sales and card sales,
     * each with two decimals.
     */
    private TextView cashView;
    private TextView cardView;
    private TextView voucherView;
    private TextView refundView;

    /**
     * showShift fills these, in order, with total refunds, cash refunds, card refunds and
     * discounts.
     */
    private TextView discountView;
    private TextView taxView;
    private TextView serviceView;
    private TextView totalView;

    /**
     * Counts of documents, sales and refunds, written as plain integers.
     */
    private TextView orderCountView;
    private TextView itemCountView;
    private TextView guestCountView;

    /**
     * Opening cash, money debit and money credit sums. expectedView shows the end balance of a
     * closed shift or the fetched counted amount of an open one, and closedAtView is its label,
     * switched between those two cases.
     */
    private TextView openingCashView;
    private TextView closingCashView;
    private TextView differenceView;
    private TextView expectedView;
    private TextView closedAtView;

    /**
     * Long date with short time in the default locale, created in onCreateView; sharing is
     * reachable only from the menu built there, so the format exists by then.
     */
    private DateFormat dateFormat;
    private ActionPopup actionMenu;

    /**
     * Shift on screen: set by showShift or restored in onActivityCreated, saved in
     * onSaveInstanceState, and read at click time by the share and print actions.
     */
    private CashShift shift;
    /**
     * Cash figure used in the shared text and the printed cash operation. It is the end balance (0
     * when absent) for a closed shift, or the register item's money for an open one once the
     * request answers. Until then it keeps its earlier value, 0 at first.
     */
    private double countedAmount;
    /** True while the register item request for an open shift has not answered. */
    private boolean registerRequestPending;
    /** True when onStop cancelled a pending register item request, so onStart sends it again. */
    private boolean reloadRegisterOnStart;

    /**
     * Arguments are attached only when given; onActivityCreated reads the shift from them under
     * arg_object only when neither the field nor saved state supplies one.
     */
    public static ShiftDetailFragment newInstance(Bundle args) {
        ShiftDetailFragment fragment = new ShiftDetailFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Refreshes the WebKassa cashbox status when it is configured and always asks FiscalService
     * for an X report. It then also drives the device chosen by KktHelper.getKktType(); types
     * other than 11, 0, 3 and 4 get no device step. The context is captured once, so callbacks
     * that arrive later still use it, and each failure path shows a dialog only when it is
     * non-null.
     */
    private void printXReport(CashShift shift) {
        final Context ctx = getContext();
        if (WebKassaApi.isFullyConfigured()) {
            WebKassaApi.fetchCashboxStatus("FrgDetailShift", true, null);
        }
        FiscalService.getInstance().printXReport(LibUtils.getName(), null);
        // отчет на кассе в зависимости от типа ККТ
        switch (KktHelper.getKktType()) {
            case 11:
                // Failures from the platform come back through createPrintCallback, whose dialog
                // title carries no error code.
                LibApp.getPlatform().onAction(createPrintCallback(ctx));
                break;
            case 0:
                // Atol needs a context to start; with no context nothing is sent to the device for
                // this type and no message is shown.
                if (ctx != null) {
                    AtolUtils.printXReportAsync(ctx, new AtolUtils.OperationCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(int errorCode, String errorDesc) {
                            String title = ctx.getString(R.string.PrintReceiptErrorTitle);
                            // An empty description falls back to the title as the message, and the
                            // code is appended to the dialog title: code 7 with empty text shows
                            // the title as the message and the title followed by " 7" as the
                            // heading.
                            String msg = TextUtils.isEmpty(errorDesc) ? title : errorDesc;
                            DialogHelper.showMessageWithTitle(ctx, msg, title + " " + errorCode);
                        }
                    });
                }
                break;
            case 3:
                MicroUaApi.printCashReport(new MicroUaApi.ResultCallback() {
                    @Override
                    public void onDone() {
                    }

                    @Override
                    public void onError(String error, String details) {
                        // The context may be gone when the answer arrives; the error is then
                        // dropped without a dialog.
                        if (ctx != null) {
                            String title = ctx.getString(R.string.PrintReceiptErrorTitle);
                            String msg = TextUtils.isEmpty(details) ? title : details;
                            DialogHelper.showMessageWithTitle(ctx, msg, title + " " + error);
                        }
                    }
                });
                break;
            case 4:
                AmanUtils.reportX(new AmanUtils.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The report is read from body.ofd.report; if any level is missing it
                        // stays null and nothing is printed, with no error shown.
                        JSONObject report = null;
                        JSONObject body = result.optJSONObject("body");
                        if (body != null) {
                            JSONObject ofd = body.optJSONObject("ofd");
                            if (ofd != null) {
                                report = ofd.optJSONObject("report");
                            }
                        }
                        if (report != null) {
                            ReceiptPrinter.printReport(
                                    report,
                                    false,
                                    AmanUtils.getUniqueNumber(),
                                    AmanUtils.getRegistrationNumber(),
                                    AmanUtils.getIdentityNumber());
                        }
                    }

                    @Override
                    public void onFailure(String error, String details) {
                        if (ctx != null) {
                            String title = ctx.getString(R.string.PrintReceiptErrorTitle);
                            String msg = TextUtils.isEmpty(details) ? title : details;
                            DialogHelper.showMessageWithTitle(ctx, msg, title + " " + error);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds the two-item popup and routes its choices to shareShift and to printing. The listener
     * reads the shift field at click time, so it uses whatever showShift stored last.
     */
    private void setupActionButton(ImageButton button) {
        ArrayList actions = new ArrayList<>();
        actions.add(ActionPopup.getActionInfo(ActionPopup.Action.SHARE));
        actions.add(ActionPopup.getActionInfo(ActionPopup.Action.PRINT));
        actionMenu = new ActionPopup(getActivity(), actions, button);
        actionMenu.setListener(new ActionPopup.ActionListener() {
            @Override
            public void onActionSelected(int actionId) {
                // идентификаторы пунктов меню "поделиться" и "печать"
                switch (actionId) {
                    case R.id.action_share:
                        shareShift(shift);
                        break;
                    case R.id.action_print:
                        // The cash operation slip needs a loaded shift, but the X report below is
                        // requested even when no shift is loaded.
                        if (shift != null) {
                            // печать информации о смене на принтере
                            ReceiptPrinter.printCashOperation(shift, countedAmount);
                        }
                        printXReport(shift);
                        break;
                }
            }
        });
    }

    /**
     * Formats the shift as one label-and-value line per figure and hands it to the system chooser
     * as plain text, with the shift number as subject. A null shift does nothing.
     */
    private void shareShift(CashShift shift) {
        if (shift == null) {
            return;
        }
        Resources res = LibApp.getResourcesFromApp();
        String subject = res.getString(R.string.ShiftNumber, shift.getNumber());

        StringBuilder builder = new StringBuilder();
        builder.append(subject + "\n");
        builder.append(res.getString(R.string.CashierLabel) + ": " + LibCache.getStaffName(shift.getUser()) + "\n");
        builder.append(res.getString(R.string.ShiftStart) + ": " + dateFormat.format(shift.getOpenTime()) + "\n");
        builder.append(res.getString(R.string.OperationsResult) + ": " + Money.formatMoney(shift.getRevenue()) + "\n");
        builder.append(res.getString(R.string.Total_Sales_Label1) + ": " + Money.formatMoney(shift.getSumSales()) + "\n");
        builder.append(res.getString(R.string.Cash_Label1) + ": " + Money.formatMoney(shift.getSumSalesCash()) + "\n");
        builder.append(res.getString(R.string.Card_Label1) + ": " + Money.formatMoney(shift.getSumSalesCard()) + "\n");
        builder.append(res.getString(R.string.Total_Refund_Label1) + ": " + Money.formatMoney(shift.getSumReturnSales()) + "\n");
        builder.append(res.getString(R.string.Cash_Label1) + ": " + Money.formatMoney(shift.getSumReturnSalesCash()) + "\n");
        builder.append(res.getString(R.string.Card_Label1) + ": " + Money.formatMoney(shift.getSumReturnSalesCard()) + "\n");
        builder.append(res.getString(R.string.Total_Discount_Label1)  + ": " + Money.formatMoney(shift.getSumDiscounts()) + "\n");
        builder.append(res.getString(R.string.OperationsNumber) + ": " + shift.getCountDocs() + "\n");
        builder.append(res.getString(R.string.Total_Sales_Count1) + ": " + shift.getCountSales() + "\n");
        builder.append(res.getString(R.string.Total_Refund_Count1) + ": " + shift.getCountReturnSales() + "\n");
        // A missing opening balance is written as a dash rather than a number.
        builder.append(res.getString(R.string.BalanceStart) + ": " + (shift.getMoneyStart() != null ? Money.formatMoney(shift.getMoneyStart()) : "-") +  "\n");
        builder.append(res.getString(R.string.ProfitLabel1) + ": " + Money.formatMoney(shift.getMoneyDebit()) + "\n");
        builder.append(res.getString(R.string.ExpenseLabel1) + ": " + Money.formatMoney(shift.getMoneyCredit()) + "\n");
        // A closed shift reports its end balance; an open one reports countedAmount, which keeps
        // its earlier value until the register item request answers.
        if (shift.getCloseTime() != null) {
            builder.append(res.getString(R.string.BalanceEnd) + ": " + (shift.getMoneyEnd() != null ? Money.formatMoney(shift.getMoneyEnd()) : "-") +  "\n");
        } else {
            builder.append(res.getString(R.string.CashCounted) + ": " + Money.formatMoney(countedAmount) +  "\n");
        }
        builder.append(res.getString(R.string.ShiftEndTime) + ": " + (shift.getCloseTime() != null ? dateFormat.format(shift.getCloseTime()) : "-") +  "\n");

        // ACTION_SEND inside a chooser lets the user pick any app that accepts text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        startActivity(Intent.createChooser(sendIntent, res.getString(R.string.SharedIntentTitle)));
    }

    /**
     * The message falls back to the title when the error text is empty; unlike the device-specific
     * errors, the dialog title carries no code.
     */
    private ErrorCallback createPrintCallback(final Context ctx) {
        return new ErrorCallback() {
            @Override
            public void onError(String error) {
                if (ctx != null) {
                    String title = ctx.getString(R.string.PrintReceiptErrorTitle);
                    String msg = TextUtils.isEmpty(error) ? title : error;
                    DialogHelper.showMessageWithTitle(ctx, msg, title);
                }
            }
        };
    }

    /**
     * Stores the shift before checking the views, so a shift given before onCreateView is kept and
     * drawn later by onActivityCreated, which keeps a non-null field. titleView stands in for all
     * views, since onCreateView binds them together. For an open shift every call sends a new
     * register item request.
     */
    public void showShift(CashShift shift) {
        // Placeholder for missing values; it is also placed between the open and close times in
        // the period line.
        final String emptyText = LibApp.getResourcesFromApp().getString(R.string.EmptyReplacer);
        this.shift = shift;
        if (titleView == null) {
            return;
        }
        // A null shift blanks every value with the placeholder, hides the warning and labels the
        // last row as end balance; countedAmount is left unchanged.
        if (shift == null) {
            titleView.setText(R.string.EmptyReplacer);
            periodView.setText(R.string.EmptyReplacer);
            warningView.setVisibility(View.GONE);

            cashView.setText(R.string.EmptyReplacer);
            cardView.setText(R.string.EmptyReplacer);
            voucherView.setText(R.string.EmptyReplacer);
            refundView.setText(R.string.EmptyReplacer);

            discountView.setText(R.string.EmptyReplacer);
            taxView.setText(R.string.EmptyReplacer);
            serviceView.setText(R.string.EmptyReplacer);
            totalView.setText(R.string.EmptyReplacer);

            orderCountView.setText(R.string.EmptyReplacer);
            itemCountView.setText(R.string.EmptyReplacer);
            guestCountView.setText(R.string.EmptyReplacer);

            openingCashView.setText(R.string.EmptyReplacer);
            closingCashView.setText(R.string.EmptyReplacer);
            differenceView.setText(R.string.EmptyReplacer);
            expectedView.setText(R.string.EmptyReplacer);

            closedAtView.setText(R.string.BalanceEnd);
            return;
        }
        titleView.setText(LibApp.getResourcesFromApp().getString(R.string.ShiftNumber, shift.getNumber()));

        // For an open shift the close part is empty, so the text ends with the placeholder and a
        // space.
        String period = dateFormat.format(shift.getOpenTime()) + " " + emptyText + " " +
                (shift.getCloseTime() != null ? dateFormat.format(shift.getCloseTime()) : "");
        periodView.setText(period);


        cashView.setText(Money.formatDecimal(shift.getRevenue(), 2, null));
        cardView.setText(Money.formatDecimal(shift.getSumSales(), 2, null));
        voucherView.setText(Money.formatDecimal(shift.getSumSalesCash(), 2, null));
        refundView.setText(Money.formatDecimal(shift.getSumSalesCard(), 2, null));

        discountView.setText(Money.formatDecimal(shift.getSumReturnSales(), 2, null));

        taxView.setText(Money.formatDecimal(shift.getSumReturnSalesCash(), 2, null));
        serviceView.setText(Money.formatDecimal(shift.getSumReturnSalesCard(), 2, null));

        totalView.setText(Money.formatDecimal(shift.getSumDiscounts(), 2, null));

        orderCountView.setText(String.valueOf(shift.getCountDocs()));
        itemCountView.setText(String.valueOf(shift.getCountSales()));
        guestCountView.setText(String.valueOf(shift.getCountReturnSales()));

        // сумма наличных на начало смены
        String openingCash;
        if (shift.getMoneyStart() != null) {
            openingCash = Money.formatDecimal(shift.getMoneyStart(), 2, null);
        } else {
            openingCash = emptyText;
        }
        openingCashView.setText(openingCash);

        closingCashView.setText(Money.formatDecimal(shift.getMoneyDebit(), 2, null));

        differenceView.setText(Money.formatDecimal(shift.getMoneyCredit(), 2, null));

        if (shift.getCloseTime() != null) {
            // A missing end balance counts as 0 for sharing and printing but is shown as the
            // placeholder here.
            countedAmount = shift.getMoneyEnd() != null ? shift.getMoneyEnd() : 0;
            expectedView.setText(shift.getMoneyEnd() != null ? Money.formatDecimal(shift.getMoneyEnd(), 2, null) : emptyText);
            closedAtView.setText(R.string.BalanceEnd);
            // иконка-предупреждение - не соответствует ли расчетная сумма наличности фактической сумме
            warningView.setCompoundDrawablePadding(10);
            // The warning shows only when both balances exist and start plus debit minus credit,
            // rounded to two decimals, differs from the rounded end balance. Example: 100.00 +
            // 50.00 − 20.00 = 130.00; an end balance of 130.00 hides the icon, 125.50 shows it.
            if (shift.getMoneyEnd() != null && shift.getMoneyStart() != null &&
                    Money.roundValue(shift.getMoneyStart() + shift.getMoneyDebit() - shift.getMoneyCredit(), 2) !=
                            Money.roundNullable(shift.getMoneyEnd(), 2)) {
                warningView.setVisibility(View.VISIBLE);
                warningView.setCompoundDrawablesWithIntrinsicBounds(LibUtils.getSecondaryIcon(), null, null, null);
            } else {
                warningView.setVisibility(View.GONE);
                warningView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            // An open shift has no end balance to compare, so the warning is cleared and the
            // counted amount is fetched instead.
            warningView.setVisibility(View.GONE);
            warningView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            closedAtView.setText(R.string.CashCounted);
            expectedView.setText(emptyText);

            // Lets onStop know a response is still outstanding, so it can be sent again when the
            // screen restarts.
            registerRequestPending = true;
            // Tagged FrgDetailShift so onStop can cancel it, and keyed by the shift's register.
            ApiClient.getRegisterItem("FrgDetailShift", shift.getRegister(), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    registerRequestPending = false;
                    // Success needs a status of true. A false or missing status, or a null
                    // response, shows the response's error text, which is empty when the field is
                    // absent.
                    if (response != null && response.optBoolean("status", false)) {
                        Receipt2 receipt = Receipt2.fromJson(response.optJSONObject("data"));
                        // A data block that does not parse to a receipt leaves countedAmount and
                        // the placeholder unchanged, with no message.
                        if (receipt != null) {
                            countedAmount = receipt.getMoney();
                            // Exceptions while writing the view are printed and not rethrown, so
                            // the countedAmount already set is kept.
                            try {
                                if (expectedView != null) {
                                    expectedView.setText(Money.formatDecimal(countedAmount, 2, null));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String errorMsg = response != null ? response.optString("error", "") : "";
                        ErrorMessageHelper.showErrorMessage(errorMsg);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request clears the flag too, so onStop will not schedule it again.
                    registerRequestPending = false;
                    AppLogger.logVolleyError(error);
                    ErrorMessageHelper.showError(error);
                }
            });
        }
    }

    /**
     * The shift is taken from the current field first, then the saved state, then the arguments,
     * all under arg_object; the views exist by now, so showShift can fill them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (shift == null) {
            if (savedInstanceState != null) {
                shift = (CashShift) savedInstanceState.getSerializable("arg_object");
            } else if (args != null) {
                shift = (CashShift) args.getSerializable("arg_object");
            }
        }
        showShift(shift);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("arg_object", shift);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled, and only by logging the result code and every extra; a
        // null intent or null extras throws inside the try and is printed, not rethrown.
        if (requestCode == 3) {
            // Пишем в логи
            Log.d("FrgDetailShift", "onActivityResult: " + resultCode);
            try {
                for (String key: data.getExtras().keySet()) {
                    Log.d("FrgDetailShift", "key: " + key + " value: " + data.getExtras().get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the layout, creates dateFormat and binds every view field before returning;
     * showShift returns early while titleView is still null.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frg_shift_detail, container, false);
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        // заголовок
        titleView = (TextView) view.findViewById(R.id.shift_number_view);
        // период проведения смены
        periodView = (TextView) view.findViewById(R.id.date_period_view);
        // иконка-предупреждение - не соответствует ли расчетная сумма наличности фактической сумме
        warningView = (TextView) view.findViewById(R.id.secondary_icon_view);

        // операции - выручка
        cashView = (TextView) view.findViewById(R.id.revenue_cash_view);
        cardView = (TextView) view.findViewById(R.id.revenue_card_view);
        voucherView = (TextView) view.findViewById(R.id.revenue_voucher_view);
        refundView = (TextView) view.findViewById(R.id.revenue_refund_view);

        discountView = (TextView) view.findViewById(R.id.discount_view);
        taxView = (TextView) view.findViewById(R.id.tax_cash_view);
        serviceView = (TextView) view.findViewById(R.id.service_card_view);
        totalView = (TextView) view.findViewById(R.id.total_view);

        // итоги - количество операций
        orderCountView = (TextView) view.findViewById(R.id.order_count_view);
        itemCountView = (TextView) view.findViewById(R.id.item_count_view);
        guestCountView = (TextView) view.findViewById(R.id.guest_count_view);

        // итоги - суммы денег
        openingCashView = (TextView) view.findViewById(R.id.opening_cash_view);
        closingCashView = (TextView) view.findViewById(R.id.closing_cash_view);
        differenceView = (TextView) view.findViewById(R.id.difference_view);
        expectedView = (TextView) view.findViewById(R.id.expected_view);
        closedAtView = (TextView) view.findViewById(R.id.cash_counted_title);

        ImageButton actionButton = (ImageButton) view.findViewById(R.id.action_button);
        setupActionButton(actionButton);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (reloadRegisterOnStart) {
            reloadRegisterOnStart = false;
            showShift(shift);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending ApiClient requests tagged "FrgDetailShift", including the register item
        // fetch. A late response therefore does not update a stopped screen; onStart sends a
        // cancelled register item fetch again.
        if (registerRequestPending) {
            registerRequestPending = false;
            reloadRegisterOnStart = true;
        }
        ApiClient.cancelRequests("FrgDetailShift");
    }
}
