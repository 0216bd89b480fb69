/*
 * Turns reply text into typed objects with the shared Gson from GsonUtils. The doFromJSON methods
 * parse the text directly as the target type. The fromJSON methods first read the text as a
 * JSON-RPC envelope and convert only its result member. The array variants parse into a list of
 * raw JsonElements and then convert each element one at a time with doFromJSON. getTClass reads
 * the type argument that a subclass gives to BaseModule.
 */
package API;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class BaseModule<T> {

    //region Parser Response RPC



    public static <T> T doFromJSON(JsonElement jsonElement, Class<T> classOfT)
    {
        return GsonUtils.getGsonInstance().fromJson(jsonElement, classOfT);
    }


    public static <T> T doFromJSON(String json, Class<T> classOfT)
    {
        return GsonUtils.getGsonInstance().fromJson(json, classOfT);
    }

    /**
     * A Class object cannot carry the element type through erasure, so this token describes
     * ArrayList<JsonElement> for Gson.
     */
    private static final Type listType = new TypeToken<ArrayList<JsonElement>>() {}.getType();

    /**
     * Gson gives null for an empty or "null" text, and then the loop throws NullPointerException.
     */
    public static <T> ArrayList<T> doFromJSONArray(String json, Class<T> classOfT) {
        ArrayList<JsonElement> dataArr = GsonUtils.getGsonInstance().fromJson(json,listType);
        ArrayList<T> arrayResponse = new ArrayList<>();
        for (JsonElement j:dataArr) {
            arrayResponse.add(doFromJSON(j,classOfT));
        }
        return arrayResponse;
    }

    public static <T> T fromJSON(String json,Class<T> classOfT) {
        // Gson returns null for a null JsonElement, so an envelope without a result member, such
        // as an error reply, yields null.
        JsonElement js = GsonUtils.getGsonInstance().fromJson(json, RpcModule.class).result;
        return GsonUtils.getGsonInstance().fromJson(js, classOfT);
    }

    public static <T> T fromJSON(JsonElement jsonElement, Class<T> classOfT)
    {
        JsonElement js = GsonUtils.getGsonInstance().fromJson(jsonElement, RpcModule.class).result;
        return GsonUtils.getGsonInstance().fromJson(js, classOfT);
    }


    public static <T> ArrayList<T> fromJSONArray(String json,Class<T> classOfT) {
        // With no result member, js is null, dataArr becomes null and the loop throws
        // NullPointerException.
        JsonElement js = GsonUtils.getGsonInstance().fromJson(json, RpcModule.class).result;
        ArrayList<JsonElement> dataArr = GsonUtils.getGsonInstance().fromJson(js,listType);
        ArrayList<T> arrayResponse = new ArrayList<>();
        for (JsonElement j:dataArr) {
            arrayResponse.add(doFromJSON(j,classOfT));
        }
        return arrayResponse;
    }


    //endregion

    public Class<T> getTClass()
    {
        // Works only for a subclass that fixes T directly: for class X extends BaseModule<Foo> it
        // returns Foo.class. A raw subclass, or one whose T is itself a type variable, makes a
        // cast here throw ClassCastException.
        return   (Class) ((ParameterizedType)   getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }


    //region RpcModule
    private static class RpcModule
    {
        private String jsonrpc;

        private JsonElement result;

        private JsonElement error;

        public String getJsonrpc() {
            return jsonrpc;
        }

        public void setJsonrpc(String jsonrpc) {
            this.jsonrpc = jsonrpc;
        }

        public JsonElement getResult() {
            return result;
        }

        public void setResult(JsonElement result) {
            this.result = result;
        }

        public JsonElement getError() {
            return error;
        }

        public void setError(JsonElement error) {
            this.error = error;
        }
    }
    //endregion


}
