/*
 * Maps an API report DTO to its Room row by copying each field from its snake_case name to the
 * entity's camelCase one; JvmName sets the Java-facing class name for these top-level functions.
 */
@file:JvmName("ReporteEntityKt")

package com.vellanix.apptecs.data.local

import com.vellanix.apptecs.data.api.dto.ReporteDto

/**
 * now defaults to the current epoch ms and becomes cachedAt; telefonos is joined with commas, so
 * two numbers 555 and 777 give "555,777", while null stays null.
 */
fun ReporteDto.toEntity(now: Long = System.currentTimeMillis()) = ReporteEntity(
    id = id,
    idServicio = id_servicio,
    noServicio = no_servicio,
    tipoId = tipo_id,
    tipo = tipo,
    prioridad = prioridad,
    fechaProg = fecha_prog,
    franja = franja,
    franjaTxt = franja_txt,
    fechaEnRuta = fecha_en_ruta,
    inicio = inicio,
    cliente = cliente,
    telefono = telefono,
    telefonosCsv = telefonos?.joinToString(","),
    direccion = direccion,
    lat = lat, lon = lon,
    plan = plan,
    cachedAt = now
)
