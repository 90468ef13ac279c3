/*
 * Shows a fixed two-row settings list in a RecyclerView. Tapping the account_title row opens a
 * ScanningTypeDialog, and tapping the edit_barcode row opens a BarcodeDiagnosticsSheet, both on
 * the parent fragment manager. Long clicks fall back to the listener interface's default behavior.
 */
package app.main;

import listeners.ItemClickListener;

import kotlin.collections.CollectionsKt;
import app.dialog3.BarcodeDiagnosticsSheet;
import app.dialog3.ScanningTypeDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.R;
import com.mellelor.pos.settings.BaseSetting;
import com.mellelor.pos.settings.SettingsAdapter;
import com.mellelor.pos.settings.SimpleTextItem;
import com.mellelor.pos.settings.TextSetting;

import java.util.List;

public final class SettingsFragment extends BaseFragment {
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is attached here, after the layout exists, before the base class handles the
        // view.
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.settings_recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(new SettingsAdapter(buildItems(), createListener()));
        recyclerView = recycler;

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Row order follows insertion order; the returned list comes from Kotlin's list builder.
     */
    private List buildItems() {
        List list = CollectionsKt.createListBuilder();
        list.add(new SimpleTextItem(R.string.account_title));
        list.add(new TextSetting(R.string.edit_barcode));
        return CollectionsKt.build(list);
    }

    private ItemClickListener createListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(BaseSetting setting) {
                new Bundle();
                if (setting == null) {
                    return;
                }

                // Rows are told apart by their title resource; any other title is ignored.
                switch (setting.getTitleRes()) {
                    case R.string.account_title:
                        showAddDialog();
                        break;
                    case R.string.edit_barcode:
                        Bundle bundle = new Bundle();
                        showDialog(bundle);
                        break;
                    default:
                }
            }

            @Override
            public boolean onItemLongClick(BaseSetting setting) {
                // A Java implementation of this Kotlin interface reaches its default method body
                // through DefaultImpls.
                return ItemClickListener.DefaultImpls.onItemLongClick(this, setting);
            }
        };
    }

    private void showDialog(Bundle bundle) {
        // Opened with the empty bundle passed in from the click handler.
        BarcodeDiagnosticsSheet dialog = new BarcodeDiagnosticsSheet();
        dialog.setArguments(bundle);
        FragmentManager manager = this.getParentFragmentManager();
        dialog.show(manager, dialog.getTag());
    }

    private void showAddDialog() {
        ScanningTypeDialog dialog = new ScanningTypeDialog();
        FragmentManager manager = this.getParentFragmentManager();
        dialog.show(manager, dialog.getTag());
    }
}
