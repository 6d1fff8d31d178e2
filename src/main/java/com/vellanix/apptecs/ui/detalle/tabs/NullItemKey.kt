/*
 * Key function that returns null for every item, whatever the argument.
 */
package com.vellanix.apptecs.ui.detalle.tabs

private val NullItemKey: (Any) -> Nothing? = { null }
