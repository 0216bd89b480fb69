/*
 * Tracks Volley requests that belong to one owner so they can be cancelled together.
 * RpcRequest.bindTo calls onBind, which first prunes entries that are null, cancelled or already
 * answered, then stores the new request. cancelAllRequest cancels every stored entry but leaves it
 * in the list until the next onBind prunes it.
 */
package API;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LifecycleHelper implements RequestLifecycle {
    /**
     * Requests that may still need cancelling; onBind drops the cancelled and answered ones.
     */
    private final List<Request> list = new ArrayList<>();

    /**
     * Instances come only from create.
     */
    private LifecycleHelper(){

    }

    public List<Request> getRequests(){
        return list;
    }

    @Override
    public void cancelAllRequest() {
        for (Request request : list) {
            if(request != null){
                request.cancel();
            }
        }
    }

    @Override
    public void onBind(Request request) {
        for (Iterator<Request> it = list.iterator(); it.hasNext(); ) {
            Request done = it.next();
            if (done == null || done.isCanceled() || done.hasHadResponseDelivered()) it.remove();
        }
        list.add(request);
    }

    public static LifecycleHelper create(){
        return new LifecycleHelper();
    }
}
