/*
 * Builds the request for a fiscal number input dialog. The DialogRequest carries the
 * dialog_fiscal_number id, an empty Bundle, a false flag and a renderer. When the dialog is
 * rendered, the renderer resolves its title, message, hint, button and empty-input error strings
 * from resources. It passes them, with the caller's onConfirm and the supplied onDismiss, to
 * FiscalNumberInput.
 */
package app.dialog.fiscal;

import com.mellelor.pos.R;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import app.dialog2.FiscalNumberInputDialogKt;
import app.dialog4.DialogContentRenderer;
import app.dialog4.DialogRequest;

import androidx.compose.ui.res.StringResources_androidKt;

/**
 * Create a fiscal number input dialog request.
 *
 * 创建发票编号输入对话框请求。
 */
public abstract class FiscalNumberInputDialog {

    /**
     * onConfirm must be non-null; the renderer captures it, and it only reaches FiscalNumberInput
     * when rendering happens.
     */
    public final static DialogRequest createFiscalNumberInputDialog(Function1 onConfirm) {
        Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");

        return new DialogRequest(
                R.id.dialog_fiscal_number, new Bundle(),
                false,
                new DialogContentRenderer() {

                    @Override
                    public final void render(Function0 onDismiss, Composer $composer, int $changed) {
                        Intrinsics.checkNotNullParameter(onDismiss, "onDismiss");
                        // Group start and end must stay paired on every path, whether or not
                        // tracing is on.
                        $composer.startReplaceableGroup(-1799943318);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1799943318, $changed, -1, "com.acmeretail.pos.newcaskg.fiscalNumberInputDialog.<no name provided>.render (DialogFiscalNumberInput.kt:17)");
                        }

                        // Strings are resolved each time render runs, in the order title, message,
                        // hint, yes, ok, cancel, empty error, matching the positional parameters.
                        // The caller's $changed is shifted left by 24 and masked with 234881024
                        // before being passed on, and 512 is passed as the last argument.
                        FiscalNumberInputDialogKt.FiscalNumberInput(StringResources_androidKt.stringResource(R.string.title_fiscal_number, $composer, 6), StringResources_androidKt.stringResource(R.string.fiscal_number_message, $composer, 6),
                                StringResources_androidKt.stringResource(R.string.fiscal_number_hint, $composer, 6), StringResources_androidKt.stringResource(R.string.button_yes, $composer, 6), StringResources_androidKt.stringResource(R.string.button_ok, $composer, 6),
                                StringResources_androidKt.stringResource(R.string.button_cancel, $composer, 6), StringResources_androidKt.stringResource(R.string.error_fiscal_number_empty, $composer, 6),
                                onConfirm, onDismiss, false, $composer, $changed << 24 & 234881024, 512);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }

                        $composer.endReplaceableGroup();
                    }

                });
    }
}
