/*
 * Concrete builder; build passes itself to the protected Checkbox constructor.
 */
package app.model;

public final class CheckboxBuilderImpl extends Checkbox.CheckboxBuilder {
    CheckboxBuilderImpl() {
    }

    @Override
    public Checkbox build() {
        return new Checkbox(this);
    }
}
