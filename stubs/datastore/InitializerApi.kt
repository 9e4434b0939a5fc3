// Stand-in for datastore's InitializerApi, an internal interface that no outside code may reach:
// the data store hands it to its initializers, and updateData runs an update block on the stored
// data.
package datastore

interface InitializerApi {
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
