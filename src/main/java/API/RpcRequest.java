/*
 * Volley string request that sends its arguments as a JSON body and hands the text reply to an
 * RpcResponse. The constructor copies the url, the args and the header map it builds from TRpc
 * settings into the RpcResponse's HttpModal, so the response side can log what was sent. Volley
 * calls getHeaders and getBody when sending and parseNetworkResponse on its worker thread. The
 * decoded string then reaches the RpcResponse, which serves as both success and error listener.
 */
package API;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 Request thường trả về kiểu String.
 **/

public class RpcRequest extends StringRequest {

    /**
     * Zero retries: a request that times out fails instead of being sent again.
     */
    private static final int DEFAULT_MAX_RETRIES = 0;

    /**
     * Timeout in milliseconds, here 15 seconds.
     */
    private static final int TIME_OUT = 15000;

    private final RpcResponse rpcResponse;

    private final Gson gson;

    private final Map<String, Object> args;

    /**
     * The same map object is stored in httpModal.header, so the log record shows exactly these
     * headers.
     */
    private Map<String, String> sendHeader = new HashMap<>(1);

    private Map<String, String> responseHeaders;


    /**
     * response must be non-null, because its httpModal is written straight away.
     */
    public RpcRequest(int method, String url, RpcResponse response, Map<String, Object> args) {
        super(method, url, response, response);
        this.gson = GsonUtils.getGsonInstance();
        this.rpcResponse = response;
        this.rpcResponse.httpModal.url = url;
        this.args = args;
        setRetryPolicy(getDefaultRetryPolicy());
        setHeaders();
        setShouldCache(false);
        this.rpcResponse.httpModal.args = this.args;
        this.rpcResponse.httpModal.header = sendHeader;
    }

    private static DefaultRetryPolicy getDefaultRetryPolicy() {
        // A policy of its own for each request: Volley's retry() raises the policy's timeout and
        // retry count, which a shared policy would carry over to every later request.
        return new DefaultRetryPolicy(TIME_OUT, DEFAULT_MAX_RETRIES, 1.0f);
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    /**
     * Đưa params vào body của request.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {

        //with RPC Api, pass string = "{}" if args is null
        if (args == null) {
            // Null args are sent as an empty JSON object.
            return "{}".getBytes(Charset.forName("UTF-8"));
        } else {
            // A map {id=5} is sent as the bytes of {"id":5}.
            return gson.toJson(args).getBytes(Charset.forName("UTF-8"));
        }

    }

    /**
     * Cookie and User-Agent are added only when non-empty, while Origin is always added. The
     * appended headers go last, so a key such as "Cookie" among them replaces the value set here.
     */
    private void setHeaders() {
        final String customerCookie = TRpc.getInstance().getCustomerCookie();
        final String userAgent = TRpc.getInstance().getUserAgent();
        if (!TextUtils.isEmpty(customerCookie)) sendHeader.put("Cookie", customerCookie);
        if (!TextUtils.isEmpty(userAgent)) sendHeader.put("User-Agent", userAgent);
        sendHeader.put("Origin", TRpc.WEB_API_ORIGIN);

        // Returns an empty map when no extra headers are set, so putAll never receives null.
        final Map<String, String> tRpcMapHeader = TRpc.getInstance().getAppendHeader();
        sendHeader.putAll(tRpcMapHeader);
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return sendHeader;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            if (response.statusCode == 200) {
                // Headers are kept only for status 200; any other code leaves the earlier value,
                // which is null at first.
                responseHeaders = response.headers;
            }
            // The charset comes from the Content-Type header and defaults to utf-8; an unsupported
            // charset becomes a ParseError, which reaches onErrorResponse.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * With a null binder the request is not tracked.
     */
    public void bindTo(RequestLifecycle binder) {
        if (binder != null) {
            binder.onBind(this);
        }
    }

    /**
     * Returns this for chaining. This handler runs in addition to the global TRpc.volleyError.
     */
    public RpcRequest setOnErrorListener(TRpc.IVolleyError volleyError) {
        rpcResponse.setOnErrorResponseListener(volleyError);
        return this;
    }
}
