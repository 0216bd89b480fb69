/*
 * Stand-in for PictureSelector (com.luck.picture.lib.PictureSelector), over the system's picker.
 * create(activity).openGallery(PictureMimeType.ofImage() or ofVideo())...forResult(requestCode)
 * starts, with startActivityForResult and that request code, an Intent.ACTION_GET_CONTENT
 * (CATEGORY_OPENABLE) of type "image/*" or "video/*", with Intent.EXTRA_ALLOW_MULTIPLE when
 * maxSelectNum > 1. obtainMultipleResult(result intent) reads the picked items (getClipData(), else
 * getData()), at most maxSelectNum, into LocalMedia with a readable file path: a file:// uri (or a
 * bare path) as it is; a content:// uri copied into the cache dir's "picked" folder. Videos shorter
 * than videoMinSecond (when their duration can be read) are left out. With compress(true), each image
 * that decodes is also written as a JPEG (quality 80) next to it: compressPath, isCompressed() true.
 * The settings of the last picker opened apply to the result.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** The picker opened last; its settings and application context serve obtainMultipleResult. */
    static PictureSelectionModel opened;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> picked = new ArrayList<>();
        PictureSelectionModel model = opened;
        if (data == null || model == null) {
            return picked;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        boolean images = model.mimeType == PictureMimeType.ofImage();
        for (Uri uri : uris) {
            if (picked.size() >= model.maxSelectNum) {
                break;
            }
            String path = readablePath(model.context, uri, images);
            if (path == null || (!images && shorterThan(path, model.videoMinSecond))) {
                continue;
            }
            LocalMedia media = new LocalMedia(path);
            if (images && model.compress) {
                media.setCompressPath(compressed(model.context, path));
            }
            picked.add(media);
        }
        return picked;
    }

    private static File pickedDir(Context context) {
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        return dir;
    }

    /** The item's file path; a content item is copied to a file first. Null when it cannot be read. */
    private static String readablePath(Context context, Uri uri, boolean image) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("pick", image ? ".jpg" : ".mp4", pickedDir(context));
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** A JPEG copy of the image at path, or null when it does not decode. */
    private static String compressed(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile("compressed", ".jpg", pickedDir(context));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** True when the video at path is known to last less than minSeconds. */
    private static boolean shorterThan(String path, int minSeconds) {
        if (minSeconds <= 0) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis != null && Long.parseLong(millis) < minSeconds * 1000L;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing left to free
            }
        }
    }
}
