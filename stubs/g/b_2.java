// Stand-in for Retrofit's Call under its shrunk name: a() is enqueue. Served by the real retrofit2.Call underneath.
package g;

public interface b_2<T> {
    void a(d_2<T> callback);
}
