package F6

/**
 * Java-callable form of kotlin.Result's success constructor (JVM name constructor-impl, which Java
 * cannot name): a successful Result is held as its value itself.
 */
object u_2 {
    @JvmStatic
    fun a(value: Any?): Any? = Result.success(value).getOrThrow()
}
