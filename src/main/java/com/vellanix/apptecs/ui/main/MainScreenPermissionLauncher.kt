/*
 * Ignores its String-to-Boolean map; JvmSuppressWildcards keeps wildcards out of the JVM
 * signature.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenPermissionLauncher: (Map<String, @JvmSuppressWildcards kotlin.Boolean>) -> Unit = {}
