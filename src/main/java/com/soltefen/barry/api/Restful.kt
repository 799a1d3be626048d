/*
 * Keeps one Retrofit service built from the stored API address and the language string, reusing
 * the shared OkHttp setup. reload() drops it so the next call rebuilds with current values.
 */
package com.soltefen.barry.api

import com.soltefen.barry.App
import com.soltefen.barry.R
import retrofit.GsonConverterFactory
import retrofit.Retrofit
import retrofit.RxJavaCallAdapterFactory

object Restful {
    /**
     * Null until the first soltefenService call and again after reload.
     */
    private var service: SoltefenService? = null

    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl("${App.instance.pref.api}/${App.instance.resources.getString(R.string.lang)}/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(OkHttp.client())
                .build()
    }

    fun soltefenService(): SoltefenService {
        service?.let {
            return service!!
        }

        service = createRetrofit().create(SoltefenService::class.java)
        return service!!
    }

    /**
     * Call after the API address or language changes.
     */
    fun reload() {
        service = null
    }
}
