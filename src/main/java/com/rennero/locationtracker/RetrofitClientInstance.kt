/*
 * Builds and caches one Retrofit client with logging, timeouts, Gson conversion and an RxJava2
 * call adapter. HostSelectionInterceptor is a separate OkHttp interceptor that points each request
 * at the scheme, host and port of a URL given to setHost.
 */
package com.rennero.locationtracker

import com.rennero.locationtracker.common.Common
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClientInstance {
    private var retrofit: Retrofit? = null
    fun getRetrofitInstance(baseUrl: String): Retrofit {
        // Only the first call's baseUrl takes effect; later calls return the cached instance
        // whatever URL they pass.
        if (retrofit == null) {
            val interceptor = HttpLoggingInterceptor().apply {
                // BODY logs the headers and bodies of requests and responses; NONE logs nothing.
                level = if (Common.isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            }
            val httpClient = OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
        }
        return retrofit!!
    }

    class HostSelectionInterceptor : Interceptor {
        private var host: HttpUrl? = null
        private var baseUrl = ""
        fun setHost(url: String) {
            baseUrl = url
        }

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // setHost must already hold a parseable URL, or toHttpUrlOrNull returns null and the
            // !! below throws. The path and query are kept, so only the origin changes: a request
            // on port 80 with a base URL on 8080 is sent to 8080.
            host = baseUrl.toHttpUrlOrNull()
            val newUrl = request.url.newBuilder()
                .scheme(host!!.toUrl().toURI().scheme)
                .host(host!!.toUrl().toURI().host)
                .port(host!!.port)
                .build()
            val newRequest = request.newBuilder()
                .url(newUrl)
                .build()
            return chain.proceed(newRequest)
        }
    }
}
