package com.lanlaro.lazylist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from URLs in ImageViews. A bitmap comes from the memory cache, else from the
 * FileCache file, else from the network (HttpURLConnection, so the JVM proxy settings apply) into
 * that file; loading runs on a background pool. The bitmap is set on the UI thread only if the
 * ImageView still waits for that URL, since list rows are recycled.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /** Decoded bitmaps by URL, shared by all loaders, limited to 1/8 of the heap. */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Bytes of pixel data, the same unit as the maxMemory limit. A 720 x 1080 ARGB_8888
            // bitmap is 2880 x 1080 = 3,110,400 bytes; a 64 MB heap allows 8 MB.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    /**
     * At most three loads run at once. Daemon threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The URL each ImageView currently wants. */
    private final Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Activity activity;
    private final FileCache fileCache;
    /** Screen width in pixels: images are decoded at no less than this width when possible. */
    private final int screenWidth;

    public ImageLoader(Activity activity) {
        this.activity = activity;
        fileCache = new FileCache(activity);
        // Read once, so a later rotation does not change the decode width.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Shows the image at url in imageView; a null url leaves the view empty. */
    public void DisplayImage(String url, ImageView imageView) {
        // Recorded first, so a Loader already queued for an older URL of this view drops its
        // result.
        imageViews.put(imageView, url);
        // Cleared at once, so a recycled row does not show the previous picture while loading.
        imageView.setImageDrawable(null);
        if (url == null) {
            return;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // fullWidth false, so the result goes into the memory cache.
            executor.execute(new Loader(url, imageView, false));
        }
    }

    /**
     * Shows the post-splash image scaled to the full screen width, from the file SplashActivity
     * downloaded (or from the network if it is missing). A null url leaves the view unchanged.
     */
    public void DisplaySplashImage(String url, ImageView imageView) {
        // Neither reads nor fills the memory cache, and does not clear the view first.
        imageViews.put(imageView, url);
        if (url != null) {
            executor.execute(new Loader(url, imageView, true));
        }
    }

    /** Loads one URL for one ImageView. */
    private class Loader implements Runnable {
        private final String url;
        private final ImageView imageView;
        private final boolean fullWidth;

        Loader(String url, ImageView imageView, boolean fullWidth) {
            this.url = url;
            this.imageView = imageView;
            this.fullWidth = fullWidth;
        }

        @Override
        public void run() {
            // Skips the download if the view was given another URL while this task waited in the
            // queue.
            if (!url.equals(imageViews.get(imageView))) {
                return;
            }
            Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                return;
            }
            if (fullWidth) {
                // Scaled to screenWidth keeping the aspect ratio: 540 x 960 on a 1080-wide screen
                // gives 1080 x 1920.
                bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
                        bitmap.getHeight() * screenWidth / bitmap.getWidth(), true);
            } else {
                // Only unscaled bitmaps are cached, so a splash image is rescaled on every call.
                memoryCache.put(url, bitmap);
            }
            final Bitmap result = bitmap;
            // Views may only be changed on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again, since the view may have been given another URL during the
                    // download.
                    if (url.equals(imageViews.get(imageView))) {
                        imageView.setImageBitmap(result);
                    }
                }
            });
        }
    }

    /** The bitmap from the file cache, downloading it there first if needed; null on failure. */
    private Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);
        Bitmap bitmap = decodeFile(f);
        if (bitmap != null) {
            return bitmap;
        }
        File tmp = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 30 s for connecting and 30 s for each read.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Written to a temporary file first, so that a broken download never sits in the cache.
            tmp = File.createTempFile("img", null, f.getParentFile());
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                Utils.CopyStream(is, os);
            } finally {
                // Runs even when the copy throws, so the file handle and connection are not left
                // open.
                os.close();
                is.close();
                conn.disconnect();
            }
            // If the rename fails, bitmap stays null, and the temporary file is removed below.
            if (tmp.renameTo(f)) {
                bitmap = decodeFile(f);
            }
        } catch (IOException e) {
            Log.e(TAG, "could not load " + url, e);
        } finally {
            if (tmp != null) {
                // After a successful rename tmp no longer exists and nothing is deleted; otherwise
                // this removes the partial download.
                tmp.delete();
            }
        }
        if (bitmap == null) {
            // A file that cannot be decoded is removed, so the next call downloads again.
            f.delete();
        }
        return bitmap;
    }

    /**
     * Decodes the file, halving the size while the image stays at least as wide as the screen.
     * Returns null if the file is missing or not an image.
     */
    private Bitmap decodeFile(File f) {
        if (!f.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), bounds);
        // outWidth is -1 when the file is not a decodable image.
        if (bounds.outWidth <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles while the halved width is still at least screenWidth. A 4000-wide image on a
        // 1080 screen: 4000/2 = 2000 passes, 4000/4 = 1000 fails, so inSampleSize is 2.
        while (bounds.outWidth / (options.inSampleSize * 2) >= screenWidth) {
            options.inSampleSize *= 2;
        }
        // Fresh options, so inJustDecodeBounds is false and pixels are decoded.
        return BitmapFactory.decodeFile(f.getPath(), options);
    }
}
