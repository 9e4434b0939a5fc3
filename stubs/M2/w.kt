// Stand-in for kotlinx.coroutines' job-state constants, library internals that no outside code may
// reach.
package M2

object w {
    /** The state of a coroutine that still waits for its children. */
    @JvmField
    val d = Any()

    /** The value that a final state holds. */
    fun l(state: Any?): Any? = state
}
