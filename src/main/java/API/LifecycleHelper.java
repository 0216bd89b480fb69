package API;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects requests bound to one owner so they can all be cancelled together.
 */
public class LifecycleHelper implements RequestLifecycle {
    /**
     * Never cleared, so cancelled and finished requests stay in the list.
     */
    private final List<Request> list = new ArrayList<>();

    /**
     * Instances come only from create().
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
        list.add(request);
    }

    public static LifecycleHelper create(){
        return new LifecycleHelper();
    }
}
