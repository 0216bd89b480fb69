/*
 * Holds the details of one failed network request: its URL, a time in milliseconds, the HTTP
 * status code and an error message.
 */
package API;

public class NetworkRequestErrorEvent {
    public String requestURL;
    public long timeMs;
    public int httpStatusCode;
    public String errorMessage;

    public NetworkRequestErrorEvent(String requestURL, long timeMs, int httpStatusCode, String errorMessage) {
        this.requestURL = requestURL;
        this.timeMs = timeMs;
        this.httpStatusCode = httpStatusCode;
        this.errorMessage = errorMessage;
    }
}
