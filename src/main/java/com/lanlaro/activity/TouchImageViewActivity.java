/*
 * Shows product images full screen in a swipeable pager with a dot indicator. onCreate takes the
 * image list held by the application object, keeps only each image's URL, and hands those URLs to
 * a UrlPagerAdapter. The pager then opens on the page number that ProductDetailsActivity last
 * stored. The back key finishes with the reverse slide animation.
 */
package com.lanlaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bugsense.trace.BugSenseHandler;
import com.lanlaro.R;
import com.lanlaro.adapter.BasePagerAdapter;
import com.lanlaro.adapter.UrlPagerAdapter;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.model.ProductImage;
import com.lanlaro.utility.GalleryViewPager;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.view.TouchImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TouchImageViewActivity extends Activity {
	String img_URL = null;
	TouchImageView img;
	
	private List<ProductImage> productImageList;
	private List<String> imageList;
	private GalleryViewPager mViewPager;
	private CirclePageIndicator indicator;
	
	private ImageLoader imageLoader;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		BugSenseHandler.initAndStartSession(this,"YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.activity_image_full_screen);
		
		StarfishApplication appInstance = (StarfishApplication)getApplication();
		// The list is read, not built, here, so it must be non-null: a null list throws at the
		// loop below.
		productImageList = appInstance.getZoomableImageList();
		
		imageList = new ArrayList<String>();
		
		for(ProductImage item : productImageList){
			imageList.add(item.getImageUrl());
		}
		
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, imageList);

		// The item-change callback is empty, so page changes are tracked only by the indicator.
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
			@Override
			public void onItemChange(int currentPosition) {
			}
		});

		mViewPager = (GalleryViewPager)findViewById(R.id.viewer);
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// Keeps up to 3 pages on each side of the visible one alive, so nearby images need not
		// reload when swiping back.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(mViewPager);
		// Setting the page on the indicator also moves the pager bound to it, so the viewer opens
		// at the image picked in ProductDetailsActivity.
		indicator.setCurrentItem(ProductDetailsActivity.pageNumber);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
