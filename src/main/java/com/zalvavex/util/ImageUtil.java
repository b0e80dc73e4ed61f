package com.zalvavex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * image utils. Convenient to get bitmap object
 */
public class ImageUtil {

    /**
     * image callback,use for get images from network
     */
    public interface ImageCallback {

        /**
         * when the image get , do here.
         * 
         * @param bmp
         *            the returned bitmap
         * @param url
         *            the url request. Generally be ignored.Make sure you get
         *            the correct picture
         */
        void imageLoad(Bitmap bmp, String url);
    }

    /**
     * Lazy singleton without synchronization; concurrent first calls may create two instances.
     */
    private static ImageUtil imgutil = null;

    /**
     * a image cache. key: image's url, value: image's object
     */
    private Map<String, SoftReference<Bitmap>> imgcache = null;

    /**
     * Soft references let the bitmaps be reclaimed under memory pressure, so a cache hit can still
     * yield null.
     */
    private ImageUtil() {
        imgcache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    }

    /**
     * there is and has only one instance
     * 
     * @return the image util instance
     */
    public static ImageUtil getInstance() {
        if (imgutil == null) {
            imgutil = new ImageUtil();
        }
        return imgutil;
    }

    /**
     * get bitmap object synchronously
     * 
     * @param url
     *            the url to load image
     * @return the image bitmap, may be null if can't get
     */
    public Bitmap getBitmapByUrl(String url) {
        // Does not fill the cache; only the async path stores results. Blocks on network with a 5
        // s timeout.
        Bitmap bmp = null;
        if (imgcache.containsKey(url)) {
            SoftReference<Bitmap> ref = imgcache.get(url);
            bmp = ref.get();
        }
        if (bmp != null) {
            return bmp;
        }
        byte[] data = HttpUtils.getByteFromUrl(url, 5);
        if (data == null) {
            return null;
        }
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bmp;
    }

    /**
     * get bitmap object by asynchronous
     * 
     * @param url
     *            the url to load image
     * @param call
     *            the image loader callback object method
     * @return the cached bitmap, or null when it is not cached. call
     *         {@code call} method when the image is loaded.
     */
    public Bitmap getBitmapByUrl(final String url,final ImageCallback call) {
        // Invalid urls return null and never call back.
        if (URLUtil.isValidUrl(url)) {
            Bitmap bmp = null;
            if (imgcache.containsKey(url)) {
                SoftReference<Bitmap> ref = imgcache.get(url);
                bmp = ref.get();
            }
            if (bmp != null) {
                return bmp;
            }

            // Created on the calling thread, so that thread needs a Looper; the callback then runs
            // there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 加载到图片后回调显示
                    Bitmap bmp = (Bitmap) msg.obj;
                    call.imageLoad(bmp,url);
                }
            };

            new Thread(new Runnable() {
                public void run() {
                    Bitmap bmp = getBitmapByUrl(url);
                    // On failure the callback is never invoked.
                    if (bmp != null) {
                        imgcache.put(url, new SoftReference<Bitmap>(bmp));
                        Message msg = new Message();
                        msg.obj = bmp;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
        return null;
    }

}
