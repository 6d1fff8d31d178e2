/*
 * Builds the ApiService by handing ApiClient a TokenStore made from the application context, not
 * the caller's.
 */
package com.vellanix.apptecs.ui.mapared.caja

import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.auth.TokenStore

internal fun createApiService(ctx: android.content.Context): ApiService {
    val tokenStore = TokenStore(ctx.applicationContext)
    return ApiClient.service(tokenStore)
}
