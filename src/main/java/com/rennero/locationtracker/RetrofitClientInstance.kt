package com.rennero.locationtracker

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitClientInstance {
    private var retrofit: Retrofit? = null
    fun getRetrofitInstance(baseUrl: String): Retrofit {
        if (retrofit == null) {
            val interceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            val httpClient = OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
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
