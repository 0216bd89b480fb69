/*
 * Receives a request's reply text or error and delivers a parsed object, or null, to one listener.
 * clazz selects the target type, and isList says whether a JSON array is expected. isJsonApi says
 * whether the text is a JSON-RPC envelope, parsed by BaseModule.fromJSON*, or plain JSON, parsed
 * by doFromJSON*. Each parse attempt is logged through TRpc.logJson with the HttpModal that
 * RpcRequest fills.
 */
package API;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RpcResponse implements Response.Listener<String>, Response.ErrorListener {

    public HttpModal httpModal = new HttpModal();
    private Response.Listener listener;
    private Class clazz;
    private String url;
    private boolean isList;
    private boolean isJsonApi;
    private TRpc.IVolleyError errorListener;

    public RpcResponse(String url, Class clazz, Response.Listener listener, boolean isList, boolean isJsonApi) {
        this.url = url;
        this.clazz = clazz;
        this.listener = listener;
        this.isList = isList;
        this.isJsonApi = isJsonApi;
    }

    /**
     * Defaults to a single object inside a JSON-RPC envelope.
     */
    public RpcResponse(String url, Class clazz, Response.Listener listener) {
        this(url, clazz, listener, false);
    }

    public RpcResponse(String url, Class clazz, Response.Listener listener, boolean isList) {
        this(url, clazz, listener, isList, true);
    }

    @Override
    public void onResponse(String response) {
        // Without a listener nothing is parsed or logged.
        if (listener == null) return;

        // A null clazz skips parsing, and the listener gets null.
        if (clazz != null) {
            doFromJson(response);
        } else {
            listener.onResponse(null);
        }
    }

    private void doFromJson(String response) {
        Object object;
        try {
            if (isJsonApi) {
                if (isList) {
                    object = BaseModule.fromJSONArray(response, clazz);
                } else {
                    object = BaseModule.fromJSON(response, clazz);
                }
                // 2 marks JSON-RPC and 1 marks plain JSON, matching the codes listed in HttpModal.
                httpModal.apiType = 2;
            } else {
                if (isList) {
                    object = BaseModule.doFromJSONArray(response, clazz);
                } else {
                    object = BaseModule.doFromJSON(response, clazz);
                }
                httpModal.apiType = 1;
            }
            httpModal.response = object;
            TRpc.getInstance().logJson.LogHttp(httpModal);
        } catch (Exception e) {
            // On a parse failure the exception message replaces the response in the log, and the
            // listener gets null.
            httpModal.response = e.getMessage();
            TRpc.getInstance().logJson.LogHttp(httpModal);
            listener.onResponse(null);
            return;
        }
        // Outside the try: a listener that throws is not called a second time with null.
        listener.onResponse(object);
    }

    /**
     * Chuyển tiếp sự kiện lỗi xảy ra cho ErrorListener
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors also reach the listener as null, so a null result can mean a failure. The global
        // TRpc.volleyError handler runs only when a listener exists.
        if (listener != null) {
            listener.onResponse(null);
            TRpc.getInstance().volleyError.onVolleyError(error, url);
        }
        // The per-request handler runs whether or not a listener is set.
        if (errorListener != null) {
            errorListener.onVolleyError(error, url);
        }
    }

    public void setOnErrorResponseListener(TRpc.IVolleyError volleyError) {
        errorListener = volleyError;
    }

}
