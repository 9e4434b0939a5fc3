// Stand-in for kotlinx.coroutines' scope coroutine, whose completion members are library
// internals that no outside code may reach: the continuation a suspend block runs in.
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ScopeCoroutine : Continuation<Any?> {
    override val context: CoroutineContext get() = EmptyCoroutineContext

    /** The final state, once completed. */
    var state: Any? = null

    override fun resumeWith(result: Result<Any?>) {
        makeCompletingOnce(result.fold({ it }, { CompletedExceptionally(it, false) }))
    }

    /** Completes the coroutine with proposedUpdate and returns its final state. */
    fun makeCompletingOnce(proposedUpdate: Any?): Any? {
        // Sets state on every call, while kotlinx.coroutines completes only once and may return a
        // marker instead.
        state = proposedUpdate
        return state
    }
}
