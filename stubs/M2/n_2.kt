// Stand-in for kotlinx.coroutines' state of a failed coroutine, a library internal that no outside
// code may reach: a holds the cause.
package M2

class n_2(val a: Throwable, val handled: Boolean)
