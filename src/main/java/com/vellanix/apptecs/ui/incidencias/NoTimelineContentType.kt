/*
 * A function object that returns null for any argument; the list builder passes it as the content
 * type of timeline rows.
 */
package com.vellanix.apptecs.ui.incidencias

object NoTimelineContentType : (Any?) -> Any? by { null }
