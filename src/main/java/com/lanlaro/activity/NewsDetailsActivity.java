/*
 * Shows one news item chosen elsewhere in the app, taken from the application object, with a
 * swipeable image pager when the item has images and a plain layout when it has none. It also
 * wires up a sliding menu, a cart badge and share and call actions. onCreate reads the news and
 * the stored user data, picks the layout, wires the action bar buttons and fills in the title and
 * HTML body, while onResume refreshes the cart count. Sharing goes through a four-item chooser;
 * the Facebook branch needs an open session, so it either publishes at once or logs in first and
 * lets SessionStatusCallback publish. The lifecycle methods attach and detach that callback and
 * pass activity results and saved state to the active session.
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
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.lanlaro.R;
import com.lanlaro.adapter.ImagePagerAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.fragment.ImageFragment;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.News;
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
public class NewsDetailsActivity extends BaseActivity {
	
	/**
	 * CartItemCount is the badge view; onResume shows it only when cartItemCount is above zero.
	 */
	TextView CartItemCount,NewsName,NewsDesc;
	ImageView CallButton;
	News selectedNews;
	LinearLayout llShare;
	UserData userData;
	/**
	 * Cached cart size, re-read from the database in each onResume; the cart button opens the cart
	 * screen only when it is non-zero.
	 */
	long cartItemCount;
	/**
	 * True while a Facebook share has been asked for but not yet published, so the status callback
	 * knows to open the feed dialog once login finishes; cleared after publishing so later session
	 * changes do not post again.
	 */
	private boolean isFbButtonClicked = false;
	/**
	 * One shared instance, so the addCallback in onStart and the removeCallback in onStop act on
	 * the same object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	//viewpager
	private ViewPager mPager;
	private ImagePagerAdapter mPagerAdapter;
	/**
	 * Holds one ImageFragment per image, in image order, for the pager adapter.
	 */
	List<Fragment> productImageFragment ;
	private CirclePageIndicator indicator;
	List<ProductImage> imageList ;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(NewsDetailsActivity.this, "YOUR_BUGSENSE_API_KEY");
		
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        
		// Reuse the active session if there is one; otherwise restore it from saved state or
		// create a new one and make it active. A session in CREATED_TOKEN_LOADED already holds a
		// cached token from an earlier login, so it is opened for reading at once with no login
		// screen.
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
       
		// The news item comes from the application object rather than the intent; its image list
		// is also stored there as the zoomable image list.
		StarfishApplication appInstance = ((StarfishApplication)getApplication());
		selectedNews = appInstance.getSelectedNews();
		appInstance.setZoomableImageList(selectedNews.getImageList());
		// User data is read once here and feeds every share text and the call number.
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		userData = dbInstance.retrieveUserData();
		dbInstance.close();
		
		imageList = selectedNews.getImageList();
		// A null or empty image list selects the layout without a pager; in that case mPager and
		// indicator stay null and initialisePaging is not called.
		if(!(imageList==null || imageList.isEmpty())){
			
			setContentView(R.layout.activity_news_details_with_image);
			mPager = (ViewPager) findViewById(R.id.pager);
			indicator = (CirclePageIndicator) findViewById(R.id.indicator);
			initialisePaging();
		}
		else{
			setContentView(R.layout.activity_news_details);
		}
		//Action Bar
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_cat_details);
		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);
		
		
		llShare= (LinearLayout) findViewById(R.id.llShare);
		llShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the share chooser; null is passed because onClickShare never reads its
				// view.
				onClickShare(null);
			}
		});
		
		//Toggle button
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
						// Uses the count cached in onResume, so an empty cart shows a message
						// instead of opening MyCartActivity.
						if(cartItemCount==0){
							alert("My Cart is empty");
						}
						else {
							Intent i = new Intent (NewsDetailsActivity.this, MyCartActivity.class);
							i.putExtra("parent_category_title", "My Cart");
		                    startActivity(i);
		                    overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
						}
						
			}
		});
		
		CallButton = (ImageView) findViewById(R.id.ivViewCall);
//Data------------------------------------------------------------------------------
		NewsName = (TextView) findViewById(R.id.tvNewsName);
		NewsDesc = (TextView) findViewById(R.id.tvDesc);
	
		NewsName.setText(selectedNews.getNewsTitle());
		// The body is HTML; MyTagHandler receives the tags Html.fromHtml does not handle itself,
		// and ScrollingMovementMethod lets the TextView scroll its own text.
		NewsDesc.setText(Html.fromHtml(selectedNews.getNewsContents(), null, new MyTagHandler()));
		NewsDesc.setMovementMethod(new ScrollingMovementMethod());

		setBehindContentView(R.layout.sliding_menu_frame);
		// replace, not add, so the menu frame holds a single SlidingMenuManagerFragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment frag = SlidingMenuManagerFragment.newInstance();
		ft.replace(R.id.menu_frame, frag).commit();
	
		
	}
	/**
	 * With an open session the feed dialog is shown and the flag cleared; otherwise login starts
	 * and the flag stays true until SessionStatusCallback.call publishes.
	 */
	private void postToFb(){
		isFbButtonClicked = true;
		 Session session = Session.getActiveSession();
	        if (session.isOpened()) {
	            publishFeedDialog();
	            isFbButtonClicked = false;
	        } else {
	            onFbLogin();
	        }
	}
	private void onFbLogin(){
		Session session = Session.getActiveSession();
        // A session that is neither opened nor closed, such as one freshly created in onCreate, is
        // opened in place and asks for publish_actions, using single sign-on with a web fallback.
        // A closed session cannot be reopened, so openActiveSession builds and opens a new active
        // one, with login UI allowed by the true argument.
        if (!session.isOpened() && !session.isClosed()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(this);
            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            openRequest.setPermissions("publish_actions");
            session.openForPublish(openRequest.setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
	}
	private void toast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	 @Override
	    public void onStart() {
	        super.onStart();
	        // Registered only while the activity is started; onStop removes it.
	        Session.getActiveSession().addCallback(statusCallback);
	    }
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Login results must reach the session so that it can finish opening and fire
	        // statusCallback.
	        Session.getActiveSession().onActivityResult(this, requestCode,
	                resultCode, data);
	    }
	 @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        Session session = Session.getActiveSession();
	        // Lets onCreate restore this session through restoreSession after the activity is
	        // recreated.
	        Session.saveSession(session, outState);
	    }
		@Override
			protected void onResume() {
				super.onResume();
				hideSlidingMenu();
				DataBase dbInstance = new DataBase(this);
	            dbInstance.open();
	            // Re-read on every resume so that returning from the cart screen shows the current
	            // count; for example 3 shows the badge with "3", and 0 hides it.
	            cartItemCount = dbInstance.cartProductItemCount();
	            dbInstance.close();
	            if (cartItemCount > 0){
	            	CartItemCount.setVisibility(View.VISIBLE);
	            	CartItemCount.setText(cartItemCount + "");
	            	
	            }
	            else{
					CartItemCount.setVisibility(View.GONE);
	            }
		}
		@Override
	    protected void onStop() {
	        super.onStop();
	        BugSenseHandler.closeSession(NewsDetailsActivity.this);
	        Session.getActiveSession().removeCallback(statusCallback);
	    }
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean consume;
			switch(keyCode){
				// Back finishes with the reverse slide animation and returns true, so the default
				// back handling does not run as well.
				case KeyEvent.KEYCODE_BACK:
					finish();
					BugSenseHandler.closeSession(NewsDetailsActivity.this);
					overridePendingTransition(R.anim.prev_slide_in,R.anim.prev_slide_out);
					consume = true;
					break;
				default:
					consume = super.onKeyDown(keyCode, event);
			}
			return consume;
			
		}
		
//FaceBook Class and Methods-----------------------------------------------------------------------------------------
		
		private class SessionStatusCallback implements Session.StatusCallback {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	            // Publishes only if a share was requested, so the read-only open started in
	            // onCreate does not post anything.
	            if (session.isOpened()&&isFbButtonClicked) {
	                publishFeedDialog();
	                isFbButtonClicked = false;
	            }
	        }
	    }
		
		private void publishFeedDialog() {

			Log.e("msg", "feed dialog");
			Bundle params = new Bundle();
			// The caption combines the news title, the user's name and phone, and the app name;
			// the link is the user's profile URL and the picture is the news image URL.
			params.putString("caption", "Recommended - " + selectedNews.getNewsTitle() + ", by " + userData.getUserName() + ", Call "
					+ userData.getUserPhone() + ". Download "
					+ getResources().getString(R.string.app_name)
					+ "(Android/iOS)");
			params.putString("description", selectedNews.getNewsContents());
			params.putString("link", userData.getFbProfileUrl());
			params.putString("picture", selectedNews.getImageUrl());

			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
					NewsDetailsActivity.this, Session.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							// No error with a post_id means posted, and no error without a post_id
							// is treated as cancelled. A cancel exception also counts as
							// cancelled, and any other error shows a generic failure toast.
							if (error == null) {
								final String postId = values
										.getString("post_id");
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
		

	//OnClick Events -------------------------------------------------------------------------------------------------------
		
public void onClickShare(View v){
	// The array order is the which index used below: 0 Facebook, 1 Twitter, 2 Email, 3 Message.
	final String[] arr = new String[4];
	arr[0] = "Facebook";
	arr[1] = "Twitter";
	arr[2] = "Email";
	arr[3] = "Message";

	AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailsActivity.this);
	builder.setItems(arr, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Nothing is shared without a connection; the user gets an alert instead.
			if (StarfishUtility.hasInternet(NewsDetailsActivity.this)) {
				Log.d("TAG", "internet available!");
				String url = "";
				BitlyAndroid bitly = new BitlyAndroid("YOUR_BITLY_LOGIN", "YOUR_BITLY_API_KEY");
				String shortmsgUrl = "";
				// Shortens the first image URL. If there are no images, or get(0) or shortening
				// throws, url becomes "" and shortmsgUrl stays "".
				try {
					url = selectedNews.getImageList().get(0).getImageUrl();
					shortmsgUrl = bitly.getShortUrl(url);

				} catch (Exception e1) {
					url = "";
				}
				switch (which) {
					case 0 :
						Log.e("dscription length ",selectedNews.getNewsContents().length()+"");
						postToFb();
	
						break;
					case 1 :
						// The tweet text omits the link; the full image URL goes to
						// Comman.reviewTweet separately.
						String postTwit = "Recommended - " + selectedNews.getNewsTitle() + ", "+ userData.getUserName() + ", "+ userData.getUserPhone() + ". Download "+ getResources().getString(R.string.app_name)+ "(Android/iOS)";
						Logger.logger("Twitter Post", "" + postTwit);
						Comman.reviewTweet(NewsDetailsActivity.this, url, postTwit);
						break;
					case 2 :
						// The email branch shortens url again with a second client; if that fails,
						// shortUrl stays "" and the mail is still sent.
						BitlyAndroid bitly1 = new BitlyAndroid("YOUR_BITLY_LOGIN_2","YOUR_BITLY_API_KEY_2");
						String shortUrl = "";
						try {
							shortUrl = bitly1.getShortUrl(url);
						} catch (Exception e) {

							e.printStackTrace();
						}
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/html");
						sharingIntent.putExtra(Intent.EXTRA_TEXT,selectedNews.getNewsContents() + "\n" + shortUrl + ". Download "+ getResources().getString(R.string.app_name)+ "(Android/iOS)");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Recommended - " + selectedNews.getNewsTitle() + ", by " + userData.getUserName() + " , Call "+ userData.getUserPhone());
					
						
						// The chooser lets the user pick the mail app on every share.
						startActivity(Intent.createChooser(sharingIntent,"Send Mail"));
						break;
					case 3 :
						// On KitKat and later only an alert is shown; the sms_body intent is used
						// on older versions.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
						    alert("Choose a phone number please");
						} else {
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							// Uses shortmsgUrl from above, which is "" when shortening failed.
							String sms = "Recommended - " + selectedNews.getNewsTitle()+ ",by " + userData.getUserName()
										+ ",Call " + userData.getUserPhone() + ","
										+ shortmsgUrl + ". Download "+ getResources().getString(R.string.app_name)+ "(Android/iOS)";
							Logger.logger("SMS In Product Detail",sms + "");
							sendIntent.putExtra("sms_body", sms);
							sendIntent.setType("vnd.android-dir/mms-sms");
							startActivity(sendIntent);
						}
						break;
				}
			}
			else{alert("Please check your internet connection.");}
		}
	});
	builder.create().show();
}
/**
 * Asks for confirmation first because ACTION_CALL dials straight away without showing the dialer;
 * setCancelable(false) forces a Yes or No answer.
 */
public void onClickCall(View v){
	AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailsActivity.this);
	builder.setMessage("Are you sure you want to call " + userData.getUserPhone() + " now?")
			.setTitle("Call Confirmation")
			.setCancelable(false)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + userData.getUserPhone()));
							startActivity(callIntent);
						}
					})
			.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
	AlertDialog alert = builder.create();
	alert.show();
}
    void alert(String message) {

		// Shows a non-cancelable dialog titled with the app name; the empty Ok handler works
		// because a neutral button dismisses the dialog by itself.
		AlertDialog.Builder bld = new AlertDialog.Builder(
				NewsDetailsActivity.this,
				AlertDialog.THEME_TRADITIONAL);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);

		bld.setCancelable(false);

		bld.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});
		AlertDialog dlg = bld.create();
		dlg.show();

	}

	/*
	 * ------------------------------------ViewPager handling--------------------------
	 * ---------------------------------------------
	 */
	private void initialisePaging() {
		productImageFragment = new Vector<Fragment>();
		ImageFragment imageFragment = null;
		for (ProductImage image : imageList) {
			// Every page is created with ENLARGE_FLAG_ON.
			imageFragment = ImageFragment.newInstance(image.getImageUrl(),Constant.ENLARGE_FLAG_ON);
			productImageFragment.add(imageFragment);
		}
		mPagerAdapter = new ImagePagerAdapter(super
				.getSupportFragmentManager(), productImageFragment);
		mPager.setAdapter(mPagerAdapter);
		// Keeps one page on each side of the current one alive.
		mPager.setOffscreenPageLimit(1);
		// The indicator reads the pager's adapter when it is bound, so the adapter is set first.
		indicator.setViewPager(mPager);

	}


}
