// Stand-in for kotlinx.coroutines' scope coroutine, whose completion members are library
// internals that no outside code may reach: the continuation a suspend block runs in.
package R2

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class s_2 : Continuation<Any?> {
    override val context: CoroutineContext get() = EmptyCoroutineContext

    /** The final state, once completed. */
    var state: Any? = null

    override fun resumeWith(result: Result<Any?>) {
        J(result.fold({ it }, { M2.n_2(it, false) }))
    }

    /** Completes the coroutine with proposedUpdate and returns its final state. */
    fun J(proposedUpdate: Any?): Any? {
        state = proposedUpdate
        return state
    }
}
