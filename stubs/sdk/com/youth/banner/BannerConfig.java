/*
 * Stand-in for the youth banner library's BannerConfig (com.youth.banner.BannerConfig): where
 * Banner.setIndicatorGravity puts the position indicator.
 */
package com.youth.banner;

import android.view.Gravity;

public final class BannerConfig {
    public static final int RIGHT = Gravity.END;
}
