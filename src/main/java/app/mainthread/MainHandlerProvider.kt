/*
 * Creates Handlers and coroutine dispatchers for a Looper, and at load builds one dispatcher over
 * an asynchronous main-looper handler; mainDispatcher is null if that setup throws. createHandler
 * calls Handler.createAsync by reflection on API 28 and up, otherwise tries the hidden
 * three-argument async constructor, and falls back to a plain Handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher as TaskDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlerProvider {

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainDispatcher: TaskDispatcher? = try {
        createHandler(Looper.getMainLooper(), true).run {
            createDispatcher(this, null)
        }
    } catch (e: Throwable) {
        null
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) return Handler(looper)
        if (Build.VERSION.SDK_INT >= 28)
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        try {
            return Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                java.lang.Boolean.TYPE
            ).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // the async constructor is not available, fall back to a plain handler
        }
        return Handler(looper)
    }

    @JvmStatic
    fun createDispatcher(handler: Handler, name: String?): TaskDispatcher {
        return handler.asCoroutineDispatcher(name)
    }
}
