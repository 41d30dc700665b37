/*
 * Lazily creates one Retrofit AppService, with Gson conversion and an OkHttp interceptor, and
 * returns that same instance on every later call.
 */
package com.privilia.healthworks.service;

import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.Global;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server's service once, against Constants.urlAPIBase; every request carries the API
 * key of the second it is sent.
 */
public class APIClient {

    private static AppService appService;

    public static AppService appService() {
        if (appService == null) {
            // The interceptor calls Global.getAPIKey for each request, and header() replaces any
            // apikey header already on it.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("apikey", Global.getAPIKey())
                            .build()))
                    .build();
            // Retrofit rejects a base URL whose path does not end in '/', so Constants.urlAPIBase
            // must end with one.
            appService = new Retrofit.Builder()
                    .baseUrl(Constants.urlAPIBase)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AppService.class);
        }
        return appService;
    }
}
