/*
 * Holds the current input source in Compose snapshot state, so composables that read getSource
 * recompose when setSource changes it. Sources are stored boxed and returned as plain ints.
 */
package app.input;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InputSourceHolder implements InputSourceProvider {
   private final Function1 callback;
   private final MutableState state;

   public InputSourceHolder(int initialSource, Function1 callback, DefaultConstructorMarker marker) {
      this(initialSource, callback);
   }

   @Override
   public int getSource() {
      return ((InputSource)this.state.getValue()).unbox_impl();
   }

   public void setSource(int source) {
      this.state.setValue(InputSource.box_impl(source));
   }

   private InputSourceHolder(int initialSource, Function1 callback) {
      this.callback = callback;
      // Under structural equality, setting the same source again is not a change, because boxed
      // values compare by their int.
      this.state = SnapshotStateKt.mutableStateOf(InputSource.box_impl(initialSource), SnapshotStateKt.structuralEqualityPolicy());
   }
}
