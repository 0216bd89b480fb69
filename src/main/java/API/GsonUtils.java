/*
 * Creates one default Gson on first use and shares it with every caller; the lock makes concurrent
 * first calls get the same instance.
 */
package API;

import com.google.gson.Gson;

public class GsonUtils {
    private static Gson gson;

    public synchronized static Gson getGsonInstance(){
        if(gson == null){
            gson = new Gson();
        }
        return gson;
    }
}
