package app.products.panel;

import app.listener.DialogListener;
import app.main.MainFragment;
import app.model.Account;
import app.model.NamedEntity;
import app.model.NamedKind;
import app.model.Payment;
import app.model.Receipt;
import app.model2.AccountType;
import app.model2.OperationType2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.KktHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import pos.zpos.OperationResult;
import pos.zpos.ZposOperations;
import printer2.Money;
import printer2.PaymentAccounts;

/**
 * The payment panel of the sale and debt screens. It is opened with the sum to pay, takes cash
 * (with change), card, terminal and QR payments and hands the confirmed payments to its
 * PaymentListener. In the split layout several payments are collected before the confirm.
 */
public class PaymentPanel {

    /**
     * Receives what the panel's user does. The sale screen (MainFragment.ActionHandler) and the
     * debt screen (PaymentFragment.PaymentCallback) implement it.
     */
    public interface PaymentListener {
        /** Confirmed payments covering grandSum; notes carries the panel's account tag. */
        void onPaymentConfirm(double grandSum, double discountRate, ArrayList<Payment> payments, String customerEmail, String notes);

        /** A cash payment with change: cash given, total to pay, change, the payments. */
        void onPaymentStart(double cash, double total, double sdacha, ArrayList payTypes, String email, String comment);

        void onQrPaymentClick(double amount);

        void onYandexPayStart(double pay, NamedKind kind);

        void onYandexConnect(String qrOrAcct, double priceValue);

        void onYandexIdle();

        void onYandexCancel();

        void onYandexPayMeta();

        void onSberPayment(double priceValue);

        void onSberRefund(double sum, String refNum);

        void onRefresh();

        void onViewReleased(View v);

        void onViewPressed(View v);
    }

    /**
     * One payment line of the panel: its title, sum and payment type (1 cash, 2 card, 3 other),
     * with the terminal data a card payment brings (a ZPOS payment its own reference and terminal)
     * and the account it was paid to (none for cash).
     */
    public static class PaymentEntry {
        public String title;
        public double sum;
        public int type;
        public String meta;
        public String rrn;
        public String zposRrn;
        public String zposCati;
        public Account account;

        public PaymentEntry(String title, double sum, int type) {
            this.title = title;
            this.sum = sum;
            this.type = type;
        }

        public Payment toPayment() {
            return new Payment(account, Money.round(sum), zposRrn, zposCati, rrn, meta, type);
        }
    }

    public static final String MAIN_LAYOUT = "PanelPayment.MainLayout";
    public static final String SPLIT_LAYOUT = "PanelPayment.SplitLayout";
    public static final String QR_LAYOUT = "PanelPayment.QrLayout";

    private static final String STATE_SUM = "payment_panel_sum";
    private static final String STATE_OPEN = "payment_panel_open";
    private static final String STATE_TAG = "payment_panel_account_tag";
    private static final String STATE_LAYOUT = "payment_panel_layout";

    /** Which layout the panel shows: MAIN_LAYOUT, SPLIT_LAYOUT or QR_LAYOUT. */
    public String layoutTag = MAIN_LAYOUT;

    private final Context context;
    private final View panelView;
    private final TextView amountView;
    private final EditText cashInput;
    private final TextView changeView;
    private final View confirmButton;
    private final View cardButton;
    private final View cancelButton;
    private final View qrButton;
    private final View yandexButton;
    private final ImageView qrImage;
    private final CompoundButton fiscalSwitch;

    private PaymentListener listener;
    private DialogListener dialogHandler;
    private Fragment fragment;

    private double sum = 0.0;
    private String accountTag = "";
    private NamedEntity currentDoc;
    private TreeMap extraInfo;
    private List terminals = new ArrayList();
    private final ArrayList<PaymentEntry> entries = new ArrayList<>();
    private ArrayList<Payment> lastPayments;
    private boolean busy = false;
    private boolean qrODengiEnabled = false;

    public PaymentPanel(Context context, View rootView) {
        this.context = context;
        panelView = rootView.findViewById(R.id.payment_panel);
        amountView = (TextView) rootView.findViewById(R.id.payment_amount);
        cashInput = (EditText) rootView.findViewById(R.id.payment_cash);
        changeView = (TextView) rootView.findViewById(R.id.payment_change);
        confirmButton = rootView.findViewById(R.id.payment_confirm);
        cardButton = rootView.findViewById(R.id.payment_card);
        cancelButton = rootView.findViewById(R.id.payment_cancel);
        qrButton = rootView.findViewById(R.id.panel_pay_qrcode);
        yandexButton = rootView.findViewById(R.id.payment_yandex);
        qrImage = (ImageView) rootView.findViewById(R.id.payment_qr_image);
        fiscalSwitch = (CompoundButton) rootView.findViewById(R.id.payment_fiscal);

        if (confirmButton != null) confirmButton.setOnClickListener(v -> confirmCash());
        if (cardButton != null) cardButton.setOnClickListener(v -> confirmCard());
        if (cancelButton != null) cancelButton.setOnClickListener(v -> {
            // Leaving the QR wait stops the Yandex Pay terminal too.
            if (QR_LAYOUT.equals(layoutTag) && listener != null) listener.onYandexCancel();
            cancelPanel();
        });
        if (qrButton != null) qrButton.setOnClickListener(v -> {
            if (listener != null) listener.onQrPaymentClick(getRemainder());
        });
        if (yandexButton != null) yandexButton.setOnClickListener(v -> startYandex());
        if (panelView != null) panelView.setOnTouchListener((v, event) -> onPanelTouch(v, event));
        if (cashInput != null) cashInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateChange();
            }
        });
        if (panelView != null) panelView.setVisibility(View.GONE);
    }

    public void setPaymentListener(PaymentListener listener) {
        this.listener = listener;
    }

    public void setDialogHandler(DialogListener dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    //------------------------------------------------------------------------------------------

    /**
     * Opens the panel for the given sum in the main layout, with no payments entered yet.
     */
    public void open(double sum) {
        this.sum = Money.round(sum);
        entries.clear();
        busy = false;
        extraInfo = null;
        layoutTag = MAIN_LAYOUT;
        if (cashInput != null) cashInput.setText(null);
        if (fiscalSwitch != null) {
            // on for each sale; shown for the register types whose sale asks it (as the cash
            // screen's switch is shown for theirs)
            int kktType = KktHelper.getKktType();
            fiscalSwitch.setChecked(true);
            fiscalSwitch.setVisibility(kktType == 3 || kktType == 6 || kktType == 8 || kktType == 11 || kktType == 13
                    ? View.VISIBLE : View.GONE);
        }
        showAmount();
        if (panelView != null) panelView.setVisibility(View.VISIBLE);
    }

    public void setAmount(double sum) {
        this.sum = Money.round(sum);
        showAmount();
    }

    public void setSum(double sum) {
        setAmount(sum);
    }

    public void hidePanel() {
        busy = false;
        if (panelView != null) panelView.setVisibility(View.GONE);
    }

    /**
     * Drops what was entered and closes the panel.
     */
    public void cancelPanel() {
        entries.clear();
        layoutTag = MAIN_LAYOUT;
        if (cashInput != null) cashInput.setText(null);
        if (qrImage != null) qrImage.setImageBitmap(null);
        hidePanel();
    }

    /**
     * The payment of the current document is given up: the panel forgets the document and closes.
     */
    public void cancelDocument() {
        currentDoc = null;
        cancelPanel();
    }

    public boolean isDrawerOpen() {
        return panelView != null && panelView.getVisibility() == View.VISIBLE;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Number of payments entered in the split layout. */
    public int getItemCount() {
        return entries.size();
    }

    public int getPanelHeight() {
        return panelView != null ? panelView.getHeight() : 0;
    }

    public void setPanelSize(Point size) {
        if (panelView == null) return;
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        if (params == null) return;
        params.width = size.x;
        if (size.y > 0) params.height = size.y;
        panelView.setLayoutParams(params);
    }

    public String getAccountTag() {
        return accountTag;
    }

    public void setAccountTag(String accountTag) {
        this.accountTag = accountTag != null ? accountTag : "";
    }

    public Receipt getCurrentDoc() {
        return currentDoc instanceof Receipt ? (Receipt) currentDoc : null;
    }

    public void setDoc(NamedEntity doc) {
        this.currentDoc = doc;
    }

    /**
     * The document paid through the panel was sent. The panel keeps it as its current document
     * and closes.
     */
    public void onDocSended(Receipt doc, TreeMap extraInfo) {
        this.currentDoc = doc;
        this.extraInfo = extraInfo;
        busy = false;
        entries.clear();
        hidePanel();
    }

    /**
     * True while the panel's fiscal switch is on (it is on when the panel opens): the linked
     * register fiscalises the sale. Off, the sale is only saved and printed.
     */
    public boolean isSummaryCashless() {
        return fiscalSwitch == null || fiscalSwitch.isChecked();
    }

    /** True when the last confirmed payments are cash only. */
    public boolean isSummaryCosh() {
        if (lastPayments == null || lastPayments.isEmpty()) return false;
        for (Payment payment : lastPayments) {
            if (payment.getTypePayment() != 1) return false;
        }
        return true;
    }

    public void setConfirmEnabled(boolean enabled) {
        if (confirmButton != null) confirmButton.setEnabled(enabled);
        if (cardButton != null) cardButton.setEnabled(enabled);
    }

    public void setTerminals(List accounts) {
        this.terminals = accounts != null ? new ArrayList(accounts) : new ArrayList();
    }

    //------------------------------------------------------------------------------------------

    public void showMain() {
        layoutTag = entries.isEmpty() ? MAIN_LAYOUT : SPLIT_LAYOUT;
        busy = false;
        if (qrImage != null) {
            qrImage.setImageBitmap(null);
            qrImage.setVisibility(View.GONE);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (qrImage == null) return;
        qrImage.setImageBitmap(bitmap);
        qrImage.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }

    /** Shows the O!Dengi QR wait for the given sum. */
    public void showQrODengi(double value) {
        setAmount(value);
        layoutTag = QR_LAYOUT;
        busy = qrODengiEnabled;
    }

    public void setQrODengiEnabled(boolean enabled) {
        this.qrODengiEnabled = enabled;
        busy = enabled;
    }

    /** Shows the wait for the Yandex Pay terminal. */
    public void showQrYandex() {
        layoutTag = QR_LAYOUT;
        busy = true;
        if (listener != null) listener.onYandexIdle();
    }

    public void showQrYandexEnabled(boolean enabled) {
        if (yandexButton != null) yandexButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    //------------------------------------------------------------------------------------------

    /**
     * A terminal (or QR) payment of the whole remainder went through: it is added as a card
     * payment with the terminal's data and the payments are confirmed.
     */
    public void startPayment(String terminalType, JSONObject meta) {
        PaymentEntry entry = new PaymentEntry(terminalType, getRemainder(), 2);
        if (meta != null) {
            entry.meta = meta.toString();
            entry.rrn = meta.optString("rrn", null);
        }
        entries.add(entry);
        confirmEntries();
    }

    /** Confirms the last confirmed payments once more (a terminal asked to repeat). */
    public void repeatLastPayment() {
        if (listener == null || lastPayments == null) return;
        listener.onViewReleased(panelView);
        listener.onPaymentConfirm(sum, 0, new ArrayList<>(lastPayments), "", accountTag);
    }

    /** In the split layout the card part was paid on the terminal. */
    public void applyCardResult(JSONObject data) {
        PaymentEntry entry = new PaymentEntry("card", getRemainder(), 2);
        if (data != null) entry.meta = data.toString();
        addEntry(entry);
    }

    /** In the split layout the terminal paid selSum under the reference rrn. */
    public void applyTerminalResult(String rrn, String selSum) {
        double value;
        try {
            value = Double.parseDouble(selSum);
        } catch (NumberFormatException | NullPointerException e) {
            value = getRemainder();
        }
        PaymentEntry entry = new PaymentEntry("terminal", Math.min(value, getRemainder()), 2);
        entry.rrn = rrn;
        addEntry(entry);
    }

    //------------------------------------------------------------------------------------------

    public void onSaveState(Bundle outState) {
        if (outState == null) return;
        outState.putDouble(STATE_SUM, sum);
        outState.putBoolean(STATE_OPEN, isDrawerOpen());
        outState.putString(STATE_TAG, accountTag);
        outState.putString(STATE_LAYOUT, layoutTag);
    }

    public void onRestoreState(Bundle state) {
        if (state == null) return;
        sum = state.getDouble(STATE_SUM, 0.0);
        accountTag = state.getString(STATE_TAG, "");
        layoutTag = state.getString(STATE_LAYOUT, MAIN_LAYOUT);
        showAmount();
        if (panelView != null)
            panelView.setVisibility(state.getBoolean(STATE_OPEN, false) ? View.VISIBLE : View.GONE);
    }

    //------------------------------------------------------------------------------------------

    private double getPaid() {
        double paid = 0.0;
        for (PaymentEntry entry : entries) paid += entry.sum;
        return Money.round(paid);
    }

    private double getRemainder() {
        return Money.round(Math.max(sum - getPaid(), 0.0));
    }

    private double getCashGiven() {
        if (cashInput == null) return 0.0;
        String text = cashInput.getText().toString().trim().replace(',', '.');
        if (TextUtils.isEmpty(text)) return 0.0;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private void showAmount() {
        if (amountView != null) amountView.setText(Money.formatAmount(getRemainder()));
        updateChange();
    }

    private void updateChange() {
        if (changeView == null) return;
        double change = getCashGiven() - getRemainder();
        changeView.setText(change > 0 ? Money.formatAmount(Money.round(change)) : "");
    }

    private void addEntry(PaymentEntry entry) {
        entries.add(entry);
        if (getRemainder() <= 0.0) {
            confirmEntries();
            return;
        }
        layoutTag = SPLIT_LAYOUT;
        showAmount();
    }

    /**
     * Cash button: with no amount typed the remainder is paid in cash exactly; a typed amount
     * that covers the remainder goes as a cash payment with change; a smaller one is a part
     * payment and the panel stays open in the split layout for the rest.
     */
    private void confirmCash() {
        double remainder = getRemainder();
        double given = getCashGiven();
        if (given <= 0.0 || Money.round(given) == remainder) {
            entries.add(new PaymentEntry("cash", remainder, 1));
            confirmEntries();
            return;
        }
        if (given < remainder) {
            if (cashInput != null) cashInput.setText(null);
            addEntry(new PaymentEntry("cash", given, 1));
            return;
        }
        entries.add(new PaymentEntry("cash", remainder, 1));
        ArrayList<Payment> payments = collectPayments();
        if (listener == null) return;
        busy = true;
        listener.onPaymentStart(Money.round(given), sum, Money.round(given - remainder), payments, "", accountTag);
    }

    /**
     * Card button: the card account's terminal (the one ActTerminals bound it to) takes the
     * remainder: SberPay (a return is refunded there), the ZPOS card app or the PAX payment app;
     * the payment is confirmed once the terminal approves it. Without one, or for a return on
     * another terminal, the remainder is confirmed as a card payment.
     */
    private void confirmCard() {
        Account account = getCardAccount();
        String terminal = account != null && account.isUseTerminal() && listener != null
                ? PaymentAccounts.getAccount(account.getId()) : "";
        boolean isReturn = getCurrentDoc() != null && getCurrentDoc().getDocType().getType() == OperationType2.RETURN_SALE;
        if (isReturn && terminal.equals("sber-pay")) {
            // the refund's payments are confirmed again (repeatLastPayment) once the terminal made it
            PaymentEntry entry = new PaymentEntry("card", getRemainder(), 2);
            entries.add(entry);
            collectPayments();
            entries.remove(entry);
            busy = true;
            listener.onSberRefund(entry.sum, "");
            return;
        }
        if (!isReturn) switch (terminal) {
            case "sber-pay":
                busy = true;
                listener.onSberPayment(getRemainder());
                return;
            case "zpos":
                busy = true;
                ZposOperations.startAmountOperation(context, getRemainder(), this::onZposResult);
                return;
            case "psppay":
                if (fragment instanceof MainFragment) {
                    busy = true;
                    ((MainFragment) fragment).launchPspPayment(getRemainder(), null);
                    return;
                }
        }
        entries.add(new PaymentEntry("card", getRemainder(), 2));
        confirmEntries();
    }

    /** The ZPOS card app's answer: an approved sale is the card payment, a refusal is shown. */
    private void onZposResult(OperationResult result) {
        busy = false;
        if (!result.isSuccess()) {
            ZposOperations.showOperationResult(context, result);
            return;
        }
        PaymentEntry entry = new PaymentEntry("zpos", getRemainder(), 2);
        entry.zposRrn = result.getRrn();
        entry.zposCati = result.getCati();
        try {
            entry.meta = new JSONObject().put("terminal_type", "zpos").put("zpos_rrn", entry.zposRrn).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        entries.add(entry);
        confirmEntries();
    }

    private void startYandex() {
        if (listener == null) return;
        for (Object item : terminals) {
            if (item instanceof Account) {
                Account account = (Account) item;
                busy = true;
                listener.onYandexPayStart(getRemainder(), new NamedKind(account.getName(), account));
                return;
            }
        }
    }

    private ArrayList<Payment> collectPayments() {
        ArrayList<Payment> payments = new ArrayList<>();
        for (PaymentEntry entry : entries) {
            if (entry.type == 2 && entry.account == null) entry.account = getCardAccount();
            payments.add(entry.toPayment());
        }
        lastPayments = payments;
        return new ArrayList<>(payments);
    }

    /** The card account among those given with setTerminals (a bank account or card), or null. */
    private Account getCardAccount() {
        for (Object item : terminals) {
            if (item instanceof Account) {
                AccountType type = ((Account) item).getType().getType();
                if (type == AccountType.BANK_ACCOUNT || type == AccountType.BANK_CARD) return (Account) item;
            }
        }
        return null;
    }

    private void confirmEntries() {
        ArrayList<Payment> payments = collectPayments();
        if (listener == null) return;
        busy = true;
        listener.onPaymentConfirm(sum, 0, payments, "", accountTag);
    }

    private boolean onPanelTouch(View v, MotionEvent event) {
        if (listener == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onViewPressed(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onViewReleased(v);
                break;
        }
        return false;
    }
}
