/*
 * Shows a list dialog of registers, each as two rows: the register name and the name of its store,
 * looked up from the cache. A missing name or store shows as an empty string. Picking a row hands
 * that register to onSelected, and the cancel button's callback does nothing further.
 */
package app.diagnostics;

import kotlin.Unit;

import app.dialog4.AlertDialogBuilder;

import app.dialog.DialogItem;

import app.model.Receipt2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

import android.content.Context;

import com.mellelor.pos.R;

import org.jetbrains.annotations.NotNull;

import printer2.LibCache;

import java.util.ArrayList;
import java.util.List;

public abstract class RegisterPicker {
    public static final void showRegisterPicker(@NotNull Context context, @NotNull List<Receipt2> registers, @NotNull Function1<? super Receipt2, Unit> onSelected) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.setTitleRes(R.string.select_registers);
        // For a list, collectionSizeOrDefault returns its size, so the capacity holds one item per
        // register.
        List<DialogItem> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(registers, 10));

        for (Receipt2 register : registers) {
            String name = register.getName();
            String storeId = register.getStoreId();
            String storeName = null;
            // A null or blank store id skips the cache lookup and leaves the second row empty.
            if (storeId != null && !StringsKt.isBlank(storeId)) {
                storeName = LibCache.getStoreName(storeId);
            }
            items.add(new DialogItem.TwoRowTextItem(register, name == null ? "" : name, storeName == null ? "" : storeName, selected -> {
                onSelected.invoke((Receipt2) selected);
                return Unit.INSTANCE;
            }, false, 16, null));
        }
        dialog.setItems(items);
        dialog.setNegativeButtonText(context.getString(R.string.cancel), () -> Unit.INSTANCE);
        dialog.show2();
    }
}
