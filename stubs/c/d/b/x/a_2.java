// Stand-in for Gson's TypeToken under its shrunk name: subclass it anonymously, b() is getType().
package c.d.b.x;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {
    public Type b() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
