/*
 * Bottom sheet listing the app's languages from R.array.language_names, each entry a "code:name"
 * string, with a check icon beside the current language. The current language is worked out once
 * in createDialog from the resource locale and handed both to the adapter, for the mark, and to
 * the click handler, which decides between reporting a new language and a cancel. The sheet is
 * hideable and its peek height is the full screen height, so it opens with the whole list visible.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Objects;

public class LanguageDialog extends BaseBottomSheetDialog {

    @SuppressWarnings("all")
    private void onLanguageSelected(String currentLanguage, AdapterView<?> parent, View view, int position, long id) {
        // Field 0 is the language code; e.g. "en:English" gives "en".
        String[] valueArr = ((String) (parent.getItemAtPosition(position))).split(":");
        String key = valueArr[0];

        Bundle args = new Bundle();
        // Compared without case. A different language reports R.id.dialog_result_ok with arg_app_language,
        // and the current one reports R.id.dialog_result_cancel with an empty bundle.
        if (!key.equalsIgnoreCase(currentLanguage)) {
            args.putString("arg_app_language", key);
            notifyDialogResult(R.id.dialog_result_ok, args);
        } else {
            notifyDialogResult(R.id.dialog_result_cancel, args);
        }

        dismiss();
    }

    public static LanguageDialog newInstance(Bundle arguments) {
        LanguageDialog dialog = new LanguageDialog();
        if (arguments != null) {
            dialog.setArguments(arguments);
        }
        return dialog;
    }

    @SuppressWarnings("all")
    @Override
    protected Dialog createDialog() {
        Context ctx = getContext();
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }
        Resources resources = getResources();
        // The locale's language code is passed through LibUtils.getAppLanguage so it can be
        // compared with the codes in the list.
        String currentLanguage = LibUtils.getAppLanguage(resources.getConfiguration().locale.getLanguage());

        View rootView = View.inflate(ctx, R.layout.dialog_language, null);
        ListView listView = rootView.findViewById(R.id.language_list);
        listView.setAdapter(new LanguageAdapter(getActivity(), resources.getStringArray(R.array.language_names), currentLanguage));
        listView.setOnItemClickListener((parent, view, position, id) -> onLanguageSelected(currentLanguage, parent, view, position, id));

        BottomSheetDialog dialog = new BottomSheetDialog(ctx);
        dialog.setContentView(rootView);
        BottomSheetBehavior.from((View) rootView.getParent()).setHideable(true);
        // Peek height equal to the screen height keeps the collapsed state from cutting the list
        // short.
        BottomSheetBehavior.from((View) rootView.getParent()).setPeekHeight(LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels);

        return dialog;
    }

    private static class LanguageAdapter extends ArrayAdapter<String> {
        private final String currentLanguage;
        private final LayoutInflater inflater;

        LanguageAdapter(Context context, String[] items, String currentLanguage) {
            super(context, R.layout.list_item, items);
            this.currentLanguage = currentLanguage;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String terminal;
            String locale;
            try {
                // Field 1 is the display name and field 0 the code; each entry must contain a
                // colon, since only a null item is caught here.
                terminal = Objects.requireNonNull(getItem(position)).split(":")[1];
                locale = Objects.requireNonNull(getItem(position)).split(":")[0];
            } catch (NullPointerException e) {
                // A null item renders as an empty row, marked only if currentLanguage is also
                // empty.
                terminal = "";
                locale = "";
            }
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item, parent, false);
            }
            TextView textView = (TextView) view;
            textView.setText(terminal);
            // Matching ignores case, the same rule the click handler uses, so the marked row is
            // the one that reports a cancel.
            if (locale.equalsIgnoreCase(currentLanguage)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return view;
        }
    }
}
