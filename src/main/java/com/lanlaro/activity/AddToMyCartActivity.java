/*
 * Shows the product held by the application object and lets the user add it to the local cart
 * database. The user first picks an answer to the product's special question, if it has one, and
 * then a quantity. onResume resets the selection state and rebuilds both spinners. Picking a
 * special answer, or resuming a product with no special question, starts the CheckStock task. That
 * task asks the server for stock, sets maxQty and qtySelectionState, and then rebuilds the
 * quantity spinner. Confirm builds a MyCartProduct from the product and the two chosen indexes and
 * writes it through DataBase.insertOrUpdateCartProduct.
 */
package com.lanlaro.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.lanlaro.R;
import com.lanlaro.adapter.NothingSelectedSpinnerAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.model.Product;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.model.SpecialAnswer;
import com.lanlaro.model.UserData;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.MyTagHandler;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;
import com.lanlaro.view.StrikeTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddToMyCartActivity extends BaseActivity{
	
	ImageLoader imageLoader;
	
	JsonParser jsonParser = new JsonParser();
	
	/**
	 * Read from the application object in onCreate and not reassigned here; every handler and the
	 * stock task read it.
	 */
	Product selectedProduct;
	/**
	 * Zero-based index into the product's special answer list. The spinner listener ignores
	 * position 0 and stores the position minus one.
	 */
	int specialAnswerIndex;
	/**
	 * Quantity spinner position, saved as the quantity itself (qty = quantityIndex), so position 3
	 * means a quantity of 3.
	 */
	int quantityIndex;
	/**
	 * Confirm refuses to save until this is true. updateQuantitySpinner and onResume clear it.
	 */
	boolean qtySelected;
	String currency;
	
	/**
	 * Shared by both touch listeners and alertSimple, so a burst of touch events shows one alert
	 * until its OK button clears the flag.
	 */
	boolean touchFlag;
	
	/**
	 * Static, so every instance shares it. -1 marks an unanswered slot, as read by
	 * isAllAnswerChecked.
	 */
	public static int[] generalAnswerSelection = {-1,-1,-1};
	
	ImageView ProductImage,Tag;
	TextView ProductName, ProductNewPrice,ItemCode,Terms;
	StrikeTextView ProductPrice;
	Spinner SpecialQSpinner, Quantity;
	ListView QuestionList;
	private Button Confirm;

	int generalQuestionCount;
	
	RelativeLayout sqLayout;
	boolean isSpecialQuestionAvailable;
	
	private static final String TAG = AddToMyCartActivity.class.getSimpleName();
	private ProgressDialog pDialog;
	/**
	 * Largest quantity offered, capped at 30 by CheckStock. Zero means no stock is known yet. It
	 * is also stored in the cart entry.
	 */
	int maxQty;
	String specialQ;
	
	/**
	 * Holds one of the three QUANTITY_SELECTION_STATE constants. The quantity listeners test it to
	 * decide whether a choice is accepted or the spinner is blocked.
	 */
	int qtySelectionState;
	
	static final int QUANTITY_SELECTION_STATE_SA_NOT_SELECTED = 0x01;
	static final int QUANTITY_SELECTION_STATE_MAX_QTY_ZERO = 0x02;
	static final int QUANTITY_SELECTION_STATE_READY_TO_SELECT = 0x03;
	
	static final int FLAG_ALL_QUESTION_ANSWERED = 0x03;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(AddToMyCartActivity.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_add_to_my_cart);
		
		// One dialog is made here and reused by every CheckStock run.
		pDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_mycart);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("Add To My Cart");
		
		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	toggle();
		    }
		});
		
		/** retrieves UserData from private Database **/
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		UserData userData = dbInstance.retrieveUserData();
		dbInstance.close();
		
		// Fills the sliding menu behind the content; the ivToggle image opens and closes it.
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance()).commit();
		
		selectedProduct = ((StarfishApplication) getApplication()).getSelectedProduct();
		
		// These start values are set again in onResume, which runs after onCreate.
		specialAnswerIndex = 0;
		quantityIndex = 0;
		qtySelected = false;
		qtySelectionState = QUANTITY_SELECTION_STATE_SA_NOT_SELECTED;
		
		currency = userData.getCurrency();
		
		ProductImage = (ImageView) findViewById(R.id.ivProductImage);
		
		ProductName = (TextView) findViewById(R.id.tvProductName);
		ProductPrice = (StrikeTextView) findViewById(R.id.tvPrice);
		ProductNewPrice = (TextView) findViewById(R.id.tvNewPrice);
		ItemCode = (TextView) findViewById(R.id.tvItemCode);
		
		Quantity = (Spinner) findViewById(R.id.sQuantity);
		Confirm = (Button) findViewById(R.id.bConfirm);

		Tag = (ImageView) findViewById(R.id.iv_details_tag);
		Terms = (TextView) findViewById(R.id.tvTerms);
		
		//Spinner Click Action: Getting Quantity of Spinner Select
		Quantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				// A choice counts only when the position is past 0 and stock has been confirmed.
				// Any other choice leaves qtySelected false, so Confirm still asks for a quantity.
				if(position>0 && qtySelectionState==QUANTITY_SELECTION_STATE_READY_TO_SELECT)	//index is not zero
				{
					Log.d(">>>><<<<<",qtySelectionState+"=true");
					Log.d("<<<<<<<<<<", "pos = "+position);
					qtySelected = true;
					quantityIndex = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		ProductName.setText(selectedProduct.getName());
		
		String itemCode = selectedProduct.getSku();
		// The item code line is filled only when the SKU is non-empty.
		if(itemCode!=null && !itemCode.equals(""))
			ItemCode.setText("Item code: "+itemCode);
		
		
		String addToCartTerm = userData.getAddToCartMessage();
		// The message is HTML, rendered with MyTagHandler for tags that Html.fromHtml does not
		// handle itself.
		Terms.setText(Html.fromHtml(addToCartTerm, null, new MyTagHandler()));
		
		// Tag "0" means no tag and "1" means new. Any other value is treated as sale, which
		// strikes through the old price and shows the current price beside it. Each price string
		// must parse as a double, or parseDouble throws.
		if (selectedProduct.getTag().equals("0")) /** NO TAG **/
		{
			Tag.setImageResource(R.drawable.tag_none);
			
			ProductPrice.setStrikeFlag(false);
			ProductPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(selectedProduct.getPrice())));
		} 
		else if (selectedProduct.getTag().equals("1")) /** NEW TAG **/
		{
			Tag.setImageResource(R.drawable.tag_new);
			
			ProductPrice.setStrikeFlag(false);
			ProductPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(selectedProduct.getPrice())));
		}
		else
		/** SALE TAG **/
		{
			Tag.setImageResource(R.drawable.tag_sale);
			
			// The new price appears only for sale items.
			ProductNewPrice.setVisibility(View.VISIBLE);
			
			ProductPrice.setStrikeFlag(true);
			ProductPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(selectedProduct.getOldPrice())));
			ProductNewPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(selectedProduct.getPrice())));
			
		}
		
		imageLoader = new ImageLoader(this);
		imageLoader.DisplayImage(selectedProduct.getImageUrl(), ProductImage);
		
		sqLayout = (RelativeLayout) findViewById(R.id.rlSPType);
		
		specialQ = selectedProduct.getSpecialQuestion();
		SpecialQSpinner = (Spinner) findViewById(R.id.sSpecialQuestion);
		
		// Every real choice starts a new stock check for that answer. For example, position 2
		// becomes specialAnswerIndex 1.
		SpecialQSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
			{
				if(pos>0)
				{
					specialAnswerIndex = pos-1;
					Log.d(">>>>>>","isQtyReadyToSelect becoming true here");
					Log.d("SPecial Answer Index", "specialAnswerIndex = "+specialAnswerIndex);
					checkStockAvailability(AddToMyCartActivity.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		touchFlag = false;
		// Returning true consumes the touch, so the answer spinner cannot open while offline and
		// no stock check can start. Returning false lets it open normally.
		SpecialQSpinner.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	        	if(!StarfishUtility.hasInternet(AddToMyCartActivity.this))
	        	{
		        	if(!touchFlag)
		        	{
		        		touchFlag = true;
		        		alertSimple("Please check your internet connection.");
		        	}
		        	return true;
	        	}
	        	return false;
	        }
	    });
		
		Confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// qtySelected is set only by the quantity listener while the state is ready, so a
				// product without confirmed stock can never be saved here.
				if(!qtySelected)
				{
					alertSimple("Please select quantity");
				}
				else
				{
					String id = selectedProduct.getId();
					String name = selectedProduct.getName();
					String qty = quantityIndex+"";
					String weight = selectedProduct.getWeight();
					String itemCode = selectedProduct.getSku();
					String specialQ = selectedProduct.getSpecialQuestion();
					String specialAnsId =null;
					String specialAns =null;
					String specialAnsSubSku =null;
					
					// The answer fields stay null when the product has no special answers. When it
					// has some, the entry at specialAnswerIndex is used.
					if(selectedProduct.getSpecialAnswerList().size() > 0)
					{
						Log.d("SPECIAL ANSWER INDEX", "specialAnswerIndex = "+specialAnswerIndex);
						specialAnsId  = selectedProduct.getSpecialAnswerList().get(specialAnswerIndex).getId();
						specialAns = selectedProduct.getSpecialAnswerList().get(specialAnswerIndex).getAnswer();
						specialAnsSubSku = selectedProduct.getSpecialAnswerList().get(specialAnswerIndex).getSub_sku();
						Logger.logger("specialAnsSubSku = "+specialAnsSubSku);
					}
					
					String imageUrl = selectedProduct.getImageUrl();
					String thumbnailImageUrl = selectedProduct.getThumbImageUrl();
					String unitPrice = selectedProduct.getPrice();
					String oldUnitPrice = selectedProduct.getOldPrice();
					String tag = selectedProduct.getTag();
					String cartId = null;
					
					/** Creating MyCartProduct Object to insert in Database **/
					MyCartProduct myCartProduct = new MyCartProduct(cartId, id, name, qty, weight, itemCode, specialQ, specialAnsId, specialAns, specialAnsSubSku, imageUrl, thumbnailImageUrl, unitPrice, oldUnitPrice,maxQty,tag);
					
					DataBase dbInstance = new DataBase(AddToMyCartActivity.this);
					
					dbInstance.open();
					dbInstance.insertOrUpdateCartProduct(myCartProduct);
					dbInstance.close();
					
					// The dialog that follows decides whether the user goes to the cart or back to
					// the product page.
					alertConfirm("Item added successfully.");
				}
			}
		});
	}
	
	/**
	 * Rebuilds the quantity list from maxQty and clears any earlier quantity choice. For example,
	 * maxQty 4 gives "1" to "4". Zero or less is raised to 1, so the list never has zero items,
	 * and the lock below still blocks it unless stock is ready.
	 */
	private void updateQuantitySpinner()
	{
		Log.d("SPecial Answer Index", "specialAnswerIndex in updating spinner = "+specialAnswerIndex);
		
		quantityIndex = 0;
		qtySelected = false;
		
		List<String> qtyList = new ArrayList<String>();
		
		if(maxQty<=0)
			maxQty=1;
		for(int i=1; i<=maxQty; i++)
			qtyList.add(i+"");
		
		ArrayAdapter<String> qtyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, qtyList);
		
		// The adapter is wrapped in NothingSelectedSpinnerAdapter, and quantity positions are read
		// with that wrapping in place.
		Quantity.setAdapter(new NothingSelectedSpinnerAdapter(qtyAdapter, R.layout.row_spinner_nothing_selected,AddToMyCartActivity.this));
		
		qtyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		touchFlag = false;
		// The listener is replaced on each rebuild. It blocks opening the spinner unless the state
		// is ready to select. It asks for the special answer first when none is chosen, and
		// reports no stock otherwise.
		Quantity.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	        	if(qtySelectionState!=QUANTITY_SELECTION_STATE_READY_TO_SELECT)
	        	{
		        	if(!touchFlag)
		        	{
		        		touchFlag = true;
		        		
		        		if(qtySelectionState==QUANTITY_SELECTION_STATE_SA_NOT_SELECTED)
		        			alertSimple("Please select '"+specialQ+"' first.");
		        		else
		        			alertSimple("No Stock");
		        		Log.d(">>>><<<<<","trying to block spinner from opening");
		        	}
		        	return true;
	        	}
	        	return false;
	        }
	    });
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/*******************************************************************************************************************************/
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		hideSlidingMenu();
		
		Log.d("SPecial Answer Index", "specialAnswerIndex in onResume = "+specialAnswerIndex);
		
		specialAnswerIndex = 0;
		quantityIndex = 0;
		qtySelected = false;
		qtySelectionState= QUANTITY_SELECTION_STATE_SA_NOT_SELECTED;
		
		Quantity.setSelection(quantityIndex);
		
		if(specialQ!=null && !specialQ.equals(""))
			SpecialQSpinner.setSelection(specialAnswerIndex);
		
		maxQty = 0;
		
		updateQuantitySpinner();
		
		// The answer strings are added in the order of getSpecialAnswerList, so spinner position
		// minus one indexes that same list.
		if(specialQ!=null && !specialQ.equals(""))
		{
			sqLayout.setVisibility(View.VISIBLE);
			
			TextView SpecialQ = (TextView) findViewById(R.id.tvSpecialQuestion);
			SpecialQ.setText(specialQ);
			
			isSpecialQuestionAvailable = true;
			
			List<String> specialAnsList = new ArrayList<String>();
			
			List<SpecialAnswer> ansList= selectedProduct.getSpecialAnswerList();
			
			for(SpecialAnswer sAnswer : ansList)
			{
				String ans = sAnswer.getAnswer();
				specialAnsList.add(ans);
			}
			
			ArrayAdapter<String> specialAnsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, specialAnsList);
			
			SpecialQSpinner.setPrompt(specialQ);
			
			SpecialQSpinner.setAdapter(new NothingSelectedSpinnerAdapter(specialAnsAdapter, R.layout.row_spinner_nothing_selected,AddToMyCartActivity.this));
			
			specialAnsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		else
		{
			// Without a special question there is nothing to choose first, so stock is checked at
			// once and the task sends special_answer_id 0.
			sqLayout.setVisibility(View.GONE);
			
			isSpecialQuestionAvailable = false;
			
			Integer.parseInt(selectedProduct.getGeneralAvailableQuantity());
			checkStockAvailability(this);
		}
	}
	
	/**
	 * Does the same as the back key in onKeyDown: it finishes and plays the reverse slide
	 * animation.
	 */
	public void onClickBack (View v)
	{
		finish();
		overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
	}
	
	/**
	 * @returns return integer based on status
	 * returns 'generalQuestionCount' if all answers are selected
	 * returns Index if an answer is pending in between the range (Note: returns first pending answer only)*/
	
	public int isAllAnswerChecked()
	{
		int i=0;
		for(i=0; i< generalQuestionCount; i++)
			if(generalAnswerSelection[i]==-1)
				return i;
		return i;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes this screen with the reverse slide. All other keys go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/** Check Available Quantity service method **/
	public class CheckStock extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Log.d("-----","trying to run progress dialog");
			pDialog.setMessage("Loading...");
			pDialog.show();
			pDialog.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The result is false when the HTTP status is not 200 or available_quantity cannot be
			// read. The state is then left unchanged here and onPostExecute sets it.
			boolean status = true;
			
	        String url = "http://api.example/mobile_api/rest.php";
	        
	        List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("method", "check_stock"));
			param.add(new BasicNameValuePair("product_id", selectedProduct.getId()));
			// Sent as the text "true" or "false", taken from the branch onResume chose.
			param.add(new BasicNameValuePair("is_special_question", ""+isSpecialQuestionAvailable));
			
			if(specialQ!=null && !specialQ.equals(""))
			{
				// Uses the answer index the spinner listener set before it started this task.
				String specialAnswerId  = selectedProduct.getSpecialAnswerList().get(specialAnswerIndex).getId();
				param.add(new BasicNameValuePair("special_answer_id", specialAnswerId));
			}
			else
				param.add(new BasicNameValuePair("special_answer_id", 0+""));
			
			param.add(new BasicNameValuePair("application_code", "1000"));
			
			ServerResponse serverResponse = jsonParser.retrieveGETResponse(url, param);
			
			if(serverResponse.getStatus()==200)
			{
				try
				{
					JSONObject jObj = serverResponse.getjObj();
					
					int availableQuantity = jObj.getInt("available_quantity");
					
					// Stock is capped at 30, as in the cart and checkout, so the quantity list offers at
					// most 30 choices; for example 50 available gives 30 and 7 available gives 7. maxQty
					// is written here on the background thread and read later by updateQuantitySpinner.
					maxQty = availableQuantity<30?availableQuantity:30;
					
					// Zero or negative stock locks the spinner with the "No Stock" alert. Any
					// positive amount unlocks it.
					if(maxQty<=0)
						qtySelectionState = QUANTITY_SELECTION_STATE_MAX_QTY_ZERO;
					else
						qtySelectionState = QUANTITY_SELECTION_STATE_READY_TO_SELECT;
					
				} catch (JSONException e)
				{
					e.printStackTrace();
					status = false;
				}
			
			}
			else
				status = false;
			
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			// Any exception from dismissing the dialog is only printed, so the spinner below is
			// still rebuilt.
			try
			{
				if(pDialog.isShowing())
					pDialog.dismiss();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if(result)
			{
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the rebuild
				// at once.
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						updateQuantitySpinner();
					}
				});
			}
			else
			{
				// On failure the list is rebuilt from zero stock, and the spinner stays locked as for
				// no stock.
				maxQty = 0;
				qtySelectionState = QUANTITY_SELECTION_STATE_MAX_QTY_ZERO;
				updateQuantitySpinner();
			}
		}
	}
	
	/**
	 * When offline, a dialog offers a Retry that calls this method again with the same context.
	 * That can repeat until a connection exists or the user taps Ok.
	 */
	private void checkStockAvailability(final Context context)
	{
		if(StarfishUtility.hasInternet(context))
		{
			Log.d("TAG", "internet available!");
			new CheckStock().execute();
		}
		else
		{
			internetAvailabilityAlert(context, "Please check your internet connection.");
		}
	}
	
	/**
	 * The dialog is not cancelable, so it closes only through Ok, which does nothing more, or
	 * Retry.
	 */
	private void internetAvailabilityAlert(final Context context, String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    	bld.setTitle(R.string.app_name);
    	bld.setMessage(message);
    	bld.setCancelable(false);
    	bld.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
    	bld.setNegativeButton("Retry", new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				checkStockAvailability(context);
			}
		});
    	bld.create().show();
	}
    
    /**
     * Only the OK button clears touchFlag. After that, the next blocked touch on a spinner can
     * show an alert again.
     */
    void alertSimple (String message)
    {
    	AlertDialog.Builder bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	bld.setTitle(R.string.app_name);
    	bld.setMessage(message);
    	bld.setNeutralButton("OK", new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				touchFlag = false;
			}
		});
    	bld.create().show();
    }
    
    /**
     * The dialog cannot be cancelled. "View My Cart" opens MyCartActivity and keeps this screen in
     * the back stack. "Back to Shop" sends empty message 0 to ProductDetailsActivity's static
     * handler h and then finishes this screen.
     */
    void alertConfirm(String message)
    {
    	AlertDialog.Builder bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	bld.setTitle(R.string.app_name);
    	bld.setMessage(message);
    	bld.setCancelable(false);
    	bld.setPositiveButton("View My Cart", new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Intent i = new Intent(AddToMyCartActivity.this, MyCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			}
		});
    	bld.setNegativeButton("Back to Shop", new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
			    ProductDetailsActivity.h.sendEmptyMessage(0);
			    
				finish();
				overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			}
		});
    	bld.create().show();
    }
}
