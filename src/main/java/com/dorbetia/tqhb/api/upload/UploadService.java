/*
 * Uploads one image file as a multipart POST to the image upload endpoint. uploadImage wraps the
 * file in a FilePart under the field name "files", builds a MultipartRequest against the web API
 * base URL from TRpc and adds it to TRpc's request queue. The caller's listener gets the raw reply
 * string; UploadResp describes a reply carrying the stored image's url.
 */
package com.dorbetia.tqhb.api.upload;

import API.TRpc;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorbetia.tqhb.api.base.ApiBase;
import com.dorbetia.tqhb.api.base.BaseResp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class UploadService extends ApiBase {
    public class UploadResp extends BaseResp{

        public DataBean data;

        public class DataBean {
            public String url;
        }
    }

    public static void uploadImage(File file,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        List<Part> parts = new ArrayList<>();
        try {
            // A file that does not exist adds no part; only an open failure stops the call.
            if(file.exists()){
                parts.add(new FilePart("files", file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that cannot be opened is reported, not sent as an empty upload.
            errorListener.onErrorResponse(new VolleyError(e));
            return;
        }
        // The endpoint path is appended directly to the base URL that getWebApiUrl returns.
        String requestUrl=TRpc.getInstance().getWebApiUrl()+"image/app/upload";
        MultipartRequest multipartRequest = new MultipartRequest(requestUrl, parts
                .toArray(new Part[parts.size()]),
                listener, errorListener);
        // Queuing is the last step; the reply arrives later on the listener as a string, not as
        // UploadResp.
        TRpc.getInstance().getQueue().add(multipartRequest);
    }

}
