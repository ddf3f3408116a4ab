/*
 * Shutdown contract with a termination query and a main-thread listener callback.
 */
package unnamed

import androidx.annotation.MainThread

interface Terminable {

    fun shutdown()

    fun isTerminated(): Boolean

    interface TerminationListener {
        @MainThread
        fun onTerminated(terminated: Boolean)
    }
}
