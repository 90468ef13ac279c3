@file:JvmName("o_2")

package a7

// The kotlin.text.StringsKt members that BarcodeEncoder calls under this shrunk name. I and q0
// are default-argument forms, which Java cannot call on StringsKt; bit i of mask marks parameter i
// (after the receiver) as omitted.

fun I(text: CharSequence, char: Char, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean =
    text.contains(char, if (mask and 2 != 0) false else ignoreCase)

fun q0(text: CharSequence, delimiters: CharArray, ignoreCase: Boolean, limit: Int, mask: Int, marker: Any?): List<String> =
    text.split(*delimiters, ignoreCase = if (mask and 2 != 0) false else ignoreCase, limit = if (mask and 4 != 0) 0 else limit)

fun v0(text: String, range: IntRange): String = text.substring(range)
