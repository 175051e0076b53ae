package com.veldevel.royalbingo.royalcashier.api;

import android.os.Handler;
import android.os.Looper;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances for the endpoint stored in SharedPreferencesManager: one without
 * credentials and one that sends "Authorization: Bearer <token>". An instance is built again when
 * the endpoint or the token changes. Callbacks always run on the main thread.
 */
public class NetworkHandler {
    private static Retrofit retrofit;
    private static Retrofit retrofitWithToken;
    private static String token;

    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    public static void initializeRetrofit() {
        retrofit = build(new OkHttpClient());
    }

    public static void initializeRetrofitWithToken(String accessToken) {
        token = accessToken;
        retrofitWithToken = build(getUnsafeOkHttpClientWithJWT(accessToken));
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(SharedPreferencesManager.getEndpoint())) {
            initializeRetrofit();
        }
        return retrofit;
    }

    public static Retrofit getRetrofitWithToken(String accessToken) {
        if (retrofitWithToken == null || !accessToken.equals(token)
                || !retrofitWithToken.baseUrl().toString().equals(SharedPreferencesManager.getEndpoint())) {
            initializeRetrofitWithToken(accessToken);
        }
        return retrofitWithToken;
    }

    /**
     * A client that adds the bearer token to every request.
     */
    public static OkHttpClient getUnsafeOkHttpClientWithJWT(String accessToken) {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + accessToken)
                        .build()))
                .build();
    }

    private static Retrofit build(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(SharedPreferencesManager.getEndpoint())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(client)
                .build();
    }
}
