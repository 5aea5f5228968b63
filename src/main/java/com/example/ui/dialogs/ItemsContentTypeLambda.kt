/*
 * Gives every list index a null content type; out-of-range indexes throw.
 */
package com.example.ui.dialogs

class ItemsContentTypeLambda(private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
