/*
 * Edits the LAN address, SSL flag, charset and table number used for the receipt printer,
 * prefilling them from LibCache and ReceiptPrinter. The Save button runs saveDraft. When host and
 * port are both given, saveDraft puts a Printer in the args, and the button then sends
 * action_draft_changed unless host or port was marked. The in-layout btn_ok2 runs saveSettings,
 * which requires both fields and ends with a test print. Both paths clear old errors first and
 * stop at the first invalid field by marking its layout and selecting its text. They store table
 * and charset through ReceiptPrinter only if no field failed. CharsetAdapter feeds the charset box
 * with every available charset, filtered by name or alias.
 */
package app.dialogs;

import com.mellelor.pos.R;

import kotlin.Unit;

import app.model.Printer;

import app.model2.ConnectionType;
import app.model2.PrinterType;

import app.dialog4.BaseDialog;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;

import ui.DefaultButton;
import ui.Sentiment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProxySettingsDialog extends BaseDialog {

    /**
     * Layouts that carry validation errors; clearErrors resets all four before each save attempt.
     */
    private final TextInputLayout hostLayout;
    private final TextInputLayout portLayout;
    private final TextInputLayout loginLayout;
    private final TextInputLayout passwordLayout;

    private final TextInputEditText hostEdit;
    private final TextInputEditText portEdit;
    /**
     * Holds the charset name; its choices come from CharsetAdapter and its errors are shown on
     * loginLayout.
     */
    private final AppCompatAutoCompleteTextView charsetEdit;
    /**
     * Holds the printer table number that ReceiptPrinter saves and loads.
     */
    private final TextInputEditText delayEdit;
    private final AppCompatCheckBox sslCheckBox;

    public ProxySettingsDialog(Context context, Bundle bundle) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");

        setId(R.id.action_proxy_settings);
        setArgs(bundle != null ? bundle : new Bundle());

        setTitle(context.getString(R.string.proxy_settings));
        setFullScreen(true);

        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_proxy_settings, null, false);

        hostLayout = customView.findViewById(R.id.edt_proxy_host);
        portLayout = customView.findViewById(R.id.edt_proxy_port);
        loginLayout = customView.findViewById(R.id.edt_proxy_login);
        passwordLayout = customView.findViewById(R.id.edt_proxy_password);

        hostEdit = customView.findViewById(R.id.edt_proxy_host_et);
        portEdit = customView.findViewById(R.id.edt_proxy_port_et);
        charsetEdit = customView.findViewById(R.id.edt_proxy_login_et);
        delayEdit = customView.findViewById(R.id.edt_proxy_password_et);
        sslCheckBox = customView.findViewById(R.id.ssl_check);

        // availableCharsets is sorted by canonical name, so the dropdown starts in alphabetical
        // order; the copy gives the adapter its own list.
        CharsetAdapter adapter = new CharsetAdapter(context, (List<Charset>) new ArrayList<Charset>(
                Charset.availableCharsets().values()
        ));
        // getItem returns null for a position outside the filtered list, hence the check; the box
        // then shows the canonical name of the picked charset.
        charsetEdit.setOnItemClickListener((parent, view, position, id) -> {
            Charset item = adapter.getItem(position);
            if (item != null) {
                charsetEdit.setText(item.name());
            }
        });
        charsetEdit.setAdapter(adapter);
        // This in-layout button takes the stricter saveSettings path, with required fields and a
        // test print, separate from the dialog's Save button.
        customView.findViewById(R.id.btn_ok2)
                .setOnClickListener(v -> saveSettings());

        Printer printer = LibCache.getPrinter();
        if (printer != null) {
            InetSocketAddress address = printer.getAddress();
            if (address != null) {
                // getAddress returns null for an unresolved socket address, so an unresolved host
                // leaves the host field blank while the port is still shown.
                InetAddress host = address.getAddress();
                if (host != null) {
                    hostEdit.setText(host.getHostAddress());
                }
                portEdit.setText(String.valueOf(address.getPort()));
            }
            // Loaded from isFlagSet; saving maps the box to type id 2 when checked and 0
            // otherwise.
            sslCheckBox.setChecked(printer.isFlagSet());
        }

        charsetEdit.setText(ReceiptPrinter.getSavedCharset());
        int printerTable = ReceiptPrinter.getSavedTable();
        // A negative saved table, such as the -1 fallback passed to parseIntOrDefault when saving,
        // is treated as unset and leaves the field empty.
        if (printerTable >= 0) {
            delayEdit.setText(String.valueOf(printerTable));
        }

        setView(customView);

        getButtons().add(new DefaultButton(
                context.getString(R.string.action_cancel),
                      Sentiment.NEGATIVE,
                      null,
                      false,
                      null,
                      28,
                      null
        ));
        getButtons().add(new DefaultButton(
                context.getString(R.string.action_save),
                      Sentiment.POSITIVE,
                      () -> {
                          // The event is sent only when saveDraft marked no error on the host or
                          // port, so the args hold what was just stored.
                          saveDraft();
                          if (hostLayout.getError() == null && portLayout.getError() == null) {
                              sendEvent(R.id.action_draft_changed, getArgs());
                          }
                          return Unit.INSTANCE;
                      },
                      false,
                      null,
                      24,
                      null
        ));
    }

    /**
     * Validates host and port only when both are filled. If either is empty, no Printer is put in
     * the args and no error is set, yet table and charset are still saved. With both filled, port
     * and then host are checked, and the first failure returns before anything is stored.
     */
    private void saveDraft() {
        clearErrors();

        String host = getTrimmedText(hostEdit);
        String portText = getTrimmedText(portEdit);
        String charset = getTrimmedText(charsetEdit);
        String tableText = getTrimmedText(delayEdit);
        boolean ssl = sslCheckBox.isChecked();

        if (host.length() > 0 && portText.length() > 0) {
            // The -1 fallback lies outside 0..65535, so it is rejected the same way as 70000; port
            // 0 passes.
            int port = Money.parseIntOrDefault(portText, -1);
            if (port < 0 || port > 65535) {
                portLayout.setError(resolveString(R.string.validation_invalid_value));
                portEdit.requestFocus();
                portEdit.selectAll();
                return;
            }

            InetSocketAddress address;
            // This constructor throws IllegalArgumentException for a port out of range. A name
            // that fails to resolve does not throw but yields an unresolved address, which is
            // still stored.
            try {
                address = new InetSocketAddress(host, port);
            } catch (Exception e) {
                e.printStackTrace();
                hostLayout.setError(resolveString(R.string.validation_invalid_value));
                hostEdit.requestFocus();
                hostEdit.selectAll();
                return;
            }

            Printer printer = new Printer();
            printer.setPrinterType(new PrinterType(ConnectionType.LAN));
            printer.setAddress(address);
            printer.setTypeId(ssl ? 2 : 0);
            // Stored under arg_dialog_args in the args bundle that the Save button then sends with
            // action_draft_changed.
            getArgs().putSerializable("arg_dialog_args", printer);
        }

        // Table and charset are saved on every path that did not return early, including when host
        // or port is blank.
        ReceiptPrinter.setPrinterTable(Money.parseIntOrDefault(tableText, -1));
        ReceiptPrinter.saveCharset(charset);
    }

    /**
     * Resets every layout, so an error from an earlier attempt doesn't linger and the Save
     * button's error check sees only the current attempt.
     */
    private void clearErrors() {
        hostLayout.setError(null);
        portLayout.setError(null);
        loginLayout.setError(null);
        passwordLayout.setError(null);
    }

    /**
     * Uses hostLayout's context, so no Context needs to be kept as a field.
     */
    private String resolveString(int resId) {
        String string = hostLayout.getContext().getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * Requires both host and port and checks in this order: empty host, empty port, port range,
     * address. The first failure marks its layout, focuses and selects its field, then returns
     * before anything is saved. On success it saves table and charset and prints a test page with
     * the new Printer; no args are written and no event is sent.
     */
    private void saveSettings() {
        clearErrors();

        String host = getTrimmedText(hostEdit);
        String portText = getTrimmedText(portEdit);
        String charset = getTrimmedText(charsetEdit);
        String tableText = getTrimmedText(delayEdit);
        boolean ssl = sslCheckBox.isChecked();

        if (host.length() == 0) {
            hostLayout.setError(resolveString(R.string.validation_required_field));
            hostEdit.requestFocus();
            hostEdit.selectAll();
            return;
        }

        if (portText.length() == 0) {
            portLayout.setError(resolveString(R.string.validation_required_field));
            portEdit.requestFocus();
            portEdit.selectAll();
            return;
        }

        int port = Money.parseIntOrDefault(portText, -1);
        if (port < 0 || port > 65535) {
            portLayout.setError(resolveString(R.string.validation_invalid_value));
            portEdit.requestFocus();
            portEdit.selectAll();
            return;
        }

        InetSocketAddress address;
        try {
            address = new InetSocketAddress(host, port);
        } catch (Exception e) {
            e.printStackTrace();
            hostLayout.setError(resolveString(R.string.validation_invalid_value));
            hostEdit.requestFocus();
            hostEdit.selectAll();
            return;
        }

        Printer printer = new Printer();
        printer.setPrinterType(new PrinterType(ConnectionType.LAN));
        printer.setAddress(address);
        printer.setTypeId(ssl ? 2 : 0);

        ReceiptPrinter.setPrinterTable(Money.parseIntOrDefault(tableText, -1));
        ReceiptPrinter.saveCharset(charset);
        // Table and charset are already stored when the test print runs, so they stay saved
        // whether or not it succeeds. An UnsupportedEncodingException from it is reported on
        // loginLayout, with focus on the charset box.
        try {
            ReceiptPrinter.printTestPage2(printer);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            loginLayout.setError(resolveString(R.string.validation_invalid_value));
            charsetEdit.requestFocus();
            charsetEdit.selectAll();
        }
    }

    /**
     * Strips leading and trailing whitespace, so " 9100 " gives "9100". A null Editable gives an
     * empty string, so callers can test length without null checks.
     */
    private String getTrimmedText(EditText editText) {
        Editable text = editText.getText();
        String value = text != null ? StringsKt.trim(text.toString()).toString() : null;
        return value == null ? "" : value;
    }

    /**
     * Keeps its own filtered list and overrides getItem, getCount and getFilter so the dropdown
     * shows only matches, while allCharsets stays the unchanged source for every filter pass. Each
     * row shows the canonical name on the first line and the aliases on the second.
     */
    private static final class CharsetAdapter extends ArrayAdapter<Charset> {
        /**
         * Comma-joined aliases per charset, built once and used both for matching and for the
         * second row line.
         */
        private final Map<Charset, String> aliasMap;
        private final ArrayList<Charset> allCharsets;
        private final ArrayList<Charset> filteredCharsets;

        public CharsetAdapter(Context context, List<Charset> objects) {
            super(context, R.layout.item_two_line, R.id.tv_line_1, objects);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(objects, "objects");

            // Separate copies: allCharsets is only read after this, while filteredCharsets is
            // refilled on each publishResults.
            this.allCharsets = new ArrayList<>(objects);
            this.filteredCharsets = new ArrayList<>(objects);
            this.aliasMap = buildAliasMap(objects);
        }

        private Map<Charset, String> buildAliasMap(List<Charset> list) {
            // Initial capacity comes from Kotlin's mapCapacity for the list size, at least 16, so
            // the map need not grow while filling.
            LinkedHashMap<Charset, String> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(
                    MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(list, 10)),
                           16
            ));
            for (Charset charset : list) {
                // Aliases are joined with ", " with no limit (-1), so the "..." marker is never
                // applied. A charset with aliases a and b maps to "a, b" in the set's iteration
                // order, and one with no aliases maps to an empty string.
                String joinToString = CollectionsKt.joinToString(
                        charset.aliases(),
                        ", ",
                        "",
                        "",
                        -1,
                        "...",
                        null
                );
                map.put(charset, joinToString);
            }
            return map;
        }

        @Override
        public Charset getItem(int i) {
            // Out-of-range positions return null rather than throwing, which is why callers check
            // the result.
            return (Charset) CollectionsKt.getOrNull(filteredCharsets, i);
        }

        @Override
        public int getCount() {
            // Counts the filtered list, not ArrayAdapter's own list, so the dropdown size follows
            // the last filter.
            return filteredCharsets.size();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made per call; it reads allCharsets and aliasMap and changes
            // filteredCharsets only in publishResults.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    // An empty or null query matches all charsets.
                    if (TextUtils.isEmpty(charSequence)) {
                        results.values = allCharsets;
                        results.count = allCharsets.size();
                    } else {
                        String query = String.valueOf(charSequence);
                        ArrayList<Charset> filtered = new ArrayList<>();
                        for (Charset charset : allCharsets) {
                            String name = charset.name();
                            Intrinsics.checkNotNullExpressionValue(name, "name(...)");
                            // Matching is case-sensitive (ignoreCase false) on the name or the
                            // alias string. "UTF" matches UTF-8 by name, while "utf" matches only
                            // if some alias contains it in lower case.
                            if (StringsKt.contains(name, query, false) ||
                                (aliasMap.get(charset) != null &&
                                 StringsKt.contains(aliasMap.get(charset), query, false))) {
                                filtered.add(charset);
                            }
                        }
                        results.values = filtered;
                        results.count = filtered.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    filteredCharsets.clear();
                    // Results that are null or not a List restore the full list, and non-Charset
                    // entries are skipped; notifyDataSetChanged then redraws with the new count.
                    Object values = filterResults != null ? filterResults.values : null;
                    List<?> filteredValues = values instanceof List ? (List<?>) values : null;
                    if (filteredValues != null) {
                        for (Object o : filteredValues) {
                            Charset charsetItem = o instanceof Charset ? (Charset) o : null;
                            if (charsetItem != null) {
                                filteredCharsets.add(charsetItem);
                            }
                        }
                    } else {
                        filteredCharsets.addAll(allCharsets);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");

            // super.getView looks up this position through the overridden getItem; the text lines
            // are then set explicitly.
            Charset item = getItem(position);
            View view = super.getView(position, convertView, parent);
            Intrinsics.checkNotNullExpressionValue(view, "getView(...)");

            TextView nameView = view.findViewById(R.id.tv_line_1);
            TextView aliasView = view.findViewById(R.id.tv_line_2);

            // Both lines are made visible first because a recycled row may have had its alias line
            // hidden.
            nameView.setVisibility(View.VISIBLE);
            aliasView.setVisibility(View.VISIBLE);

            if (item != null) {
                String aliases = aliasMap.get(item);
                nameView.setText(item.name());
                // An empty alias string hides the second line.
                if (TextUtils.isEmpty(aliases)) {
                    aliasView.setVisibility(View.GONE);
                } else {
                    aliasView.setText(aliases);
                }
            }

            return view;
        }
    }
}
