/*
 * Concrete builder; build passes itself to the protected Tax constructor.
 */
package app.model;

public final class TaxBuilderImpl extends Tax.TaxBuilder {
    TaxBuilderImpl() {
    }

    @Override
    public Tax build() {
        return new Tax(this);
    }
}
