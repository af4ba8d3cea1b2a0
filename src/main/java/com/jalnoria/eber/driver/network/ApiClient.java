/*
 * Builds the single Retrofit instance and makes every Call it returns report to one loading
 * listener and remember the last failure. A custom call adapter wraps each Call in a proxy whose
 * enqueue goes through the private enqueue method. That method turns loading on, turns it off in
 * either callback, and on failure keeps the call and callback so retryLastRequest can send them
 * again. Callbacks run on the main thread. All state is static and shared by every screen, and
 * BaseActivity sets and clears the listener.
 */
package com.jalnoria.eber.driver.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnoria.eber.driver.BaseActivity;

import org.json.JSONObject;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;
    private static BaseActivity loadingListener;
    /**
     * There is only one slot, so a later failure replaces an earlier one and a retry resends just
     * the most recent failed request.
     */
    private static Call<Object> failedCall;
    private static Callback<Object> failedCallback;

    public static Retrofit getClient() {
        // The instance is built lazily on first use. The base URL is read from the api.url system
        // property only at that moment, so the property must be set before any service is created.
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addCallAdapterFactory(new CallAdapter.Factory() {
                        @Override
                        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                            // Asks Retrofit for the adapter that would otherwise serve this return
                            // type and wraps it, so tracking sits on top of the default call
                            // handling.
                            return track(retrofit.nextCallAdapter(this, returnType, annotations));
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static void setLoadingListener(BaseActivity listener) {
        loadingListener = listener;
    }

    public static void retryLastRequest() {
        if (failedCall != null) {
            // A Retrofit call can be queued only once, so a clone is sent. failedCall is cleared
            // first, so a new failure records the clone and a success leaves nothing to retry.
            Call<Object> call = failedCall.clone();
            failedCall = null;
            enqueue(call, failedCallback);
        }
    }

    public static RequestBody makeTextRequestBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    public static RequestBody makeJsonRequestBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
    }

    public static MultipartBody.Part makeMultipartRequestBody(Context context, String path, String name) {
        File file = new File(path);
        return MultipartBody.Part.createFormData(name, file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }

    @SuppressWarnings("unchecked")
    private static CallAdapter<Object, Object> track(final CallAdapter<?, ?> next) {
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return next.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                // Assumes the wrapped adapter yields a Call, which holds for service methods
                // declared to return Call.
                final Call<Object> delegate = ((CallAdapter<Object, Call<Object>>) next).adapt(call);
                return Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                // Only enqueue is tracked. execute, clone, cancel and the other
                                // methods go straight to the wrapped call, so a clone of the proxy
                                // is not tracked.
                                if (!method.getName().equals("enqueue")) {
                                    return method.invoke(delegate, args);
                                }
                                enqueue(delegate, (Callback<Object>) args[0]);
                                return null;
                            }
                        });
            }
        };
    }

    private static void enqueue(final Call<Object> call, final Callback<Object> callback) {
        // Loading is switched on before the call is queued and off in both callbacks before the
        // caller's callback runs, so the caller sees a settled loading state.
        setLoading(true);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> c, Response<Object> response) {
                setLoading(false);
                callback.onResponse(c, response);
            }

            @Override
            public void onFailure(Call<Object> c, Throwable t) {
                setLoading(false);
                failedCall = call;
                failedCallback = callback;
                callback.onFailure(c, t);
            }
        });
    }

    /**
     * With no listener, for instance while a screen is paused, the loading change is dropped.
     */
    private static void setLoading(boolean isLoading) {
        if (loadingListener != null) {
            loadingListener.setLoading(isLoading);
        }
    }
}
