/*
 * Builds HTTP clients whose network interceptor adds auth and API headers to outgoing requests and
 * reports failed responses on RxBus. A 401 becomes UnAuthorizedEvent and any other failure becomes
 * ApiErrorEvent. Each client() call makes a new OkHttpClient with its own interceptors, and
 * Global.authToken is read per request, so a changed token applies without rebuilding the client.
 */
package com.soltefen.barry.api

import com.facebook.stetho.okhttp.StethoInterceptor
import com.google.gson.JsonSyntaxException
import com.squareup.okhttp.Interceptor
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Response
import com.squareup.okhttp.ResponseBody
import com.soltefen.barry.model.ApiError
import com.soltefen.barry.rxbus.ApiErrorEvent
import com.soltefen.barry.rxbus.RxBus
import com.soltefen.barry.rxbus.UnAuthorizedEvent
import com.soltefen.barry.util.Global
import com.soltefen.barry.util.Json

object OkHttp {
    fun client(): OkHttpClient {
        val httpClient = OkHttpClient()
        httpClient.networkInterceptors().add(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                // An Authorization header already on the request is the switch: such a request
                // goes out unchanged, without the Accept or User-Agent headers either.
                val originHeader = original.header("Authorization")
                val response: Response
                if (originHeader == null) {
                    // Request customization: add request headers
                    val requestBuilder = original.newBuilder()
                            .header("Authorization", "token ${Global.authToken}")
                            .header("Accept", "application/vnd.soltefen.v3+json")
                            .header("User-Agent", "com.soltefen.barry/1.1")

                    val request = requestBuilder.build()
                    response = chain.proceed(request)
                } else {
                    response = chain.proceed(original)
                }

                // isSuccessful means a 2xx code, so any other code is reported on RxBus.
                if (!response.isSuccessful) {
                    // string() consumes the body stream, which can be read only once.
                    val bodyJson = response.body().string()
                    // An empty or non-JSON body (a proxy's page) has no error text; the status line stands in
                    val apiError = try { Json.gson().fromJson(bodyJson, ApiError::class.java) } catch (e: JsonSyntaxException) { null }
                    // A body of {"error":"Bad credentials"} yields that text, while an empty body
                    // parses to null and falls back to the status message.
                    val error = apiError?.error ?: response.message()
                    if (response.code() == 401) {
                        // A 401 gets its own event type, apart from other errors, so that
                        // subscribers can treat an unauthorized response differently.
                        RxBus.send(UnAuthorizedEvent(error))
                    } else {
                        RxBus.send(ApiErrorEvent(error))
                    }
                    // The body was read here, so the caller gets a fresh copy of it
                    return response.newBuilder().body(ResponseBody.create(response.body().contentType(), bodyJson)).build()
                }

                return response
            }
        })

        // Added second, so Stetho sits inside the header interceptor and sees requests with the
        // added headers.
        httpClient.networkInterceptors().add(StethoInterceptor())
        return httpClient
    }
}
