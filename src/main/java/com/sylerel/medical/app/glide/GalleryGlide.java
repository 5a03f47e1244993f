/*
 * Configures the app-wide Glide loader: default requests prefer RGB_565 decoding, and the memory
 * cache, bitmap pool and array pool each get half the size Glide would pick for this device. It
 * also registers a custom loader for String models.
 */
package com.sylerel.medical.app.glide;

import imageloader.StringDecoderFactory;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

@GlideModule
public final class GalleryGlide extends AppGlideModule {

    @Override
    public final void applyOptions(final Context context, final GlideBuilder builder) {

        // The calculator derives its defaults from the device's memory and screen; halving, for
        // example, a 40 MB default cache gives 20 MB, trading more reloads for lower memory use.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();

        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        int defaultArrayPoolSize = calculator.getArrayPoolSizeInBytes();

        // caches and pools get half of the default sizes
        builder
                .setDefaultRequestOptions(
                        new RequestOptions().format(DecodeFormat.PREFER_RGB_565)
                )
                .setMemoryCache(
                        new LruResourceCache(defaultMemoryCacheSize / 2))
                .setBitmapPool(
                        new LruBitmapPool(defaultBitmapPoolSize / 2))
                .setArrayPool(
                        new LruArrayPool(defaultArrayPoolSize / 2));
    }

    @Override
    public final void registerComponents(final Context context, final Glide glide, final Registry registry) {
        // prepend puts StringDecoderFactory ahead of Glide's built-in loaders, so it gets the
        // first chance to turn a String model into an InputStream.
        registry.prepend(String.class, InputStream.class, new StringDecoderFactory());
    }
}
