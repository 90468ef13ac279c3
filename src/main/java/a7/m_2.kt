@file:JvmName("m_2")

package a7

// Default-argument forms of kotlin.text.Regex.find and findAll, which Java cannot call on Regex;
// bit 1 of mask marks startIndex as omitted.

fun d(regex: Regex, input: CharSequence, startIndex: Int, mask: Int, marker: Any?): MatchResult? =
    regex.find(input, if (mask and 2 != 0) 0 else startIndex)

fun f(regex: Regex, input: CharSequence, startIndex: Int, mask: Int, marker: Any?): Sequence<MatchResult> =
    regex.findAll(input, if (mask and 2 != 0) 0 else startIndex)
