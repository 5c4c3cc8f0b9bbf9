/*
 * Shows a full-screen promotional image under a custom action bar, with login and register
 * buttons, a cart icon and a sliding side menu. onCreate wires every click handler and reads the
 * stored image URL from the local database. It then either decodes a bundled asset or passes that
 * URL to the image loader, depending on the "loadfromasset" intent extra. onResume reloads the
 * cart count into cartItemCount, and the cart click handler uses it to choose between an
 * empty-cart alert and the cart screen. Tapping the image opens the top of the product catalogue
 * and closes this screen.
 */
package com.lanlaro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanlaro.R;
import com.lanlaro.database.DataBase;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.model.UserData;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This activity will show post splash image.
 * 
 * Flow of this activity:<br/>
 * 1. User will see sliding menu by toggling actionbar icon<br/>
 * 2. If user clicks on post splash image it will navigate to the product catalogue<br/>
 * 
 */
public class PSIActivity extends BaseActivity {
	Button login, register;
	/**
	 * Refreshed on every onResume. When it is zero, the cart icon shows an alert instead of
	 * opening the cart.
	 */
	long cartItemCount;
	ImageView imageView;
	/**
	 * Taken from the stored user data in onCreate, and only used when the intent does not ask for
	 * the bundled asset.
	 */
	String PSIUrl;
	ImageLoader imageLoader;
	TextView CartItemCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "57c5cace");
		setContentView(R.layout.activity_psi);
		// Showing only the custom view hides the default title and icon, and the layout set next
		// supplies the bar's content.
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_catalogue);
		TextView Title = (TextView) (findViewById(R.id.tv_title));
		Title.setText("Highlight");
		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);
		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		try {
			// Computes a SHA digest of each certificate this package is signed with and logs it
			// Base64-encoded. If the package or the digest algorithm cannot be found, the
			// exception is caught and nothing is logged.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		ImageView MyCart = (ImageView) findViewById(R.id.ivMyCart);
		MyCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the count loaded in onResume, so the cart opens only if the database held
				// at least one item at the last resume.
				if (cartItemCount == 0) {
					alert("My Cart is empty");
				} else {
					Intent i = new Intent(PSIActivity.this, MyCartActivity.class);
					// send a value through intent
					i.putExtra("parent_category_title", "My Cart");
					// start the next activity
					startActivity(i);
					// override the transition
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		});

		login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PSIActivity.this, UserLoginActivity.class);
				startActivity(i);
				// finish removes this screen from the back stack, so pressing Back on the login
				// screen does not return here.
				finish(); // finishing current activity
			}
		});
		register = (Button) findViewById(R.id.btn_register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PSIActivity.this, UserRegistrationActivity.class);
				startActivity(i);
				finish(); // finishing current activity
			}
		});
		imageView = (ImageView) findViewById(R.id.iv_psi);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PSIActivity.this, ProductActivity.class);
				// Parent id "0" and title "Catalogue" are the extras ProductActivity reads in
				// onCreate to choose its list and title. CLEAR_TOP drops any activities above an
				// existing ProductActivity in the task.
				intent.putExtra("parent_category_id", "0");
				intent.putExtra("parent_category_title", "Catalogue");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish(); // finishing current activity
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

			}
		});

		/**
		 * retrieving stored user data for the post splash image url
		 */
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		UserData userData = dbInstance.retrieveUserData();
		dbInstance.close();

		imageLoader = new ImageLoader(PSIActivity.this);
		PSIUrl = userData.getPostSplashImageUrl();
		// The extra defaults to false, so without it the image comes from the stored URL.
		boolean loadfromasset = getIntent().getBooleanExtra("loadfromasset", false);
		if (loadfromasset) {

			DisplayMetrics metrics = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			try {
				// The asset stream is closed right after decoding and before scaling. An
				// IOException leaves the image view empty and is only logged.
				InputStream ims = getAssets().open("psi_offline.png");
				android.graphics.drawable.Drawable drawable = Drawable.createFromStream(ims, null);
				ims.close();
				// With IMAGE_FULL_WIDTH the density ratio passed here has no effect on the final
				// size. The image is stretched to the screen width and keeps its aspect ratio.
				drawable = setDownloadedImageMetrices(drawable, metrics, metrics.scaledDensity,
						Constant.IMAGE_FULL_WIDTH);
				imageView.setImageDrawable(drawable);
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.e(">>>>>>>>", "exception in creating drawable");
			}

		} else {

			imageLoader.DisplaySplashImage(PSIUrl, imageView);

		}

		/**** setting sliding menu options ****/
		SlidingMenu menu = new SlidingMenu(this);
		// TOUCHMODE_NONE turns off swipe gestures over the content, so the menu opens only through
		// toggle() from the action-bar icon.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance());
		t.commit();

	}

	/**
	 * Returns a copy of the drawable scaled to a target pixel size. For IMAGE_FULL_WIDTH the width
	 * becomes the screen width and the height keeps the aspect ratio using integer division: a
	 * 400x600 image on a 1080-pixel-wide screen becomes 1080x1620. Otherwise the intrinsic size is
	 * multiplied by density and mDPIRatio, and capped to the screen width if it is wider: 200x100
	 * at density 2 and ratio 2 gives 800x400, which fits a 1080 screen and is kept. The intrinsic
	 * width must be non-zero because it is a divisor.
	 */
	public Drawable setDownloadedImageMetrices(Drawable topDrawable, DisplayMetrics metrics, double mDPIRatio,
			int imageScaleFlag) {
		int intermediateDrawableWidth = (int) ((topDrawable.getIntrinsicWidth() * metrics.density) * mDPIRatio);
		int intermediateDrawableHeight = (int) ((topDrawable.getIntrinsicHeight() * metrics.density) * mDPIRatio);
		Log.e("msg", "interwidth:" + intermediateDrawableWidth + "originatedheight" + intermediateDrawableHeight);
		int outWidth = 0, outHeight = 0;
		Log.e("dimn", "width" + intermediateDrawableWidth + "height" + intermediateDrawableHeight);
		if (imageScaleFlag == Constant.IMAGE_FULL_WIDTH) {
			Log.e(">>>>>>>>>", "image full width -> metrics widthpixel = " + metrics.widthPixels
					+ " drawable.getIntrinsicWidth = " + topDrawable.getIntrinsicWidth());
			outHeight = topDrawable.getIntrinsicHeight() * metrics.widthPixels / topDrawable.getIntrinsicWidth();
			outWidth = metrics.widthPixels;
		} else {
			if (intermediateDrawableWidth > metrics.widthPixels) {
				outHeight = topDrawable.getIntrinsicHeight() * metrics.widthPixels / topDrawable.getIntrinsicWidth();
				outWidth = metrics.widthPixels;

			} else {
				outHeight = intermediateDrawableHeight;
				outWidth = intermediateDrawableWidth;
			}
		}

		try {
			// Only a BitmapDrawable can be rescaled here. For any other drawable type, or any
			// failure while scaling, the exception is swallowed and the input drawable is returned
			// unchanged.
			Bitmap bitmap = ((BitmapDrawable) topDrawable).getBitmap();
			topDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true));
			Log.e(">>>>>>>>>>>>>>",
					"image width = " + topDrawable.getIntrinsicWidth() + " & height = "
							+ topDrawable.getIntrinsicHeight());
		} catch (Exception e) {
		}
		return topDrawable;
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSlidingMenu();
		toggle();
		/**
		 * set cart item count on title bar, if available
		 */
		DataBase dbInstance = new DataBase(PSIActivity.this);
		dbInstance.open();
		// Counted fresh on each resume so items added on other screens appear on the badge. The
		// badge is hidden when the count is zero.
		cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();
		if (cartItemCount > 0) {
			CartItemCount.setVisibility(View.VISIBLE);
			CartItemCount.setText("" + cartItemCount);
		} else {
			CartItemCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes a View, which is the signature an XML onClick attribute requires. It opens a store
	 * details page for the package named in the market URI through an ACTION_VIEW intent.
	 */
	public void onClickDownloadApp(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanlaro.kenakata"));
		startActivity(intent);
	}

	/**
	 * The dialog cannot be cancelled and is titled with the app name. Its Ok button has no
	 * listener, so tapping it only dismisses the dialog.
	 */
	void alert(String msg) {
		android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
		bld.setTitle(R.string.app_name);
		bld.setMessage(msg);
		bld.setCancelable(false);
		bld.setNeutralButton("Ok", null);
		bld.create().show();
	}
}
