/*
 * Declares a draw modifier with one method that receives a ContentDrawScope.
 */
package app.compose;

public interface DrawingNode extends androidx.compose.ui.draw.DrawModifier {
    void draw(androidx.compose.ui.graphics.drawscope.ContentDrawScope scope);
}
