/*
 * Bridges three sources of dialogs onto a DialogStack: an existing BaseDialog, an
 * AlertDialogBuilder and a DialogContentRenderer. Each path wraps its source in a frame through
 * show, supplying a cancelable check, a dismiss-request callback and composable content. Each path
 * guards its final close with its own AtomicBoolean, so the stack's dismiss runs at most once per
 * shown dialog however often close is triggered. showAlert and showCompose build their close
 * callback before show returns, so they keep the frame in an ObjectRef that the callback reads at
 * the moment it runs.
 */
package app.dialog4;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import android.content.DialogInterface;
import android.os.Bundle;

import app.listener.DialogListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DialogStackAdaptersKt {
   /**
    * Prepares dlgBase before it reaches the stack: the result listener is set only when non-null,
    * then id and args are set, and onSaveState writes into the same Bundle that is later passed to
    * show as args.
    */
   public static final void showDialog(final DialogStack $this$showDialog, final int id, final Bundle args, final BaseDialog dlgBase, DialogListener resultListener) {
      Intrinsics.checkNotNullParameter($this$showDialog, "<this>");
      Intrinsics.checkNotNullParameter(args, "args");
      Intrinsics.checkNotNullParameter(dlgBase, "dlgBase");
      if (resultListener != null) {
         dlgBase.setDialogHandler(resultListener);
      }

      dlgBase.setId(id);
      dlgBase.setArgs(args);
      dlgBase.onSaveState(args);
      // The cancelable callback asks dlgBase on every call instead of capturing a value, so later
      // changes to its cancelability take effect. Dismiss requests from the stack are routed to
      // dlgBase.runOnDismiss.
      final DialogFrame frame = $this$showDialog.show(id, args, dlgBase, (Function0)(new Function0() {
         public final Boolean invoke() {
            return DialogStackAdaptersKt.showDialog$lambda$1(dlgBase);
         }
      }), (Function0)(new Function0() {
         public final Unit invoke() {
            return DialogStackAdaptersKt.showDialog$lambda$2(dlgBase);
         }
      }), ComposableLambdaKt.composableLambdaInstance(732021532, true, new Function2<Composer, Integer, Unit>() {
         public final Unit invoke(Composer $composer, Integer $changed) {
            if (($changed & 3) != 2 || !$composer.getSkipping()) {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(732021532, $changed, -1, "com.mellelor.pos.dlg.dialog.harness.show.<anonymous> (DialogStackAdapters.kt:40)");
               }

               BaseDialog baseDialog = dlgBase;
               $composer.startReplaceableGroup(1461494396);
               boolean invalid = $composer.changedInstance(dlgBase);
               final BaseDialog capturedDialog = dlgBase;
               Object value = $composer.rememberedValue();
               // the dismiss callback is remembered until the dialog instance changes
               if (invalid || value == Composer.Companion.getEmpty()) {
                  value = (Function0)(new Function0() {
                     public final Unit invoke() {
                        return DialogStackAdaptersKt.showDialog$lambda$0$0(capturedDialog);
                     }
                  });
                  $composer.updateRememberedValue(value);
               }

               Function0 onDismiss = (Function0)value;
               $composer.endReplaceableGroup();
               DialogBaseContentKt.DialogBaseContent(baseDialog, onDismiss, $composer, 0);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }

            } else {
               $composer.skipToGroupEnd();
            }
            return Unit.INSTANCE;
         }
      }));
      // When show returns no frame, dlgBase gets no onDismiss hook from this method.
      if (frame == null) {
         return;
      }

      // Created per call, so each shown dialog has its own once-only guard.
      final AtomicBoolean dismissed = new AtomicBoolean(false);
      dlgBase.setOnDismiss((Function0)(new Function0() {
         public final Unit invoke() {
            return DialogStackAdaptersKt.showDialog$lambda$4(dismissed, $this$showDialog, frame, dlgBase);
         }
      }));
   }

   private static final Unit showDialog$lambda$0$0(BaseDialog $dlgBase) {
      $dlgBase.runOnDismiss();
      return Unit.INSTANCE;
   }

   private static final boolean showDialog$lambda$1(BaseDialog $dlgBase) {
      return $dlgBase.isCancelable();
   }

   private static final Unit showDialog$lambda$2(BaseDialog $dlgBase) {
      $dlgBase.runOnDismiss();
      return Unit.INSTANCE;
   }

   /**
    * The first call removes the frame from the stack and then invokes the dialog's own dismiss
    * listener if one is set; any later call returns without effect.
    */
   private static final Unit showDialog$lambda$4(AtomicBoolean $dismissed, DialogStack $this_showDialog, DialogFrame $frame, BaseDialog $dlgBase) {
      if ($dismissed.compareAndSet(false, true)) {
         $this_showDialog.dismiss($frame);
         Function0 onDismiss = $dlgBase.getOnDismissListener();
         if (onDismiss != null) {
            onDismiss.invoke();
         }
      }

      return Unit.INSTANCE;
   }

   public static final void showAlert(final DialogStack $this$showAlert, final AlertDialogBuilder builder) {
      Intrinsics.checkNotNullParameter($this$showAlert, "<this>");
      Intrinsics.checkNotNullParameter(builder, "builder");
      // The builder's original listeners are read before setOnDismissListener2 hands finish to the
      // builder, so finish can still call the original onDismiss.
      final Function0 onDismiss = builder.getOnDismissListener();
      final DialogInterface.OnCancelListener onCancel = builder.getOnCancelListener();
      final AtomicBoolean finished = new AtomicBoolean(false);
      final ObjectRef frame = new ObjectRef();
      final Function0 finish = (Function0)(new Function0() {
         public final Unit invoke() {
            return DialogStackAdaptersKt.showAlert$lambda$5(finished, onDismiss, frame, $this$showAlert);
         }
      });
      builder.setOnDismissListener2(finish);
      // Defaults 7 leave id, args and base null while cancelable and onDismissRequest are
      // supplied. The frame reaches the ObjectRef only after show returns.
      frame.element = DialogStack.DefaultImpls.show$default($this$showAlert, (Integer)null, (Bundle)null, (Object)null, (Function0)(new Function0() {
         public final Boolean invoke() {
            return DialogStackAdaptersKt.showAlert$lambda$6(builder);
         }
      }), (Function0)(new Function0() {
         public final Unit invoke() {
            return DialogStackAdaptersKt.showAlert$lambda$7(onCancel, builder, finish);
         }
      }), ComposableLambdaKt.composableLambdaInstance(127024853, true, new Function2<Composer, Integer, Unit>() {
         public final Unit invoke(Composer $composer, Integer $changed) {
            if (($changed & 3) == 2 && $composer.getSkipping()) {
               $composer.skipToGroupEnd();
            } else {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(127024853, $changed, -1, "com.mellelor.pos.dlg.dialog.harness.showAlert.<anonymous> (DialogStackAdapters.kt:101)");
               }

               builder.Content($composer, 0);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }

            }
            return Unit.INSTANCE;
         }
      }), 7, (Object)null);
   }

   /**
    * The first call runs the builder's original dismiss listener and then removes the frame if it
    * has been stored; later calls do nothing.
    */
   private static final Unit showAlert$lambda$5(AtomicBoolean $finished, Function0 $onDismiss, ObjectRef $frame, DialogStack $this_showAlert) {
      if ($finished.compareAndSet(false, true)) {
         $onDismiss.invoke();
         DialogFrame dialogFrame = (DialogFrame)$frame.element;
         if (dialogFrame != null) {
            $this_showAlert.dismiss(dialogFrame);
         }
      }

      return Unit.INSTANCE;
   }

   private static final boolean showAlert$lambda$6(AlertDialogBuilder $builder) {
      return $builder.isCancelable();
   }

   /**
    * A dismiss request from the stack first reports a cancel to the builder's cancel listener, if
    * any, passing the builder's dialog, then runs finish so the dismiss listener and frame removal
    * follow in that order.
    */
   private static final Unit showAlert$lambda$7(DialogInterface.OnCancelListener $onCancel, AlertDialogBuilder $builder, Function0 $finish) {
      if ($onCancel != null) {
         $onCancel.onCancel($builder.getDialog());
      }

      $finish.invoke();
      return Unit.INSTANCE;
   }

   /**
    * Shows renderer content as a frame, using type as the frame id and passing args through. The
    * same finish closure goes to the stack as onDismissRequest and to the renderer, so a request
    * from the stack and a close from the content share one guard.
    */
   public static final void showCompose(final DialogStack $this$showCompose, int type, Bundle args, final DialogContentRenderer content, final boolean dismissable) {
      Intrinsics.checkNotNullParameter($this$showCompose, "<this>");
      Intrinsics.checkNotNullParameter(args, "args");
      Intrinsics.checkNotNullParameter(content, "content");
      final AtomicBoolean finished = new AtomicBoolean(false);
      final ObjectRef frame = new ObjectRef();
      final Function0 finish = (Function0)(new Function0() {
         public final Unit invoke() {
            return DialogStackAdaptersKt.showCompose$lambda$8(finished, frame, $this$showCompose);
         }
      });
      // Defaults 4 nulls only base; type is boxed as the id, and args, cancelable and finish are
      // kept.
      frame.element = DialogStack.DefaultImpls.show$default($this$showCompose, type, args, (Object)null, (Function0)(new Function0() {
         public final Boolean invoke() {
            return DialogStackAdaptersKt.showCompose$lambda$9(dismissable);
         }
      }), finish, ComposableLambdaKt.composableLambdaInstance(-737976042, true, new Function2<Composer, Integer, Unit>() {
         public final Unit invoke(Composer $composer, Integer $changed) {
            if (($changed & 3) == 2 && $composer.getSkipping()) {
               $composer.skipToGroupEnd();
            } else {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(-737976042, $changed, -1, "com.mellelor.pos.dlg.dialog.harness.showCompose.<anonymous> (DialogStackAdapters.kt:134)");
               }

               content.render(finish, $composer, 0);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }

            }
            return Unit.INSTANCE;
         }
      }), 4, (Object)null);
   }

   /**
    * Returns the value captured when showCompose was called, so cancelability is fixed for the
    * life of the frame.
    */
   private static final boolean showCompose$lambda$9(boolean $dismissable) {
      return $dismissable;
   }

   /**
    * The first call removes the stored frame; later calls, including one from the other trigger,
    * do nothing.
    */
   private static final Unit showCompose$lambda$8(AtomicBoolean $finished, ObjectRef $frame, DialogStack $this_showCompose) {
      if ($finished.compareAndSet(false, true)) {
         DialogFrame dialogFrame = (DialogFrame)$frame.element;
         if (dialogFrame != null) {
            $this_showCompose.dismiss(dialogFrame);
         }
      }

      return Unit.INSTANCE;
   }
}
