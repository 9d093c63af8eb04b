// Stand-in for Retrofit's Response under its shrunk name: a() body, b() code, c() isSuccessful.
package g;

public class r<T> {
    private final retrofit2.Response<T> response;

    r(retrofit2.Response<T> response) {
        this.response = response;
    }

    public T a() {
        return response.body();
    }

    public int b() {
        return response.code();
    }

    public boolean c() {
        return response.isSuccessful();
    }
}
