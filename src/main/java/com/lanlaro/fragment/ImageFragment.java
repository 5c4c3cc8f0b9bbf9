package com.lanlaro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlaro.R;
import com.lanlaro.activity.ProductDetailsActivity;
import com.lanlaro.activity.TouchImageViewActivity;
import com.lanlaro.lazylist.ImageLoader;

/**
 * One page of a details screen's image pager. With enlarge on, a tap opens the images full screen
 * (TouchImageViewActivity) at this page.
 */
public class ImageFragment extends Fragment {

    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_ENLARGE = "enlarge";

    /**
     * The values go in the arguments, not fields, so they survive the system recreating the
     * fragment.
     */
    public static ImageFragment newInstance(String imageUrl, boolean enlarge) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URL, imageUrl);
        args.putBoolean(KEY_ENLARGE, enlarge);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * container is the ViewPager hosting this page. The click handler casts it, so this fragment
     * works only as a pager page when enlarge is on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A new loader per view, but the memory cache is static, so bitmaps are still shared
        // between pages.
        new ImageLoader(getActivity()).DisplayImage(getArguments().getString(KEY_IMAGE_URL), imageView);
        // A missing key reads as false, so without it a tap does nothing.
        if (getArguments().getBoolean(KEY_ENLARGE)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped page is the pager's current one; the pager's pages follow the
                    // application's ZoomableImageList, which TouchImageViewActivity shows.
                    ProductDetailsActivity.pageNumber = ((ViewPager) container).getCurrentItem();
                    startActivity(new Intent(getActivity(), TouchImageViewActivity.class));
                    // Must follow startActivity to apply to that transition.
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });
        }
        return imageView;
    }
}
