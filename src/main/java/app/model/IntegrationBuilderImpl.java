/*
 * Concrete builder; build passes itself to the protected Integration constructor.
 */
package app.model;

public final class IntegrationBuilderImpl extends Integration.IntegrationBuilder {
    IntegrationBuilderImpl() {
    }

    @Override
    public Integration build() {
        return new Integration(this);
    }
}
