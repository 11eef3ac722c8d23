/*
 * Builds the app's Retrofit service once, on the first read of apiService, and hands the same
 * instance back on every later read. Requests go through an OkHttp client that logs request and
 * response lines and times out connect and read after HTTP_TIMEOUT, and JSON bodies are converted
 * with Gson.
 */
package com.app.mia.webservices

import com.app.artbookapp.utils.Constants

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIHandler {

    companion object {

        private var apiServiceField: APIInterface? = null
        val apiService: APIInterface
            get() {

                if (apiServiceField == null) {

                    //creating http logging interceptor
                    val logging = HttpLoggingInterceptor()
                    logging.level = HttpLoggingInterceptor.Level.BASIC

                    //add logging interceptor to OkHttpClient
                    val httpClient = OkHttpClient.Builder()
                        .readTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                        .connectTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                        .addInterceptor(logging)
                        .build()

                    // Endpoint paths in APIInterface are resolved against Constants.SERVER_URL.
                    apiServiceField = Retrofit.Builder()
                        .baseUrl(Constants.SERVER_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient)
                        .build()
                        .create(APIInterface::class.java)
                }
                return apiServiceField!!
            }

        /**
         * 30000 milliseconds, that is 30 seconds.
         */
        private var HTTP_TIMEOUT = 30000L
    }

}
