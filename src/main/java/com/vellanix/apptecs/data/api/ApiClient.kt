/*
 * Builds one shared Retrofit ApiService. Its OkHttp client rewrites each request URL through
 * Servidor.url, adds device, app-version and Bearer token headers, and inspects 401 replies to
 * raise session events. The service is created on the first call and reused afterwards. The token
 * is read from the TokenStore on every request, so a new login takes effect without rebuilding the
 * client.
 */
package com.vellanix.apptecs.data.api

import android.os.Build
import com.vellanix.apptecs.data.auth.SessionEvent
import com.vellanix.apptecs.data.auth.SessionEvents
import com.vellanix.apptecs.data.auth.TokenStore
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Cliente Retrofit como singleton.
 * Adjunta automáticamente el token Bearer en cada request y en cada respuesta:
 *  - emite Expired si el backend devolvió 401 con "token_expired"
 *  - emite RevokedByOtherDevice si "session_revoked"
 */
object ApiClient {
    /**
     * Volatile so that a service published inside the synchronized block is seen by threads taking
     * the unlocked fast path.
     */
    @Volatile private var service: ApiService? = null

    /**
     * Double-checked: only the first caller's TokenStore is captured, and later calls return the
     * cached service whatever store they pass.
     */
    fun service(tokenStore: TokenStore): ApiService {
        return service ?: synchronized(this) {
            service ?: build(tokenStore).also { service = it }
        }
    }

    private fun build(tokenStore: TokenStore): ApiService {
        val moshi = Moshi.Builder().build()

        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }

        val authInterceptor = Interceptor { chain ->
            val token = tokenStore.getToken()
            // Example: a 120-character manufacturer-plus-model string is cut to its first 100
            // characters.
            val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}".take(100)
            val req = chain.request().newBuilder()
                .url(Servidor.url(chain.request().url.toString()))
                .header("X-Device-Model", deviceModel)
                .header("X-App-Version", "1.0.87")
                .header("X-App-Version-Code", "143")
                .apply { if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token") }
                .build()

            val response = chain.proceed(req)

            // Only requests that carried a token are inspected, so an anonymous 401 raises no
            // event. If the body names both codes, session_revoked wins because it is tested
            // first. runCatching keeps a failed peek or emit from breaking the call, which still
            // returns the response.
            if (response.code == 401 && !token.isNullOrEmpty()) {
                // peekBody no consume el stream.
                runCatching {
                    val body = response.peekBody(2048).string()
                    when {
                        body.contains("\"session_revoked\"") -> SessionEvents.emit(SessionEvent.RevokedByOtherDevice)
                        body.contains("\"token_expired\"")    -> SessionEvents.emit(SessionEvent.Expired)
                    }
                }
            }
            response
        }

        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl("https://backend.example/")
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
    }
}
