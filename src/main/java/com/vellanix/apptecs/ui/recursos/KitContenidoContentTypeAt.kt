/*
 * Maps a list index to its item's content type through contentType.
 */
package com.vellanix.apptecs.ui.recursos

class KitContenidoContentTypeAt(val contentType: (Any?) -> Any?, val items: List<Any?>): Function1<Int, Any?> {
        override fun invoke(i: Int): Any? = contentType(items[i])
    }
