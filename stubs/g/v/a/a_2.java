// Stand-in for Retrofit's GsonConverterFactory under its shrunk name: a() is create().
package g.v.a;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class a_2 {
    public final Converter.Factory factory = GsonConverterFactory.create();

    public static a_2 a() {
        return new a_2();
    }
}
