/*
 * A single default Gson instance, reached statically through getGson, which SessionCache hands to
 * Retrofit, or through the instance methods that wrap its conversions.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One shared Gson for the app's JSON.
 */
public class GsonHelper {

    private static final GsonHelper INSTANCE = new GsonHelper();

    private final Gson gson = new Gson();

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    public static Gson getGson() {
        return INSTANCE.gson;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * A JSON array read as a list of elementType, e.g. "[\"a\",\"b\"]" with String.class.
     */
    public <T> List<T> fromJsonList(String json, Class<T> elementType) {
        // A Class alone cannot carry the element type, so a parameterized List type is built at
        // runtime; with String.class the example gives a list of "a" and "b".
        return gson.fromJson(json, TypeToken.getParameterized(List.class, elementType).getType());
    }
}
