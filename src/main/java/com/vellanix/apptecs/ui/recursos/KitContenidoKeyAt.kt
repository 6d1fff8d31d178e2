package com.vellanix.apptecs.ui.recursos

/** key de un item del LazyColumn. */
class KitContenidoKeyAt(val key: (Any?) -> Any?, val items: List<Any?>): Function1<Int, Any?> {
        /**
         * Applies key to items[i]. An i outside items throws IndexOutOfBoundsException.
         */
        override fun invoke(i: Int): Any? = key(items[i])
    }
