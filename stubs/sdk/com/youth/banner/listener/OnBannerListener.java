/*
 * Stand-in for the youth banner library's OnBannerListener (com.youth.banner.listener.OnBannerListener):
 * told the position of the image shown when the Banner is clicked.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
