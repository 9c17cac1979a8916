package ua.in.citybus.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import e.B;
import e.F;

import h.a.a.h_2;
import h.b.a.a_2;
import h.x;

import java.util.concurrent.TimeUnit;

/**
 * Retrofit client builder helper.
 * Sets up base data endpoint and HTTP client settings.
 */
public class ApiClient {

    private x.a_2 retrofitBuilder;
    private F.a_2 httpBuilder;

    /**
     * Constructor.
     *
     * @param baseUrl API base url.
     */
    public ApiClient(String baseUrl) {
        // Requests are sent through RxJava adapters, and responses are parsed with Gson.
        retrofitBuilder = new x.a_2().a(h_2.a());

        GsonBuilder gson = new GsonBuilder();
        gson.excludeFieldsWithoutExposeAnnotation();
        // JSON fields are read with snake_case names unless a field gives an explicit name.
        gson.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        retrofitBuilder.a(a_2.a(gson.create()));

        httpBuilder = new F.a_2();
        // The client is built with false as its first setting and 25 second timeouts.
        httpBuilder.a(false);
        httpBuilder.b(25000, TimeUnit.MILLISECONDS);
        httpBuilder.a(25000, TimeUnit.MILLISECONDS);

        retrofitBuilder.a(baseUrl);
    }

    /**
     * Creates service for Retrofit.
     *
     * @param serviceClass service class descriptor.
     * @param <S> service type.
     * @return resulting service's instance.
     */
    public <S> S create(Class<S> serviceClass) {
        return createWithInterceptor(serviceClass, null);
    }

    /**
     * Creates service for Retrofit with provided interceptor.
     *
     * @param serviceClass service class descriptor.
     * @param interceptor HTTP interceptor.
     * @param <S> service type.
     * @return resulting service's instance.
     */
    public <S> S createWithInterceptor(Class<S> serviceClass, B interceptor) {
        // The builder is shared, so interceptors add up over repeated calls; passing null clears
        // all of them.
        if (interceptor != null) {
            httpBuilder.a(interceptor);
        }
        else {
            httpBuilder.b().clear();
        }
        retrofitBuilder.a(httpBuilder.a());
        return retrofitBuilder.a().a(serviceClass);
    }
}
