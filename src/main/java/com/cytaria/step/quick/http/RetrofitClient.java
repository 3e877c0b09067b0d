package com.cytaria.step.quick.http;

import com.cytaria.step.quick.R;
import com.cytaria.step.quick.app.MApplication;
import com.cytaria.step.quick.util.MmkvUtil;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService for the server named by the setting: the system property
 * "quick.server.url" when set, else the string resource server_url. Every request carries the
 * stored token in a "token" header.
 */
public class RetrofitClient {
    private static String cachedUrl;
    private static ApiService cachedService;

    private final ApiService service;

    public RetrofitClient(int type) {
        service = serviceFor(baseUrl());
    }

    public ApiService getService() {
        return service;
    }

    static String baseUrl() {
        String url = System.getProperty("quick.server.url");
        return url != null ? url : MApplication.Companion.getCONTEXT().getString(R.string.server_url);
    }

    private static synchronized ApiService serviceFor(String url) {
        if (!url.equals(cachedUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("token", MmkvUtil.INSTANCE.getString("token")).build()))
                    .build();
            cachedService = new Retrofit.Builder().baseUrl(url).client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
            cachedUrl = url;
        }
        return cachedService;
    }
}
