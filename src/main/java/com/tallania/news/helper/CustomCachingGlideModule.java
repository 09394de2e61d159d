package com.tallania.news.helper;

import android.content.Context;

import com.a.a.g_2;
import com.a.a.h_2;

import java.io.File;

public class CustomCachingGlideModule implements com.a.a.f.a {
  @Override
  public void a(Context context, h_2 builder) {
    // The memory cache gets a tenth of the heap limit: a 256 MB heap gives about 25.6 MB, used for
    // both memory cache and pool.
    int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 10;
    builder.a(new com.a.a.d.b.b.g(memoryCacheSize));

    File cacheDir = context.getExternalCacheDir();
    // 40 MB disk cache in the external cache directory.
    int diskCacheSize = 40 * 1024 * 1024;


    builder.a(new com.a.a.d.b.b.d(cacheDir.getPath(), "fengjie", diskCacheSize));
    builder.a(new com.a.a.d.b.a.f(memoryCacheSize));
  }

  @Override
  public void a(Context context, g_2 glide) {
    // nothing to do here
  }
}
