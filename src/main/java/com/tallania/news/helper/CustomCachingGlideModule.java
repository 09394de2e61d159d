/*
 * Sets Glide's caches. The memory cache and the bitmap pool are each sized at a tenth of the
 * maximum heap, and the disk cache lives in a "fengjie" folder under the app's cache directory.
 */
package com.tallania.news.helper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class CustomCachingGlideModule implements GlideModule {
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    // The cast binds before the division, so the long heap limit is narrowed to int first. For
    // example, a 256 MB heap gives about 25.6 MB each to the memory cache and the bitmap pool, a
    // fifth of the heap together.
    int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 10;
    builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

    File cacheDir = context.getExternalCacheDir();
    if (cacheDir == null) {
      cacheDir = context.getCacheDir();
    }
    // 40 MB disk cache in the external cache directory, or the internal one without external storage.
    int diskCacheSize = 40 * 1024 * 1024;


    builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getPath(), "fengjie", diskCacheSize));
    builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
    // nothing to do here
  }
}
