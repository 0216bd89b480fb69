/*
 * Contract that lets an owner track requests and cancel all of them at once.
 */
package API;

import com.android.volley.Request;

public interface RequestLifecycle {
    void cancelAllRequest();
    void onBind(Request request);

}
