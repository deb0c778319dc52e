// Stand-in for the maker's renamed copy of Gson: hands on to Gson.
package copy.google.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JSON {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
