/*
 * Bottom sheet listing cached staff restricted to the types passed in arg_staff_type, with the
 * employee whose id matches arg_id marked by a check icon. createDialog fills the type filter
 * before calling getStaffItems, which turns each matching Employee into an "id:name:label" string;
 * the adapter splits these back and stores id and name as view tags. A click sends those tags as
 * arg_id and arg_name with R.id.dialog_result_ok and closes the sheet.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.log.AppLogger;
import app.model.Employee;
import printer2.LibCache;

public class StaffDialog extends BaseBottomSheetDialog {
    /**
     * Type keys to keep; while empty, no employee matches and the list is empty.
     */
    private HashSet selectedStaffTypes;

    /**
     * Id of the employee to mark; the default empty string marks only rows with an empty id.
     */
    private String currentStaffId;

    public StaffDialog() {
        this.selectedStaffTypes = new HashSet();
        this.currentStaffId = "";
    }

    @SuppressWarnings("all")
    private void onStaffSelected(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        // Values come from the tags set in getView, not from parsing the entry again.
        args.putString("arg_id", (String) view.getTag(R.id.staff_id));
        args.putString("arg_name", (String) view.getTag(R.id.staff_name));
        this.notifyDialogResult(R.id.dialog_result_ok, args);

        dismiss();
    }

    public static StaffDialog newInstance(Bundle arguments) {
        StaffDialog dialog = new StaffDialog();
        if (arguments != null) {
            dialog.setArguments(arguments);
        }
        return dialog;
    }

    public String[] getStaffItems() {
        // A null or empty cache yields an empty array.
        List listStaff = LibCache.getStaffWithoutRole();
        AppLogger.logInfoWithTag("TEST", "listStaff >> " + listStaff);
        List listFiltered;
        String[] staffArray;

        if(listStaff != null) AppLogger.logInfoWithTag("TEST", "listStaff.size() >> " + listStaff.size());

        if (listStaff != null && !listStaff.isEmpty()) {
            listFiltered = new ArrayList();
            Iterator filterIterator = listStaff.iterator();

            while(filterIterator.hasNext()) {
                Employee staffDto = (Employee) filterIterator.next();
                // The type key is compared by equals with the keys from arg_staff_type, so case
                // must match.
                if (this.selectedStaffTypes.contains(staffDto.getType().getKey())) {
                    listFiltered.add(staffDto);
                }
            }

            staffArray = new String[listFiltered.size()];
            int counter = 0;
            Iterator arrayIterator = listFiltered.iterator();

            while(arrayIterator.hasNext()) {
                Employee staffDto = (Employee) arrayIterator.next();
                // E.g. id 7, name N and label L give "7:N:L".
                staffArray[counter] = staffDto.getId() + ":" + staffDto.getName() + ":" + staffDto.getType().getLabel();
                ++counter;
            }

            return staffArray;
        } else {
            return new String[0];
        }
    }

    @SuppressWarnings("all")
    @Override
    protected Dialog createDialog() {
        Context ctx = getContext();
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                String[] strArray = args.getStringArray("arg_staff_type");
                if (strArray != null) {
                    String[] types = strArray;
                    int count = strArray.length;

                    // Types go into a set, so duplicates collapse and repeated calls keep earlier
                    // types.
                    for (int index = 0; index < count; index++) {
                        String type = types[index];
                        this.selectedStaffTypes.add(type);
                    }
                }

                // arg_id defaults to an empty string when absent.
                this.currentStaffId = args.getString("arg_id", "");
            }

            View rootView = View.inflate(ctx, R.layout.listview, null);
            ListView listView = rootView.findViewById(R.id.listview);
            // getStaffItems runs only after the filter is filled; with no types it returns an
            // empty array.
            StaffAdapter adapter = new StaffAdapter(this.getActivity(), getStaffItems(), this.currentStaffId);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onStaffSelected(parent, view, position, id));
            BottomSheetDialog dialog = new BottomSheetDialog(ctx);
            dialog.setContentView(rootView);
            BottomSheetBehavior.from((View) rootView.getParent()).setHideable(true);
            return dialog;
        }
    }

    private static class StaffAdapter extends ArrayAdapter<String> {
        private final String currentStaffId;

        private LayoutInflater inflater;

        StaffAdapter(Context context, String[] values, String staffId) {
            super(context, R.layout.list_item, values);
            this.currentStaffId = staffId;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String id = "";
            String name = "";
            String type = "";

            // Fields are taken by position after splitting on every colon; missing fields stay
            // empty, and a colon inside a name moves the rest into the next field.
            String[] valueArr = ((String) getItem(position)).split(":");
            if (valueArr.length > 0) {
                id = valueArr[0];
            }
            if (valueArr.length > 1) {
                name = valueArr[1];
            }
            if (valueArr.length > 2) {
                type = valueArr[2];
            }
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item, parent, false);
            }

            TextView textView = (TextView) view;
            // E.g. "7:N:L" shows "N (L)" and tags the row with id 7 and name N.
            textView.setText(name + " (" + type + ")");
            textView.setTag(R.id.staff_id, id);
            textView.setTag(R.id.staff_name, name);
            // Ids match ignoring case; the else branch clears the icon because rows are recycled.
            if (id.equalsIgnoreCase(currentStaffId)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            return view;
        }
    }
}
