/*
 * Provides one shared Picasso instance for large images, built lazily on the first getInstance
 * call with the application base context and a memory cache of 5,000,000 bytes. Callers reach it
 * through getInstance().get().
 */
package com.jalbebex.norlera.image;

import com.jalbebex.framework.common.BaseContext;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class PicasssoHelper
{
    Picasso largeImagePicasso;
    private static PicasssoHelper mInstance = null;
    private PicasssoHelper()
    {
        largeImagePicasso = new Picasso.Builder(BaseContext.getBaseContext())
                .memoryCache(new LruCache(5000000))
                .build();

    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized PicasssoHelper getInstance()
    {
        if(mInstance == null)
            mInstance = new PicasssoHelper();
        return mInstance;

    }

    public Picasso get()
    {
        return largeImagePicasso;
    }
}
