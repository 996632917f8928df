/*
 * Each call builds a fresh OkHttp client and Retrofit instance for the given interface and base
 * URL. The server property is read once, while the service is built, so changing it later affects
 * only services built afterwards.
 */
package in.ac.mimetia.service;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit services. The system property "mimetia.server" (an address such as
 * http://127.0.0.1:8080) sends every request to that server, keeping the path the screen asked for.
 */
public class RetrofitFactory {

    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        final String server = System.getProperty("mimetia.server");
        if (server != null && !server.isEmpty()) {
            final HttpUrl target = HttpUrl.get(server);
            client.addInterceptor(chain -> {
                // Only scheme, host and port change; the path, query, body and headers pass
                // through exactly as built from baseUrl.
                HttpUrl url = chain.request().url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            });
        }
        return new Retrofit.Builder().baseUrl(baseUrl).client(client.build()).build().create(serviceClass);
    }
}
