/*
 * Looks up strings and string arrays in a target locale without changing the locale of the context
 * it was given. On API 17 and above it builds a configuration context with the target locale. On
 * older versions it builds a Resources over the shared AssetManager with the target locale and
 * then rebuilds one with the default locale. Both getters mutate the one Configuration copy held
 * in a field.
 */
package com.dorbetia.publib.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.util.Locale;

public class ResourcesUtils {
    private final Context         mContext;
    private final AssetManager    assetManager;
    private final DisplayMetrics  metrics;
    private final Configuration   configuration;
    private final Locale          targetLocale;
    private final Locale          defaultLocale;

    public ResourcesUtils(@NonNull Context context, @NonNull Locale defaultLocale, @NonNull Locale targetLocale) {
        this.mContext = context;
        Resources res = mContext.getResources();
        assetManager = res.getAssets();
        metrics = res.getDisplayMetrics();
        // A copy, so setting the locale below leaves the context's own configuration untouched.
        configuration = new Configuration(res.getConfiguration());
        this.targetLocale = targetLocale;
        this.defaultLocale = defaultLocale;
    }

    public String[] getStringArray(int id) {
        if (Build.VERSION.SDK_INT >= 17) {
            // Written into the shared copy on each call; the locale is not restored on this path
            // because the copy is used only here.
            configuration.setLocale(targetLocale);
            final Context context = mContext.createConfigurationContext(configuration);
            return context.getResources().getStringArray(id);
        }
        configuration.locale = targetLocale;
        String[] stringArray = new ResourceManager(assetManager, metrics, configuration).getStringArray(id);
        configuration.locale = defaultLocale;
        // The Resources constructor applies its configuration to the shared AssetManager, so
        // building one with the default locale restores the assets after the target-locale lookup;
        // the object itself is discarded.
        new ResourceManager(assetManager, metrics, configuration);
        return stringArray;
    }

    public String getString(int id) {
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(targetLocale);
            final Context context = mContext.createConfigurationContext(configuration);
            return context.getResources().getString(id);
        }
        configuration.locale = targetLocale;
        String string = new ResourceManager(assetManager, metrics, configuration).getString(id);
        configuration.locale = defaultLocale;
        new ResourceManager(assetManager, metrics, configuration);
        return string;
    }

    /**
     * Every override only delegates to super, so this behaves as a plain Resources built from the
     * given assets, metrics and configuration.
     */
    private final class ResourceManager extends Resources {

        public ResourceManager(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
        }

        @Override
        public String[] getStringArray(int id) throws NotFoundException {
            return super.getStringArray(id);
        }

        @NonNull
        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            return super.getString(id, formatArgs);
        }

        @NonNull
        @Override
        public String getString(int id) throws NotFoundException {
            return super.getString(id);
        }

    }
}
