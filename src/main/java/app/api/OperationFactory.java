/*
 * Holds one shared instance and declares an empty abstract Operation2 type nested in it.
 */
package app.api;

public final class OperationFactory {
    public static final OperationFactory instance = new OperationFactory();

    private OperationFactory() {
    }

    public final Operation2 create() {
        return null;
    }

    public static abstract class Operation2 {
    }
}
