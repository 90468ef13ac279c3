@file:JvmName("StringsKt")

package a7

// The kotlin.text.StringsKt members that DiscountDialog calls under this shrunk name. J and T are
// default-argument forms, which Java cannot call on StringsKt; bit i of mask marks parameter i
// (after the receiver) as omitted.

fun E0(text: String, n: Int): String = text.dropLast(n)

fun J(text: CharSequence, other: CharSequence, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean =
    text.contains(other, if (mask and 2 != 0) false else ignoreCase)

fun T(text: CharSequence, string: String, startIndex: Int, ignoreCase: Boolean, mask: Int, marker: Any?): Int =
    text.indexOf(string, if (mask and 2 != 0) 0 else startIndex, if (mask and 4 != 0) false else ignoreCase)
