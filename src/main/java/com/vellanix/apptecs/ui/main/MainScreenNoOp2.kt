/*
 * Shared parameterless lambda whose call does nothing and returns Unit.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenNoOp2: () -> Unit = {}
