/*
 * Holds a named host and port as one immutable value.
 */
package com.vellanix.apptecs.data.diag

/**
 * Equality and copy compare all three fields.
 */
data class AppReachabilityTarget(
  val name: String,
  val host: String,
  val port: Int
)
