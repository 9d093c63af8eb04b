// Stand-in for Retrofit's Callback under its shrunk name: a(call, response) is onResponse, a(call, t) onFailure.
package g;

public interface d_2<T> {
    void a(b_2<T> call, r<T> response);

    void a(b_2<T> call, Throwable t);
}
