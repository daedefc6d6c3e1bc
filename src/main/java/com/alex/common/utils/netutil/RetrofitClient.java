/*
 * Lazily builds and caches two Retrofit instances that share one base URL. One decodes bodies with
 * Gson into maps, lists or model objects; the other uses the scalars converter for raw strings and
 * primitives.
 */
package com.alex.common.utils.netutil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit = null;
    private static Retrofit scalarRetrofit = null;
    /**
     * The value is read once at class initialization, so setting the system property later has no
     * effect. Retrofit requires the URL to end with a slash.
     */
    private static final String BASE_URL = System.getProperty("mmq.base_url", "https://mmq.api.example/mmq/");

    public static Retrofit getRetrofitInstance() {
        // The first call creates the Gson-backed instance, and later calls reuse it.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getScalarRetrofitInstance() {
        // The scalar instance is created independently on its own first call, so using one getter
        // never builds the other.
        if (scalarRetrofit == null) {
            scalarRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return scalarRetrofit;
    }
}
