// Stand-in for OkHttp's MediaType under its shrunk name: b(String) is parse.
package e;

import okhttp3.MediaType;

public class v {
    final MediaType type;

    private v(MediaType type) {
        this.type = type;
    }

    public static v b(String type) {
        return new v(MediaType.parse(type));
    }
}
