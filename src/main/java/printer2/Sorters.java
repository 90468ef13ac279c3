/*
 * Supplies shared raw Comparator constants for sorting lists of names, longs, receipts, documents,
 * cash shifts, analytics events and products. Several variants read the object stored under
 * "arg_object" in a Map row, and each descending variant negates the result of its ascending
 * logic. Because the constants are raw types, passing the wrong element type fails only at run
 * time with a ClassCastException. Product comparators order by type first and then by name, and
 * recordNameAscending orders documents by cash flag, store and sum.
 */
package printer2;

import app.model.AnalyticsEvent;
import app.model.CashShift;
import app.model.Document;
import app.model.NamedEntity;
import app.model.Product;
import app.model.Receipt;
import app.model2.ProductKind;
import app.model2.ProductType;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public abstract class Sorters {

    /**
     * Null names sort first. Strings are trimmed and lowercased with Locale.US, so the order does
     * not change with the device locale. They are then compared char by char, returning the
     * difference of the first unequal pair: "  Apple" against "apricot" meets 'p' and 'r' at index
     * 2, returns -2, and puts Apple first.
     */
    public static final Comparator nameAscending = new Comparator<String>() {

        @Override
        public int compare(String o1, String o2) {
            return compareIgnoreCase(o1, o2);
        }

        public int compareIgnoreCase(String str1, String str2) {

            if (str1 == null && str2 == null) {
                return 0;
            }

            if (str1 == null) {
                return -1;
            }

            if (str2 == null) {
                return 1;
            }

            String p1 = str1.trim().toLowerCase(Locale.US), p2 = str2.trim().toLowerCase(Locale.US);

            int len1 = p1.length(), len2 = p2.length();
            int lim = Math.min(len1, len2);

            char v1[] = p1.toCharArray();
            char v2[] = p2.toCharArray();
            char c1, c2;

            int k = 0;
            while (k < lim) {

                c1 = v1[k]; c2 = v2[k];

                if (c1 != c2) {
                    return c1 - c2;
                }
                k++;
            }

            // When one string is a prefix of the other, the shorter one comes first: "ab" against
            // "abc" gives -1.
            return len1 - len2;
        }

    };


    /**
     * Negates nameAscending, which also moves null names to the end.
     */
    public static final Comparator nameDescending = new Comparator<String>() {

        @Override
        public int compare(String o1, String o2) {
            return compareIgnoreCase(o1, o2);
        }

        public int compareIgnoreCase(String str1, String str2) {
            return -nameAscending.compare(str1, str2);
        }

    };


    /**
     * Both values must be non-null, because compareTo is called on the first one.
     */
    public static final Comparator longAscending = new Comparator<Long>() {

        @Override
        public int compare(Long o1, Long o2) {
            return compareLongs(o1, o2);
        }

        public int compareLongs(Long value1, Long value2) {
            return value1.compareTo(value2);
        }

    };


    public static final Comparator longDescending = new Comparator<Long>() {

        @Override
        public int compare(Long o1, Long o2) {
            return compareLongs(o1, o2);
        }

        public int compareLongs(Long value1, Long value2) {
            // Long.compareTo returns -1, 0 or 1 here, so negating it cannot overflow.
            return -value1.compareTo(value2);
        }

    };

    /**
     * Orders receipts by getDate, oldest first. Elements must be non-null.
     */
    public static final Comparator dateAscending = new Comparator<Receipt>() {

        @Override
        public int compare(Receipt o1, Receipt o2) {
            return compareRecords(o1, o2);
        }

        public int compareRecords(Receipt cnt1, Receipt cnt2) {

            long date1 = cnt1.getDate();
            long date2 = cnt2.getDate();

            return Long.compare(date1, date2);
        }

    };


    /**
     * Typed to Document, not Receipt, and orders newest first.
     */
    public static final Comparator dateDescending = new Comparator<Document>() {

        @Override
        public int compare(Document o1, Document o2) {
            return compareRecords(o1, o2);
        }

        public int compareRecords(Document cnt1, Document cnt2) {

            long date1 = cnt1.getDate();
            long date2 = cnt2.getDate();

            return -Long.compare(date1, date2);
        }

    };


    /**
     * Each map must hold a Document under "arg_object". A missing entry or a different type fails
     * with an exception.
     */
    public static final Comparator mapDateAscending = new Comparator<Map>() {

        @Override
        public int compare(Map o1, Map o2) {
            return compareMapRecords(o1, o2);
        }

        public int compareMapRecords(Map map1, Map map2) {

            Document cnt1 = (Document) map1.get("arg_object"), cnt2 = (Document) map2.get("arg_object");

            long date1 = cnt1.getDate();
            long date2 = cnt2.getDate();

            return Long.compare(date1, date2);
        }

    };


    /**
     * Unlike mapDateAscending, this casts the "arg_object" value to Receipt.
     */
    public static final Comparator mapDateDescending = new Comparator<Map>() {

        @Override
        public int compare(Map o1, Map o2) {
            return compareMapRecords(o1, o2);
        }

        public int compareMapRecords(Map map1, Map map2) {

            Receipt cnt1 = (Receipt) map1.get("arg_object"), cnt2 = (Receipt) map2.get("arg_object");

            long date1 = cnt1.getDate();
            long date2 = cnt2.getDate();

            return -Long.compare(date1, date2);
        }

    };


    /**
     * Each map must hold a CashShift under "arg_object", and rows are ordered by opening time.
     */
    public static final Comparator mapTimeAscending = new Comparator<Map>() {

        @Override
        public int compare(Map o1, Map o2) {
            return compareMapShifts(o1, o2);
        }

        public int compareMapShifts(Map map1, Map map2) {

            CashShift cnt1 = (CashShift) map1.get("arg_object"), cnt2 = (CashShift) map2.get("arg_object");

            long date1 = cnt1.getOpenTime();
            long date2 = cnt2.getOpenTime();

            return Long.compare(date1, date2);
        }

    };


    public static final Comparator mapTimeDescending = new Comparator<Map>() {

        @Override
        public int compare(Map o1, Map o2) {
            return compareMapShifts(o1, o2);
        }

        public int compareMapShifts(Map map1, Map map2) {

            CashShift cnt1 = (CashShift) map1.get("arg_object"), cnt2 = (CashShift) map2.get("arg_object");

            long date1 = cnt1.getOpenTime();
            long date2 = cnt2.getOpenTime();

            return -Long.compare(date1, date2);
        }

    };

    /**
     * Despite the id in its name, this orders events by getTime, earliest first.
     */
    public static final Comparator idAscending = new Comparator<AnalyticsEvent>() {

        @Override
        public int compare(AnalyticsEvent o1, AnalyticsEvent o2) {
            return compareEvents(o1, o2);
        }

        public int compareEvents(AnalyticsEvent e1, AnalyticsEvent e2) {

            long date1 = e1.getTime();
            long date2 = e2.getTime();

            return Long.compare(date1, date2);
        }

    };

    public static final Comparator idDescending = new Comparator<AnalyticsEvent>() {

        @Override
        public int compare(AnalyticsEvent o1, AnalyticsEvent o2) {
            return compareEvents(o1, o2);
        }

        public int compareEvents(AnalyticsEvent e1, AnalyticsEvent e2) {

            long date1 = e1.getTime();
            long date2 = e2.getTime();

            return -Long.compare(date1, date2);
        }

    };


    /**
     * Orders cash shifts by opening time, earliest first.
     */
    public static final Comparator timeAscending = new Comparator<CashShift>() {

        @Override
        public int compare(CashShift o1, CashShift o2) {
            return compareShifts(o1, o2);
        }

        public int compareShifts(CashShift cnt1, CashShift cnt2) {

            long date1 = cnt1.getOpenTime();
            long date2 = cnt2.getOpenTime();

            return Long.compare(date1, date2);
        }

    };


    public static final Comparator timeDescending = new Comparator<CashShift>() {

        @Override
        public int compare(CashShift o1, CashShift o2) {
            return compareShifts(o1, o2);
        }

        public int compareShifts(CashShift cnt1, CashShift cnt2) {

            long date1 = cnt1.getOpenTime();
            long date2 = cnt2.getOpenTime();

            return -Long.compare(date1, date2);
        }

    };


    /**
     * Null products sort first. If exactly one product has a type, the typeless one sorts first.
     * Different ranks are ordered by ProductType.compareRank, and equal ranks or two typeless
     * products fall back to the same case-insensitive name order as nameAscending.
     */
    public static final Comparator documentAscending = new Comparator<Product>() {

        public int compare(Product o1, Product o2) {
            return compareProducts(o1, o2);
        }

        private int compareNames(String str1, String str2) {

            if (str1 == null && str2 == null) {
                return 0;
            }

            if (str1 == null) {
                return -1;
            }

            if (str2 == null) {
                return 1;
            }

            String p1 = str1.trim().toLowerCase(Locale.US), p2 = str2.trim().toLowerCase(Locale.US);

            int len1 = p1.length(), len2 = p2.length();
            int lim = Math.min(len1, len2);

            char v1[] = p1.toCharArray();
            char v2[] = p2.toCharArray();
            char c1, c2;

            int k = 0;
            while (k < lim) {

                c1 = v1[k]; c2 = v2[k];

                if (c1 != c2) {
                    return c1 - c2;
                }
                k++;
            }

            return len1 - len2;
        }

        private int compareProducts(Product product1, Product product2) {

            if (product1 == null && product2 == null) {
                return 0;
            }

            if (product1 == null) {
                return -1;
            }

            if (product2 == null) {
                return 1;
            }

            String name1 = product1.getName();
            String name2 = product2.getName();

            ProductType pt1 = product1.getType();
            ProductType pt2 = product2.getType();

            if (pt1 != null || pt2 != null) {

                if (pt1 == null) {
                    return -1;
                }

                if (pt2 == null) {
                    return 1;
                }

                if (pt1.getRank() != pt2.getRank()) {

                    return pt1.compareRank(pt2);

                } else {

                    return compareNames(name1, name2);
                }

            } else {

                return compareNames(name1, name2);
            }
        }

    };


    /**
     * Like documentAscending, except that when ranks differ, a product whose type kind is GROUP
     * comes first. For example, a group named "Zeta" sorts before an item named "Alpha". When
     * neither product is a group, names decide even across ranks.
     */
    public static final Comparator documentGroupFirst = new Comparator<Product>() {

        @Override
        public int compare(Product o1, Product o2) {
            return compareProductsByGroup(o1, o2);
        }

        private int compareNames(String str1, String str2) {

            if (str1 == null && str2 == null) {
                return 0;
            }

            if (str1 == null) {
                return -1;
            }

            if (str2 == null) {
                return 1;
            }

            String p1 = str1.trim().toLowerCase(Locale.US), p2 = str2.trim().toLowerCase(Locale.US);

            int len1 = p1.length(), len2 = p2.length();
            int lim = Math.min(len1, len2);

            char v1[] = p1.toCharArray();
            char v2[] = p2.toCharArray();
            char c1, c2;

            int k = 0;
            while (k < lim) {

                c1 = v1[k]; c2 = v2[k];

                if (c1 != c2) {
                    return c1 - c2;
                }
                k++;
            }

            return len1 - len2;
        }

        public int compareProductsByGroup(Product product1, Product product2) {

            if (product1 == null && product2 == null) {
                return 0;
            }

            if (product1 == null) {
                return -1;
            }

            if (product2 == null) {
                return 1;
            }

            String name1 = product1.getName();
            String name2 = product2.getName();

            ProductType pt1 = product1.getType();
            ProductType pt2 = product2.getType();

            if (pt1 != null || pt2 != null) {

                if (pt1 == null) {
                    return -1;
                }

                if (pt2 == null) {
                    return 1;
                }

                if (pt1.getRank() != pt2.getRank()) {

                    if (pt1.getKind() == ProductKind.GROUP) {
                        return -1;
                    }

                    if (pt2.getKind() == ProductKind.GROUP) {
                        return 1;
                    }

                    return compareNames(name1, name2);

                } else {

                    return compareNames(name1, name2);
                }

            } else {

                return compareNames(name1, name2);
            }
        }

    };


    /**
     * Ignores product types and orders by name only through nameAscending, with null products
     * first.
     */
    public static final Comparator documentNameAscending = new Comparator<Product>() {

        @Override
        public int compare(Product o1, Product o2) {
            return compareProductNames(o1, o2);
        }

        public int compareProductNames(Product product1, Product product2) {

            if (product1 == null && product2 == null) {
                return 0;
            }

            if (product1 == null) {
                return -1;
            }

            if (product2 == null) {
                return 1;
            }

            String name1 = product1.getName();
            String name2 = product2.getName();

            return Sorters.nameAscending.compare(name1, name2);
        }

    };


    /**
     * Null products are handled before delegating, so they still sort first even though null names
     * sort last here.
     */
    public static final Comparator documentNameDescending = new Comparator<Product>() {

        @Override
        public int compare(Product o1, Product o2) {
            return compareProductNames(o1, o2);
        }

        public int compareProductNames(Product product1, Product product2) {

            if (product1 == null && product2 == null) {
                return 0;
            }

            if (product1 == null) {
                return -1;
            }

            if (product2 == null) {
                return 1;
            }

            String name1 = product1.getName();
            String name2 = product2.getName();

            return Sorters.nameDescending.compare(name1, name2);
        }

    };


    /**
     * Cash documents come before non-cash ones, because -Boolean.compare(true, false) is -1. Among
     * documents with the same cash flag, a null store sorts first. When both stores are null or
     * share an id, the larger sum comes first: sums 100 and 250 at store "s1" put 250 first.
     * Otherwise store ids are ordered with nameAscending.
     */
    private static int compareRecords(Document object1, Document object2) {

        if (object1 == null && object2 == null) {
            return 0;
        }

        if (object1 == null) {
            return -1;
        }

        if (object2 == null) {
            return 1;
        }

        double sum1 = object1.getSum(), sum2 = object2.getSum();

        boolean cash1 = object1.isCash(), cash2 = object2.isCash();
        NamedEntity store1 = object1.getStore(), store2 = object2.getStore();

        if (cash1 != cash2) {
            return -Boolean.compare(cash1, cash2);
        }

        if (store1 == null && store2 == null) {
            return -Double.compare(sum1, sum2);
        }

        if (store1 == null) {
            return -1;
        }

        if (store2 == null) {
            return 1;
        }

        if (TextUtils.equals(store1.getId(), store2.getId())) {
            return -Double.compare(sum1, sum2);
        }

        return Sorters.nameAscending.compare(store1.getId(), store2.getId());
    }

    /**
     * Despite its name, this orders through compareRecords, not by document name.
     */
    public static final Comparator recordNameAscending = (Comparator<Document>) (o1, o2) -> compareRecords(o1, o2);

}
