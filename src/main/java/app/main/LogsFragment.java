/*
 * Shows this device's cached analytics log events as a scrolling list, and lets the user filter
 * them by text, event type and date range, clear them, or export them as a text file or message.
 * LogAdapter takes events from LibCache and keeps only those whose android_id matches this device.
 * It maps each event id to a view type and builds each row's title, icon and detail from the
 * event's properties, resolving ids through name maps for products, clients, stores, staff,
 * accounts and suppliers. The fragment owns one LogFilter; the search field, type dialog and date
 * picker each change part of it, and every change re-runs applyFilter over the full cache.
 * onCreate must call LibCache.init before building the adapter. onActivityCreated loads rows only
 * when all seven caches hold data, and a data observer keeps the count label in step with the
 * adapter.
 */
package app.main;

import kotlin.Unit;

import app.model.AnalyticsEvent;
import app.model.Account;
import app.model.Client;
import app.model.Employee;
import app.model.Product;
import app.model.Store;
import app.model.Supplier;

import app.model2.OperationTypeInfo;
import app.model2.PaymentMethod;

import app.printer.SunmiDisplay;

import app.log.AppLogger;

import app.dialog4.AlertDialogBuilder;

import pool.Pair2;

import ui.logfilter.LogTypeFilterDialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import printer2.AnalyticsLogger;
import printer2.LibCache;
import printer2.Money;
import printer2.Sorters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the log list and its filter panel. It implements View.OnClickListener only for the send
 * and clear buttons wired in onViewCreated; every other control gets its own lambda.
 */
public class LogsFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Shows the row count through the tab_logs_count string. countObserver, clearCache and
     * refreshLogs each set it from adapter.getItemCount().
     */
    private TextView countLabel;
    /**
     * Holds the view with id btn_toggle_filter, which opens and closes the filter panel.
     * refreshLogs hides it when no rows are shown.
     */
    private ImageView clearButton;

    /**
     * Renders every row from the single list_item_1 layout; the int view type only chooses how the
     * title, icon and detail are filled. buildShareText repeats the same per-type formatting for
     * the text export, so changing how one event type reads usually means changing the matching
     * branch in both places.
     */
    private static class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {

        /**
         * Locale date and time format with a long date and a short time. Both the row time and
         * each exported entry's time line use it.
         */
        private DateFormat dateFormat;
        /**
         * Event id to title map filled by getTypeLabels. It lives in a field and entries are only
         * ever added, so it returns the same map object each time the cache is non-empty.
         */
        private HashMap typeLabels = new HashMap<>();

        /**
         * The name lookup maps are taken from LibCache once, in loadNameMaps. Rows look up ids
         * from event properties in them and fall back to the names stored in the properties when
         * an id is not found.
         */
        private Map products;
        private Map clients;
        private Map stores;
        private Map users;
        private Map accounts;
        private Map suppliers;
        /**
         * The rows currently shown, already limited to this device. getItemCount, getEntry,
         * getItemViewType and showDateRangePicker all read this list directly.
         */
        private List entries = new ArrayList<>();

        /**
         * onCreate calls this with an empty list, so setEntries binds nothing before dateFormat
         * and the name maps are assigned.
         */
        public LogAdapter(List entries) {
            setEntries(entries);
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            loadNameMaps();
        }

        /**
         * Called only from the constructor. The fields keep the map objects LibCache returns at
         * that moment and are never reassigned afterwards.
         */
        private void loadNameMaps() {
            products = LibCache.getProductsMap();
            clients = LibCache.getClientsMap();
            stores = LibCache.getStoresMap();
            users = LibCache.getStaffMap();
            accounts = LibCache.getAccountsMap();
            suppliers = LibCache.getSuppliersMap();
        }

        // оставляем только записи текущего устройства
        private synchronized void setEntries(List entries) {
            // The device id is read once per call and compared as text with each entry's
            // android_id device value. A missing value becomes the text "null" through
            // String.valueOf and so does not match. The constructor, replaceEntries and
            // applyFilter all add rows through this method, so each of them applies the same
            // device check.
            final String android_id = LibUtils.getAndroidId();
            // Clearing first makes every call a full replacement of the shown rows, not an append.
            this.entries.clear();
            for (AnalyticsEvent log : (List<AnalyticsEvent>) entries) {
                if (log == null) continue;
                if (!TextUtils.equals(android_id, String.valueOf(log.getDeviceValue("android_id"))))
                    continue;
                this.entries.add(log);
            }
            // Signals a whole-list change. RecyclerView rebinds the visible rows, and
            // countObserver's onChanged updates the count label.
            notifyDataSetChanged();
        }

        /**
         * refreshLogs calls this with a list that is already sorted and free of event_error
         * entries. The device check is still applied afterwards by setEntries.
         */
        public synchronized void replaceEntries(List entries) {
            if (this.entries == null) {
                this.entries = new ArrayList<>();
            } else {
                this.entries.clear();
            }
            setEntries(entries);
            notifyDataSetChanged();
        }

        /**
         * Empties only the shown rows and leaves LibCache untouched. clearCache pairs it with
         * clearing cache_logs so that both go empty together.
         */
        public synchronized void clearEntries() {
            if (entries != null) {
                entries.clear();
                notifyDataSetChanged();
            }
        }

        /** Фильтрация логов */
        public void applyFilter(LogFilter filter) {
            // Builds the rows again from the full LibCache log list on every call instead of
            // narrowing the current rows, so loosening a filter brings hidden entries back. An
            // entry stays only if it passes every active condition. A zero date bound, an empty
            // search or an empty type set switches that condition off.
            List logs = new ArrayList<>();
            // This path passes the whole cache to setEntries unchanged, so only the device check
            // applies to it.
            if (filter == null || filter.isEmpty()) {
                setEntries(LibCache.getLogs());
                return;
            }
            // Each log's event id is read without a null check, and the same holds in refreshLogs.
            for (AnalyticsEvent log : (List<AnalyticsEvent>) LibCache.getLogs()) {
                // ошибки аналитики не показываем
                if (log.getEvent().contains("event_error")) continue;
                // фильтр по дате
                if (filter.dateFrom > 0 && log.getTime() < filter.dateFrom) continue;
                // Both bounds are inclusive epoch milliseconds. With dateFrom 1000 and dateTo
                // 2000, entries at 1000 and at 2000 stay, and an entry at 2001 is dropped.
                if (filter.dateTo > 0 && log.getTime() > filter.dateTo) continue;
                // поиск
                if (!filter.search.isEmpty() && !log.matches(filter.search)) continue;
                // тип
                if (!filter.types.isEmpty() && !filter.types.contains(log.getEvent())) continue;
                // добавляем
                logs.add(log);
            }
            // Sorted the same way as in refreshLogs, by Sorters.idDescending. setEntries only
            // removes entries, so it keeps this order.
            Collections.sort(logs, Sorters.idDescending);
            setEntries(logs);
        }

        /**
         * Collects a title for each event type in the whole cache, not just in the shown rows, so
         * the type dialog can offer types that the current filter hides. Entries with an empty
         * event id are skipped. A type that already has a non-null title is not looked up again
         * through AnalyticsLogger.getEventTitle. An empty cache returns a new empty map rather
         * than the field.
         */
        public HashMap getTypeLabels() {
            final List entries = LibCache.getLogs();
            if (entries.isEmpty()) return new HashMap<>();
            for (AnalyticsEvent log : (List<AnalyticsEvent>) entries) {
                final String type = log.getEvent();
                if (TextUtils.isEmpty(type)) continue;
                if (typeLabels.get(type) != null) continue;
                typeLabels.put(type, AnalyticsLogger.getEventTitle(log.getEvent()));
            }
            return typeLabels;
        }

        /**
         * Runs the same scan as getTypeLabels, but over the shown rows and into a fresh map on
         * each call. showTypeFilter passes this map's titles to the dialog as the types currently
         * visible.
         */
        public HashMap getVisibleTypeLabels() {
            final List entries = this.entries;
            if (entries.isEmpty()) return new HashMap<>();
            final HashMap typeLabels = new HashMap<>();
            for (AnalyticsEvent log : (List<AnalyticsEvent>) entries) {
                final String type = log.getEvent();
                if (TextUtils.isEmpty(type)) continue;
                if (typeLabels.get(type) != null) continue;
                typeLabels.put(type, AnalyticsLogger.getEventTitle(log.getEvent()));
            }
            return typeLabels;
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside entries. buildShareText loops
         * only up to getItemCount, and RecyclerView passes bound positions.
         */
        public AnalyticsEvent getEntry(int index) {
            return entries != null ?
                    (AnalyticsEvent) entries.get(index)
                    : null;
        }

        /**
         * Writes each shown row as a block of text: "#" and the event id, the formatted time, the
         * title, any type-specific detail lines, then a blank line. When a number fails to parse,
         * the stack trace is printed and that detail line is left out, so a malformed property
         * does not stop the export.
         */
        public String buildShareText() {
            StringBuilder builder = new StringBuilder();
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                AnalyticsEvent logEntry = getEntry(i);
                builder.append("#" + logEntry.getEvent());
                builder.append("\n");
                HashMap properties = logEntry.getProperties();
                String time = dateFormat.format(logEntry.getTime());
                String title = AnalyticsLogger.getEventTitle(logEntry.getEvent());
                // The staff member is found by the entry's user id and may be null. Only the
                // session, shift, money and order branches add the name to the title.
                Employee user = (Employee) users.get(logEntry.getUserId());
                builder.append(time);
                builder.append("\n");
                // The branches mirror onBindViewHolder. Here the detail goes on extra lines of
                // text instead of into a detail view that is shown or hidden.
                switch (getItemViewType(i)) {
                    case SIMPLE_TYPE :
                    case DOC_CLEANED_TYPE :
                    case DISCOUNT_TO_DOCUMENT_TYPE :
                    case SYNC_OK_TYPE :
                    case SYNC_CANCELED_TYPE :
                    case SYNC_ERROR_TYPE :
                    // These event types carry no detail, so only the title line is written.
                    case SYNC_STARTED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        break;
                    }
                    // The title becomes, for example, a session title followed by - "name" when
                    // the user id resolves. An unknown user leaves the bare title.
                    case SESSION_OPENED_TYPE : {
                        if (user != null)
                            title += " - \"" + user.getName() + "\"";
                        builder.append(title);
                        builder.append("\n");
                        break;
                    }
                    case SESSION_CLOSED_TYPE : {
                        if (user != null)
                            title += " - \"" + user.getName() + "\"";
                        builder.append(title);
                        builder.append("\n");
                        break;
                    }
                    // The quantity change is new minus old. qty_old 2 and qty_new 5 give 3,
                    // written with a leading "+". qty_old 5 and qty_new 2 give -3, with no "+"
                    // added. A change of zero also gets the "+".
                    case QTY_CHANGED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        // If the product id is not in the products map, the name stored in the
                        // event is used and the unit stays empty. A missing product_name shows as
                        // "null".
                        Product product = (Product) products.get(properties.get("product_id"));
                        String productName = "";
                        String productUnit = "";
                        if (product != null) {
                            productName = product.getName();
                            productUnit = product.getUnit();
                        } else {
                            Object product_name = properties.get("product_name");
                            productName = String.valueOf(product_name);
                        }
                        try {
                            Object qty_old = properties.get("qty_old");
                            Object qty_new = properties.get("qty_new");
                            double revert_qty = Double.parseDouble(String.valueOf(qty_old));
                            // A missing qty_old or qty_new turns into "null", which
                            // Double.parseDouble rejects, so only the title line remains for this
                            // entry.
                            double qty = Double.parseDouble(String.valueOf(qty_new)) - revert_qty;
                            String text_qty = Money.formatQuantity(qty, 3, productUnit);
                            if (qty >= 0)
                                text_qty = "+" + text_qty;
                            builder.append("\"" + productName + "\"  " + text_qty);
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Unlike a quantity change, a removed line shows the stored product_qty as it
                    // is, not as a difference.
                    case LINE_REMOVED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        Product product = (Product) products.get(properties.get("product_id"));
                        String productName = "";
                        String productUnit = "";
                        if (product != null) {
                            productName = product.getName();
                            productUnit = product.getUnit();
                        } else {
                            productName = String.valueOf(properties.get("product_name"));
                        }
                        try {
                            builder.append("\"" + productName + "\"  " + Money.formatQuantity(Double.parseDouble(String.valueOf(properties.get("product_qty"))), 3, productUnit));
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DOC_CREATE_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        // The doc_type value is turned into a PaymentMethod only to read its
                        // label. A missing doc_type or a null label leaves only the title line.
                        Object docType = properties.get("doc_type");
                        String docTypeName = null;
                        if (docType != null) {
                            PaymentMethod paymentMethod = new PaymentMethod(String.valueOf(docType));
                            docTypeName = paymentMethod.getLabel();
                            if (docTypeName != null) {
                                try {
                                    builder.append(docTypeName);
                                    builder.append("\n");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    // Saved and cancelled documents share one text layout here. In the list rows
                    // they differ: a saved document also shows doc_number.
                    case DOC_SAVED_TYPE :
                    case DOC_CANCELED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        Object docType = properties.get("doc_type");
                        String docTypeName = null;
                        if (docType != null) {
                            PaymentMethod paymentMethod = new PaymentMethod(String.valueOf(docType));
                            docTypeName = paymentMethod.getLabel();
                        }
                        // The type label is appended before sum is parsed, so a bad sum keeps the
                        // label line and drops only the sum line.
                        try {
                            if (docTypeName != null) {
                                builder.append(docTypeName);
                                builder.append("\n");
                            }
                            double value = Double.parseDouble(String.valueOf(properties.get("sum")));
                            builder.append(LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatNumber(value, 2));
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // The sum is written with two decimal places through Money.formatNumber. A
                    // missing sum parses as "null" and throws, so only the title line remains.
                    case PAYMENT_OPENED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        try {
                            double value = Double.parseDouble(String.valueOf(properties.get("sum")));
                            builder.append(LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatNumber(value, 2));
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case PAYMENT_CLOSED_TYPE: {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        try {
                            double value = Double.parseDouble(String.valueOf(properties.get("sum")));
                            builder.append(LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatNumber(value, 2));
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // The product name comes from the products map when the id is found, and
                    // otherwise from the product_name stored in the event.
                    case DISCOUNT_TO_PRODUCT_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        Product product = (Product) products.get(properties.get("product_id"));
                        String text_prod = product != null ? product.getName() : String.valueOf(properties.get("product_name"));
                        try {
                            Resources resources = LibApp.getResourcesFromApp();
                            Object discount = properties.get("discount");
                            // The stored discount is divided by 100 before it goes to
                            // Money.formatPercent. A stored 15 is passed as 0.15, and a stored 7.5
                            // as 0.075.
                            double dis_proc = Double.parseDouble(String.valueOf(discount)) / 100d;
                            String dis_proc_str = resources.getString(R.string.str_disсount) + ": " + Money.formatPercent(dis_proc, 0);
                            Object dis_type = properties.get("discount_type");
                            String ds = "";
                            // discount_type chooses the bracketed source label. Any other value,
                            // including a missing one that becomes "null", leaves the label empty,
                            // so the line ends with a space after the percent.
                            switch (String.valueOf(dis_type)) {
                                case "user" : {
                                    ds = "(" + resources.getString(R.string.disc_type_def_user) + ")";
                                    break;
                                }
                                case "client" : {
                                    ds = "(" + resources.getString(R.string.disc_type_def_client) + ")";
                                    break;
                                }
                                case "product" : {
                                    ds = "(" + resources.getString(R.string.disc_type_def_product) + ")";
                                    break;
                                }
                                case "document" : {
                                    ds = "(" + resources.getString(R.string.str_doc) + ")";
                                    break;
                                }
                            }
                            builder.append("\"" + text_prod + "\"  " + dis_proc_str + " " + ds);
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // A created client and a selected client share the same layout: the quoted
                    // name, two spaces, then the client discount as a percent.
                    case CLIENT_CREATED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        try {
                            // The discount is parsed before the client is looked up, so a bad
                            // client_discount drops the whole detail line even when the client's
                            // name is known.
                            Object discount = properties.get("client_discount");
                            double dis_proc = Double.parseDouble(String.valueOf(discount)) / 100d;
                            Client client = (Client) clients.get(properties.get("client_id"));
                            if (client != null) {
                                builder.append("\"" + client.getName() + "\"" + "  " + Money.formatPercent(dis_proc, 0));
                            } else {
                                builder.append("\"" + properties.get("client_name") + "\"  " + Money.formatPercent(dis_proc, 0));
                            }
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case CLIENT_SELECTED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        try {
                            Object discount = properties.get("client_discount");
                            double dis_proc = Double.parseDouble(String.valueOf(discount)) / 100d;
                            Client client = (Client) clients.get(properties.get("client_id"));
                            if (client != null) {
                                builder.append("\"" + client.getName() + "\"" + "  " + Money.formatPercent(dis_proc, 0));
                            } else {
                                builder.append("\"" + properties.get("client_name") + "\"  " + Money.formatPercent(dis_proc, 0));
                            }
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case PRICE_CHANGED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        Product product = (Product) products.get(properties.get("product_id"));
                        String productName = product != null ? product.getName() : String.valueOf(properties.get("product_name"));
                        try {
                            Object price_old = properties.get("price_old");
                            Object price_new = properties.get("price_new");
                            double revert_price = Double.parseDouble(String.valueOf(price_old));
                            double price = Double.parseDouble(String.valueOf(price_new)) - revert_price;
                            String text_price = Money.formatNumber(price, 2);
                            if (price >= 0)
                                text_price = "+" + text_price;
                            builder.append("\"" + productName + "\"  " + text_price);
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Shows the old and new store names joined by an arrow.
                    case STORE_CHANGED_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        // Nothing is written when the new store id is not found. An unknown old
                        // store gives a line that starts with "->".
                        Store oldStore = (Store) stores.get(properties.get("store_old_id"));
                        Store newStore = (Store) stores.get(properties.get("store_new_id"));
                        if (newStore != null) {
                            if (oldStore != null)
                                builder.append("\"" + oldStore.getName() + "\" -> " + "\"" + newStore.getName() + "\"");
                            else
                                builder.append("-> " + "\"" + newStore.getName() + "\"");
                            builder.append("\n");
                        }
                        break;
                    }
                    // Opening and closing a shift write the same text. The user name goes into the
                    // title, and the shift name goes on its own line.
                    case SHIFT_OPENED_TYPE :
                    case SHIFT_CLOSED_TYPE : {
                        if (user != null)
                            title += " - \"" + user.getName() + "\"";
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        // shift_name is written as it is, and as "null" when it is missing.
                        builder.append(String.valueOf(properties.get("shift_name")));
                        builder.append("\n");
                        break;
                    }
                    case MONEY_CHECK_TYPE : {
                        if (user != null)
                            title += " - \"" + user.getName() + "\"";
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        // A missing or non-numeric money_sum leaves out the sum line.
                        try {
                            double value = Double.parseDouble(String.valueOf(properties.get("money_sum")));
                            builder.append(LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatAmount(value));
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Order titles carry the user name like shift titles. The detail line depends
                    // on order_type.
                    case ORDER_CREATED_TYPE : {
                        if (user != null)
                            title += " - \"" + user.getName() + "\"";
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        // order_type chooses the layout. The literal order_change goes to
                        // orderChangeText; any other value becomes a PaymentMethod, and its
                        // getMethod result chooses the branch below.
                        String order_type = String.valueOf(properties.get("order_type"));
                        // A missing or non-numeric value leaves out the order_change line.
                        if(TextUtils.equals(order_type, "order_change")) {
                            try {
                                builder.append(orderChangeText(properties));
                                builder.append("\n");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // order_contragent is looked up as an id in several name maps below. It is
                        // never shown as raw text.
                        Object order_sum = properties.get("order_sum");
                        PaymentMethod operationType = new PaymentMethod(order_type);
                        Object order_contragent = properties.get("order_contragent");
                        String order_type_str = operationType.getLabel();
                        // A missing or non-numeric order_sum leaves the amount empty, but the type
                        // title and the counterparty are still written.
                        String order_sum_str = orderSumText(order_sum);
                        // CREDIT and DEBIT look the counterparty up the same way but use different
                        // label strings. MOVE looks the id up among accounts.
                        switch (operationType.getMethod()) {
                            case CREDIT : {
                                // ds starts as a single space, so when no counterparty is found
                                // the line ends with a space. A label "X" and a sum "100" give "X
                                // 100 ".
                                String ds = " ";
                                // The id is tried as a client, then as a supplier, then as a staff
                                // member. The first match wins, so an id present in more than one
                                // map is shown as a client.
                                Client client = (Client) clients.get(order_contragent);
                                Supplier supplier = (Supplier) suppliers.get(order_contragent);
                                Employee staffUser = (Employee) users.get(order_contragent);
                                if (client != null)
                                    ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_payment_client_title) + " \"" + client.getName() + "\"";
                                else if (supplier != null)
                                    ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_payment_supplier_title) + " \"" + supplier.getName() + "\"";
                                else if (staffUser != null)
                                    ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_payment_user_title) + " \"" + staffUser.getName() + "\"";
                                builder.append(order_type_str + " " + order_sum_str + ds);
                                builder.append("\n");
                                break;
                            }
                            case DEBIT : {
                                String ds = " ";
                                Client client = (Client) clients.get(order_contragent);
                                Supplier supplier = (Supplier) suppliers.get(order_contragent);
                                Employee staffUser = (Employee) users.get(order_contragent);
                                if (client != null)
                                    ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_receivables_refund_from_client) + " \"" + client.getName() + "\"";
                                else if (supplier != null)
                                    ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_receivables_refund_from_supplier) + " \"" + supplier.getName() + "\"";
                                else if (staffUser != null)
                                    ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_receivables_refund_from_user) + " \"" + staffUser.getName() + "\"";
                                builder.append(order_type_str + " " + order_sum_str + ds);
                                builder.append("\n");
                                break;
                            }
                            case MOVE : {
                                String ds = " ";
                                // For a money move, the counterparty id names the target account.
                                Account account = (Account) accounts.get(order_contragent);
                                if (account != null)
                                    ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_money_move_to) + " \"" + account.getName() + "\"";
                                builder.append(order_type_str + " " + order_sum_str + ds);
                                builder.append("\n");
                                break;
                            }
                            // Any other method adds nothing after the title line.
                            default:
                                break;
                        }
                        break;
                    }
                    case PAYMENT_PSP_CHECK_TYPE :
                    case POSPAYUA_CHECK_TYPE : {
                        builder.append(title);
                        builder.append("\n");
                        if (properties == null)
                            break;
                        try {
                            // log_key and log_value are joined as "key: value". A missing one
                            // prints as null.
                            builder.append(properties.get("log_key") + ": " + properties.get("log_value"));
                            builder.append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default : {
                        builder.append(title);
                        builder.append("\n");
                        break;
                    }
                }
                // The blank line separates entries in the exported text.
                builder.append("\n");
            }
            return builder.toString();
        }

        /**
         * An order_change entry's detail: the order total and the signed delta in brackets. For
         * example, order_sum=500 and order_delta=-50 give "…: 500 (-50)", depending on
         * Money.formatAmount. A missing or non-numeric value throws.
         */
        private static String orderChangeText(HashMap properties) {
            Resources resources = LibApp.getResourcesFromApp();
            final String order_sum_title = Money.formatAmount(Double.parseDouble(String.valueOf(properties.get("order_sum"))));
            double delta = Double.parseDouble(String.valueOf(properties.get("order_delta")));
            String delta_sum_title = Money.formatAmount(delta);
            // Zero counts as non-negative and gets a "+", the same way as quantity and price
            // changes.
            if (delta >= 0d) delta_sum_title = "+" + delta_sum_title;
            return resources.getString(R.string.str_order)
                    + "; "
                    + resources.getString(R.string.str_sum)
                    + ": "
                    + order_sum_title
                    + " ("
                    + delta_sum_title
                    + ")";
        }

        /** The order's sum formatted; empty when it is missing or not a number. */
        private static String orderSumText(Object order_sum) {
            try {
                if (order_sum != null)
                    return Money.formatAmount(Double.parseDouble(String.valueOf(order_sum)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Holds the four child views of list_item_1. They are looked up once per holder, not on
         * every bind.
         */
        public static class LogViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public TextView detail;
            public TextView time;
            public ImageView icon;

            public LogViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                detail = (TextView) itemView.findViewById(R.id.detail);
                time = (TextView) itemView.findViewById(R.id.time);
                icon = (ImageView) itemView.findViewById(R.id.icon);
            }

            /**
             * A recycled holder keeps the text, icon and visibility of the row it showed last.
             * onBindViewHolder calls this first, so a detail hidden for one entry is visible again
             * for the next.
             */
            public void resetViews() {
                title.setText(null);
                detail.setText(null);
                time.setText(null);
                icon.setImageBitmap(null);

                title.setVisibility(View.VISIBLE);
                detail.setVisibility(View.VISIBLE);
                time.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every view type shares list_item_1, so viewType is not read here. Inflating with
         * attachToRoot false lets RecyclerView attach the view itself.
         */
        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_1, parent, false);
            return new LogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final LogViewHolder holder, int position) {
            // The reset comes before the null check, so a position with no entry shows an empty
            // row instead of stale data.
            holder.resetViews();
            AnalyticsEvent logEntry = getEntry(position);
            if(logEntry == null)
                return;

            HashMap properties = logEntry.getProperties();
            String time = dateFormat.format(logEntry.getTime());
            String title = AnalyticsLogger.getEventTitle(logEntry.getEvent());
            // The user is null when the id is not in the staff map. The session, shift, money and
            // order rows then show the bare title.
            Employee user = (Employee) users.get(logEntry.getUserId());

            holder.time.setText(time);

            // Each branch sets the title and icon and then either fills the detail or hides it. A
            // branch that does neither leaves the detail visible and empty, as resetViews left it.
            switch (getItemViewType(position)) {
                case SIMPLE_TYPE : {
                    // Создание лога
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_bell_icon);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case SESSION_OPENED_TYPE : {
                    // Открытие сессии
                    if (user != null)
                        title += " - \"" + user.getName() + "\"";
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_user_start_c);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case SESSION_CLOSED_TYPE : {
                    // Закрытие сессии
                    if (user != null)
                        title += " - \"" + user.getName() + "\"";
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_user_stop_c);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case QTY_CHANGED_TYPE : {
                    // Изменение количества
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_warehouse_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Product product = (Product) products.get(properties.get("product_id"));
                    String productName = "";
                    String productUnit = "";
                    if (product != null) {
                        productName = product.getName();
                        productUnit = product.getUnit();
                    } else {
                        Object product_name = properties.get("product_name");
                        productName = String.valueOf(product_name);
                    }
                    // Same arithmetic as in buildShareText. On a parse failure the detail is
                    // hidden instead of showing part of the text.
                    try {
                        Object qty_old = properties.get("qty_old");
                        Object qty_new = properties.get("qty_new");
                        double revert_qty = Double.parseDouble(String.valueOf(qty_old));
                        double qty = Double.parseDouble(String.valueOf(qty_new)) - revert_qty;
                        String text_qty = Money.formatQuantity(qty, 3, productUnit);
                        if (qty >= 0)
                            text_qty = "+" + text_qty;
                        holder.detail.setText("\"" + productName + "\"  " + text_qty);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.detail.setVisibility(View.GONE);
                    }
                    break;
                }
                case LINE_REMOVED_TYPE : {
                    // Удаление строки
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.ic_log_line_removed);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Product product = (Product) products.get(properties.get("product_id"));
                    String productName = "";
                    String productUnit = "";
                    if (product != null) {
                        productName = product.getName();
                        productUnit = product.getUnit();
                    } else {
                        Object product_name = properties.get("product_name");
                        productName = String.valueOf(product_name);
                    }
                    try {
                        // A missing product_qty fails to parse and hides the detail, although the
                        // product name is known.
                        holder.detail.setText("\"" + productName + "\"  " + Money.formatQuantity(Double.parseDouble(String.valueOf(properties.get("product_qty"))), 3, productUnit));
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.detail.setVisibility(View.GONE);
                    }
                    break;
                }
                case DOC_CLEANED_TYPE : {
                    // Очистка документа
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.ic_log_doc_cleaned);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case DOC_CREATE_TYPE : {
                    // Создание нового документа
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_standart_delivery_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Object docType = properties.get("doc_type");
                    try {
                        if (docType != null) {
                            // If the PaymentMethod label is null, setText(null) leaves a visible
                            // but empty detail. A missing doc_type hides the detail instead.
                            PaymentMethod paymentMethod = new PaymentMethod(String.valueOf(docType));
                            holder.detail.setText(paymentMethod.getLabel());
                        } else {
                            holder.detail.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case DOC_SAVED_TYPE : {
                    // Сохранение документа
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_standart_delivery_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Object docType = properties.get("doc_type");
                    String docTypeName = null;
                    if (docType != null) {
                        docTypeName = new PaymentMethod(String.valueOf(docType)).getLabel();
                    }
                    try {
                        double value = Double.parseDouble(String.valueOf(properties.get("sum")));
                        // A saved document shows its type label with "#" and doc_number on one
                        // line and the sum on the next. doc_number prints as null when it is
                        // missing.
                        String text_value = (docTypeName != null) ? docTypeName + " #" + properties.get("doc_number") + "\n" : "";
                        text_value += LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatNumber(value, 2);
                        holder.detail.setText(text_value);
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case DOC_CANCELED_TYPE : {
                    // Отмена документа
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_emoji_sad_b);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Object docType = properties.get("doc_type");
                    String docTypeName = null;
                    if (docType != null) {
                        docTypeName = new PaymentMethod(String.valueOf(docType)).getLabel();
                    }
                    try {
                        double value = Double.parseDouble(String.valueOf(properties.get("sum")));
                        // A cancelled document joins its label and sum on one line with "; " and
                        // shows no document number.
                        String text_value = (docTypeName != null) ? docTypeName + "; " : "";
                        text_value += LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatNumber(value, 2);
                        holder.detail.setText(text_value);
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case PAYMENT_OPENED_TYPE : {
                    // Открытие оплаты
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_payment_processing_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    try {
                        double value = Double.parseDouble(String.valueOf(properties.get("sum")));
                        holder.detail.setText(LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatNumber(value, 2));
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case PAYMENT_CLOSED_TYPE : {
                    // Закрытие оплаты
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.ic_log_payment_closed);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    try {
                        double value = Double.parseDouble(String.valueOf(properties.get("sum")));
                        holder.detail.setText(LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatNumber(value, 2));
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case DISCOUNT_TO_PRODUCT_TYPE : {
                    // Изменение скидки на продукт
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_discount_tag_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Product product = (Product) products.get(properties.get("product_id"));
                    // The product name falls back to the stored product_name the same way as in
                    // the quantity and price branches.
                    String text_prod = product != null ? product.getName() : String.valueOf(properties.get("product_name"));
                    try {
                        Resources resources = LibApp.getResourcesFromApp();
                        Object discount = properties.get("discount");
                        double dis_proc = Double.parseDouble(String.valueOf(discount)) / 100d;
                        String dis_proc_str = resources.getString(R.string.str_disсount) + ": " + Money.formatPercent(dis_proc, 0);
                        Object dis_type = properties.get("discount_type");
                        String ds = "";
                        switch (String.valueOf(dis_type)) {
                            case "user" : {
                                ds = "(" + resources.getString(R.string.disc_type_def_user) + ")";
                                break;
                            }
                            case "client" : {
                                ds = "(" + resources.getString(R.string.disc_type_def_client) + ")";
                                break;
                            }
                            case "product" : {
                                ds = "(" + resources.getString(R.string.disc_type_def_product) + ")";
                                break;
                            }
                            case "document" : {
                                ds = "(" + resources.getString(R.string.str_doc) + ")";
                                break;
                            }
                        }
                        holder.detail.setText("\"" + text_prod + "\"  " + dis_proc_str + " " + ds);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.detail.setVisibility(View.GONE);
                    }
                    break;
                }
                case DISCOUNT_TO_DOCUMENT_TYPE : {
                    // Изменение скидки на чек
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_discount_tag_c);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case CLIENT_CREATED_TYPE : {
                    // Создание клиента
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_client_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    try {
                        Object discount = properties.get("client_discount");
                        double dis_proc = Double.parseDouble(String.valueOf(discount)) / 100d;
                        Client client = (Client) clients.get(properties.get("client_id"));
                        if (client != null) {
                            holder.detail.setText("\"" + client.getName() + "\"" + "  " + Money.formatPercent(dis_proc, 0));
                        } else {
                            holder.detail.setText("\"" + properties.get("client_name") + "\"  " + Money.formatPercent(dis_proc, 0));
                        }
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case CLIENT_SELECTED_TYPE : {
                    // Выбор клиента
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_client_c_simple);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    try {
                        Object discount = properties.get("client_discount");
                        double dis_proc = Double.parseDouble(String.valueOf(discount)) / 100d;
                        Client client = (Client) clients.get(properties.get("client_id"));
                        if (client != null) {
                            holder.detail.setText("\"" + client.getName() + "\"" + "  " + Money.formatPercent(dis_proc, 0));
                        } else {
                            holder.detail.setText("\"" + properties.get("client_name") + "\"  " + Money.formatPercent(dis_proc, 0));
                        }
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case PRICE_CHANGED_TYPE : {
                    // Изменение цены в документе
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_price_tag_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Product product = (Product) products.get(properties.get("product_id"));
                    String productName = product != null ? product.getName() : String.valueOf(properties.get("product_name"));
                    try {
                        Object price_old = properties.get("price_old");
                        Object price_new = properties.get("price_new");
                        double revert_price = Double.parseDouble(String.valueOf(price_old));
                        double price = Double.parseDouble(String.valueOf(price_new)) - revert_price;
                        String text_price = Money.formatNumber(price, 2);
                        if (price >= 0)
                            text_price = "+" + text_price;
                        holder.detail.setText("\"" + productName + "\"  " + text_price);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.detail.setVisibility(View.GONE);
                    }
                    break;
                }
                case STORE_CHANGED_TYPE : {
                    // Изменение магазина в документе
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_store_change_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    Store oldStore = (Store) stores.get(properties.get("store_old_id"));
                    Store newStore = (Store) stores.get(properties.get("store_new_id"));
                    // An unknown new store hides the detail even when the old store is known.
                    if (newStore != null) {
                        if (oldStore != null)
                            holder.detail.setText("\"" + oldStore.getName() + "\" -> " + "\"" + newStore.getName() + "\"");
                        else
                            holder.detail.setText("-> " + "\"" + newStore.getName() + "\"");
                    } else {
                        holder.detail.setVisibility(View.GONE);
                    }
                    break;
                }
                case SHIFT_OPENED_TYPE : {
                    // Открытие смены
                    if (user != null)
                        title += " - \"" + user.getName() + "\"";
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_user_start_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    holder.detail.setText(String.valueOf(properties.get("shift_name")));
                    break;
                }
                case SHIFT_CLOSED_TYPE : {
                    // Закрытие смены
                    if (user != null)
                        title += " - \"" + user.getName() + "\"";
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_user_stop_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    holder.detail.setText(String.valueOf(properties.get("shift_name")));
                    break;
                }
                case MONEY_CHECK_TYPE : {
                    // Движение денежных средств
                    if (user != null)
                        title += " - \"" + user.getName() + "\"";
                    holder.title.setText(title);
                    // The money row uses Money.formatAmount, while the document and payment rows
                    // use Money.formatNumber with two decimals.
                    holder.icon.setImageResource(R.drawable.sv_cash_desk_c);
                    // With no properties, the detail view is still VISIBLE but empty, because
                    // resetViews cleared its text. A bad money_sum hides the detail view.
                    if (properties != null) {
                        try {
                            double value = Double.parseDouble(String.valueOf(properties.get("money_sum")));
                            holder.detail.setText(LibApp.getResourcesFromApp().getString(R.string.str_sum) + ": " + Money.formatAmount(value));
                        } catch (Exception e) {
                            holder.detail.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case ORDER_CREATED_TYPE : {
                    // Создание заказа
                    if (user != null)
                        title += " - \"" + user.getName() + "\"";
                    // The icon and detail are chosen first and the title is set last. With no
                    // properties, the icon stays cleared from resetViews and the detail stays
                    // visible but empty.
                    if (properties != null) {
                        String order_type = String.valueOf(properties.get("order_type"));
                        if(TextUtils.equals(order_type, "order_change")) {
                            // order_change rows use the same icon as credit orders.
                            holder.icon.setImageResource(R.drawable.ic_log_credit);
                            try {
                                holder.detail.setText(orderChangeText(properties));
                            } catch (Exception e) {
                                holder.detail.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        } else {
                            Object order_sum = properties.get("order_sum");
                            PaymentMethod operationType = new PaymentMethod(order_type);
                            Object order_contragent = properties.get("order_contragent");
                            String order_type_str = operationType.getLabel();
                            String order_sum_str = orderSumText(order_sum);
                            // CREDIT and DEBIT each have their own icon and counterparty labels,
                            // and MOVE uses the payment icon and the accounts map. Any other
                            // method gets the bell icon, and its detail is left empty but visible.
                            switch (operationType.getMethod()) {
                                case CREDIT : {
                                    holder.icon.setImageResource(R.drawable.ic_log_credit);
                                    String ds = " ";
                                    Client client = (Client) clients.get(order_contragent);
                                    Supplier supplier = (Supplier) suppliers.get(order_contragent);
                                    Employee staffUser = (Employee) users.get(order_contragent);
                                    if (client != null)
                                        ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_payment_client_title) + " \"" + client.getName() + "\"";
                                    else if (supplier != null)
                                        ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_payment_supplier_title) + " \"" + supplier.getName() + "\"";
                                    else if (staffUser != null)
                                        ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_payment_user_title) + " \"" + staffUser.getName() + "\"";
                                    holder.detail.setText(order_type_str + " " + order_sum_str + ds);
                                    break;
                                }
                                case DEBIT : {
                                    holder.icon.setImageResource(R.drawable.ic_log_debit);
                                    String ds = " ";
                                    Client client = (Client) clients.get(order_contragent);
                                    Supplier supplier = (Supplier) suppliers.get(order_contragent);
                                    Employee staffUser = (Employee) users.get(order_contragent);
                                    if (client != null)
                                        ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_receivables_refund_from_client) + " \"" + client.getName() + "\"";
                                    else if (supplier != null)
                                        ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_receivables_refund_from_supplier) + " \"" + supplier.getName() + "\"";
                                    else if (staffUser != null)
                                        ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_receivables_refund_from_user) + " \"" + staffUser.getName() + "\"";
                                    holder.detail.setText(order_type_str + " " + order_sum_str + ds);
                                    break;
                                }
                                case MOVE : {
                                    String ds = " ";
                                    Account account = (Account) accounts.get(order_contragent);
                                    if (account != null)
                                        ds = " " + LibApp.getResourcesFromApp().getString(R.string.str_money_move_to) + " \"" + account.getName() + "\"";
                                    holder.icon.setImageResource(R.drawable.sv_payment_c);
                                    holder.detail.setText(order_type_str + " " + order_sum_str + ds);
                                    break;
                                }
                                default : {
                                    holder.icon.setImageResource(R.drawable.sv_bell_icon);
                                    break;
                                }
                            }
                        }
                    }
                    holder.title.setText(title);
                    break;
                }
                case PAYMENT_PSP_CHECK_TYPE :
                case POSPAYUA_CHECK_TYPE : {
                    // Проверка платежа через терминал
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_payment_processing_c);
                    if (properties == null) {
                        holder.detail.setVisibility(View.GONE);
                        break;
                    }
                    try {
                        holder.detail.setText(properties.get("log_key") + ": " + properties.get("log_value"));
                    } catch (Exception e) {
                        holder.detail.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    break;
                }
                case SYNC_ERROR_TYPE : {
                    // Ошибка синхронизации
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_network_button_b);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case SYNC_OK_TYPE : {
                    // Успешная синхронизация
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_make_order_c);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case SYNC_CANCELED_TYPE : {
                    // Синхронизация отменена
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_network_button_b);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                case SYNC_STARTED_TYPE : {
                    // Начало синхронизации
                    holder.title.setText(title);
                    holder.icon.setImageResource(R.drawable.sv_synchronization_c);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
                // This branch also covers INVALID_ITEM_TYPE. Such rows show only the title, with
                // the icon left cleared by resetViews.
                default : {
                    // Неизвестное событие
                    holder.title.setText(title);
                    holder.detail.setVisibility(View.GONE);
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return entries != null ?
                    entries.size()
                    : 0;
        }

        /**
         * Maps the event id text to one of the type constants below. A null entry, an empty id or
         * any id not listed gives INVALID_ITEM_TYPE (0), which both renderers handle in their
         * default branch. A new event type needs a case here plus a branch in onBindViewHolder and
         * in buildShareText.
         */
        @Override
        public int getItemViewType(int position) {
            AnalyticsEvent logEntry = getEntry(position);
            // A null entry can only come from getEntry when entries is null; a position outside
            // the list throws instead.
            if (logEntry == null) return INVALID_ITEM_TYPE;
            String event = logEntry.getEvent();
            if (TextUtils.isEmpty(event)) return INVALID_ITEM_TYPE;
            switch (event) {
                case "log_created" : return SIMPLE_TYPE;
                case "sync_error" : return SYNC_ERROR_TYPE;
                case "sync_ok" : return SYNC_OK_TYPE;
                case "sync_canceled" : return SYNC_CANCELED_TYPE;
                case "sync_started" : return SYNC_STARTED_TYPE;
                case "session_opened" : return SESSION_OPENED_TYPE;
                case "session_closed" : return SESSION_CLOSED_TYPE;
                case "doc_cleaned" : return DOC_CLEANED_TYPE;
                case "doc_saved" : return DOC_SAVED_TYPE;
                case "doc_created" : return DOC_CREATE_TYPE;
                case "doc_canceled" : return DOC_CANCELED_TYPE;
                case "payment_opened" : return PAYMENT_OPENED_TYPE;
                case "payment_closed" : return PAYMENT_CLOSED_TYPE;
                case "discount_to_prod" : return DISCOUNT_TO_PRODUCT_TYPE;
                case "discount_to_doc" : return DISCOUNT_TO_DOCUMENT_TYPE;
                case "client_created" : return CLIENT_CREATED_TYPE;
                case "client_selected" : return CLIENT_SELECTED_TYPE;
                case "line_removed" : return LINE_REMOVED_TYPE;
                case "qty_changed" : return QTY_CHANGED_TYPE;
                case "price_changed" : return PRICE_CHANGED_TYPE;
                case "store_changed" : return STORE_CHANGED_TYPE;
                case "payment_psp_check" : return PAYMENT_PSP_CHECK_TYPE;
                case "payment_pospayua_check" : return POSPAYUA_CHECK_TYPE;
                case "shift_opened" : return SHIFT_OPENED_TYPE;
                case "shift_closed" : return SHIFT_CLOSED_TYPE;
                case "money_check" : return MONEY_CHECK_TYPE;
                case "order_created" : return ORDER_CREATED_TYPE;
            }
            return INVALID_ITEM_TYPE;
        }

        // LogItemType
        private static final int INVALID_ITEM_TYPE              = 0;    // Неизвестное событие
        /**
         * The values only need to be distinct. They serve both as RecyclerView view types and as
         * switch labels in both renderers.
         */
        private static final int SIMPLE_TYPE                    = 1;    // Создание лога
        private static final int SESSION_OPENED_TYPE            = 2;    // Открытие сессии
        private static final int SESSION_CLOSED_TYPE            = 3;    // Закрытие сессии
        private static final int QTY_CHANGED_TYPE               = 4;    // Изменение количества
        private static final int LINE_REMOVED_TYPE              = 5;    // Удаление строки
        private static final int DOC_CLEANED_TYPE               = 6;    // Очистка документа
        private static final int DISCOUNT_TO_PRODUCT_TYPE       = 7;    // Изменение скидки на продукт
        private static final int DISCOUNT_TO_DOCUMENT_TYPE      = 8;    // Изменение скидки на чек
        private static final int PRICE_CHANGED_TYPE             = 9;    // Изменение цены в документе
        private static final int CLIENT_CREATED_TYPE            = 10;   // Создание клиента
        private static final int CLIENT_SELECTED_TYPE           = 11;   // Выбор клиента
        private static final int PAYMENT_OPENED_TYPE            = 12;   // Открытие оплаты
        private static final int PAYMENT_CLOSED_TYPE            = 13;   // Закрытие оплаты
        private static final int DOC_CREATE_TYPE                = 14;   // Создание нового документа
        private static final int DOC_SAVED_TYPE                 = 15;   // Сохранение документа
        private static final int DOC_CANCELED_TYPE              = 16;   // Отмена документа
        private static final int SYNC_OK_TYPE                   = 17;
        private static final int SYNC_CANCELED_TYPE             = 18;
        private static final int SYNC_ERROR_TYPE                = 19;
        private static final int SYNC_STARTED_TYPE              = 20;
        private static final int STORE_CHANGED_TYPE             = 21;   // Изменение магазина в документе
        private static final int ORDER_CREATED_TYPE             = 22;   // Создание заказа
        private static final int MONEY_CHECK_TYPE               = 23;
        private static final int SHIFT_OPENED_TYPE              = 24;
        private static final int SHIFT_CLOSED_TYPE              = 25;
        private static final int PAYMENT_PSP_CHECK_TYPE         = 26;
        private static final int POSPAYUA_CHECK_TYPE            = 27;
    }

    /**
     * Mutable filter state held in one fragment field. The search field, the type dialog and the
     * date picker each write their own part and then call applyFilter, so all the parts combine.
     */
    private static class LogFilter {
        String search = "";                     // фильтрация по поиску
        HashSet types = new HashSet<>();    // список(hash) типов операции в виде ID событий
        long dateFrom = 0;                      // фильтрация по диапазону дат
        /**
         * dateTo is the inclusive end in epoch milliseconds. onDateRangeSelected sets it to the
         * last millisecond of the chosen day, and 0 means the range has no end.
         */
        long dateTo = 0;

        // очистка фильтрации
        public void reset() {
            // reset assigns a new empty set to types instead of clearing the old set.
            search = "";
            types = new HashSet<>();
            dateFrom = 0;
            dateTo = 0;
        }

        // проверка на фильтрацию
        public boolean isEmpty() {
            return TextUtils.isEmpty(search) &&
                    Objects.equals(types, "") &&
                    dateFrom == 0 && dateTo == 0;
        }
    }

    // Панель фильтрации логов
    private LinearLayout filterPanel;
    /**
     * One filter instance for the fragment's whole life. Hiding the filter panel resets it in
     * place rather than replacing it.
     */
    private LogFilter filter = new LogFilter();

    /**
     * Created in onCreate and kept when the view is created again. For that reason onViewCreated
     * swaps the observer instead of building a new adapter.
     */
    private LogAdapter adapter;
    /**
     * Kept so the previous observer can be unregistered when onViewCreated runs again.
     */
    private RecyclerView.AdapterDataObserver countObserver;

    @Override
    public void onClick(View v) {
        // A null view gives id 0, which matches neither button, so nothing happens.
        int id = v != null ? v.getId() : 0;
        if (id == R.id.clearButton) {
            showClearDialog();
        } else if (id == R.id.sendButton) {
            shareLogs();
        }
    }

    /**
     * Asks for confirmation before the log cache is emptied.
     */
    private void showClearDialog() {
        final AlertDialogBuilder alert = new AlertDialogBuilder(getActivity());
        alert.setTitleRes(R.string.str_cache_clear);
        // Only the positive button runs clearCache. The negative button has no action attached.
        alert.setPositiveButtonWithAction(android.R.string.yes, this::clearCache);
        alert.setNegativeButton(android.R.string.no);
        alert.show();
    }

    /**
     * Returns Unit so the method reference fits the Kotlin function type that
     * setPositiveButtonWithAction takes. It empties cache_logs and then the shown rows.
     */
    private Unit clearCache() {
        LibCache.clearCache("cache_logs");
        adapter.clearEntries();
        // clearEntries has already triggered the observer, which sets the same text. The count is
        // also set directly here.
        countLabel.setText(getString(R.string.tab_logs_count, adapter.getItemCount()));
        return Unit.INSTANCE;
    }

    // показать/спрятать фильтрацию поиска
    private void toggleFilterPanel(View view) {
        // Each call flips the panel between VISIBLE and GONE. The check below reads the new state.
        filterPanel.setVisibility(filterPanel.getVisibility() == View.VISIBLE ?
                View.GONE
                : View.VISIBLE);
        // Hiding the panel resets the filter, clears the search field and reloads the rows.
        if(filterPanel.getVisibility() == View.GONE) {
            filter.reset();
            ((EditText) filterPanel.findViewById(R.id.sv_toggle_input)).setText("");
            // Reloads the rows from the cache using the reset filter.
            adapter.applyFilter(filter);
        }
    }

    // установка списка фильтрованного списка в адаптер
    private Unit applyTypeFilter(Set types) {
        // The selection is copied, so later changes to the dialog's set do not alter the filter.
        filter.types = new HashSet(types);
        adapter.applyFilter(filter);
        return Unit.INSTANCE;
    }

    // отображение диалога с типами операции для фильтрации логов
    private void showTypeFilter(View view) {
        // заполняем данные по типам операции с помощью функции в адаптере
        HashMap typeLabels = adapter.getTypeLabels();    // события всех существующих логов
        // Titles of the types in the shown rows; the dialog receives them as a set of strings.
        HashMap visibleTypeLabels = adapter.getVisibleTypeLabels();  // события видимых логов

        // ids and titles are filled in one pass over the same entry set, so index i in both lists
        // refers to the same event type.
        List ids = new ArrayList<>();
        List titles = new ArrayList<>();
        for (Object entry : typeLabels.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            ids.add((String) e.getKey());
            titles.add((String) e.getValue());
        }
        // requireActivity throws if the fragment is not attached, and the cast requires the host
        // to be a BaseDialogActivity. The dialog gets all types, the visible titles and a copy of
        // the current selection. Its callback replaces filter.types through applyTypeFilter.
        BaseDialogActivity act = (BaseDialogActivity) requireActivity();
        act.runTransaction(
                LogTypeFilterDialog.createDialog(
                    ids,
                        titles,
                    new HashSet(visibleTypeLabels.values()),
                    new HashSet(filter.types),
                    selected -> applyTypeFilter((Set) selected)
                )
        );
    }

    // Нажатие на выбор даты в логе
    private void onDatePickClick(View v) {
        showDateRangePicker();
    }

    // Нажатие на очистку текста фильтрации
    private static void clearSearchText(EditText searchInput, ImageView clearSearchButton, View v) {
        // очищаем текст у поля ввода поиска
        searchInput.setText("");
        // Emptying the text fires the search watcher, which clears filter.search and reloads the
        // rows. The watcher's afterTextChanged would also hide this button, since the length
        // becomes zero.
        clearSearchButton.setVisibility(View.GONE);
    }

    // установка данных диапазона дат для логов
    private void onDateRangeSelected(Pair2 selection) {
        // Either part of the selection may be null, and a null part leaves that bound at 0,
        // meaning no limit.
        Long startDate = (Long)selection.first;
        Long endDate = (Long)selection.second;
        filter.dateFrom = startDate != null ? startDate : 0;
        // The picker gives the chosen end day as that day's first millisecond. Adding one day
        // minus one millisecond makes the whole last day inclusive, so an end of 86,400,000
        // becomes 172,799,999.
        filter.dateTo = endDate != null ? endDate + TimeUnit.DAYS.toMillis(1) - 1 : 0;
        adapter.applyFilter(filter);
    }

    // событие нажатия на кнопку очистки для диапазона дат
    private void onDateRangeCleared(View v) {
        // Reloads only when a range was set. Pressing the negative button with no range active
        // changes nothing.
        if (filter.dateFrom > 0 || filter.dateTo > 0) {
            filter.dateFrom = 0;
            filter.dateTo = 0;
            adapter.applyFilter(filter);
        }
    }

    /**
     * Arguments are attached only when given; otherwise getArguments stays null.
     */
    public static LogsFragment newInstance(Bundle args) {
        LogsFragment fragment = new LogsFragment();
        if(args != null)
            fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wires the controls inside filterPanel. Returns early when the panel is missing, and once it
     * is present, every looked-up child view is used without a null check.
     */
    private void setupSearch(View searchContainer) {
        if (searchContainer == null) return;

        // получаем ссылку на кнопку очистки текста поиска
        ImageView clearSearchButton = (ImageView) searchContainer.findViewById(R.id.sv_toggle_clear_item_btn);
        // кнопка отображения диалога с типами для фильтрации
        ImageView typeButton = (ImageView) searchContainer.findViewById(R.id.sv_logfilter_types);
        // Opens the event-type dialog.
        typeButton.setOnClickListener(v -> {
            showTypeFilter(v);
        });
        // получаем ссылку на поле ввода поиска
        EditText searchInput = (EditText) searchContainer.findViewById(R.id.sv_toggle_input);
        // получаем ссылку на кнопку фильтра даты
        ImageView dateButton = (ImageView) searchContainer.findViewById(R.id.sv_logfilter_date_and_time);
        // Opens the date range picker.
        dateButton.setOnClickListener(v -> {
            onDatePickClick(v);
        });

        searchInput.addTextChangedListener(
                //добавляем отслеживание изменения в поле ввода поиска
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // фильтрация поиска
                        if (s == null) {
                            filter.search = "";
                        } else {
                            // The text is trimmed, so typing only leading or trailing spaces does
                            // not change the result.
                            filter.search = s.toString().trim();
                        }
                        // Each keystroke re-runs applyFilter over the whole cache together with
                        // the other filter parts.
                        adapter.applyFilter(filter);
                    };

                    @Override
                    public void afterTextChanged(Editable s) {
                        // отображение кнопки очистки поля поиска
                        clearSearchButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    }

                }
        );

        // по нажатию на кнопку очищаем поле поиска и убираем кнопку очистки
        clearSearchButton.setOnClickListener(v-> {
            // Clears the search field, which through the watcher also reloads the rows.
            clearSearchText(searchInput, clearSearchButton, v);
        });
    }

    /**
     * Puts the manufacturer, model and Android release and a separator line in front of
     * buildShareText. It writes the result to a text file named with a timestamp and offers the
     * file through a send chooser. When the file cannot be created or written, the text itself is
     * sent as the message body.
     */
    private void shareLogs() {
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MANUFACTURER);
        builder.append(" ");
        builder.append(Build.MODEL);
        builder.append("\n");
        builder.append("Android ");
        builder.append(Build.VERSION.RELEASE);
        builder.append("\n====================");
        builder.append("\n");
        builder.append("\n");

        builder.append(adapter.buildShareText());

        String text = builder.toString();

        FileOutputStream out = null;
        // The millisecond timestamp gives each export its own file name.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String filename = String.format("pos_logs_%s.txt", timestamp);
        Context context = getActivity();
        // getExternalCacheDir returns null when shared storage is not available; the internal
        // cache directory is then used.
        File tempDir = context.getExternalCacheDir();
        if(tempDir == null)
            tempDir = context.getCacheDir();
        File file = new File(tempDir, filename);

        // A leftover file with the same name is removed first so that createNewFile can succeed. A
        // failed delete is only logged.
        if(file.exists()) {
            boolean deleted = file.delete();
            if(!deleted)
                AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        }

        try {
            // createNewFile returns false when the file already exists, which here means the
            // delete above failed.
            if (!file.createNewFile()) {
                // файл не создан - отправляем логи текстом
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.str_menu_logs_send)));
                return;
            }
            out = new FileOutputStream(file);
            // The text is written as bytes in the platform's default charset.
            out.write(text.getBytes());

            // Any exception from building the intent or starting the chooser is printed, and the
            // text is then sent as the message body instead.
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The file goes in EXTRA_STREAM, with its name as the subject and an empty body.
                // EXTRA_EMAIL holds a single empty address.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.str_menu_logs_send)));
            } catch(Exception e) {
                e.printStackTrace();
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(textIntent, getString(R.string.str_menu_logs_send)));
            }
        } catch (IOException e) {
            // An IOException from creating or writing the file also falls back to sending the
            // text.
            e.printStackTrace();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.str_menu_logs_send)));
        } finally {
            // The stream is closed on every path that opened it, including after an exception.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a date range picker and limits the selectable days when rows are shown. It opens on
     * the current filter range, if one is set, and routes the buttons to onDateRangeSelected and
     * onDateRangeCleared.
     */
    private void showDateRangePicker() {
        MaterialDatePicker.Builder calendarConstraintLayout = MaterialDatePicker.Builder.dateRangePicker();
        calendarConstraintLayout.setTheme(R.style.DatePicker);

        // The date limits are set only when rows are shown, using the time of the first shown
        // entry.
        if(!adapter.entries.isEmpty()) {
            CalendarConstraints.Builder constraintBuilder = new CalendarConstraints.Builder();
            constraintBuilder.setValidator(com.google.android.material.datepicker.DateValidatorPointBackward.now());
            constraintBuilder.setValidator(com.google.android.material.datepicker.DateValidatorPointBackward.before(((AnalyticsEvent)adapter.entries.get(0)).getTime()));
            calendarConstraintLayout.setCalendarConstraints(constraintBuilder.build());
        }
        long dateTo = filter.dateTo;
        long dateFrom = filter.dateFrom;
        // When a range is already set, the picker opens on it and its negative button is
        // relabelled as a clear action, which onDateRangeCleared handles.
        if(dateFrom > 0 || dateTo > 0) {
            calendarConstraintLayout.setSelection(new Pair2(dateFrom, dateTo));
            calendarConstraintLayout.setNegativeButtonText(R.string.str_cable_cookie_clear_title);
        }
        MaterialDatePicker picker = calendarConstraintLayout.build();
        // The selection arrives as an Object and is cast to Pair2 before being handed on.
        picker.addOnPositiveButtonClickListener((selection) -> {
                    onDateRangeSelected((Pair2) selection);
        });
        picker.addOnNegativeButtonClickListener(view -> {
            onDateRangeCleared(view);
        });
        // The tag names the picker in the parent fragment manager.
        picker.show(getParentFragmentManager(), "DATE_RANGE_PICKER");
    }

    /**
     * Loads every cached entry except event_error ones and sorts them by descending id. The
     * adapter then drops entries from other devices, and the count label and the btn_toggle_filter
     * button are updated from the resulting row count.
     */
    private void refreshLogs() {
        adapter.clearEntries();
        List logEntries = new ArrayList<>();

        // The unfiltered list is read from LibCache, not from the adapter.
        for (AnalyticsEvent log : (List<AnalyticsEvent>) LibCache.getLogs()) {
            // ошибки аналитики не показываем
            if (log.getEvent().contains("event_error")) continue;
            logEntries.add(log);
        }
        Collections.sort(logEntries, Sorters.idDescending);
        adapter.replaceEntries(logEntries);
        countLabel.setText(getString(R.string.tab_logs_count, adapter.getItemCount()));
        // With no rows, the filter toggle button is hidden.
        clearButton.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logs, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LibCache must be initialised before the adapter is built, because the adapter's
        // constructor reads its name maps from the cache.
        LibCache.init(LibApp.getAppContext(), LibUtils.getClient());

        // Starts empty; rows arrive later through refreshLogs.
        adapter = new LogAdapter(new ArrayList());

        // Connects SunmiDisplay and then shows the menu drawable on it.
        SunmiDisplay.connect();
        // Выводим рисунок меню в SunmiDisplay
        SunmiDisplay.showBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sunmi_display_menu));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The rows load only when the log cache and all six lookup caches hold data. Otherwise a
        // sync dialog with a loading message is shown and the list stays empty.
        boolean valid =
                LibCache.hasCacheData("cache_logs")
                        && LibCache.hasCacheData("cache_products")
                        && LibCache.hasCacheData("cache_clients")
                        && LibCache.hasCacheData("cache_staff")
                        && LibCache.hasCacheData("cache_stores")
                        && LibCache.hasCacheData("cache_accounts")
                        && LibCache.hasCacheData("cache_suppliers")
        ;

        // onActivityCreated runs after onViewCreated, so countLabel and clearButton already exist
        // when refreshLogs sets them.
        if (valid) {
            refreshLogs();
        } else {
            Bundle args = new Bundle();
            args.putString(
                    "arg_dialog_msg",
                    LibApp.getResourcesFromApp().getString(R.string.str_cache_loading_title)
            );
            args.putBoolean("arg_disc_load", false);
            // The message and a false arg_disc_load flag go to the dialog with id
            // dialog_sync_data.
            showDialog(R.id.dialog_sync_data, args);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set once here from the current count. After this the observer keeps it up to date.
        countLabel = (TextView) view.findViewById(R.id.countLabel);
        countLabel.setText(getString(R.string.tab_logs_count, adapter.getItemCount()));

        // The adapter outlives the view, so an observer left from an earlier view is removed
        // before a new one is added.
        if (countObserver != null)
            adapter.unregisterAdapterDataObserver(countObserver);
        // Every adapter change in this class goes through notifyDataSetChanged, which calls
        // onChanged, so this one override keeps the label current.
        countObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                countLabel.setText(getString(R.string.tab_logs_count, adapter.getItemCount()));
            }
        };
        adapter.registerAdapterDataObserver(countObserver);

        // The view with id btn_toggle_filter is stored in clearButton and toggles the filter
        // panel. The button with id clearButton is handled by onClick.
        clearButton = (ImageView) view.findViewById(R.id.btn_toggle_filter);
        // находим нужные таблицы и кнопки
        filterPanel = (LinearLayout) view.findViewById(R.id.filterPanel);
        // вешаем событие изменения видимости фильтра при нажатии на кнопку
        clearButton.setOnClickListener(v-> {
            toggleFilterPanel(v);
        });
        // вызываем функцию поиска
        setupSearch(filterPanel);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Rows vary in height because the detail line can be hidden or span two lines, so the list
        // size is not fixed.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The send and clear buttons share onClick, which tells them apart by view id.
        view.findViewById(R.id.sendButton).setOnClickListener(this);
        view.findViewById(R.id.clearButton).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, while onCreate's showBitmap runs only when the fragment is created.
        SunmiDisplay.showWelcome();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees LibCache's in-memory data. The adapter's name map fields are not reloaded here.
        LibCache.clearMemoryCache();
    }
}
