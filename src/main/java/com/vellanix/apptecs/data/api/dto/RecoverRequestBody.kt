/*
 * Request payload holding a single required `user` string, never null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecoverRequestBody(val user: String)
