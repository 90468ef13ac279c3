/*
 * Static lookups that convert two-digit string codes to int flags and back, map free-text unit
 * names to numeric unit code strings, and pair attribute names with int codes in an enum. No state
 * is kept. parseFlagCode and flagToCode are inverses over the same five pairs, so a code that maps
 * to a flag maps back to itself.
 */
package app.fiscal;

/**
 * Преобразование кодов признаков и наименований единиц измерения.
 */
public abstract class UnitCodes {

    /**
     * Двузначный код в битовый флаг; для неизвестного кода — {@code defValue}.
     */
    public static int parseFlagCode(String code, int defValue) {
        // Switching on a String calls its hashCode, so a null code throws NullPointerException
        // rather than returning defValue. Matching is exact, so "1" or " 01" falls through to
        // defValue.
        switch (code) {
            case "01": return 16;
            case "02": return 1;
            case "03": return 32;
            case "04": return 2;
            case "05": return 4;
            default: return defValue;
        }
    }

    /**
     * Обратное преобразование; для прочих значений — пустая строка.
     */
    public static String flagToCode(int flag) {
        // Only the single values 1, 2, 4, 16 and 32 map back; a combination such as 3, or 0,
        // returns the empty string.
        switch (flag) {
            case 1: return "02";
            case 2: return "04";
            case 4: return "05";
            case 16: return "01";
            case 32: return "03";
            default: return "";
        }
    }

    /**
     * Код единицы измерения по наименованию (без учёта регистра и пробелов по
     * краям). Всё, что не распознано, получает код "255".
     */
    public static String unitNameToCode(String unit) {
        // Trimming and lower-casing let spellings that differ only in case or outer spaces share
        // one case: " Кг " becomes "кг" and returns "11". Inner spaces stay, which is why "кв м"
        // and "кв. м." are listed separately. Locale.ROOT keeps the lower-casing independent of
        // the device locale, and a null unit throws NullPointerException at trim().
        switch (unit.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "шт":
            case "шт.":
            case "ед":
            case "ед.":
            case "штук":
            case "штуки":
                return "0";
            case "см":
            case "см.":
                return "20";
            case "дм":
            case "дм.":
                return "21";
            case "м":
            case "м.":
            case "метр":
                return "22";
            case "км":
            case "к.м.":
            case "куб.м":
            case "куб.м.":
                return "42";
            case "мл":
            case "мл.":
                return "40";
            case "л":
            case "л.":
            case "литр":
                return "41";
            case "кв м":
            case "кв.м":
            case "кв.м.":
            case "кв. м.":
                return "32";
            case "кв. дм.":
            case "кв дм":
            case "кв.дм":
            case "кв.дм.":
                return "31";
            case "кв. см.":
            case "кв см":
            case "кв.см":
            case "кв.см.":
                return "30";
            case "гр":
            case "гр.":
            case "грамм":
            case "граммы":
                return "10";
            case "кг":
            case "кгр":
            case "кгр.":
                return "11";
            case "т":
            case "т.":
            case "тонна":
                return "12";
            case "гкал":
            case "гкал.":
            case "гкалл":
            case "гкалл.":
                return "51";
            case "д":
            case "д.":
            case "день":
            case "сут":
            case "сут.":
            case "сутки":
                return "70";
            case "мин":
            case "мин.":
            case "минута":
                return "72";
            case "с":
            case "с.":
            case "сек":
            case "сек.":
            case "секунда":
                return "73";
            case "ч":
            case "ч.":
            case "час":
                return "71";
            case "кб":
            case "кб.":
            case "кбайт":
                return "80";
            case "гб":
            case "гб.":
            case "гбайт":
                return "82";
            case "мб":
            case "мб.":
            case "мбайт":
                return "81";
            case "тб":
            case "тб.":
            case "тбайт":
                return "83";
            case "кв.ч":
            case "кв.ч.":
                return "50";
            // Any name not listed, including an empty one, returns "255"; there is no error path.
            default:
                return "255";
        }
    }

    /**
     * Реквизиты с их числовыми кодами.
     */
    public enum ProductAttribute {
        ExciseTag(1207),
        ItemProperty(1212),
        PaymentProperty(1214),
        CommodityCode(1162),
        MarkingAttributeCode(1163),
        MarkingAttribute1260(1260),
        MarkingAttribute1262(1262),
        MarkingAttribute1263(1263),
        MarkingAttribute1264(1264),
        MarkingAttribute1265(1265),
        MarkingCheckingResult(2106),
        SupplierTaxId(1226),
        MeasureUnitId(2108);

        /**
         * Maps each int code to its constant. The thirteen codes are distinct, so no put
         * overwrites another, and the TreeMap keeps them in ascending code order.
         */
        private static final java.util.Map BY_CODE;

        static {
            // This block runs after every enum constant has been constructed, so values() already
            // returns the full set and each code field is set.
            BY_CODE = new java.util.TreeMap();
            for (ProductAttribute p : values()) {
                BY_CODE.put(p.code, p);
            }
        }

        private final int code;

        ProductAttribute(int _code) {
            this.code = _code;
        }

        public int getCode() {
            return code;
        }
    }
}
