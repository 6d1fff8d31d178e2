/*
 * A function object that returns null for any argument; the list builder passes it as the content
 * type of pending rows.
 */
package com.vellanix.apptecs.ui.incidencias

object NoContentType : (Any?) -> Any? by { null }
