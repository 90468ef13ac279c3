/*
 * Shows a progress dialog on a DialogStack whose frame's cancelable callback always reports false,
 * and returns a ProgressDialog handle for it. The message lives in Compose snapshot state that the
 * dialog content reads, so updateMessage redraws the open dialog without showing it again. An
 * AtomicBoolean shared by isShowing and dismiss records whether this handle has been dismissed.
 */
package app.dialog4;

import android.os.Bundle;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.dialog2.DialogProgress;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DialogProgressKt {
   public static final ProgressDialog showProgress(final DialogStack $this$showProgress, String message) {
      Intrinsics.checkNotNullParameter($this$showProgress, "<this>");
      Intrinsics.checkNotNullParameter(message, "message");
      // With structural equality, setting an equal string is not treated as a change.
      final MutableState messageState = SnapshotStateKt.mutableStateOf(message, SnapshotStateKt.structuralEqualityPolicy());
      final AtomicBoolean dismissed = new AtomicBoolean(false);

      // mask 23: id, args, base and onDismissRequest take their defaults
      final DialogFrame frame = DialogStack.DefaultImpls.show$default($this$showProgress, (Integer)null, (Bundle)null, (Object)null, () -> isProgressCancelable(), null, ComposableLambdaKt.composableLambdaInstance(998534583, true, new Function2<Composer, Integer, Unit>() {
         public final Unit invoke(Composer $composer, Integer $changed) {
            if (($changed & 3) != 2 || !$composer.getSkipping()) {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(998534583, $changed, -1, "com.mellelor.pos.dlg.dialog.harness.showProgress.<anonymous> (DialogProgress.kt:27)");
               }

               // Reading messageState here subscribes this content to it, so each updateMessage
               // call recomposes the dialog body.
               DialogProgress.progressContent((String)messageState.getValue(), $composer, 0);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }

            } else {
               $composer.skipToGroupEnd();
            }
            return Unit.INSTANCE;
         }
      }), 23, (Object)null);

      return new ProgressDialog() {
         @Override
         public void updateMessage(String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            messageState.setValue(message);
         }

         @Override
         public boolean isShowing() {
            // Stays true until dismiss() is called on this handle; removal of the frame by any
            // other route is not reflected here.
            return dismissed.get() ? false : true;
         }

         @Override
         public void dismiss() {
            // compareAndSet lets only the first dismiss call reach the stack; later or concurrent
            // calls do nothing. If show returned no frame, only the flag changes.
            if (dismissed.compareAndSet(false, true)) {
               DialogFrame dialogFrame = frame;
               if (dialogFrame != null) {
                  $this$showProgress.dismiss(dialogFrame);
               }
            }

         }
      };
   }

   /**
    * Used as the frame's cancelable callback, so that callback always reports false for progress
    * dialogs.
    */
   private static final boolean isProgressCancelable() {
      return false;
   }
}
