/*
 * A Volley string request that POSTs a multipart/form-data body built from an array of parts.
 * Headers are gathered once in the constructor from the TRpc instance, cookie, user agent, an
 * Origin entry and any extra headers, and getHeaders returns that stored map. getBody writes all
 * parts into a byte buffer on each call, and getBodyContentType announces the boundary that
 * separates them.
 */
package com.dorbetia.tqhb.api.upload;

import API.TRpc;

import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends StringRequest {
    private Part[] parts;
    /**
     * Filled only by setHeaders during construction; later changes to the cookie or agent in TRpc
     * do not reach a request already built.
     */
    private Map<String, String> sendHeader = new HashMap<>(1);

    /**
     * Creates a new POST request.
     *
     * @param url         URL to fetch the string at
     * @param parts       the parts of the multipart
     * @param listener    Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public MultipartRequest(String url, Part[] parts, Response
            .Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        // Headers are read before parts are stored; neither step depends on the other.
        setHeaders();
        this.parts = parts;
    }

    @Override
    public String getBodyContentType()
    {
        StringBuilder contentType = new StringBuilder();
        contentType.append("multipart/form-data; boundary=");
        // The boundary named here must match the one Part.sendParts writes between parts, so both
        // take it from Part.
        contentType.append(Part.getBoundary());
        return contentType.toString();
    }

    @Override
    public Map<String,String> getHeaders() throws AuthFailureError {
        return sendHeader;
    }


    private void setHeaders() {
        String sendCookies = API.TRpc.getInstance().getCustomerCookie();
        String sendAgent = API.TRpc.getInstance().getUserAgent();

        // An empty or null cookie or agent adds no header at all.
        if (!TextUtils.isEmpty(sendCookies)) {
            sendHeader.put("Cookie", sendCookies);
        }

        if (!TextUtils.isEmpty(sendAgent)) {
            sendHeader.put("User-Agent", sendAgent);
        }

        sendHeader.put("Origin", "");
        // Extra headers are merged last, so any of them with the same name replaces Cookie,
        // User-Agent or Origin set above.
        sendHeader.putAll(TRpc.getInstance().getAppendHeader());
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        ByteArrayOutputStream byteArrayOutputStream = new
                ByteArrayOutputStream();

        try
        {
            // The body is rebuilt from the parts on every call, writing each part with its headers
            // and the closing boundary.
            Part.sendParts(byteArrayOutputStream, this.parts);
        }
        catch(IOException e)
        {
            // The error is logged and not rethrown, so whatever was written before the failure is
            // still returned as the body.
            VolleyLog.e(e,"error when sending parts to output!");
        }
        return byteArrayOutputStream.toByteArray();
    }
}
