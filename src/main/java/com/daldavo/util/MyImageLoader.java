package com.daldavo.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Images for the screens (home image, server QR codes, box maps) through Universal Image Loader:
 * web (http/https), file:// and assets:// addresses, cached in memory and on disk.
 */
public class MyImageLoader {

    public static void initUIL(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static ImageLoader getUILLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * True for an http or https address of a jpg, jpeg, png, gif, bmp or webp file.
     */
    public static boolean isAvaliabelWebImageFile(String url) {
        return url != null && url.matches("(?i)^https?://\\S+\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }

    /**
     * Shows uri in imageView, fading in over fadeInMillis; defaultImageRes (0 for none) shows
     * while loading and when the image can't be had.
     */
    public static void loadImage(String uri, ImageView imageView, int fadeInMillis, int defaultImageRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes)
                .displayer(new FadeInBitmapDisplayer(fadeInMillis))
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
