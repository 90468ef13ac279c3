/*
 * Flattens a variant list into display items and answers stock and price questions about a list of
 * variants. group makes two passes over the same input. The first builds a map from each non-empty
 * group id to that group's members in input order. The second walks the input again and, for each
 * variant, emits either its family (once, at the first member) or the variant alone, tracking
 * already emitted group ids in a set. The static helpers hold no shared state, and matches is also
 * the selectability test VariantSelection applies to options and to the variant it resolves.
 */
package app.variant;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Groups variants that share a group id into families, keeping the input order.
 *
 * A family is emitted at the position of its first member, when the group has at least two
 * members and one of them has attributes. Every other variant is emitted on its own as a
 * {@link VariantItem.SingleVariant}.
 *
 * Usage:
 *   List variants = VariantGrouper.group(raw);
 */
public final class VariantGrouper {
    /**
     * Singleton holder; every method of the class is static, so this instance carries no state.
     */
    public static final VariantGrouper INSTANCE = new VariantGrouper();

    private VariantGrouper() {
    }

    /**
     * A node in the flattened
     *
     *  [B1, Size-Red, Size-Blue, B2] → [B1, Size(Red+Blue), B2]
     */
    public abstract static class VariantItem {
        /**
         * Private constructor: only classes nested in VariantGrouper can extend VariantItem, and
         * the ones here are SingleVariant and VariantFamily.
         */
        private VariantItem() {
        }

        /** A variant shown on its own. */
        public static final class SingleVariant extends VariantItem {
            private final Variant variant;

            public SingleVariant(Variant variant) {
                Intrinsics.checkNotNullParameter(variant, "variant");
                this.variant = variant;
            }

            public final Variant getVariant() {
                return this.variant;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {

                    return true;
                }
                if (!(obj instanceof SingleVariant)) {

                    return false;
                }
                SingleVariant singleVariant = (SingleVariant) obj;
                if (!Intrinsics.areEqual(this.variant, singleVariant.variant)) {

                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // Hash and equality depend only on the wrapped variant, so two singles around
                // equal variants compare equal.
                return this.variant.hashCode();
            }

            @Override
            public String toString() {
                return "Single(variant=" + this.variant + ")";
            }
        }

        /** Variants of one group that are presented together. */
        public static final class VariantFamily extends VariantItem {
            private final String groupId;
            private final String groupName;
            /**
             * In group() this is the very list built in the pre-pass, so it holds every member of
             * the group in input order, including members whose own attributes are empty.
             */
            private final List variants;

            public VariantFamily(String groupId, String groupName, List variants) {
                Intrinsics.checkNotNullParameter(groupId, "groupId");
                Intrinsics.checkNotNullParameter(groupName, "groupName");
                Intrinsics.checkNotNullParameter(variants, "variants");
                this.groupId = groupId;
                this.groupName = groupName;
                this.variants = variants;
            }

            public final String getGroupId() {
                return this.groupId;
            }

            public final String getGroupName() {
                return this.groupName;
            }

            public final List getVariants() {
                return this.variants;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {

                    return true;
                }
                if (!(obj instanceof VariantFamily)) {

                    return false;
                }
                VariantFamily variantFamily = (VariantFamily) obj;
                if (!Intrinsics.areEqual(this.groupId, variantFamily.groupId)) {

                    return false;
                }
                if (!Intrinsics.areEqual(this.groupName, variantFamily.groupName)) {

                    return false;
                }
                if (!Intrinsics.areEqual(this.variants, variantFamily.variants)) {

                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // Combines all three fields with the usual 31 multiplier, consistent with equals
                // comparing the same three fields.
                return (this.groupId.hashCode() * 31 + this.groupName.hashCode()) * 31 + this.variants.hashCode();
            }

            @Override
            public String toString() {
                return "Family(groupId=" + this.groupId + ", groupName=" + this.groupName + ", variants=" + this.variants + ")";
            }
        }
    }

    /**
     * Returns a new list of items. For example [B1 (no group), Red (group G, has attributes), B2,
     * Blue (group G)] yields [Single B1, Family G (Red, Blue), Single B2].
     */
    public static final List group(List variants) {
        Intrinsics.checkNotNullParameter(variants, "variants");

        // Pre-pass – collect each group's members in one map, built once up front.
        LinkedHashMap groupMap = new LinkedHashMap<>();
        for (Variant variant : (List<Variant>) variants) {
            String groupId = variant.getGroupId();
            // An empty group id means ungrouped: such a variant never enters the map and is always
            // emitted on its own in the second pass.
            if (groupId.length() > 0) {
                Object entryValue = groupMap.get(groupId);
                // The first member of a group creates its list and later members append to it, so
                // each list keeps input order.
                if (entryValue == null) {
                    entryValue = new ArrayList();
                    groupMap.put(groupId, entryValue);
                }
                ((List) entryValue).add(variant);
            }
        }

        List<VariantItem> result = new ArrayList();
        HashSet<String> emittedFamilies = new HashSet();

        // The second pass walks the original list, not the map, which keeps each emitted item at
        // the position of the variant that produced it.
        for (Variant variant : (List<Variant>) variants) {
            // Look up the group's prepared member list.
            List familyMembers = null;
            String groupId = variant.getGroupId();
            if (groupId.length() > 0) {
                familyMembers = (List) groupMap.get(groupId);
            }

            List members = familyMembers;
            // Emit a family ONLY when it is plural AND at least one member has attributes;
            // otherwise the variant stands alone. The family is placed at its first member.
            boolean familyApplies = false;
            // Example: a group of one member with attributes fails the size test and stays single.
            // A group of two members where both have empty attributes finds no attributes, so each
            // member is emitted singly at its own position.
            if (familyMembers != null && members.size() >= 2) {
                Iterable familyMembersIterable = (Iterable) familyMembers;
                if (!(familyMembersIterable instanceof Collection) || !((Collection) familyMembersIterable).isEmpty()) {
                    // The scan stops at the first member with non-empty attributes. Members are
                    // checked as a group, so a family can include members that have no attributes
                    // themselves.
                    Iterator familyMembersIterator = ((Iterable) familyMembers).iterator();
                    while (true) {
                        if (!familyMembersIterator.hasNext()) {
                            break;
                        }
                        Variant member = (Variant) familyMembersIterator.next();
                        if (!member.getAttributes().isEmpty()) {
                            familyApplies = true;
                            break;
                        }
                    }
                }
            }
            if (familyApplies) {
                // Set.add returns false for a group id already seen, so later members of an
                // emitted family add nothing; the family appears once, where its first member
                // stood.
                if (emittedFamilies.add(variant.getGroupId())) {
                    String familyGroupId = variant.getGroupId();
                    // The family name comes from the first member in input order; the other
                    // members' group names are not consulted.
                    String familyGroupName = variant.getGroupName();
                    // familyApplies is only set after familyMembers was found non-null, so this
                    // check holds whenever the branch runs.
                    Intrinsics.checkNotNull(familyMembers);
                    result.add(new VariantItem.VariantFamily(familyGroupId, familyGroupName, familyMembers));
                }
            } else {
                // Otherwise emit the variant on its own.
                result.add(new VariantItem.SingleVariant(variant));
            }

        }

        return result;
    }

    /** Returns how many of [variants] have a positive stock quantity for [stockKey]. */
    public static final int countMatching(List variants, String stockKey) {
        Intrinsics.checkNotNullParameter(variants, "variants");
        // Counts strictly positive stock only; for stocks [3, 0, -1] the result is 1.
        int inStockFamilyCount = 0;
        Iterable variantsIterable = (Iterable) variants;
        boolean isCollection = variantsIterable instanceof Collection;
        if (!isCollection || !((Collection) variantsIterable).isEmpty()) {
            Iterator variantsIterableIterator = variantsIterable.iterator();
            while (true) {
                if (!variantsIterableIterator.hasNext()) {

                    break;
                }
                Object variantsIterableObject = variantsIterableIterator.next();
                Variant variant = (Variant) variantsIterableObject;
                if (variant.getStockQuantity(stockKey) > 0.0d) {
                    inStockFamilyCount += 1;
                    // An int counter past its maximum wraps negative; this turns that case into an
                    // exception instead of returning a negative count.
                    if (inStockFamilyCount < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }
        }
        return inStockFamilyCount;
    }

    /** True when this variant can be selected (in stock, or negative-sale allowed). */
    public static final boolean matches(Variant variant, String stockKey, boolean includeDisabled) {
        Intrinsics.checkNotNullParameter(variant, "variant");
        // With includeDisabled true, every variant is selectable whatever its stock; otherwise its
        // stock at stockKey must be strictly above zero.
        return includeDisabled || variant.getStockQuantity(stockKey) > 0.0d;
    }

    /** Smallest price across [variants] - prefers in-stock ones. */
    public static final double minPrice(List variants, String stockKey) {
        Intrinsics.checkNotNullParameter(variants, "variants");
        // An empty list returns 0.0 rather than reaching the empty-iterator exception below.
        if (variants.isEmpty()) {

            return 0.0d;
        }
        Iterable variantsIterable = (Iterable) variants;
        ArrayList inStockList = new ArrayList();
        for (Object variantObject : variantsIterable) {

            if (((Variant) variantObject).getStockQuantity(stockKey) > 0.0d) {
                inStockList.add(variantObject);
            }
        }
        // Falls back to all variants when none is in stock, so a price is still found. Example:
        // prices 10 (stock 0), 12 (stock 3) and 15 (stock 1) give candidates [12, 15] and a result
        // of 12, though 10 is lower.
        Iterable candidatesSource = (Iterable) (inStockList.isEmpty() ? variants : inStockList);
        Iterator prices = ((Iterable) candidatesSource).iterator();
        if (!prices.hasNext()) {

            throw new NoSuchElementException();
        }
        // Seeds the running minimum with the first candidate's price; Math.min then folds in the
        // rest.
        double runningMin = ((Variant) prices.next()).getPrice(stockKey);
        while (prices.hasNext()) {

            runningMin = Math.min(runningMin, ((Variant) prices.next()).getPrice(stockKey));
        }
        return runningMin;
    }

    /** True when the family has more than one distinct price - prefers in-stock ones. */
    public static final boolean hasPriceVariance(List variants, String stockKey) {
        Intrinsics.checkNotNullParameter(variants, "variants");
        // An empty list has no prices to differ, so the answer is false.
        if (variants.isEmpty()) {

            return false;
        }
        Iterable variantsIterable = (Iterable) variants;
        ArrayList inStockList = new ArrayList();
        for (Object variantObject : variantsIterable) {

            if (((Variant) variantObject).getStockQuantity(stockKey) > 0.0d) {
                inStockList.add(variantObject);
            }
        }
        // Uses the same candidate rule as minPrice, so both helpers judge the same set of
        // variants.
        Iterable candidatesSource = (Iterable) (inStockList.isEmpty() ? variants : inStockList);
        ArrayList prices = new ArrayList(CollectionsKt.collectionSizeOrDefault(candidatesSource, 10));
        for (Object variantsIterableObject : (Iterable) candidatesSource) {

            prices.add(Double.valueOf(((Variant) variantsIterableObject).getPrice(stockKey)));
        }
        // distinct compares boxed Doubles by equality. [12.0, 12.0] gives one value and false;
        // [12.0, 15.0] gives true. A cheaper out-of-stock variant adds no variance while another
        // variant is in stock.
        return CollectionsKt.distinct(prices).size() > 1;
    }
}
