/*
 * Renders the current DialogStack frame in Compose and installs that rendering into a ComposeView.
 * renderHost collects the stack's frames StateFlow as state, so each new emission recomposes the
 * window with the latest frame. It gives PappDialogStackWindow three per-frame callbacks, for
 * cancelability, a key and dismiss-request handling, each built once and remembered. install sets
 * the view content to AppTheme wrapping InstallHostContent, which in turn calls renderHost.
 */
package app.dialog4;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;

import app.dialog2.PappDialogKt;
import theme.AppThemeKt;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class DialogStackHostKt {
   public static final void renderHost(final DialogStack stack, Composer $composer, final int $changed) {
      Intrinsics.checkNotNullParameter(stack, "stack");
      $composer = $composer.startRestartGroup(-1102387735);
      int $dirty = $changed;
      // If the caller left the stack's change bits unset (mask 6), the composer is asked whether
      // stack changed, with mask 8 selecting the instance comparison; 4 then marks changed and 2
      // unchanged.
      if (($changed & 6) == 0) {
         $dirty = $changed | ((($changed & 8) == 0 ? $composer.changed(stack) : $composer.changedInstance(stack)) ? 4 : 2);
      }

      // When the flags mark no change and the composer is skipping, the body is skipped and the
      // previous output is kept.
      if (($dirty & 3) != 2 || !$composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1102387735, $dirty, -1, "com.mellelor.pos.dlg.dialog.harness.DialogStackHost (DialogStackHost.kt:15)");
         }

         // collectAsState subscribes this composition to getFrames, so a new emission recomposes
         // the host.
         final DialogFrame frame = frameOf(SnapshotStateKt.collectAsState(stack.getFrames(), (CoroutineContext)null, $composer, 0, 1));
         // These callbacks capture nothing from this call, so each is created once, when
         // rememberedValue still holds the Empty marker, and reused by every recomposition.
         $composer.startReplaceableGroup(1218208797);
         Object cancelableValue = $composer.rememberedValue();
         Composer.Companion companion = Composer.Companion;
         if (cancelableValue == companion.getEmpty()) {
            cancelableValue = (Function1)(new Function1() {
               public final Boolean invoke(Object it) {
                  return DialogStackHostKt.cancelable$lambda$0((DialogFrame)it);
               }
            });
            $composer.updateRememberedValue(cancelableValue);
         }

         Function1 cancelable = (Function1)cancelableValue;
         $composer.endReplaceableGroup();
         $composer.startReplaceableGroup(1218213204);
         Object keyOfValue = $composer.rememberedValue();
         if (keyOfValue == companion.getEmpty()) {
            keyOfValue = (Function1)(new Function1() {
               public final Object invoke(Object it) {
                  return DialogStackHostKt.keyOf$lambda$1((DialogFrame)it);
               }
            });
            $composer.updateRememberedValue(keyOfValue);
         }

         Function1 keyOf = (Function1)keyOfValue;
         $composer.endReplaceableGroup();
         $composer.startReplaceableGroup(1218215874);
         Object onDismissValue = $composer.rememberedValue();
         if (onDismissValue == companion.getEmpty()) {
            onDismissValue = (Function1)(new Function1() {
               public final Unit invoke(Object it) {
                  return DialogStackHostKt.returnDismiss$lambda$2((DialogFrame)it);
               }
            });
            $composer.updateRememberedValue(onDismissValue);
         }

         Function1 onDismiss = (Function1)onDismissValue;
         $composer.endReplaceableGroup();
         PappDialogKt.PappDialogStackWindow(frame, cancelable, keyOf, onDismiss, DialogStackHostSingletons.instance.getContent(), $composer, 28080);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         $composer.skipToGroupEnd();
      }

      // A non-null scope is given a way to rerun renderHost with the same stack when Compose
      // invalidates it.
      ScopeUpdateScope scope = $composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new Function2<Composer, Integer, Unit>() {
            public final Unit invoke(Composer composer, Integer force) {
               return DialogStackHostKt.DialogStackHost$lambda$3(stack, $changed, composer, force);
            }
         });
      }

   }

   private static final DialogFrame frameOf(State state) {
      return (DialogFrame)state.getValue();
   }

   /**
    * Calls the frame's dismissable callback each time, so the answer can change while the frame is
    * shown.
    */
   private static final boolean cancelable$lambda$0(DialogFrame frame) {
      Intrinsics.checkNotNullParameter(frame, "frame");
      return ((Boolean)frame.getDismissable().invoke()).booleanValue();
   }

   /**
    * Example: a frame with id 5 is keyed 5; one without an id is keyed by its identity hash, so
    * two id-less frames are normally told apart.
    */
   private static final Object keyOf$lambda$1(DialogFrame frame) {
      Intrinsics.checkNotNullParameter(frame, "frame");
      Integer id = frame.getId();
      // frames without an id are keyed by identity
      return id == null ? Integer.valueOf(System.identityHashCode(frame)) : id;
   }

   /**
    * Forwards a window dismiss request to the frame's own onDismissRequest, such as finish for
    * frames from showCompose.
    */
   private static final Unit returnDismiss$lambda$2(DialogFrame frame) {
      Intrinsics.checkNotNullParameter(frame, "frame");
      frame.getOnDismissRequest().invoke();
      return Unit.INSTANCE;
   }

   private static final Unit DialogStackHost$lambda$3(DialogStack $stack, int $$changed, Composer $composer, int $force) {
      // Setting bit 1 of $changed before updateChangedFlags marks this rerun as forced.
      renderHost($stack, $composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
      return Unit.INSTANCE;
   }

   /**
    * Replaces the view's content with the dialog host rendered inside AppTheme.
    */
   public static final void install(ComposeView view, final DialogStack stack) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(stack, "stack");
      view.setContent((Function2)ComposableLambdaKt.composableLambdaInstance(1674250161, true, new Function2<Composer, Integer, Unit>() {
         public final Unit invoke(Composer $composer, Integer $changed) {
            if (($changed & 3) == 2 && $composer.getSkipping()) {
               $composer.skipToGroupEnd();
            } else {
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(1674250161, $changed, -1, "com.mellelor.pos.dlg.dialog.harness.installDialogStackHost.<anonymous> (DialogStackHost.kt:35)");
               }

               AppThemeKt.AppTheme((Function2) ComposableLambdaKt.composableLambda($composer, -1775978684, true, new InstallHostContent(stack)), $composer, 6);
               if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
               }

            }
            return Unit.INSTANCE;
         }
      }));
   }
}
