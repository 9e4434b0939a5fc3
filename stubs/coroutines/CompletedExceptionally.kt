// Stand-in for kotlinx.coroutines' state of a failed coroutine, a library internal that no outside
// code may reach.
package coroutines

class CompletedExceptionally(val cause: Throwable, val handled: Boolean)
