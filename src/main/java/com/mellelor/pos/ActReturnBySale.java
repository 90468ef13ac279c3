package com.mellelor.pos;

import kotlin.Unit;

import app.analytics.EventTracker;
import app.bonus.BonusService;
import app.bonus.BonusServiceProvider;
import app.bonus.BonusSystemConfig;
import app.customer.DocumentUtils;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.Document;
import app.model.Receipt;
import app.model.SaleItem;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;
import result.model.ErrorMessagesKt;
import result.model.Result;
import uds.UdsResult;

/**
 * Return of one sale, opened by ReceiptFragment with the sale under KEY_DOCUMENT_SALE. It lists the
 * sale lines that still have a quantity to return; the checked ones make a sale return of that
 * quantity, paid back the way the sale was paid. With a fiscal platform the return is registered
 * first (DocumentCallback), a UDS customer is told through the bonus service, and the return is
 * then saved and sent. The activity ends with the return under KEY_DOCUMENT_RESULT.
 */
public class ActReturnBySale extends BaseDialogActivity {

    public static final String KEY_DOCUMENT_SALE = "com.mellelor.pos.ActReturnBySale.KEY_DOCUMENT_SALE";
    public static final String KEY_DOCUMENT_RESULT = "com.mellelor.pos.ActReturnBySale.KEY_DOCUMENT_RESULT";
    private static final String TAG = "ActReturnBySale";

    Receipt saleDoc;
    private final List<SaleItem> lines = new ArrayList<>();
    private ListView lineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_return_by_sale);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        saleDoc = (Receipt) getIntent().getSerializableExtra(KEY_DOCUMENT_SALE);
        if (saleDoc == null) {
            finish();
            return;
        }
        setTitle(getString(R.string.return_title) + ": " + saleDoc.getName() + " " + saleDoc.getNumber());

        // Only lines with a quantity left to return are offered, all of them checked.
        List<String> rows = new ArrayList<>();
        for (SaleItem item : saleDoc.getProductsCopy()) {
            if (item.getSoldQuantity() > 0) {
                lines.add(item);
                rows.add(item.getProduct().getName() + "\n"
                        + Money.formatWithUnit(item.getSoldQuantity(), 3, item.getProduct().getUnit())
                        + " * " + Money.format(item.getPrice(), 2));
            }
        }
        lineList = findViewById(R.id.return_lines);
        lineList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lineList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < rows.size(); i++) {
            lineList.setItemChecked(i, true);
        }
        findViewById(R.id.btn_return).setOnClickListener(v -> makeReturn());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The return of the checked lines: the customer of the sale gives the goods back to its store.
     * Each line keeps its price and discount for the quantity still held, and its share of the
     * bonuses of the sale line.
     */
    private void makeReturn() {
        List<SaleItem> products = new ArrayList<>();
        SparseBooleanArray checked = lineList.getCheckedItemPositions();
        for (int i = 0; i < lines.size(); i++) {
            if (!checked.get(i)) continue;
            SaleItem line = lines.get(i);
            SaleItem item = new SaleItem(line);
            double share = line.getSoldQuantity() / line.getQuantity();
            item.setQuantity(line.getSoldQuantity());
            if (line.getBonusSpent() != null) {
                item.setBonuses(Money.round(line.getBonusSpent() * share, 2),
                        Money.round((line.getBonusDiscount() != null ? line.getBonusDiscount() : 0) * share, 2),
                        Money.round((line.getBonusCashback() != null ? line.getBonusCashback() : 0) * share, 2));
            }
            products.add(item);
        }
        if (products.isEmpty()) {
            LibUtils.showToast(this, R.string.products_must_not_be_null, Toast.LENGTH_SHORT);
            return;
        }

        Receipt doc = new Receipt("prefix_temp_id" + UUID.randomUUID().toString(), new OperationTypeInfo(OperationType2.RETURN_SALE));
        doc.setSource(saleDoc.getTarget());
        doc.setTarget(saleDoc.getSourceEntity());
        doc.setSaleDocId(saleDoc.getId());
        doc.setShift(LibUtils.getShiftId());
        doc.setRegisterNumber(LibUtils.getRegisterId());
        doc.setSellerId(LibUtils.getUser());
        doc.setUserName(LibUtils.getName());
        doc.setProducts(products);
        double bonusSpent = 0;
        double bonusDiscount = 0;
        for (SaleItem item : products) {
            bonusSpent += item.getBonusSpent() != null ? item.getBonusSpent() : 0;
            bonusDiscount += item.getBonusDiscount() != null ? item.getBonusDiscount() : 0;
        }
        doc.setBonusSpent(Money.round(bonusSpent, 2));
        doc.setBonusDiscount(Money.round(bonusDiscount, 2));
        doc.recalculate();

        List<Document> orders = buildOrders(doc);

        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        // The fiscal platform registers the return against the fiscal number of the sale; its
        // answer comes to DocumentCallback, which goes on to completeWithUds or saveDocument.
        if (LibApp.getPlatform() != null) {
            ProgressDialog progress = DialogHelper.showProgress(this, getString(R.string.msg_doc_printing));
            LibApp.getPlatform().showMessage(new DocumentCallback(this, progress, doc, orders), doc, saleDoc.getPosRegisterAccount(), orders);
        } else if (!LibUtils.hasCredentials() || TextUtils.isEmpty(saleDoc.getUdsId())) {
            saveDocument(doc, orders, true, true);
        } else {
            completeWithUdsFallback(doc, orders, true, true);
        }
    }

    /**
     * The money goes back the way the sale took it: each order of the sale gives an order of the
     * return for the return's share of it. A sale without orders is paid back in cash.
     */
    private List<Document> buildOrders(Receipt doc) {
        List<Document> orders = new ArrayList<>();
        double saleSum = saleDoc.getSum();
        List<Document> saleOrders = saleDoc.getOrders();
        if (saleOrders != null && !saleOrders.isEmpty() && saleSum != 0) {
            for (Document saleOrder : saleOrders) {
                Document order = new Document(saleOrder);
                // A money document of its own: new uuid, today's date.
                order.setUuid(UUID.randomUUID().toString());
                order.setDate(doc.getDate());
                order.setSum(Money.round(Math.abs(saleOrder.getSum().doubleValue()) * doc.getSum() / saleSum, 2));
                orders.add(order);
            }
        }
        double cash = 0;
        for (Document order : orders) {
            if (order.isCash()) cash += order.getSum().doubleValue();
        }
        doc.setCash(orders.isEmpty() ? doc.getSum() : cash);
        doc.setOrders(orders);
        return orders;
    }

    /**
     * Tells the bonus service of the return's customer, then saves the return. A failed call
     * offers a retry or saving without it.
     */
    void completeWithUds(final Receipt document, final List orders, final boolean print, final boolean send) {
        final BonusService bonusService = BonusServiceProvider.instance.create(BonusSystemConfig.create());
        if (bonusService == null) {
            ErrorMessageHelper.showErrorMessage(getString(R.string.loyalty_error));
            saveDocument(document, orders, print, send);
            return;
        }
        final ProgressDialog progress = DialogHelper.showProgress(this, getString(R.string.loyalty_progress, LibUtils.getIntegrationName()));
        final LiveData liveData = bonusService.observeLoyalty(DocumentUtils.toSnapshot(document));
        liveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                Result result = (Result) value;
                if (result instanceof Result.Idle) return;
                liveData.removeObserver(this);
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String error = null;
                if (result instanceof Result.Failure) {
                    error = getString(R.string.loyalty_error);
                } else {
                    UdsResult udsResult = (UdsResult) ((Result.Success) result).getValue();
                    if (udsResult instanceof UdsResult.Error) {
                        error = ErrorMessagesKt.describe(((UdsResult.Error) udsResult).getError());
                    }
                }
                if (error == null) {
                    saveDocument(document, orders, print, send);
                    return;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(ActReturnBySale.this);
                builder.setTitle(getString(R.string.uds_tag, LibUtils.getIntegrationName()));
                builder.setMessage(error);
                builder.setCancelable2(false);
                builder.setPositiveButtonWithAction(R.string.retry, () -> {
                    completeWithUds(document, orders, print, send);
                    return Unit.INSTANCE;
                });
                builder.setNegativeButtonWithAction(R.string.button_skip, () -> {
                    saveDocument(document, orders, print, send);
                    return Unit.INSTANCE;
                });
                builder.show2();
            }
        });
    }

    /**
     * The return carries no UDS customer of its own while the sale had one: the sale's customer
     * is the one the bonus service is told of.
     */
    void completeWithUdsFallback(Receipt document, List orders, boolean print, boolean send) {
        document.setUdsId(saleDoc.getUdsId());
        completeWithUds(document, orders, print, send);
    }

    /**
     * Keeps the return in the local journal, prints it when asked (the fiscal paths have printed
     * already) and, when asked, sends it to the server; a return the server did not take stays
     * unsent in the journal for the sync service. Ends the activity with the return.
     */
    void saveDocument(final Receipt document, List orders, boolean print, boolean send) {
        document.setOrders(orders);
        LibCache.upsertDocumentAsync(document);
        if (print) {
            ReceiptPrinter.printMapped(document, "-", null, false);
        }
        if (!send) {
            finishWith(document);
            return;
        }
        ApiClient.createDoc(TAG, document, document.getDocType().getType(), document.toJson(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response != null && response.optBoolean("status", false) ? response.optJSONObject("data") : null;
                if (data != null) {
                    document.setId(data.optString("_id", document.getId()));
                    document.setNumber(data.optString("number", document.getNumber()));
                    document.setSended(true);
                    // Kept by uuid, so this replaces the unsent copy.
                    LibCache.upsertDocumentAsync(document);
                    EventTracker.trackEventPairs("papp_document_created",
                            "KKT", KktHelper.getKktCode(),
                            "uuid", document.getUuid(),
                            "number", document.getNumber());
                } else {
                    ErrorMessageHelper.showErrorFromJson(response);
                }
                finishWith(document);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logVolleyError(error);
                finishWith(document);
            }
        });
    }

    private void finishWith(Receipt document) {
        Intent data = new Intent();
        data.putExtra(KEY_DOCUMENT_RESULT, document);
        setResult(RESULT_OK, data);
        finish();
    }
}
