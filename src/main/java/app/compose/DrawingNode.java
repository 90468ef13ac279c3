package app.compose;

/**
 * Implementers draw into the given scope.
 */
public interface DrawingNode extends W.j_2.b_2 {
    void draw(e0.c_2 scope);
}
