package com.zalteno.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalteno.app.AppStorage;
import com.zalteno.util.AppUtils;
import com.zalteno.util.DebugLogger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows pictures from the web in ImageViews. The view gets the placeholder at once; the picture is
 * downloaded once into a cache folder under the app data root, kept in memory, and set on the view
 * on the UI thread, if the view's tag still names its URL.
 */
public class ImageLoader
{
    private static final String TAG = ImageLoader.class.getSimpleName();

    private File _cache_dir = null;

    private int _width = 0;

    private int _height = 0;

    /**
     * true: pictures are decoded at a reduced size that still covers _width x _height.
     */
    private boolean _scale = false;

    private Map<String, Bitmap> _memory_cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    //==============================================================================================
    public ImageLoader(Context aContext, String aCacheFolder, int aWidth, int aHeight, boolean aScale)
    {
        _cache_dir = AppStorage.getDataPath(aContext, aCacheFolder);
        _width = aWidth;
        _height = aHeight;
        _scale = aScale;
    }

    //----------------------------------------------------------------------------------------------
    public void DisplayImage(final String aUrl, final Activity aActivity, final ImageView aImageView, int aPlaceholderId)
    {
        Bitmap cached = _memory_cache.get(aUrl);
        if (cached != null)
        {
            aImageView.setImageBitmap(cached);
            return;
        }

        aImageView.setImageResource(aPlaceholderId);

        new Thread()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap = loadBitmap(aUrl);
                if (bitmap == null)
                    return;

                _memory_cache.put(aUrl, bitmap);
                aActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // A reused view may ask for another picture by now.
                        Object tag = aImageView.getTag();
                        if (tag == null || aUrl.equals(tag))
                            aImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();
    }

    //----------------------------------------------------------------------------------------------
    private Bitmap loadBitmap(String aUrl)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(_cache_dir, String.valueOf(aUrl.hashCode()));
            if (!file.exists())
            {
                if (!AppUtils.downloadFile(aUrl, file.getPath()))
                    return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (_scale && _width > 0 && _height > 0)
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= _width && options.outHeight / (sample * 2) >= _height)
                {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }
        catch (Throwable aThrowable)
        {
            DebugLogger.println(TAG, aThrowable);
        }
        return bitmap;
    }
}
