/*
 * Resolves a variant family step by step from the attribute keys its variants carry. The
 * dimensions are fixed at construction as those keys in first-seen order. The selections map only
 * changes at its end: select stores a value for the dimension at index selections.size(), and
 * undoSelection removes the latest key. Its keys therefore always equal a leading run of the
 * dimensions. buildOptions and findVariant both start from the variants that match every stored
 * pair: buildOptions summarises price, stock and selectability for each value of the next
 * dimension, and findVariant picks one variant once every dimension has a value.
 */
package app.variant;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateful resolver for one n-level variant family, at store ([stockKey]) scope.
 *
 * The dimension set is derived from the variants' attribute keys.
 *
 * The state is the variants list plus the user's current breadcrumb of [selections]. Every
 * match query goes through [filterMatching], which applies ALL selected attributes at once.
 */
public final class VariantSelection {
    private final List variants;
    private final String stockKey;
    private final boolean includeDisabled;
    /**
     * Set once from the variants' attribute keys; selecting and undoing never change it.
     */
    private final List dimensions;
    /**
     * Maps each dimension to its chosen value; insertion order equals dimension order because
     * select always fills the next dimension.
     */
    private final LinkedHashMap selections;

    public VariantSelection(List variants, String stockKey, boolean includeDisabled) {
        Intrinsics.checkNotNullParameter(variants, "variants");
        this.variants = variants;
        this.stockKey = stockKey;
        this.includeDisabled = includeDisabled;
        this.dimensions = collectDimensions(variants);
        this.selections = new LinkedHashMap();

    }

    /** Ordered set of attribute keys used across the family (e.g. [Size, Color]). */
    private final List collectDimensions(List variants) {
        LinkedHashSet keys = new LinkedHashSet();
        for (Variant variant : (List<Variant>) variants) {
            // Example: variants with keys {Size}, {Size, Color} and {Material} give [Size, Color,
            // Material]. A variant lacking a key cannot match once that dimension has a value.
            keys.addAll(variant.getAttributes().keySet());
        }
        return new ArrayList(keys);
    }

    /** Variants that match every current selection. */
    private final List filterMatching() {
        Iterable variantsIterable = (Iterable) this.variants;
        // A new list is built on each call, so callers may keep a result across later selection
        // changes.
        Collection collectionObject = new ArrayList();
        for (Object matchingVariantObject : variantsIterable) {

            Variant variant = (Variant) matchingVariantObject;
            Map matchingVariant = selections;

            boolean matchingIteration = true;
            // With no selections every variant matches, so step one sees the whole family.
            if (!matchingVariant.isEmpty()) {
                // Every stored pair must match; the loop stops at the first mismatch.
                for (Map.Entry selection : (Set<Map.Entry>) matchingVariant.entrySet()) {
                    String attributeKey = (String) selection.getKey();
                    String attributeValue = (String) selection.getValue();
                    // A variant without a value for the picked dimension never matches.
                    if (!Intrinsics.areEqual(variant.getAttributes().get(attributeKey), attributeValue)) {
                        matchingIteration = false;
                        break;
                    }
                }
            }
            if (matchingIteration) {
                collectionObject.add(matchingVariantObject);
            }
        }

        return (List) collectionObject;
    }

    /** Backtracking navigation — drop the most recent selection. True if one was removed. */
    public final boolean undoSelection() {
        Set selectionDimensions = selections.keySet();
        Intrinsics.checkNotNullExpressionValue(selectionDimensions, "<get-keys>(...)");
        // The last key is the most recent selection, because select inserts keys in dimension
        // order.
        String dimension = (String) CollectionsKt.lastOrNull((Iterable) selectionDimensions);
        // Nothing is selected, so the state stays unchanged and false is returned.
        if (dimension == null) {

            return false;
        }
        selections.remove(dimension);
        return true;
    }

    /** Select an option value for the active dimension. True if accepted. */
    public final boolean select(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // The value always goes to the active dimension, so callers cannot fill dimensions out of
        // order; once every dimension is filled, further calls return false.
        String activeDimension = nextDimension();
        if (activeDimension == null) {

            return false;
        }
        // The value is stored as given, without checking it against buildOptions; a value no
        // matching variant carries makes filterMatching return an empty list.
        selections.put(activeDimension, value);
        return true;
    }

    /** The next dimension still to be chosen, or null when complete. */
    public final String nextDimension() {
        // getOrNull returns null when the index is past the end, that is, when the selection is
        // complete or the family has no dimensions.
        return (String) CollectionsKt.getOrNull(this.dimensions, selections.size());
    }

    /** Selected value per dimension, in dimension order. */
    public final List getSelectedValues() {
        // Returns a copy, in dimension order, because the map's insertion order follows the
        // dimensions.
        return new ArrayList(selections.values());
    }

    /** Number of attribute axes (steps) the family uses. */
    public final int getDimensionCount() {
        return this.dimensions.size();
    }

    /** Number of axes already resolved. */
    public final int getSelectedCount() {
        return selections.size();
    }

    /** True when every dimension has a selection. */
    public final boolean isComplete() {
        // The XOR with true negates isEmpty, so a family without attribute keys is never complete
        // and findVariant returns null for it.
        return ((Collection) this.dimensions).isEmpty() ^ true && selections.size() == this.dimensions.size();
    }

    /** Options for the next dimension, built from the variants that match the current selections. */
    public final List buildOptions() {
        String activeDimension = nextDimension();
        if (activeDimension == null) {

            return CollectionsKt.emptyList();
        }
        // The final dimension carries concrete prices; earlier ones aggregate.
        boolean isFinalDimension = selections.size() == this.dimensions.size() - 1;
        List rows = filterMatching();
        // Keeps each value once, in the order it first appears among the matching variants;
        // variants lacking the active key add no option.
        LinkedHashSet distinctValues = new LinkedHashSet();
        for (Variant row : (List<Variant>) rows) {
            String value = (String) row.getAttributes().get(activeDimension);
            if (value != null) {
                distinctValues.add(value);
            }
        }
        ArrayList options = new ArrayList(CollectionsKt.collectionSizeOrDefault(distinctValues, 10));
        // Example: A {Size M, Color Red} costs 10 with stock 2, B {M, Blue} costs 12 with stock 0,
        // and C {L, Red} costs 15 with stock 1. Step one gives M (from 10, stock 2, no variance
        // because only A is in stock) and L (15, stock 1). After choosing M: Red has exact price
        // 10; Blue has no in-stock variant, so its price source falls back to B, giving exact 12,
        // stock 0, enabled only with includeDisabled.
        for (String value : (LinkedHashSet<String>) distinctValues) {
            Iterable rowsDimensionIterable = (Iterable) rows;
            ArrayList rowsDimension = new ArrayList();
            for (Object rowObject : rowsDimensionIterable) {
                if (Intrinsics.areEqual(((Variant) rowObject).getAttributes().get(activeDimension), value)) {
                    rowsDimension.add(rowObject);
                }
            }
            Iterable priceSourceIterable = (Iterable) rowsDimension;
            Collection priceSourceInStockCollection = new ArrayList();

            // Prefer in-stock variants, when the option is not fully out of stock.
            for (Object priceSourceObject : priceSourceIterable) {
                if (((Variant) priceSourceObject).getStockQuantity(stockKey) > 0.0d) {
                    priceSourceInStockCollection.add(priceSourceObject);
                }
            }
            // Falls back to every variant of the option when none is in stock, so an out-of-stock
            // option still shows a price.
            Iterable priceSource = priceSourceInStockCollection.isEmpty() ? (Iterable) rowsDimension : priceSourceInStockCollection;
            Iterable priceSourceIterable1 = priceSource;
            Collection pricesCollection = new ArrayList(CollectionsKt.collectionSizeOrDefault(priceSourceIterable1, 10));
            for (Variant variant : (Iterable<Variant>) priceSourceIterable1) {
                pricesCollection.add(Double.valueOf(variant.getPrice(stockKey)));
            }
            List prices = (List) pricesCollection;

            // Stock is summed over the in-stock variants only.
            double inStockTotal = 0.0;
            // Sums only the in-stock variants, so zero or negative stock never lowers the total,
            // which is 0 when none is in stock.
            for (Variant variant : (Iterable<Variant>) priceSourceInStockCollection) {
                inStockTotal += variant.getStockQuantity(stockKey);
            }

            Variant firstVariant = (Variant) CollectionsKt.firstOrNull(rowsDimension);
            // The unit comes from the option's first variant, whatever its stock; a missing unit
            // becomes an empty string.
            String unit = (firstVariant == null) ? null : firstVariant.getUnit();
            if (unit == null) {
                unit = "";
            }

            // Each option has at least one variant, so prices is non-empty and the 0.0 fallback is
            // not reached here.
            Double minPrice = CollectionsKt.minOrNull((Iterable<Double>) prices);
            double lowestPrice = (minPrice != null) ? minPrice.doubleValue() : 0.0;
            // Variance is judged only on the price-source prices, matching how fromPrice is
            // chosen.
            boolean priceVaries = CollectionsKt.distinct(prices).size() > 1;

            Double exactPrice = null;
            // An exact price needs the final step and exactly one variant behind the option; two
            // variants sharing the same attributes show only the from price.
            if (isFinalDimension && rowsDimension.size() == 1) {
                // Direct price from the one matching product.
                exactPrice = Double.valueOf(((Variant) rowsDimension.get(0)).getPrice(stockKey));
            }
            boolean purchasable = false;
            if (!rowsDimension.isEmpty()) {
                for (Variant variant : (Iterable<Variant>) rowsDimension) {
                    // The option is enabled when any of its variants passes
                    // VariantGrouper.matches; with includeDisabled every option is enabled.
                    if (VariantGrouper.matches(variant, stockKey, includeDisabled)) {
                        purchasable = true;
                        break;
                    }
                }
            }
            SelectionOption option = new SelectionOption(value,
                    inStockTotal,
                    unit,
                    lowestPrice,
                    priceVaries,
                    exactPrice,
                    purchasable);
            options.add(option);
        }
        return options;
    }

    /** Final resolver — resolves the complete selection to exactly one variant row. */
    public final Variant findVariant() {
        // An incomplete selection, or a family without dimensions, resolves to nothing.
        if (!isComplete()) {

            return null;
        }
        List rowsMatchingSelections = filterMatching();
        Variant strictMatch = null;
        // Takes the first selectable variant in the family's list order.
        for (Object rowObject : rowsMatchingSelections) {
            if (VariantGrouper.matches((Variant) rowObject, stockKey, includeDisabled)) {
                strictMatch = (Variant) rowObject;
                break;
            }
        }
        Variant matchedVariant = strictMatch;
        // With no selectable variant the first match is used; when nothing matches at all the
        // result stays null.
        if (matchedVariant == null) {
            // No selectable match, fall back to the first match.
            matchedVariant = (Variant) CollectionsKt.firstOrNull(rowsMatchingSelections);
        }
        return matchedVariant;
    }

    /** One selectable option in the current dimension. */
    public static final class SelectionOption {
        private final String value;
        private final double inStockQty;
        private final String unit;
        private final double fromPrice;
        private final boolean priceVaries;
        private final Double exactPrice;
        private final boolean enabled;

        /**
         * [Option] for a given [value].
         *
         * Option state: [enabled] is whether this option can be picked at [stockKey]
         */
        public SelectionOption(String value, double inStockQty, String unit, double fromPrice, boolean priceVaries, Double exactPrice, boolean enabled) {
            Intrinsics.checkNotNullParameter(value, "value");
            Intrinsics.checkNotNullParameter(unit, "unit");
            this.value = value;
            this.inStockQty = inStockQty;
            this.unit = unit;
            this.fromPrice = fromPrice;
            this.priceVaries = priceVaries;
            this.exactPrice = exactPrice;
            this.enabled = enabled;
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        public final Double getExactPrice() {
            return this.exactPrice;
        }

        public final double getFromPrice() {
            return this.fromPrice;
        }

        public final double getInStockQty() {
            return this.inStockQty;
        }

        public final boolean isPriceVaries() {
            return this.priceVaries;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {

                return true;
            }
            if (!(obj instanceof SelectionOption)) {

                return false;
            }
            SelectionOption selectionOption = (SelectionOption) obj;
            if (!Intrinsics.areEqual(this.value, selectionOption.value)) {

                return false;
            }
            if (Double.compare(this.inStockQty, selectionOption.inStockQty) != 0) {

                return false;
            }
            if (!Intrinsics.areEqual(this.unit, selectionOption.unit)) {

                return false;
            }
            if (Double.compare(this.fromPrice, selectionOption.fromPrice) != 0) {

                return false;
            }
            if (this.priceVaries != selectionOption.priceVaries) {

                return false;
            }
            if (!Intrinsics.areEqual(this.exactPrice, selectionOption.exactPrice)) {

                return false;
            }
            if (this.enabled != selectionOption.enabled) {

                return false;
            }
            return true;
        }

        public final String getUnit() {
            return this.unit;
        }

        public final String getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // Combines all seven fields with the 31 multiplier, consistent with equals comparing
            // the same fields.
            int result = ((((this.value.hashCode() * 31 + Double.hashCode(this.inStockQty)) * 31 + this.unit.hashCode()) * 31 + Double.hashCode(this.fromPrice)) * 31 + Boolean.hashCode(this.priceVaries)) * 31;
            return (result + (this.exactPrice == null ? 0 : this.exactPrice.hashCode())) * 31 + Boolean.hashCode(this.enabled);
        }

        @Override
        public String toString() {
            return "Option(value=" + this.value + ", inStockQty=" + this.inStockQty + ", unit=" + this.unit + ", fromPrice=" + this.fromPrice + ", priceVaries=" + this.priceVaries + ", exactPrice=" + this.exactPrice + ", enabled=" + this.enabled + ")";
        }
    }
}
