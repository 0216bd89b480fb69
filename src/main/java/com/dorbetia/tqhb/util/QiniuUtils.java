/*
 * Uploads images to Qiniu storage through its Android SDK and returns public URLs. Every upload
 * first fetches a token and base URL from QiniuTokenService. It then puts the file or bytes with a
 * null key and builds the URL by appending the "key" from the response JSON to that base. One
 * UploadManager is created lazily on first use and shared by all methods, so uploadHost only takes
 * effect if it is set before that point. The batch upload counts completions and calls back once,
 * after the last one.
 */
package com.dorbetia.tqhb.util;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dorbetia.publib.common.utils.LogUtils;
import com.dorbetia.tqhb.api.config.QiniuTokenService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUtils {

    /**
     * Upload host ("host:port", no scheme) that replaces Qiniu's, e.g. the stub back end on this machine; set before
     * the first upload. Null keeps the SDK's automatic zone.
     */
    public static String uploadHost = null;

    /**
     * Built once by initQiniu. Later changes to uploadHost do not reach an existing manager.
     */
    private  static UploadManager uploadManager;

    /**
     * Files larger than 1024 KiB are uploaded in 512 KiB chunks. For example, a 3 MiB file goes up
     * as 6 chunks. Timeouts are given to the SDK in seconds.
     */
    private static void initQiniu(){
        //创建上传对象
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)  //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(20)           // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(uploadHost == null ? null : new FixedZone(new String[]{uploadHost}))
                .build();
        uploadManager = new UploadManager(config);

    }

    /**
     * When the path has no file, the method returns without calling either callback method.
     */
    public static void uploadImage(String path,QiNiuUploadCallback callback){

        LogUtils.i("QINIU",path);

        if(uploadManager == null){
            initQiniu();
        }
        File file = new File(path);
        if(!file.exists()){
            return;
        }
        upload(file,callback);
    }

    /**
     * Each path is uploaded separately under the same token. The callback receives either one
     * failure or one list of URLs.
     */
    public static void uploadImages(ArrayList<String> paths, QiNiuUploadsCallback callback){

        if(uploadManager == null){
            initQiniu();
        }
        // A fresh token and base URL are fetched before every batch; if none comes back, the batch
        // fails as a single upload does.
        QiniuTokenService.getConfig(resp -> {
                if(resp == null || resp.data == null || TextUtils.isEmpty(resp.data.token)){
                    callback.failed("请重试");
                    return;
                }
                // keys is indexed by input position, so URLs come back in the order of paths
                // whatever order the uploads finish in. idx is a one-element array so the
                // anonymous handler can increment a captured value.
                final int size = paths.size();
                final String[] keys = new String[paths.size()];
                final String qiniuUrl = resp.data.url;
                final int[] idx = {0};
                for(int i=0;i<size;i++){
                    File file = new File(paths.get(i));
                    // A missing file stops the loop and fails the batch; earlier uploads still run,
                    // but idx never reaches size, so no second result follows.
                    if(!file.exists()){
                        callback.failed("image upload failed,please try again later!");
                        return;
                    }
                    final int dirIndex = i;
                    // The key argument is null, so the stored key is read from the response
                    // instead of being chosen here.
                    uploadManager.put(file, null, resp.data.token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                            //res包含hash、key等信息，具体字段取决于上传策略的设置。
                            if(rinfo.isOK()) {
                                // A response without "key" and a failed upload both leave an empty
                                // slot, which fails the batch at the final check.
                                try {
                                    keys[dirIndex] = qiniuUrl+response.getString("key");
                                } catch (JSONException e) {
                                    keys[dirIndex] = "";
                                }
                            }else {
                                keys[dirIndex] = "";
                            }
                            idx[0]++;
                            LogUtils.i("uploadImages",Arrays.toString(keys));
                            // Only the last completion gets past this check. For example, with 3
                            // paths, the third completion brings idx to 3, and then any empty slot
                            // reports failure once, otherwise succeed gets all 3 URLs.
                            if(idx[0] == size){
                                for(String url:keys){
                                    if(TextUtils.isEmpty(url)){
                                        callback.failed("image upload failed,please try again later!");
                                        return;
                                    }
                                }

                                // Arrays.asList gives a fixed-size list backed by the keys array.
                                List<String> keyList = Arrays.asList(keys);
                                callback.succeed(keyList);
                            }
                        }
                    }, null);
                }
        });
    }

    /**
     * Relies on uploadImage having created uploadManager before it is called.
     */
    private static void upload(File file, QiNiuUploadCallback callback){
        QiniuTokenService.getConfig(resp -> {
                if(resp == null || resp.data == null || TextUtils.isEmpty(resp.data.token)){
                    callback.failed("请重试");
                    return;
                }
                final String url = resp.data.url;
                uploadManager.put(file, null, resp.data.token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置。
                        LogUtils.i("QIUNIU","key = "+key+"  ,response = "+response);
                        if(info.isOK()) {
                            try {
                                // The URL is the base URL with the key appended directly, and no
                                // separator is inserted between them.
                                callback.succeed(url+response.getString("key"));
                            } catch (JSONException e) {
                                callback.failed("image upload failed,please try again later!");
                            }
                        }else {
                            // Passes the SDK's error text straight through to the caller.
                            callback.failed(info.error);
                        }
                    }
                }, null);
        });

    }

    /**
     * Same token, put and URL steps as upload, but for bytes in memory, so there is no file
     * existence check.
     */
    public static void uploadImage(@NotNull byte[] bytes, @NotNull QiNiuUploadCallback callback){
        if(uploadManager == null){
            initQiniu();
        }
        QiniuTokenService.getConfig(resp -> {
                if(resp == null || resp.data == null || TextUtils.isEmpty(resp.data.token)){
                    callback.failed("请重试");
                    return;
                }
                final String qiniuUrl = resp.data.url;
                uploadManager.put(bytes, null, resp.data.token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置。
                        LogUtils.i("QIUNIU","key = "+key+"  ,response = "+response);
                        if(info.isOK()) {
                            try {
                                callback.succeed(qiniuUrl+response.getString("key"));
                            } catch (JSONException e) {
                                callback.failed("image upload failed,please try again later!");
                            }
                        }else {
                            callback.failed(info.error);
                        }
                    }
                }, null);
        });
    }

    /**
     * Single upload result: one URL on success, or a message on failure.
     */
    public interface QiNiuUploadCallback{
        void succeed(String url);

        void failed(String msg);
    }

    /**
     * Batch result: URLs in the same order as the input paths, or one failure message.
     */
    public interface QiNiuUploadsCallback{
        void succeed(List<String> urls);

        void failed(String msg);
    }
}
