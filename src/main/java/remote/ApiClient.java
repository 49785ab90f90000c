/*
 * Builds a new ApiService on each call, adding a trailing slash because Retrofit rejects a base
 * URL without one, and delivering async callbacks on the main thread.
 */
package remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static ApiService getApi(String serverUrl) {
        Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(serverUrl.endsWith("/") ? serverUrl : serverUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(ApiService.class);
    }
}
