/*
 * Orders cfg text entries by key in natural String order, so serialized lines come out sorted by
 * key.
 */
package com.vellanix.apptecs.data.antena

import java.util.Comparator

/** Orden de serialización de cfg.texto por clave. */
class UbiquitiCpeCfgTextoComparator<T> : Comparator<Map.Entry<String, String>> {
    override fun compare(a: Map.Entry<String, String>?, b: Map.Entry<String, String>?): Int =
        compareValues(a!!.key, b!!.key)
}
