/*
 * Stand-in for PictureSelector's PictureSelectionModel (com.luck.picture.lib.PictureSelectionModel):
 * the picker's settings, chained after PictureSelector.openGallery; forResult opens the system picker
 * (see PictureSelector).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public final class PictureSelectionModel {
    private Activity activity;
    final Context context;
    final int mimeType;
    int maxSelectNum = 9;
    boolean compress;
    int videoMinSecond;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int videoMinSecond) {
        this.videoMinSecond = videoMinSecond;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        // The system picker cannot show earlier picks as selected; the new pick replaces them.
        return this;
    }

    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType == PictureMimeType.ofVideo() ? "video/*" : "image/*");
        if (maxSelectNum > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        PictureSelector.opened = this;
        Activity from = activity;
        // opened outlives the activity: it keeps only the application context
        activity = null;
        from.startActivityForResult(pick, requestCode);
    }
}
