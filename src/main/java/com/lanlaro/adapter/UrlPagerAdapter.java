package com.lanlaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.view.TouchImageView;

import java.util.List;

/**
 * One zoomable TouchImageView per image URL. The context must be an Activity (ImageLoader sets
 * the images on its UI thread).
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    private final ImageLoader imageLoader;

    public UrlPagerAdapter(Context context, List<String> urls) {
        super(context, urls);
        // The cast throws ClassCastException at construction if the context is not an Activity.
        imageLoader = new ImageLoader((Activity) context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(mContext);
        // Loading runs in the background, so the page is added at once and the bitmap arrives
        // later.
        imageLoader.DisplayImage(mResources.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }
}
