// Stand-in for kotlinx.coroutines' job-state constants, library internals that no outside code may
// reach.
package coroutines

object JobStates {
    /** The state of a coroutine that still waits for its children. */
    @JvmField
    val COMPLETING_WAITING_CHILDREN = Any()

    /** The value that a final state holds. */
    fun unboxState(state: Any?): Any? = state
}
