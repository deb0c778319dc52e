// Stand-in for the maker's renamed copy of Gson's TypeToken: the type argument of an anonymous
// subclass, as Gson's own TypeToken takes it (Gson's accepts only direct subclasses).
package copy.google.json.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
