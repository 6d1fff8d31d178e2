/*
 * Lists the three base-map styles that the map tab cycles through.
 */
package com.vellanix.apptecs.ui.detalle.tabs

enum class MapStyle { STREETS, SATELLITE, HYBRID }
