/*
 * Maps a list index to a key computed from that index and its item.
 */
package com.example.ui.dialogs

class ItemsKeyLambda(private val key: (Int, Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
