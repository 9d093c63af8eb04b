// Stand-in for OkHttp's RequestBody under its shrunk name: a(type, text) is create. It is a real RequestBody.
package e;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class b0 extends RequestBody {
    private final RequestBody body;

    private b0(RequestBody body) {
        this.body = body;
    }

    public static b0 a(v type, String content) {
        return new b0(RequestBody.create(type.type, content));
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
