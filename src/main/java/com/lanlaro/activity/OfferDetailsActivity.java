/*
 * Shows one offer taken from the application object (its name, its HTML description and a
 * swipeable pager of its images) with a cart badge and a sliding side menu. onCreate restores or
 * creates the active Facebook session, reads the offer and the stored user data, and builds the
 * pager. onResume recounts cart items from the database so the badge and the cart button follow
 * changes made elsewhere. Sharing starts in onClickShare, and its Facebook path runs through
 * postToFb, onFbLogin and SessionStatusCallback, which share the isFbButtonClicked flag. onStart
 * and onStop add and remove that callback on the active session.
 */
package com.lanlaro.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.lanlaro.model.Offer;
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
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi")
public class OfferDetailsActivity extends BaseActivity {

	ImageView CallButton;
	TextView OfferDesc, OfferName;
	UserData userData;
	TextView CartItemCount;
	LinearLayout llShare;
	Offer selectedOffer;
	/**
	 * One ImageFragment per offer image, in the offer's list order, handed to the pager adapter in
	 * initialisePaging.
	 */
	List<Fragment> productImageFragment;
	private ViewPager mPager;
	private ImagePagerAdapter mPagerAdapter;
	private CirclePageIndicator indicator;
	/**
	 * Refreshed from the database on every onResume. The cart button reads it to choose between
	 * the empty-cart alert and opening MyCartActivity.
	 */
	long cartItemCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init Bugsense
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.activity_offer_details);

		// If no session is active, restore the one stored by onSaveInstanceState, or else make a
		// new one. A session that starts in CREATED_TOKEN_LOADED already has a cached token, so it
		// is opened for read at once with statusCallback attached.
		Session session = Session.getActiveSession();

		if (session == null) {

			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}

			if (session == null) {
				session = new Session(this);
			}

			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_cat_details);

		// Only looked up here; its text and visibility are set in onResume.
		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);

		llShare = (LinearLayout) findViewById(R.id.llShare);
		llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onClickShare never reads its View argument, so null is passed.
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

				// The count is the one read in the last onResume, not a fresh query.
				if (cartItemCount == 0) {
					alert("My Cart is empty");
				} else {
					Intent i = new Intent(OfferDetailsActivity.this, MyCartActivity.class);
					i.putExtra("parent_category_title", "My Cart");
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}

			}
		});

		StarfishApplication appInstance = (StarfishApplication) getApplication();
		selectedOffer = appInstance.getSelectedOffer();

		// Set image array list to the global variable.
		appInstance.setZoomableImageList(selectedOffer.getImageList());

		// User data is read once per creation; the share texts, the feed link and the call dialog
		// all take the user's name, phone and profile URL from it.
		DataBase db = new DataBase(this);
		db.open();
		userData = db.retrieveUserData();
		db.close();

		OfferName = (TextView) findViewById(R.id.tvOfferName);
		OfferDesc = (TextView) findViewById(R.id.tvDesc);
		CallButton = (ImageView) findViewById(R.id.ivViewCall);

		OfferName.setText(selectedOffer.getName());
		// The description is HTML; Html.fromHtml hands any tag it does not handle itself to
		// MyTagHandler. The scrolling movement method lets the TextView scroll long text inside
		// its own bounds.
		OfferDesc.setText(Html.fromHtml(selectedOffer.getDesc(),
				null, new MyTagHandler()));
		OfferDesc.setMovementMethod(new ScrollingMovementMethod());

		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// Must run after mPager and indicator are found, since initialisePaging binds both.
		this.initialisePaging();
		setBehindContentView(R.layout.sliding_menu_frame);

		// The menu fragment goes into R.id.menu_frame, so the behind view holding that frame is
		// set first.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance()).commit();
	}

	private boolean isFbButtonClicked = false;

	/**
	 * Runs on every state change of the session it is added to, but acts only when the session is
	 * open and a share is pending.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				// Show the feed dialog once login finishes after a share request
				if (isFbButtonClicked) {
					publishFeedDialog();
					isFbButtonClicked = false;
				}
			}
		}
	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private void postToFb() {
		// Set before any login starts so the status callback knows to open the feed dialog once
		// the session opens. The callback, or an already open session here, clears it after one
		// dialog, so a later session change does not post again.
		isFbButtonClicked = true;
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			publishFeedDialog();
			isFbButtonClicked = false;
		} else {
			onFbLogin();
		}
	}

	/**
	 * Builds the feed parameters from the offer and user data; for example, offer "Lamp", user
	 * "Ann", phone "555" gives the caption "Recommended - Lamp, by Ann, Call 555. Download <app
	 * name>(Android/iOS)". The completion listener toasts "Story Posted" only when a post_id comes
	 * back.
	 */
	private void publishFeedDialog() {
		Log.e("msg", "feed dialog");
		Bundle params = new Bundle();
		params.putString("caption", "Recommended - " + selectedOffer.getName()
				+ ", by " + userData.getUserName() + ", Call "
				+ userData.getUserPhone() + ". Download "
				+ getResources().getString(R.string.app_name) + "(Android/iOS)");
		params.putString("description", selectedOffer.getDesc());
		params.putString("link", userData.getFbProfileUrl());
		params.putString("picture", selectedOffer.getImageUrl());

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success
							// and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								toast("Story Posted");

							} else {
								// User clicked the Cancel button
								toast("Publish cancelled");
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							toast("Publish cancelled");
						} else {
							// Generic, ex: network error
							toast("Error posting story");
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * A session that is neither open nor closed is opened for publishing with publish_actions,
	 * trying single sign-on with fallback. A closed session cannot be reopened, so that branch
	 * asks the SDK to open a new active session, allowing login UI. Both paths report back through
	 * statusCallback.
	 */
	private void onFbLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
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
	protected void onResume() {
		super.onResume();
		
		hideSlidingMenu();
		
		// Example: 3 cart items make the badge visible with text "3"; 0 hides it.
		DataBase db = new DataBase(this);
		db.open();
		cartItemCount = db.cartProductItemCount();
		db.close();
		
		if (cartItemCount > 0) {
			CartItemCount.setVisibility(View.VISIBLE);
			CartItemCount.setText(cartItemCount + "");
		} else {
			CartItemCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with addCallback in onStart, so statusCallback is registered only between onStart
		// and onStop.
		Session.getActiveSession().removeCallback(statusCallback);
		BugSenseHandler.closeSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Override back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The transition is overridden after finish so the reverse slide animation plays; the
			// BugSense session is closed here and again in onStop.
			finish();
			BugSenseHandler.closeSession(this);
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the active session so a login started by onFbLogin can complete
		// and trigger statusCallback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stored so a recreated activity can restore it through Session.restoreSession in
		// onCreate.
		Session.saveSession(session, outState);
	}

	/**
	 * The chosen index follows arr: 0 Facebook, 1 Twitter, 2 Email, 3 Message. Connectivity is
	 * checked before any option runs; without it only an alert is shown.
	 */
	public void onClickShare(View v) {
		String[] arr = { "Facebook", "Twitter", "Email", "Message" };

		new AlertDialog.Builder(this).setItems(arr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (StarfishUtility.hasInternet(OfferDetailsActivity.this)) {
							Log.d("TAG", "internet available!");

							BitlyAndroid bitly = new BitlyAndroid(
									"YOUR_BITLY_LOGIN",
									"YOUR_BITLY_API_KEY");
							// Both URLs fall back to "" if the offer has no images or shortening
							// throws.
							String msgUrl, shortmsgUrl = "";
							try {
								// Only the first image's URL is shared; it and its shortened form
								// are computed before the switch, whatever option was chosen.
								msgUrl = selectedOffer.getImageList().get(0)
										.getImageUrl();
								shortmsgUrl = bitly.getShortUrl(msgUrl);
							} catch (Exception e) {
								msgUrl = "";
							}
							
							switch (which) {
							
							case 0:
								postToFb();
								break;
							// ******* twitter share *********************
							case 1:
								// The tweet text carries offer name, user name and phone;
								// reviewTweet receives the full image URL, not the shortened one.
								String postTwit = "Recommended - "
										+ selectedOffer.getName()
										+ ", "
										+ userData.getUserName()
										+ ", "
										+ userData.getUserPhone()
										+ ". Download "
										+ getResources().getString(
												R.string.app_name) + "(Android/iOS)";

								Logger.logger("Twitter Post", postTwit
										+ "");
								Comman.reviewTweet(OfferDetailsActivity.this,
										msgUrl, postTwit);
								break;
							case 2: // Email from various accounts
								// Email shortens msgUrl again with a second client; if that
								// throws, shortUrl stays "" and the mail is still offered through
								// the chooser.
								BitlyAndroid objBit = new BitlyAndroid(
										"YOUR_SECOND_BITLY_LOGIN",
										"YOUR_SECOND_BITLY_API_KEY");
								String shortUrl = "";
								try {
									shortUrl = objBit.getShortUrl(msgUrl);
								} catch (Exception e) {
									e.printStackTrace();
								}

								Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("text/html");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										selectedOffer.getDesc() + "\n" + shortUrl + ". Download "
												+ getResources().getString(R.string.app_name) + "(Android/iOS)");

								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Recommended - "
														+ selectedOffer
																.getName()
														+ ", by "
														+ userData
																.getUserName()
														+ " , Call "
														+ userData
																.getUserPhone());

								OfferDetailsActivity.this
										.startActivity(Intent.createChooser(
												emailIntent, "Send Mail"));
								break;
							case 3: // SMS
								// On API 19 and above this option only shows an alert. Below it,
								// an ACTION_VIEW intent with type vnd.android-dir/mms-sms and an
								// sms_body extra opens the messaging app prefilled with the text
								// and shortmsgUrl.
								int currentapiVersion = android.os.Build.VERSION.SDK_INT;
								if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {

									alert("Choose a phone number please");

								} else { // below version KitKat
									Intent sendIntent = new Intent(
											Intent.ACTION_VIEW);
									String smsBody = "Recommended - "
											+ selectedOffer.getName() + ",by "
											+ userData.getUserName() + ",Call "
											+ userData.getUserPhone() + ","
											+ shortmsgUrl + ". Download "
											+ getResources().getString(R.string.app_name) + "(Android/iOS)";

									Logger.logger("SMS In Product Detail",
											smsBody + "");
									sendIntent.putExtra("sms_body", smsBody);

									sendIntent.setType("vnd.android-dir/mms-sms");
									startActivity(sendIntent);
								}
								break;

							default:
								break;
							}

						} else {
							alert("Please check your internet connection.");
						}
					}
				}).create().show();
	}

	/**
	 * Asks before dialing the stored user phone. ACTION_CALL places the call directly and needs
	 * the CALL_PHONE permission. The dialog is not cancelable, so only Yes or No closes it.
	 */
	public void onClickCall(View v) {
		// Alert here
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Are you sure you want to call "
						+ userData.getUserPhone() + " now?")
				.setTitle("Call Confirmation").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ userData.getUserPhone()));
						startActivity(callIntent);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Non-cancelable message box titled with the app name; its single Ok listener does nothing,
	 * and pressing the button closes the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bld.create().show();
	}

	/**
	 * An offer with an empty image list gives an adapter with no pages. The offscreen limit of 1
	 * keeps one page on each side of the current one alive, and the indicator is bound only after
	 * the adapter is set.
	 */
	private void initialisePaging() {
		productImageFragment = new Vector<Fragment>();
		List<ProductImage> imageList = selectedOffer.getImageList();
		for (ProductImage image : imageList) {
			ImageFragment imageFragment = ImageFragment.newInstance(
					image.getImageUrl(), Constant.ENLARGE_FLAG_ON);
			productImageFragment.add(imageFragment);
		}
		mPagerAdapter = new ImagePagerAdapter(super.getSupportFragmentManager(), productImageFragment);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOffscreenPageLimit(1);
		indicator.setViewPager(mPager);
	}
}
