// Stand-in for the maker's renamed copy of Gson's JsonObject: hands on to Gson's.
package copy.google.json;

public class JsonObject {
    private final com.google.gson.JsonObject object = new com.google.gson.JsonObject();

    public void addProperty(String property, Number value) {
        object.addProperty(property, value);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
