/*
 * Defines the dialog stack API: frames exposed as a StateFlow, added through show with an optional
 * id, args, base object, cancelable check, dismiss-request callback and composable content, and
 * removed with dismiss. DefaultImpls.show$default fills in defaults chosen by a bitmask and then
 * forwards to show.
 */
package app.dialog4;

import android.os.Bundle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.StateFlow;

public interface DialogStack {
   void restoreState(Bundle bundle);

   void setResultListener(Bundle bundle, ResultListener listener);

   StateFlow<DialogFrame> getFrames();

   Object getFrameValue(int index);

   void dismiss(DialogFrame frame);

   DialogFrame show(Integer id, Bundle args, Object base, Function0 cancelable, Function0 onDismissRequest, Function2 content);

   public abstract static class DefaultImpls {
      // each set bit of defaults replaces the matching argument with its default value
      public static DialogFrame show$default(DialogStack stack, Integer id, Bundle args, Object base, Function0 cancelable, Function0 onDismissRequest, Function2 content, int defaults, Object superCall) {
         // Callers must pass null for superCall; any other value is rejected.
         if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: show");
         } else {
            // Example: defaults 7 = 1+2+4 nulls id, args and base but keeps the passed cancelable
            // and onDismissRequest. Content has no bit and is always passed through.
            if ((defaults & 1) != 0) {
               id = null;
            }

            if ((defaults & 2) != 0) {
               args = null;
            }

            if ((defaults & 4) != 0) {
               base = null;
            }

            if ((defaults & 8) != 0) {
               // The default cancelable callback always reports true.
               cancelable = () -> isCancelableByDefault();
            }

            if ((defaults & 16) != 0) {
               onDismissRequest = null;
            }

            return stack.show(id, args, base, cancelable, onDismissRequest, content);
         }
      }

      private static boolean isCancelableByDefault() {
         return true;
      }
   }
}
