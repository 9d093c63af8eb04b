// Stand-in for Retrofit under its shrunk name (b_2 is its Builder, a(Class) is create). It builds a real
// retrofit2.Retrofit whose interface methods may return retrofit2.Call or the shrunk g.b_2.
package g;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class s {
    private final Retrofit retrofit;

    s(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T a(Class<T> service) {
        return retrofit.create(service);
    }

    public static class b_2 {
        // Callbacks run on the main thread, as Retrofit does on a device
        private final Retrofit.Builder builder = new Retrofit.Builder().addCallAdapterFactory(new CallFactory())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                });

        public b_2 a(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public b_2 a(g.v.a.a_2 factory) {
            builder.addConverterFactory(factory.factory);
            return this;
        }

        public s a() {
            return new s(builder.build());
        }
    }

    /** Adapts retrofit2.Call to g.b_2; callbacks run on Retrofit's callback executor. */
    static class CallFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != g.b_2.class) {
                return null;
            }
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Executor executor = retrofit.callbackExecutor();
            return new CallAdapter<Object, g.b_2<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public g.b_2<Object> adapt(final Call<Object> call) {
                    return new g.b_2<Object>() {
                        @Override
                        public void a(final d_2<Object> callback) {
                            final g.b_2<Object> self = this;
                            call.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> c, final Response<Object> response) {
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.a(self, new r<>(response));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Call<Object> c, final Throwable t) {
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.a(self, t);
                                        }
                                    });
                                }
                            });
                        }
                    };
                }
            };
        }
    }
}
