/*
 * Loads, displays and saves network images. loadImage shows a URL in an ImageView through Glide
 * and drives a progress spinner and an optional PhotoViewAttacher from Glide's load callbacks.
 * saveImage works on a worker thread: it fetches the bitmap with the blocking loadBitmapSync and
 * falls back to a plain stream decode via downloadBitmap. It then writes a JPEG into the given
 * folder and asks the media scanner to index it.
 */
package com.tallania.news.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.tallania.news.fengjie.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageUtils {
    /**
     * Default save folder on external storage. It ends with a separator because saveImage appends
     * the file name directly to the folder path.
     */
    public static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/news_fengjie/";

    public static Bitmap downloadBitmap(String urlString) throws IOException {
        URL url = new URL(urlString);
        InputStream is = url.openStream();
        // decodeStream returns null when the bytes are not a decodable image, so callers may
        // receive null.
        Bitmap result = BitmapFactory.decodeStream(is);
        is.close();
        return result;
    }

    /**
     * Blocks until Glide finishes and reports failures as InterruptedException or
     * ExecutionException, so it belongs on a worker thread, as in saveImage.
     */
    public static Bitmap loadBitmapSync(String url, Context context) throws InterruptedException,
            ExecutionException {
        // Integer.MIN_VALUE requests the original size
        return Glide.with(context).load(url).asBitmap().into(Integer.MIN_VALUE,
                Integer.MIN_VALUE).get();
    }

    /**
     * progress must not be null, because every callback uses it. When attacher is null the
     * spinner is never hidden on success.
     */
    public static void loadImage(Context ctx, ImageView imageView, String url,
            final PhotoViewAttacher attacher, final ProgressBar progress) {
        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }
        // On failure Glide shows ic_placeholder. fitCenter scales the image to fit inside the view
        // while keeping its aspect ratio.
        Glide.with(ctx).load(url).error(R.drawable.ic_placeholder).fitCenter()
                .into(new GlideDrawableImageViewTarget(imageView) {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        // The attacher is refreshed after the drawable is set, so its zoom state
                        // matches the new image.
                        if (attacher != null) {
                            attacher.update();
                            progress.setVisibility(View.GONE);
                        }
                    }

                });
    }

    public static void saveImage(final String imageUrl, final String path, final Context ctx) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    File dir = new File(path);
                    // mkdir creates only the last folder level, so the parent of path must already
                    // exist.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The file name is the current time in milliseconds plus .jpg, joined to path
                    // with no separator. "a/b/" gives "a/b/<millis>.jpg", but "a/b" gives
                    // "a/b<millis>.jpg" beside the folder.
                    File file = new File(path + new Date().getTime() + ".jpg");
                    Bitmap bitmap = loadBitmapSync(imageUrl, ctx);
                    // The Glide result is tried first, and only a null bitmap triggers the direct
                    // download.
                    if (null == bitmap) {
                        bitmap = downloadBitmap(imageUrl);
                    }
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    Uri uri = Uri.fromFile(file);
                    // The scan broadcast makes the new file visible to gallery apps through the
                    // media store.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    ctx.sendBroadcast(intent);
                    ToastUtils.showMultiLineToast("已保存至SD卡news_fengjie文件夹下");
                } catch (FileNotFoundException e) {
                    ToastUtils.showSingleLineToast("保存失败");
                    e.printStackTrace();
                } catch (IOException e) {
                    ToastUtils.showSingleLineToast("保存失败");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    ToastUtils.showSingleLineToast("保存失败");
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    ToastUtils.showSingleLineToast("保存失败");
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != out) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }).start();
    }
}
