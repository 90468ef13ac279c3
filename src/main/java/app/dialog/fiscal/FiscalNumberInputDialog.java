package app.dialog.fiscal;

import K.Composer;
import K.ComposerKt;

import S6.Function0;
import S6.Function1;

import T6.Intrinsics;

import android.os.Bundle;

import app.dialog2.FiscalNumberInputDialogKt;
import app.dialog4.DialogContentRenderer;
import app.dialog4.DialogRequest;

import u0.f_2;

/**
 * Create a fiscal number input dialog request.
 *
 * 创建发票编号输入对话框请求。
 */
public abstract class FiscalNumberInputDialog {

    /**
     * Every render passes onConfirm unchanged, together with the onDismiss supplied by the host.
     */
    public final static DialogRequest createFiscalNumberInputDialog(Function1 onConfirm) {
        Intrinsics.f(onConfirm, "onConfirm");

        // Each call builds a fresh, empty Bundle.
        return new DialogRequest(
                2131362247, new Bundle(),
                false,
                new DialogContentRenderer() {

                    @Override
                    public final void render(Function0 onDismiss, Composer $composer, int $changed) {
                        Intrinsics.f(onDismiss, "onDismiss");
                        $composer.e(-1799943318);
                        if (ComposerKt.G()) {
                            ComposerKt.S(-1799943318, $changed, -1, "com.acmeretail.pos.newcaskg.fiscalNumberInputDialog.<no name provided>.render (DialogFiscalNumberInput.kt:17)");
                        }

                        // The expression $changed << 24 & 234881024 moves bits 1–3 of $changed to
                        // bits 25–27 (0xE000000) and drops every other bit.
                        FiscalNumberInputDialogKt.FiscalNumberInput(f_2.b(2131953199, $composer, 6), f_2.b(2131953196, $composer, 6),
                                f_2.b(2131951964, $composer, 6), f_2.b(2131952581, $composer, 6), f_2.b(2131952374, $composer, 6),
                                f_2.b(2131952229, $composer, 6), f_2.b(2131951868, $composer, 6),
                                onConfirm, onDismiss, false, $composer, $changed << 24 & 234881024, 512);
                        if (ComposerKt.G()) {
                            ComposerKt.R();
                        }

                        $composer.M();
                    }

                });
    }
}
