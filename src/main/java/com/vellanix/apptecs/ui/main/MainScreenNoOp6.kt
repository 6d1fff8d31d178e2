/*
 * Shared lambda taking no arguments whose invocation changes no state.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenNoOp6: () -> Unit = {}
