/*
 * Record of one request and its outcome, filled by RpcRequest and RpcResponse and handed to the
 * TRpc logger.
 */
package API;

import java.util.Map;

public class HttpModal {
    public String url;
    public String methodName;
    public Map<String, Object> args;
    public Object response;
    public Map<String, String> header;
    public int apiType; //1 :web api, 2: json rpc
}
