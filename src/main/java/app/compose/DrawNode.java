/*
 * Defines a Compose modifier node that runs a replaceable callback with the draw scope and then
 * draws the node's content. Because of that order, the content is painted over whatever the
 * callback draws.
 */
package app.compose;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.node.DrawModifierNode;

import kotlin.jvm.functions.Function1;

public final class DrawNode extends Modifier.Node implements DrawModifierNode {

    private Function1 callback;

    public DrawNode(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onMeasureResultChanged() {
        DrawModifierNode.super.onMeasureResultChanged();
    }

    @Override
    public void draw(ContentDrawScope scope) {
        // The callback runs before scope.drawContent(); keep that order.
        callback.invoke(scope);
        scope.drawContent();
    }

    /**
     * The replacement is used by draw calls made after this call.
     */
    public final void setCallback(Function1 callback) {
        this.callback = callback;
    }
}
