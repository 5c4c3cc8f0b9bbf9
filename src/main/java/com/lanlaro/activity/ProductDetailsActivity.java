/*
 * Shows the product that the application object holds as selected: its name, its price styled by
 * tag, its HTML description, its item code and a swipeable image pager with a page indicator. It
 * also offers actions for the cart, calling the shop, adding to the cart and sharing. onCreate
 * reuses the global Facebook session, or restores or creates one. onStart and onStop add and
 * remove the shared status callback, so a login that finishes later can still open the feed dialog
 * that postToFb asked for. onResume rereads the cart count from the local database each time the
 * screen returns. A static Handler lets other code close this screen by sending message 0.
 */
package com.lanlaro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.lanlaro.R;
import com.lanlaro.adapter.ImagePagerAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.fragment.ImageFragment;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.Product;
import com.lanlaro.model.ProductImage;
import com.lanlaro.model.UserData;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.util.BitlyAndroid;
import com.lanlaro.util.Comman;
import com.lanlaro.utility.Constant;
import com.lanlaro.utility.MyTagHandler;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;
import com.lanlaro.view.StrikeTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Vector;

/**
 * Turns off lint's API-level warnings for the whole class, for example for the themed
 * AlertDialog.Builder constructor used in alert.
 */
@SuppressLint("NewApi")
public class ProductDetailsActivity extends BaseActivity {

	/* views start here */

	TextView CartItemCount, ProductName, Description, SKUCode;
	/**
	 * Holds the struck-through old price and is shown only for sale-tagged products; for the other
	 * tags it is hidden.
	 */
	StrikeTextView ProductPrice;
	TextView ProductNewPrice;
	Button AddToCart;
	ImageView CallButton, Tag;
	/**
	 * Refreshed in onResume, and read by the cart icon's click handler to choose between the
	 * empty-cart alert and opening the cart.
	 */
	long cartItemCount;

	/* static members start here */

	public static int pageNumber = 0;
	/**
	 * Reassigned in every onCreate, so it points at the most recently created instance; a message
	 * with what == 0 finishes that instance.
	 */
	public static Handler h;

	/* classes start here */

	Product selectedProduct;
	UserData userData;
	List<Fragment> productImageFragment;
	private ImagePagerAdapter mPagerAdapter;
	public ViewPager mPager;
	private CirclePageIndicator indicator;
	/**
	 * Taken from the stored user data and put, with a space, in front of every price string.
	 */
	String currency;
	TextView txtNoStock;
	LinearLayout llShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts the crash-reporting session, which is closed again in onStop and on the back key.
		BugSenseHandler.initAndStartSession(ProductDetailsActivity.this,
				"YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_product_details);

		// start Facebook Login
		Session session = Session.getActiveSession();
		// The setup runs only when no session is active in the process; an existing active session
		// is used as it is.
		if (session == null) {
			if (savedInstanceState != null) {
				// After recreation, tries to bring back the session that onSaveInstanceState
				// saved, and falls back to a fresh Session when that yields null.
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			// A session with a cached token is opened for read at once, so a later share can post
			// without showing the login screen again.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		// set custom action bar
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(
				R.layout.actionbar_title_cat_details);

		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);

		llShare = (LinearLayout) findViewById(R.id.llShare);
		llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes null, since onClickShare never reads its View argument.
				onClickShare(null);
			}
		});

		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();

			}
		});

		ImageView MyCart = (ImageView) findViewById(R.id.ivMyCart);
		MyCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The value comes from the last onResume, so it reflects the database as it was
				// when this screen was last shown.
				if (cartItemCount == 0) {
					// if cartItemCount is zero than its show alert
					alert("My Cart is empty");
				} else {

					Intent i = new Intent(ProductDetailsActivity.this,
							MyCartActivity.class);
					i.putExtra("parent_category_title", "My Cart");
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}

			}
		});

		StarfishApplication appInstance = (StarfishApplication) getApplication();
		// The same image list feeds the pager below and is also handed to the application object
		// as the zoomable list.
		selectedProduct = appInstance.getSelectedProduct();
		appInstance.setZoomableImageList(selectedProduct.getImageList());

		// The user data is read once per creation, and the database is opened and closed around
		// that single query.
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		userData = dbInstance.retrieveUserData();
		dbInstance.close();

		currency = userData.getCurrency();

		ProductName = (TextView) findViewById(R.id.tvProductName);
		ProductPrice = (StrikeTextView) findViewById(R.id.tvPrice);
		ProductNewPrice = (TextView) findViewById(R.id.tvNewPrice);
		SKUCode = (TextView) findViewById(R.id.tvItemCode);
		Description = (TextView) findViewById(R.id.tvDesc);
		Tag = (ImageView) findViewById(R.id.iv_details_tag);
		AddToCart = (Button) findViewById(R.id.bAddToMyCart);
		txtNoStock = (TextView) findViewById(R.id.tvNoStock);
		// The string flag "0" marks a product that cannot be added: the add button is removed and
		// the no-stock label takes its place.
		if (selectedProduct.getAddToCart().equals("0")) {
			AddToCart.setVisibility(View.GONE);
			txtNoStock.setVisibility(View.VISIBLE);
		}
		CallButton = (ImageView) findViewById(R.id.ivViewCall);

		ProductName.setText(selectedProduct.getName());

		// Tag "0" shows the plain tag and "1" the new tag, and both show only the current price;
		// any other value shows the sale tag with the old price struck through above the new one.
		// Prices are parsed with Double.parseDouble, so a non-numeric price throws
		// NumberFormatException.
		if (selectedProduct.getTag().equals("0")) {
			Tag.setImageResource(R.drawable.tag_none);
			ProductPrice.setVisibility(View.GONE);
			ProductNewPrice.setText(currency
					+ " "
					+ StarfishUtility.DecimalCommaFormatter(Double
							.parseDouble(selectedProduct.getPrice())));
		} else if (selectedProduct.getTag().equals("1")) {
			Tag.setImageResource(R.drawable.tag_new);
			ProductPrice.setVisibility(View.GONE);
			ProductNewPrice.setText(currency
					+ " "
					+ StarfishUtility.DecimalCommaFormatter(Double
							.parseDouble(selectedProduct.getPrice())));
		} else {
			Tag.setImageResource(R.drawable.tag_sale);
			ProductPrice.setVisibility(View.VISIBLE);
			ProductPrice.setStrikeFlag(true);

			ProductPrice
					.setText(currency
							+ " "
							+ StarfishUtility
									.DecimalCommaFormatter(Double
											.parseDouble(selectedProduct
													.getOldPrice())));
			ProductNewPrice
					.setText(currency
							+ " "
							+ StarfishUtility
									.DecimalCommaFormatter(Double
											.parseDouble(selectedProduct
													.getPrice())));
		}

		// Html.fromHtml calls the custom tag handler for tags it does not support itself.
		Description.setText(Html.fromHtml(selectedProduct.getDesc(), null,
				new MyTagHandler()));

		String sku = selectedProduct.getSku();

		// A null or empty SKU hides the item-code row instead of showing an empty label.
		if (sku != null && !sku.equals("")) {
			SKUCode.setText("Item Code: " + sku);
		} else {
			SKUCode.setVisibility(View.GONE);
		}

		// load product images into the pager
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Must run after mPager and indicator are looked up, because initialisePaging uses both.
		initialisePaging();

		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.menu_frame,
				SlidingMenuManagerFragment.newInstance()).commit();

		// Replaces any handler a previous instance left, so the message-0 finish always reaches
		// the newest screen.
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					finish();
					break;
				default:
					break;
				}
			}
		};

	}

	// facebook Integration

	private boolean isFbButtonClicked = false;

	/**
	 * The flag records that the user asked to post, so the status callback knows to open the feed
	 * dialog once a login started here completes.
	 */
	private void postToFb() {
		isFbButtonClicked = true;
		Session session = Session.getActiveSession();

		// Relies on onCreate having set an active session, so getActiveSession is not null here.
		if (session.isOpened()) {
			publishFeedDialog();
			// Clearing the flag stops later session state changes from opening the dialog a second
			// time.
			isFbButtonClicked = false;
		} else {

			onFbLogin();

		}
	}

	/**
	 * Builds the feed post from the product and user data: the caption combines product name, user
	 * name, phone and app name, and the link and picture point to the user's profile URL and the
	 * product image URL.
	 */
	private void publishFeedDialog() {

		Log.e("msg", "feed dialog");
		Bundle params = new Bundle();

		params.putString(
				"caption",
				"Recommended - "
						+ selectedProduct.getName()
						+ ", by "
						+ userData.getUserName()
						+ ", Call "
						+ userData.getUserPhone()
						+ ". Download "
						+ getResources().getString(R.string.app_name)
						+ "(Android/iOS)");
		params.putString("description", selectedProduct.getDesc());

		params.putString("link", userData.getFbProfileUrl());
		params.putString("picture", selectedProduct.getImageUrl());

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A result with no error and a post_id counts as posted; no error but no
						// post_id means the dialog was closed; a cancel exception is reported as
						// cancelled, and any other error as a failure.
						if (error == null) {

							final String postId = values.getString("post_id");
							if (postId != null) {

								toast("Story Posted");
							} else {

								toast("Publish cancelled");
							}

						} else if (error instanceof FacebookOperationCanceledException) {

							toast("Publish cancelled");

						} else {

							toast("Error posting story");

						}
					}

				}).build();

		feedDialog.show();
	}

	/**
	 * A session that is neither opened nor closed is opened for publishing with publish_actions;
	 * otherwise openActiveSession is used with the login UI allowed.
	 */
	private void onFbLogin() {

		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			// Tries single sign-on first and falls back to the web login dialog.
			openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			openRequest.setPermissions("publish_actions");
			session.openForPublish(openRequest.setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	private void toast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();

		// facebook login callback
		Session.getActiveSession().addCallback(statusCallback);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login activity's result to the Facebook session; without this a login
		// started by onFbLogin would not complete here.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saved so that restoreSession in onCreate can bring the session back after recreation.
		Session.saveSession(session, outState);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Runs on every session state change, but publishes only once the session is open and
			// a share is pending.
			if (session.isOpened() && isFbButtonClicked) {
				publishFeedDialog();
				isFbButtonClicked = false;
			}
		}
	}

	/**
	 * A single instance is kept so that addCallback and removeCallback act on the same object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	// Facebook Integration Ends

	@Override
	protected void onResume() {
		super.onResume();

		hideSlidingMenu();

		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		// Reread on every resume, so coming back from the cart screens shows the current count;
		// zero hides the badge.
		cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();

		if (cartItemCount > 0) {
			CartItemCount.setVisibility(View.VISIBLE);
			CartItemCount.setText("" + cartItemCount);
		} else {
			CartItemCount.setVisibility(View.GONE);
		}

	}

	/*
	 * On Back press it finishes the current activity and returns to the
	 * previous activity.
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back here: it finishes, closes the crash-reporting session and plays the reverse
		// slide. Returning true consumes the key so default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			BugSenseHandler.closeSession(ProductDetailsActivity.this);
			overridePendingTransition(R.anim.prev_slide_in,
					R.anim.prev_slide_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BugSenseHandler.closeSession(this);
		// facebook login callback
		Session.getActiveSession().removeCallback(statusCallback);

	}

	/*
	 * On AddToCart Button Click It Redirect to AddToCartActivity.
	 */

	public void onCLickAddToCart(View view) {

		// Only connectivity is checked before opening the add-to-cart screen; offline, an alert is
		// shown instead.
		if (StarfishUtility.hasInternet(ProductDetailsActivity.this)) {
			Intent intent = new Intent(this, AddToMyCartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			alert("Please check your internet connection.");
		}
	}

	/*
	 * On Share Button Click It Shares data using Facebook, Twitter, Email or
	 * Message.
	 */

	public void onClickShare(View view) {

		// The array indexes match the switch cases 0 to 3 below, so reordering one requires
		// reordering the other.
		String[] arr = { "Facebook", "Twitter", "Email", "Message" };

		new AlertDialog.Builder(ProductDetailsActivity.this).setItems(arr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Connectivity is required for every option, including SMS, and an offline
						// choice only shows an alert.
						if (StarfishUtility
								.hasInternet(ProductDetailsActivity.this)) {
							Log.d("TAG", "internet available!");

							BitlyAndroid bitly = new BitlyAndroid(
									"YOUR_BITLY_LOGIN",
									"YOUR_BITLY_API_KEY");
							String url = null;
							String shortmsgUrl = "";

							// The first image URL is shortened before the switch, whatever option
							// was picked. An empty image list or a failed shortening is caught:
							// url may stay null and shortmsgUrl stays empty.
							try {
								url = selectedProduct.getImageList().get(0)
										.getImageUrl();
								Log.d(">>>>", "url = " + url);
								shortmsgUrl = bitly.getShortUrl(url);
							} catch (Exception e) {
								Log.d(">>>>", "image cant be attached.");
							}
							switch (which) {

							case 0:
								postToFb();
								break;

							case 1:
								String postTwit = "Recommended - "
										+ selectedProduct.getName() + ","
										+ userData.getUserName() + ", "
										+ userData.getUserPhone()
										+ ". Download "
										+ getResources().getString(
												R.string.app_name)
										+ "(Android/iOS)";

								Logger.logger("Twitter Post", "" + postTwit);
								// Passes the raw image URL, which may be null, rather than the
								// shortened one.
								Comman.reviewTweet(ProductDetailsActivity.this,
										url, postTwit);

								break;
							case 2:
								// The email case shortens the URL again with its own instance; if
								// that fails, shortUrl stays empty and the mail text simply has no
								// link.
								BitlyAndroid bitly1 = null;

								bitly1 = new BitlyAndroid("YOUR_BITLY_LOGIN",
										"YOUR_BITLY_API_KEY");

								String shortUrl = "";
								try {

									shortUrl = bitly1.getShortUrl(url);

								} catch (Exception e) {
									e.printStackTrace();

								}
								Intent sharingIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								// The description goes in as body text with a text/html type, and
								// the subject carries the product name, user name and phone.
								sharingIntent.setType("text/html");
								sharingIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												selectedProduct.getDesc()
														+ "\n"
														+ shortUrl
														+ ". Download "
														+ getResources()
																.getString(
																		R.string.app_name)
														+ "(Android/iOS)");

								sharingIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Recommended - "
														+ selectedProduct
																.getName()
														+ ", by "
														+ userData
																.getUserName()
														+ " , Call "
														+ userData
																.getUserPhone());
								startActivity(Intent.createChooser(
										sharingIntent, "Send Mail"));

								break;
							case 3:

								// From KitKat on, this branch only shows an alert; the SMS intent
								// below is built only on older versions.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									alert("Choose a phone number please");
								} else {
									Intent sendIntent = new Intent(
											Intent.ACTION_VIEW);
									String sms = "Recommended - "
											+ selectedProduct.getName() + ","
											+ "by " + userData.getUserName()
											+ "," + "Call "
											+ userData.getUserPhone() + ","
											+ shortmsgUrl + ". Download "
											+ getResources().getString(
													R.string.app_name)
											+ "(Android/iOS)";
									Logger.logger("SMS In Product Detail", ""
											+ sms);
									// Fills the message body through the sms_body extra, and the
									// mms-sms type targets the messaging app.
									sendIntent.putExtra("sms_body", sms);
									sendIntent.setType("vnd.android-dir/mms-sms");
									startActivity(sendIntent);
								}
								break;

							}

						} else {
							alert("Please check your internet connection.");
						}
					}
				}).create().show();

	}

	/*
	 * On Call button click it receives alert message for confirmation to call
	 * shop . On click Yes, it redirects to dial number activity. . On click No,
	 * it dismisses dialog.
	 */

	public void onClickCall(View view) {
		// Asks for confirmation first, because ACTION_CALL places the call directly rather than
		// opening the dialer.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Are you sure you want to call "
						+ userData.getUserPhone()
						+ " now?")
				.setTitle("Call Confirmation")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ userData.getUserPhone()));
						startActivity(callIntent);
					}

				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Choosing No just dismisses the dialog, and setCancelable(false) means
						// one of the two buttons must be chosen.
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/*
	 * Shows a non-cancelable alert with the app name as title and an Ok
	 * button.
	 */

	void alert(String message) {
		// Uses the themed constructor so the dialog always has the Holo light look.
		android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(
				ProductDetailsActivity.this,
				android.app.AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		// The empty listener is enough, because the neutral button dismisses the dialog by itself.
		bld.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		bld.create().show();
	}

	private void initialisePaging() {

		// Builds one fragment per product image, in list order; an empty image list leaves the
		// pager with no pages.
		this.productImageFragment = new Vector<Fragment>();

		ImageFragment imageFragment;
		List<ProductImage> imageList = selectedProduct.getImageList();
		for (ProductImage image : imageList) {
			imageFragment = ImageFragment.newInstance(image.getImageUrl(),
					Constant.ENLARGE_FLAG_ON);
			productImageFragment.add(imageFragment);
		}

		this.mPagerAdapter = new ImagePagerAdapter(
				super.getSupportFragmentManager(), productImageFragment);
		mPager.setAdapter(mPagerAdapter);
		// Keeps only the neighbouring pages in memory, which limits how many image fragments stay
		// loaded at once.
		mPager.setOffscreenPageLimit(1);
		// Bound after the adapter is set so the indicator sees the page count.
		indicator.setViewPager(mPager);

	}

}
