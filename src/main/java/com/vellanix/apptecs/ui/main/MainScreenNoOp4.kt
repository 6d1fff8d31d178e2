/*
 * Shared no-argument lambda; invoking it has no effect at all.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenNoOp4: () -> Unit = {}
