/*
 * Runs one pending task at a time on the main dispatcher. Scheduling again cancels the previous
 * task, so only the last call within the delay runs.
 */
package printer2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebounceScheduler {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var debounceJob: Job? = null

    fun schedule(delayMs: Long, task: suspend () -> Unit) {
        // A cancelled job that is still in delay never reaches task().
        debounceJob?.cancel()
        debounceJob = scope.launch {
            delay(delayMs)
            task()
        }
    }

    fun cancelJob() {
        debounceJob?.cancel()
    }

    /**
     * Cancels the whole scope; later schedule calls launch into a cancelled scope.
     */
    fun cancelScope() {
        scope.cancel()
    }

}
