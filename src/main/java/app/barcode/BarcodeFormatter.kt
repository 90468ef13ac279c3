/*
 * Prepares scanned barcode text according to its source. normalizeHid handles HID-scanner input.
 * Text that already contains a GS character (0x1D) is returned as it is. Text without one is
 * tested against the GsLayout patterns in declaration order, and the first layout that matches
 * inserts GS at its fixed positions. Serial-port and camera input are only trimmed of control
 * characters at both ends. Each GsLayout holds a regex for text without separators, a regex for
 * text with them, the insert positions and the AI codes.
 */
package app.barcode;

/**
 * Обработчик штрихкодов с учётом источника (камера, HID-сканер или последовательный порт).
 */
object BarcodeFormatter {

    /**
     * Нормализация данных с HID-сканера.
     *
     * Если строка уже содержит GS (0x1D), она возвращается без изменений;
     * иначе GS (0x1D) вставляются по первой структуре, шаблону которой соответствует строка.
     */
    fun normalizeHid(hidInput: String): String {
        return if (hidInput.contains('\u001D')) {
            GsLayout.values().forEach { layout ->
                if (layout.gsPattern?.matches(hidInput) == true) {
                    layout.splitAtGs(hidInput)
                }
            }
            hidInput
        } else {
            // Order of values() matters, because the first layout whose pattern matches decides
            // the result.
            GsLayout.values().forEach { layout ->
                if (layout.pattern.matches(hidInput)) return layout.insertGroupSeparators(hidInput)
            }
            // Text that matches no layout comes back unchanged.
            hidInput
        }
    }

    /**
     * Известные структуры кода: шаблон без разделителей, шаблон с GS (0x1D),
     * позиции вставки GS и коды AI, соответствующие разделителям.
     */
    enum class GsLayout(
        val pattern: Regex,
        val gsPattern: Regex?,
        private val gsPositions: IntArray,
        private val aiCodes: List<String>?
    ) {
        /**
         * Positions count characters of the unseparated text. 01 plus 14 characters plus 21 plus 7
         * characters ends at index 25, so GS lands just before the 93 code.
         */
        LENGTH_32_1_GS(
            Regex("^01.{14}21.{7}93.{4}$"),
            Regex("^01.{14}21.{7}\u001D.{4}$"),
            intArrayOf(25),
            listOf("93")
        ),

        LENGTH_31_1_GS(
            Regex("^01.{14}21.{6}93.{4}$"),
            Regex("^01.{14}21.{6}\u001D.{4}$"),
            intArrayOf(24),
            listOf("93")
        ),

        LENGTH_38_1_GS(
            Regex("^01.{14}21.{13}93.{4}$"),
            Regex("^01.{14}21.{13}\u001D.{4}$"),
            intArrayOf(31),
            listOf("93")
        ),

        LENGTH_42_2_GS(
            Regex("^01.{14}21.{6}93.{4}3103.{6}$"),
            Regex("^01.{14}21.{6}\u001D.{4}\u001D03.{6}$"),
            intArrayOf(24, 30),
            listOf("93", "31")
        ),

        LENGTH_43_2_GS(
            Regex("^01.{14}21.{7}93.{4}335.{1}.{6}$"),
            Regex("^01.{14}21.{7}\u001D.{4}\u001D5.{1}.{6}$"),
            intArrayOf(25, 31),
            listOf("93", "33")
        ),

        /**
         * The trailing .* lets longer text match. The second position 35 is 25 plus the 8005 code
         * and its 6 characters, which puts GS before 93.
         */
        LENGTH_43_AND_MORE_2_GS(
            pattern = Regex("^01.{14}21.{7}8005.{6}93.{4}.*$"),
            gsPattern = Regex("^01.{14}21.{7}\u001D05.{6}\u001D.{4}.*$"),
            gsPositions = intArrayOf(25, 35),
            aiCodes = listOf("80", "93")
        ),

        LENGTH_78_2_GS(
            Regex("^01.{14}21.{6}91.{4}92.{44}$"),
            Regex("^01.{14}21.{6}\u001D.{4}\u001D.{44}$"),
            intArrayOf(24, 30),
            listOf("91", "92")
        ),

        /**
         * Uses the same positions as LENGTH_129_2_GS; the two differ only in the length of the
         * last group, 44 versus 88 characters.
         */
        LENGTH_85_2_GS(
            Regex("^01.{14}21.{13}91.{4}92.{44}$"),
            Regex("^01.{14}21.{13}\u001D.{4}\u001D.{44}$"),
            intArrayOf(31, 37),
            listOf("91", "92")
        ),

        LENGTH_129_2_GS(
            Regex("^01.{14}21.{13}91.{4}92.{88}$"),
            Regex("^01.{14}21.{13}\u001D.{4}\u001D.{88}$"),
            intArrayOf(31, 37),
            listOf("91", "92")
        ),

        LENGTH_92_2_GS(
            Regex("^01.{14}21.{20}91.{4}92.{44}$"),
            Regex("^01.{14}21.{20}\u001D.{4}\u001D.{44}$"),
            intArrayOf(38, 44),
            listOf("91", "92")
        );

        private val sourceTag: String = "barcode"

        /**
         * Вставка GS-разделителей (0x1D) в заданные позиции исходной строки;
         * каждая позиция сдвигается на число уже вставленных разделителей.
         */
        fun insertGroupSeparators(hid: String): String {
            var insertedCount = 0
            var result = hid
            for (position in gsPositions) {
                // Each earlier insertion shifts the rest of the text one place right, so the
                // position is offset by the count so far. For LENGTH_42_2_GS (24, 30), the second
                // GS goes at index 31, just before the 3103 group.
                val insertIndex = position + insertedCount
                // replaceRange with equal start and end inserts without removing anything. An
                // index past the end throws, so the text must already have matched this layout's
                // pattern.
                result = result.replaceRange(insertIndex, insertIndex, "\u001D").toString()
                insertedCount++
            }
            return result
        }

        /**
         * Вставляет перед каждым GS (0x1D) очередной код AI; когда коды заканчиваются — пустую строку.
         */
        fun splitAtGs(hid: String): String {
            var index = 0
            // The lookahead matches the empty spot before each GS, so the code is added without
            // consuming the separator. With codes 91 and 92, A<GS>B<GS>C becomes A91<GS>B92<GS>C,
            // and any further GS gets nothing added.
            return Regex("(?=\u001D)").replace(hid) {
                if (index < aiCodes?.size!!) aiCodes!![index++] else ""
            }
        }
    }

    fun trimSerialInput(serialInput: String): String {
        // isISOControl covers U+0000–U+001F and U+007F–U+009F. Leading and trailing CR, LF, tab
        // and GS are therefore stripped, while ones inside the text and ordinary spaces stay.
        return serialInput.trim { it.isISOControl() }
    }

    /**
     * Camera text is trimmed exactly like serial text.
     */
    fun trimCameraInput(cameraInput: String): String {
        return cameraInput.trim { it.isISOControl() }
    }

}
