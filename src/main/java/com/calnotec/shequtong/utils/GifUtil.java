/*
 * Loads GIF images into GifImageView widgets in the background, backed by an in-memory LRU cache
 * and a file cache. showImage records the URL each view now wants, then uses memory first, then
 * the cached file, and otherwise queues a PicThread on a five-thread pool. PicThread downloads to
 * the file from FileUtil and posts UpdateUI to the view's Activity. UpdateUI decodes the file,
 * caches the drawable and sets it, or shows the error picture. The view-to-URL map lets both
 * stages drop work for a view that has since been given another URL.
 */
package com.calnotec.shequtong.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.widget.ProgressBarCircularIndeterminate;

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

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 加载gif。
 */

@SuppressLint("NewApi")
public class GifUtil {
    /**
     * A single shared instance, created on the first call with the context passed to that call.
     */
    private static GifUtil mInstance = null;

    private Context mContext;

    private final int THREAD_NUM = 5;

    private ExecutorService mExecutorService;

    private LruCache<String, GifDrawable> mLruCache = null;

    /**
     * The keys are held weakly, so views can still be collected. The map is synchronized because
     * the pool threads and the UI thread both read it.
     */
    private Map<GifImageView, String> mImageMap = Collections
            .synchronizedMap(new WeakHashMap<GifImageView, String>());

    private final int mDefaultPic = R.drawable.load_error;

    public static GifUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GifUtil(context);
        }
        return mInstance;
    }

    private GifUtil(Context context) {
        mContext = context;
        this.mExecutorService = Executors.newFixedThreadPool(THREAD_NUM);

        // Capacity is 512 * 1024 = 524288, counted in the byte sizes that sizeOf returns.
        mLruCache = new LruCache<String, GifDrawable>(512 * 1024) {
            @Override
            protected int sizeOf(String key, GifDrawable value) {
                Bitmap bitmap = value.getCurrentFrame();
                // Only the current frame's bitmap is counted: rows of 400 bytes with a height of
                // 100 count as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * 提供异步加载图片的方法。
     * 
     * @param url
     *            预加载图片的URL
     * @param gifImageView
     *            图片呈现的控件
     */

    public void showImage(String url, GifImageView gifImageView) {
        // The map is written before the lookup, so any pending load for this view's earlier URL
        // sees a mismatch and drops its result.
        this.mImageMap.put(gifImageView, url);
        GifDrawable gdraw = this.getDrawable(url);
        if (gdraw != null) {
            gifImageView.setImageDrawable(gdraw);
        } else {
            // On a miss the view keeps its current content until UpdateUI runs.
            this.mExecutorService.submit(new PicThread(url, gifImageView));
        }
    }
    
    /**
     * Same as above, but the optional loading indicator is hidden once an image is shown; a null
     * indicator is skipped.
     */
    public void showImage(String url, GifImageView gifImageView, ProgressBarCircularIndeterminate loading) {
        this.mImageMap.put(gifImageView, url);
        GifDrawable gdraw = this.getDrawable(url);
        if (gdraw != null) {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            gifImageView.setImageDrawable(gdraw);
        } else {
            this.mExecutorService.submit(new PicThread(url, gifImageView, loading));
        }
    }

    /**
     * Runs on the caller's thread, so a file hit is decoded there and then kept in memory.
     */
    private GifDrawable getDrawable(String url) {
        GifDrawable result = null;
        synchronized (mLruCache) {
            result = mLruCache.get(url);
            if (result != null) {
                return result;
            }
        }
        File file = FileUtil.getGifFile(url);
        // A missing file or a zero-length file counts as not cached.
        if (file != null && file.exists() && file.length() > 0) {
            result = this.getGifDrawable(file);
            if (result != null) {
                this.mLruCache.put(url, result);
            }
        }

        return result;
    }

    /**
     * Returns the written file, or null on any failure, with 30-second connect and read timeouts;
     * any existing file at that path is overwritten.
     */
    private File loadPic(String url) {
        File file = FileUtil.getGifFile(url);
        try {
            URL urls = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                CopyStream(is, os);
            } catch (IOException ex) {
                // A copy cut short must not stay in the cache as a whole gif.
                file.delete();
                throw ex;
            } finally {
                os.close();
                is.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null file makes UpdateUI show the default error picture.
            file = null;
        }
        return file;
    }

    /**
     * Runs on the UI thread, after the download.
     */
    class UpdateUI implements Runnable {
        File file;
        String url;
        GifImageView image;
        ProgressBarCircularIndeterminate loading = null;

        public UpdateUI(File file, String url, GifImageView image, ProgressBarCircularIndeterminate loading) {
            this.file = file;
            this.url = url;
            this.image = image;
            this.loading = loading;
        }

        @Override
        public void run() {
            // Checked again because the view may have been given another URL while the download
            // ran.
            if (!imageViewReused(url, image)) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (file != null && file.exists() && file.length() > 0) {
                    GifDrawable gdraw = getGifDrawable(file);
                    if (gdraw != null) {
                        mLruCache.put(url, gdraw);
                        image.setImageDrawable(gdraw);
                    } else {
                        image.setImageResource(mDefaultPic);
                    }
                } else {
                    image.setImageResource(mDefaultPic);
                }
            }
        }
    }

    public class PicThread implements Runnable {
        private String url;
        private GifImageView image;
        private ProgressBarCircularIndeterminate loading = null;
        
        public PicThread(String url, GifImageView image) {
            this.url = url;
            this.image = image;
        }

        public PicThread(String url, GifImageView image, ProgressBarCircularIndeterminate loading) {
            this.url = url;
            this.image = image;
            this.loading = loading;
        }

        @Override
        public void run() {
            // Skips the download entirely if the view has already moved on to another URL.
            if (!imageViewReused(url, image)) {
                File file = loadPic(url);
                UpdateUI updateUI = new UpdateUI(file, url, image, loading);
                // The view's context must be an Activity, or this cast fails.
                Activity a = (Activity) image.getContext();
                a.runOnUiThread(updateUI);

            }
        }
    }

    /**
     * Copies in 1024-byte chunks until the end of the stream. Neither stream is closed here; a
     * failed read or write is thrown on to the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (;;) {
            int count = is.read(bytes, 0, buffer_size);
            // A read result of -1 marks the end of the stream.
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    /**
     * Returns true when the view has no entry or a different URL. For example, a view bound to
     * a.gif and then to b.gif makes the task for a.gif stop.
     */
    boolean imageViewReused(String url, GifImageView image) {
        String imagetag = mImageMap.get(image);
        if (imagetag == null)
            return true;
        if (!imagetag.equals(url))
            return true;
        return false;
    }

    /**
     * Returns null if the file cannot be decoded as a GifDrawable.
     */
    public GifDrawable getGifDrawable(File file) {
        GifDrawable gdraw = null;
        try {
            gdraw = new GifDrawable(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gdraw;
    }

}
