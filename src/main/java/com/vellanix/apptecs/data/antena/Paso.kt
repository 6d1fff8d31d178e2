/*
 * Three link-check steps, in declared order: registration, IP, internet.
 */
package com.vellanix.apptecs.data.antena

enum class Paso { REGISTRO, IP, INTERNET }
