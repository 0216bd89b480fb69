/*
 * Holds process-wide settings for the request classes in a single lazily created instance: the
 * Volley queue, base URLs, cookie, user agent, extra headers, a logger and a global error handler.
 * RpcRequest reads the cookie, user agent and extra headers while each request is built, so
 * changes apply only to requests made afterward. RpcResponse calls logJson on every parse and
 * volleyError on errors, so both need setting before requests run. The nested builder writes
 * straight into the same instance and skips the null checks that the setters perform.
 */
package API;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class TRpc {

    //region Variables
    private static TRpc tRpc;

    /**
     * getQueue throws while this is unset.
     */
    private RequestQueue queue;

    /**
     * This field and webApiUrl are treated as unset when null or empty, and their getters then
     * throw.
     */
    private String jsonRpcUrl;

    private String customerCookie;

    private String userAgent;

    private String webApiUrl;

    /**
     * Public because RpcResponse reads it directly on every parse.
     */
    public ILog logJson;

    public IVolleyError volleyError;

    private Map<String, String> mapHeader;
    //endregion

    //region Get Instance
    public static synchronized TRpc getInstance() {
        // The method is synchronized, so two threads calling first still share one instance.
        if (tRpc == null) {
            tRpc = new TRpc();
        }
        return tRpc;
    }
    //endregion

    public void setVolleyError(IVolleyError volleyError) {
        this.volleyError = volleyError;
    }

    //region Getter & Setter

    public RequestQueue getQueue() {
        // Fails with a message instead of returning null.
        if (queue == null) {
            throw new NullPointerException(
                    "TRpc.setQueue must be called before using!!");
        }
        return queue;
    }

    public void setQueue(RequestQueue queue) {
        if (queue == null) throw new NullPointerException(
                "Parameter queue must not be null!!");
        this.queue = queue;
    }

    public String getJsonRpcUrl() {
        if (jsonRpcUrl == null || jsonRpcUrl.isEmpty()) throw new NullPointerException(
                "TRpc.setJsonRpcUrl must be called before using!!");
        return jsonRpcUrl;
    }

    public void setJsonRpcUrl(String jsonRpcUrl) {
        if (jsonRpcUrl == null || jsonRpcUrl.isEmpty()) throw new NullPointerException(
                "Parameter jsonRpcUrl must not be null!!");
        this.jsonRpcUrl = jsonRpcUrl;
    }

    public String getCustomerCookie() {
        return customerCookie;
    }

    public void setCustomerCookie(String customerCookie) {
        this.customerCookie = customerCookie;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setWebApiUrl(String webApiUrl) {
        if (webApiUrl == null || webApiUrl.isEmpty()) throw new NullPointerException(
                "Parameter webApiUrl must not be null!!");
        this.webApiUrl = webApiUrl;
    }

    public String getWebApiUrl()  {
        if (webApiUrl == null || webApiUrl.isEmpty()) throw new NullPointerException(
                "TRpc.setWebApiUrl must be called before using!!");
        return webApiUrl;
    }

    //region Constants
    public final static String WEB_API_ORIGIN = "";
    //endregion

    public void setLogJson(ILog log) {
        // A null logger is ignored and the previous one is kept.
        if (log == null) return;
        this.logJson = log;
    }

    public void setAppendHeader(Map<String, String> headers) {
        this.mapHeader = headers;
    }

    public Map<String, String> getAppendHeader() {
        // An unset or empty map gives a fresh empty map. A non-empty one is returned itself, and
        // RpcRequest copies its entries rather than keeping it.
        if (mapHeader != null && mapHeader.size() > 0) {
            return mapHeader;
        }
        return new HashMap<>();
    }

    public interface ILog {
        void LogString(String data);

        void LogHttp(Object object);
    }

    public interface IVolleyError {
        void onVolleyError(VolleyError volleyError, String url);
    }

    /**
     * Each builder holds the singleton, and build returns that same object. Values are stored as
     * given, null included.
     */
    public static class builder {
        TRpc tRpc = TRpc.getInstance();

        public builder setQueue(RequestQueue queue) {
            tRpc.queue = queue;
            return this;
        }

        public builder setJsonRpcUrl(String jsonRpcUrl) {
            tRpc.jsonRpcUrl = jsonRpcUrl;
            return this;
        }

        public builder setWebApiUrl(String webApiUrl) {
            tRpc.webApiUrl = webApiUrl;
            return this;
        }

        public builder setCustomerCookie(String customerCookie) {
            tRpc.customerCookie = customerCookie;
            return this;
        }

        public builder setVolleyError(IVolleyError IErrorHandler) {
            tRpc.volleyError = IErrorHandler;
            return this;
        }

        public builder setLogJson(ILog log) {
            tRpc.logJson = log;
            return this;
        }

        public builder appendHeader(Map<String, String> headers) {
            tRpc.mapHeader = headers;
            return this;
        }

        public TRpc build() {
            return tRpc;
        }

    }
    //endregion
}
