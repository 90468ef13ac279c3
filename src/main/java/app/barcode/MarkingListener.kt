/*
 * Callback that receives a MarkingResult; as a fun interface it accepts a Kotlin lambda.
 */
package app.barcode;

fun interface MarkingListener {
    fun onResult(markingResult: MarkingResult)
}
