// Stand-in for the compiler-made update block that the helper hands to InitializerApi.updateData,
// a class that no outside code may name: it collects the items to be run afterwards and leaves the
// data unchanged.
package datastore

import kotlin.coroutines.Continuation

class UpdateBlock(
    private val items: List<Any?>,
    private val list: ArrayList<Any?>,
    continuation: Continuation<Any?>?
) : suspend (Any?) -> Any? {
    override suspend fun invoke(data: Any?): Any? {
        list.addAll(items)
        return data
    }
}
