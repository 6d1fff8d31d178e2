/*
 * Optional status and MHz frequency, timestamped in milliseconds at construction by default.
 */
package com.vellanix.apptecs.data.antena

data class Vivo(
    val status: String?,
    val freqMhz: Int?,
    val ms: Long = System.currentTimeMillis()
)
