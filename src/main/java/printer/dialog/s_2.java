package printer.dialog;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.lifecycle.ViewModel;

import app.model.Printer;

import java.util.ArrayList;
import java.util.List;

import printer2.ReceiptPrinter;

/**
 * The view model that the view-model component of AppComponents makes for its key.
 * It backs PrinterSelectDialog: on creation it starts the network search of ReceiptPrinter
 * (loadAndPrint) and lists each printer as it answers; the search is loading until the scan ends.
 */
public final class s_2 extends ViewModel {
    private final SnapshotStateList<Printer> entries = SnapshotStateKt.mutableStateListOf();
    private final MutableState<Integer> selectedIndex = SnapshotStateKt.mutableStateOf(-1, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<Boolean> isLoading = SnapshotStateKt.mutableStateOf(true, SnapshotStateKt.structuralEqualityPolicy());
    // The hint above the list; the search sets none, so the dialog shows its own.
    private final MutableState<String> title = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());

    public s_2() {
        // Both callbacks come on the main thread: each found printer while the scan goes on, then
        // the end of the scan.
        ReceiptPrinter.loadAndPrint(new ReceiptPrinter.PrinterLoadListener() {
            @Override
            public void onLoaded(ArrayList<Printer> printers) {
                isLoading.setValue(false);
            }

            @Override
            public void onConfigured(Printer printer) {
                entries.add(printer);
            }
        });
    }

    public List<Printer> getEntries() {
        return entries;
    }

    public State<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public State<Boolean> getIsLoading() {
        return isLoading;
    }

    public State<String> getTitle() {
        return title;
    }

    public void setSelectedIndex(int index) {
        selectedIndex.setValue(index);
    }

    /**
     * Drops the selection: -1 means no row is selected.
     */
    public void clear() {
        selectedIndex.setValue(-1);
    }
}
