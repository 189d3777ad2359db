package http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The interceptor of the app's Retrofit clients (and the plugin loader's delegate): it passes each
 * request on and logs its address and result code.
 */
public class CloudPhoneManager implements Interceptor {
    public final Context context;

    public CloudPhoneManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Log.d("CloudPhoneManager", chain.request().url() + " -> " + response.code());
        return response;
    }
}
