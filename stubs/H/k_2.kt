// Stand-in for datastore's InitializerApi, an internal interface that no outside code may reach:
// the data store hands it to its initializers, and a runs an update block on the stored data.
package H

interface k_2 {
    suspend fun a(transform: suspend (Any?) -> Any?): Any?
}
