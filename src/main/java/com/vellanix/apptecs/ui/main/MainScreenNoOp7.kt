/*
 * No-argument lambda that returns Unit immediately without any side effects.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenNoOp7: () -> Unit = {}
