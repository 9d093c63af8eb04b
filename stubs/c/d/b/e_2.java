// Stand-in for Gson under its shrunk name: a(Object) is toJson, a(String, Type) is fromJson (also called by its real name).
package c.d.b;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class e_2 {
    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return a(json, type);
    }
}
