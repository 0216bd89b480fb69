/*
 * Stand-in for the youth banner library's Banner (com.youth.banner.Banner): a FrameLayout showing
 * one of its images at a time in an ImageView, through the given ImageLoader, with a "position/count"
 * indicator at the bottom (placed by setIndicatorGravity). start() shows the first image and, with
 * more than one, moves to the next every 2 seconds while the banner is attached to a window. A click
 * (performClick) tells the OnBannerListener the position shown.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final long DELAY_MS = 2000;

    private final ImageView image;
    private final TextView indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((position + 1) % images.size());
            handler.postDelayed(this, DELAY_MS);
        }
    };
    private List<?> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private int position;
    private boolean started;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.gravity = Gravity.BOTTOM | gravity;
        indicator.setLayoutParams(params);
        return this;
    }

    public Banner setOnBannerListener(final OnBannerListener listener) {
        setOnClickListener(v -> {
            if (!images.isEmpty()) {
                listener.OnBannerClick(position);
            }
        });
        return this;
    }

    public Banner start() {
        handler.removeCallbacks(next);
        started = true;
        if (!images.isEmpty()) {
            show(0);
            if (isAttachedToWindow()) {
                autoPlay();
            }
        }
        return this;
    }

    private void show(int position) {
        this.position = position;
        imageLoader.displayImage(getContext(), images.get(position), image);
        indicator.setText((position + 1) + "/" + images.size());
    }

    private void autoPlay() {
        handler.removeCallbacks(next);
        if (started && images.size() > 1) {
            handler.postDelayed(next, DELAY_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        autoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
