package com.dorbetia.publib.base;

import android.app.Activity;
import android.app.Dialog;

import com.dorbetia.publib.R;

/**
 * 自定义讲载等待页
 *
 */
public class LoadingUtil extends Dialog {
    private Activity mActivity;
    private boolean  cancelable;

    public LoadingUtil(Activity activity) {
        this(activity, true);
    }

    public LoadingUtil(Activity activity, boolean cancelable) {
        super(activity, R.style.loading_dialog);
        this.mActivity = activity;
        this.cancelable = cancelable;
        setContentView(R.layout.item_loading);
        // The dialog itself never closes on back; onBackPressed decides using the cancelable field
        // instead.
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog and forwards to the activity only when cancelable and the
        // activity is still live.
        if (cancelable && mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
            mActivity.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Dismissed also while the activity is finishing or being destroyed (its onDestroy
        // cancels the dialog), so the window does not outlive the activity.
        if (mActivity == null) return;
        if (!isShowing()) return;
        super.dismiss();
    }
}
