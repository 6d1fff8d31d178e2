/*
 * Turns one map entry into a key=value line ending in a newline.
 */
package com.vellanix.apptecs.data.antena

private object UbiquitiCpeCfgTextoFormatter : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(e: Map.Entry<String, String>) = "${e.key}=${e.value}\n"
}
