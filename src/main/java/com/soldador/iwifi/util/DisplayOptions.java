/*
 * Builds Universal Image Loader display options that differ only in the drawable shown while an
 * image loads, when its URI is empty and when loading fails. Every preset is made through
 * createOptionsBuilder, so all share sampled scaling, disk caching and EXIF handling. The
 * no-argument getters forward to their Bitmap.Config overloads with RGB_565. getOptionsBuilder
 * hands out the unbuilt base for custom presets, and isImageCached asks the loader singleton's
 * disk cache whether a URL already has a file.
 */
package com.soldador.iwifi.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;

import java.io.File;

public class DisplayOptions {
    /**
     * The no-argument presets fix the bitmap format at RGB_565, which stores 2 bytes per pixel
     * instead of the 4 of ARGB_8888 and keeps no alpha channel.
     */
    public static DisplayImageOptions getDefaultOptions() {
        return getDefaultOptions(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getEmptyOptions() {
        return getEmptyOptions(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getPlaceholderOptions() {
        return getPlaceholderOptions(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getBlankOptions() {
        return getBlankOptions(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getCircleHeaderOptions() {
        return getCircleHeaderOptions(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getHeaderOptions() {
        return getHeaderOptions(Bitmap.Config.RGB_565);
    }

    /**
     * Returns null instead of an options object; unlike every other preset it never goes through
     * createOptionsBuilder.
     */
    public static DisplayImageOptions getNoOptions() {
        return null;
    }

    /**
     * The recommend and product presets exist only with an explicit config; passing null keeps the
     * builder's default bitmap format.
     */
    public static DisplayImageOptions getRecommendOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.img_recommend_default).showImageForEmptyUri(R.drawable.img_recommend_default).showImageOnFail(R.drawable.img_recommend_default)
                .build();
    }

    public static DisplayImageOptions getProductOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.img_product_default).showImageForEmptyUri(R.drawable.img_product_default).showImageOnFail(R.drawable.img_product_default)
                .build();
    }

    public static DisplayImageOptions getDefaultOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default)
                .build();
    }

    /**
     * One drawable serves all three states, so a missing URI, a failed load and a load in progress
     * look the same.
     */
    public static DisplayImageOptions getEmptyOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                .build();
    }

    public static DisplayImageOptions getPlaceholderOptions(Bitmap.Config config) {
        // Produces the same settings as getEmptyOptions and getBlankOptions, since all three use
        // ic_empty for every state.
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                .build();
    }

    public static DisplayImageOptions getBlankOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                .build();
    }

    public static DisplayImageOptions getCircleHeaderOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.ic_def_write_circle_header).showImageForEmptyUri(R.drawable.ic_def_write_circle_header).showImageOnFail(R.drawable.ic_def_write_circle_header)
                .build();
    }

    public static DisplayImageOptions getHeaderOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.ic_def_header).showImageForEmptyUri(R.drawable.ic_def_header).showImageOnFail(R.drawable.ic_def_header)
                .build();
    }

    /**
     * Returns the base builder unbuilt so callers can chain extra settings before calling build().
     */
    public static DisplayImageOptions.Builder getOptionsBuilder() {
        return createOptionsBuilder(Bitmap.Config.RGB_565);
    }

    /**
     * IN_SAMPLE_INT lets decoding shrink an image by an integer sample factor, cacheOnDisk keeps
     * downloaded files where isImageCached and the save listener look for them, and
     * considerExifParams applies EXIF orientation.
     */
    public static DisplayImageOptions.Builder createOptionsBuilder(Bitmap.Config config) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).considerExifParams(true);

        // A null config skips bitmapConfig, so the builder keeps its own default format instead of
        // being handed null.
        if (config != null) {
            builder.bitmapConfig(config);
        }

        return builder;
    }

    public static DisplayImageOptions getUserProfileOptions() {
        return getUserProfileOptions(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getUserProfileOptions(Bitmap.Config config) {
        return createOptionsBuilder(config)
                .showImageOnLoading(R.drawable.default_user_profiler_inner).showImageForEmptyUri(R.drawable.default_user_profiler_inner).showImageOnFail(R.drawable.default_user_profiler_inner)
                .build();
    }

    public static boolean isImageCached(final String url) {
        // The URL itself is the key into the loader singleton's disk cache.
        File file = ImageLoader.getInstance().getDiscCache().get(url);
        // Counts as cached only when a File came back, exists on disk and is a regular file rather
        // than a directory.
        return file != null && file.exists() && file.isFile();
    }
}
