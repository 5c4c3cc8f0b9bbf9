/*
 * Backs the cart list: each row shows a cart product's name, special question answer, unit price,
 * line total, item code, tag image and stock status, and lets the user change its quantity or
 * remove it. Changing quantity goes in two steps: tapping the quantity area runs CheckStock, which
 * asks the server for available stock, caps it, saves it on the product and in the local DataBase,
 * then fills the row's spinner with 1..availability and opens it. Picking a value writes it to the
 * product and the DataBase and has the hosting MyCartActivity recompute pricing. Removing an item,
 * once confirmed, deletes it from the DataBase and from the list, then refreshes the activity and
 * the cart count. The context is cast to Activity, MyCartActivity and BaseActivity, so it has to
 * be all of them.
 */
package com.lanlaro.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaro.R;
import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.database.DataBase;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.model.UserData;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.utility.StarfishUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCartListAdapter extends BaseAdapter {
	
	private static final String TAG = MyCartListAdapter.class.getSimpleName();
	
	/**
	 * Held by reference, so the setQty and remove calls below change the caller's list as well.
	 */
	private List<MyCartProduct> mProducts;
	private Context mContext;

	public ImageLoader imageLoader;
	/**
	 * One dialog shared by every CheckStock run: onPreExecute shows it and onPostExecute dismisses
	 * it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Read once in the constructor from the stored user data and put in front of every price
	 * shown.
	 */
	String currency;
	JsonParser jsonParser = new JsonParser();
	/**
	 * Overwritten on every getView call, so it only holds the quantity of the row being bound at
	 * that moment.
	 */
	private int orderedQty;
	
	public MyCartListAdapter(Context context, List<MyCartProduct> products) {
		mContext = context;
		mProducts = products;
		imageLoader = new ImageLoader((Activity)mContext);
		
		// The user data is read and the DataBase closed before the currency is taken from it.
		DataBase dbInstance = new DataBase(mContext);
		dbInstance.open();
		UserData userData = dbInstance.retrieveUserData();
		dbInstance.close();
		
		currency = userData.getCurrency();
		
		pDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public MyCartProduct getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if(convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater()
					.inflate(R.layout.row_my_cart, null);
			
			holder = new ViewHolder();
			
			holder.ProductImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.ProductName = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.QuestionAnswer = (TextView) convertView.findViewById(R.id.tvQuestionAnswer);
			holder.UnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice);
			holder.ItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
			holder.TotalAmount = (TextView) convertView.findViewById(R.id.tvTotalAmount);
			holder.rlQty = (RelativeLayout) convertView.findViewById(R.id.rl_qty);
			holder.tvQty = (TextView) convertView.findViewById(R.id.tv_qty);
			holder.Tag = (ImageView) convertView.findViewById(R.id.ivTag);
			holder.sQtyChooser = (Spinner) convertView.findViewById(R.id.spinner_choose_qty);
			holder.Availability = (TextView) convertView.findViewById(R.id.tvAvailability);
			holder.rlQty = (RelativeLayout) convertView.findViewById(R.id.rl_qty);
			holder.separator = convertView.findViewById(R.id.v_separator);
			holder.RemoveItem = (Button) convertView.findViewById(R.id.bRemoveCartItem);
			
			convertView.setTag(holder);
			// The remove button carries the product it belongs to; alert later reads this tag to
			// find which object to take out of the list.
			holder.RemoveItem.setTag(mProducts.get(position));
		} else {
			holder = (ViewHolder) convertView.getTag();
			
			// Set again on every bind because a recycled row would otherwise still point at the
			// product it showed before.
			holder.RemoveItem.setTag(mProducts.get(position));
		}
		
		// The separator is visible only when the cart holds exactly one item.
		if(mProducts.size() == 1) {
			holder.separator.setVisibility(View.VISIBLE);
		}
		else {
			holder.separator.setVisibility(View.GONE);
		}
		

		
		// Listeners are set again on each bind so they capture this row's position and holder
		// rather than those of an earlier row.
		holder.RemoveItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert("Please confirm to remove item.", holder, position);
			}
		});
		
		orderedQty = Integer.parseInt(mProducts.get(position).getQty());
		int availability = mProducts.get(position).getAvailability();
		
		Logger.logger("ordered qty =" + orderedQty);
		
		// Three cases, for example with 5 ordered: availability 0 shows "No Stock", availability 3
		// shows "Only 3 in stock", both in the no-stock colour; availability 5 or more shows "In
		// stock".
		if(availability == 0) {
			holder.Availability.setTextColor(((MyCartActivity) mContext).getResources().getColor(R.color.no_stock_color));
			holder.Availability.setText("No Stock");
		}
		
		else if(availability < orderedQty) {
			holder.Availability.setTextColor(((MyCartActivity) mContext).getResources().getColor(R.color.no_stock_color));
			holder.Availability.setText("Only " + availability + " in stock");
		}
		
		else {
			holder.Availability.setTextColor(((MyCartActivity) mContext).getResources().getColor(R.color.in_stock_color));
			holder.Availability.setText("In stock");
		}
		
		holder.sQtyChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				Logger.logger("spinnerCheckCounter = " + holder.spinnerCheckCounter);
				Logger.logger("item selected in spinner");
				
				String selectedQty = (String) parent.getItemAtPosition(pos);
				holder.tvQty.setText(selectedQty);
				
				mProducts.get(position).setQty(selectedQty);
				
				// Here the stock figure is the number of choices in the spinner, which CheckStock
				// filled with 1..availability, so it equals the capped availability.
				int availability = holder.sQtyChooser.getCount();
				
				if(availability == 0) {
					holder.Availability.setTextColor(((MyCartActivity) mContext).getResources().getColor(R.color.no_stock_color));
					holder.Availability.setText("No Stock");
				}
				
				else if(availability < Integer.parseInt(selectedQty)) {
					holder.Availability.setTextColor(((MyCartActivity) mContext).getResources().getColor(R.color.no_stock_color));
					holder.Availability.setText("Only " + availability + " in stock");
				}
				
				else {
					holder.Availability.setTextColor(((MyCartActivity) mContext).getResources().getColor(R.color.in_stock_color));
					holder.Availability.setText("In stock");
				}
				
				
				DataBase dbInstance = new DataBase(mContext);
		        dbInstance.open();
		        
				// A cart line is keyed by product id plus special answer id, so the same product
				// with different answers is stored as separate lines.
				dbInstance.updateQuantity(mProducts.get(position).getId(), mProducts.get(position).getSpecialAnsId(), 
						Integer.parseInt(selectedQty));
				
				dbInstance.close();
				
				((MyCartActivity) mContext).calculatePricing();
				
				String unitPrice = mProducts.get(position).getUnitPrice();
				// The line total uses the newly selected quantity: unit price "12.50" with
				// quantity "3" gives 37.5 before formatting.
				double totalPrice = Double.parseDouble(unitPrice) * Integer.parseInt(mProducts.get(position).getQty());
				holder.TotalAmount.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(totalPrice));
				
				Logger.logger("cart product count for product -> " + position + " in static array mCartProductList = " + MyCartActivity.mCartProductList.get(position).getQty());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				Logger.logger("on nothing selected");
			}
			
		});
		
		// Tapping the quantity area runs a stock check for this row's product and sends the result
		// into this row's holder.
		holder.rlQty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Logger.logger("rl handler working");
				
				new CheckStock(mProducts.get(position), holder).execute();
				
			}
		});
		
		//set product name
		holder.ProductName.setText(mProducts.get(position).getName());
		
		// Unit price is stored as a string and parsed here; the total below multiplies it by the
		// quantity read at the start of this bind.
		holder.UnitPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(mProducts.get(position).getUnitPrice())));
		holder.tvQty.setText("" + orderedQty);
		
		//set question answer
		StringBuilder sb = new StringBuilder();
		// The answer line is filled only when the product has a special answer id; otherwise the
		// empty builder clears any text left by a recycled row.
		if(mProducts.get(position).getSpecialAnsId() != null) {
			sb.append(mProducts.get(position).getSpecialQuestionText() + ": " + mProducts.get(position).getSpecialAnswerText());
		}
		
		holder.QuestionAnswer.setText(sb.toString());
		
		//set total amount
		String unitPrice = mProducts.get(position).getUnitPrice();
		double totalPrice = Double.parseDouble(unitPrice) * orderedQty;
		holder.TotalAmount.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(totalPrice));
		
		//item code, preferring the special answer's sub SKU
		String itemCode = mProducts.get(position).getSpecialAnswerSubSku();
		// The special answer's sub SKU wins; the product's own item code is used only when the sub
		// SKU is null, and an empty result shows nothing.
		if(itemCode == null) {
			itemCode = mProducts.get(position).getItemCode();
		}
		
		if(itemCode == null || itemCode.equals("")) {
			holder.ItemCode.setText("");
		}
		else {
			holder.ItemCode.setText("Item code: " + itemCode);
		}
		
		//set image and tag
		String imgUrl = mProducts.get(position).getImageUrl();
		imageLoader.DisplayImage(imgUrl, holder.ProductImage);
		
		// Tag "0" or null shows the none image, "1" the new image, and any other value the sale
		// image.
		if(mProducts.get(position).getTag() == null || mProducts.get(position).getTag().equals("0")) { 
			holder.Tag.setImageResource(R.drawable.tag_none);
		}
		else if(mProducts.get(position).getTag().equals("1")) {
			holder.Tag.setImageResource(R.drawable.tag_new);
		}
		else {
			holder.Tag.setImageResource(R.drawable.tag_sale);
		}
		
		return convertView;
	}
	
	/**
	 * Shows a confirmation dialog that back and outside touches cannot dismiss; only OK removes
	 * the item, and Cancel just closes it.
	 */
	void alert(String message, final ViewHolder holder, final int position) {

	        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
	        bld.setTitle("zenApp");
	        bld.setMessage(message);
	        bld.setCancelable(false);
	        bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	
	                dialog.dismiss();
	                
	                Logger.logger("deleting product id = " + mProducts.get(position).getId());
	                
	                DataBase dbInstance = new DataBase(mContext);
	            	dbInstance.open();
	                // The DataBase row is deleted by the id and special answer id of the product
	                // at the captured position.
	                dbInstance.deleteCartItem(mProducts.get(position).getId(),
	                		mProducts.get(position).getSpecialAnsId());
	                dbInstance.close();
	                
	                // The in-memory removal uses the product stored on the button and finds it
	                // with indexOf, then notifyDataSetChanged redraws the list before the activity
	                // updates totals and the cart count.
	                MyCartProduct removedProduct = (MyCartProduct) holder.RemoveItem.getTag(); 
	                
	                mProducts.remove(mProducts.indexOf(removedProduct));
					notifyDataSetChanged();
					
	                ((MyCartActivity) mContext).updateUI();
	                ((BaseActivity) mContext).updateMyCartCount();
	            }
	        });
	        bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        bld.create().show();

	}
	
	
	/**
	 * Checks one cart line's stock on the server in the background, then rebuilds that row's
	 * quantity spinner on the UI thread.
	 */
	public class CheckStock extends AsyncTask<Void, Void, Boolean>{
			
			private MyCartProduct mCartProduct;
			private ViewHolder holder;
			int selectgedQty;
			int availability;
			
			/**
			 * Leaves the product and holder null; only the two-argument constructor supplies what
			 * doInBackground and onPostExecute read.
			 */
			public CheckStock(){
			}
			
			public CheckStock(MyCartProduct cartProduct, ViewHolder vHolder){
				this.mCartProduct = cartProduct;
				this.holder = vHolder;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.d("-----", "trying to run progress dialog");
				pDialog.setMessage("Loading...");
				pDialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... args) {
				
				Boolean isSuccessful = true;
				String url = "http://store-api.example/mobile_api/rest.php";
				
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("method", "check_stock"));
				param.add(new BasicNameValuePair("product_id", mCartProduct.getId()));

				String specialQ = mCartProduct.getSpecialQuestionText();

				// A product with special question text sends "true" and its answer id; with no
				// question text it sends "false" and answer id "0".
				if(specialQ == null || specialQ.equals("")) {
					param.add(new BasicNameValuePair("is_special_question", "false"));
					param.add(new BasicNameValuePair("special_answer_id", "0"));
				}

				else {
					param.add(new BasicNameValuePair("is_special_question", "true"));
					param.add(new BasicNameValuePair("special_answer_id", mCartProduct.getSpecialAnsId()));
				}
				
				param.add(new BasicNameValuePair("application_code", "1000"));
			
				ServerResponse response = jsonParser.retrieveGETResponse(url, param);
				
				// Only a 200 status is parsed; any other status, or a JSON error below, returns
				// false and onPostExecute then leaves the spinner as it is.
				if(response.getStatus() == 200) {
					
					JSONObject obj;
					try {
						obj = response.getjObj();
						int availableQty = obj.getInt("available_quantity");
						
						// the selectable quantity is capped at 30
						int availability;
						// For example, 45 available gives 30 choices, while 12 available gives 12.
						if(availableQty < 30)
							availability = availableQty;
						else
							availability = 30;
						
						mCartProduct.setAvailability(availability);
						
						// The capped availability is stored locally under the same id and
						// answer-id key used for quantity updates.
						DataBase dbInstance = new DataBase(mContext);
					    dbInstance.open();
					    
						dbInstance.updateAvailability(mCartProduct.getId(), mCartProduct.getSpecialAnsId(),
								availability);
						
						dbInstance.close();
						
					} catch (JSONException e) {
						isSuccessful = false;
						e.printStackTrace();
					}
					 
				}
				
				else {
					isSuccessful = false;
				}
				
				return isSuccessful;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				// Any exception while dismissing is printed and ignored, so the result below is
				// still handled.
				try{
					if(pDialog != null){
						pDialog.dismiss();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				
				if(result) {	
					
					List<String> qtyList = new ArrayList<String>();
					
					// Builds the choices "1" through the availability; an availability of 0 gives
					// an empty list.
					for(int i = 1; i <= mCartProduct.getAvailability(); i++) {
						qtyList.add("" + i);
					}
					
					ArrayAdapter<String> qtyAdapter = new ArrayAdapter<String>(mContext, 
								 android.R.layout.simple_spinner_dropdown_item, qtyList);
					
					qtyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					holder.sQtyChooser.setAdapter(qtyAdapter);
					holder.tvQty.setText(mCartProduct.getQty());
					
					int selectedQty = Integer.parseInt(mCartProduct.getQty());
					
					// The current quantity is preselected, clamped to the last choice: quantity 5
					// with 3 choices selects index 2, which is "3".
					if(selectedQty <= holder.sQtyChooser.getCount()) {
						holder.sQtyChooser.setSelection(selectedQty - 1);
					} else {
						holder.sQtyChooser.setSelection(holder.sQtyChooser.getCount() - 1);
					}
					
					// Opens the dropdown right away so the user can pick a quantity without a
					// second tap.
					holder.sQtyChooser.performClick();
				}
			}
	}
	
	/**
	 * Caches one cart row's views so rebinding a recycled row skips findViewById; the stock check
	 * task also writes into it.
	 */
	static class ViewHolder {
		
		ImageView ProductImage;
		TextView ProductName;
		TextView QuestionAnswer;
		TextView UnitPrice;
		TextView ItemCode;
		TextView TotalAmount;
		RelativeLayout rlQty;
		TextView tvQty;
		ImageView Tag;
		Spinner sQtyChooser;
		TextView Availability;
		View separator;
		Button RemoveItem;
		
		int spinnerCheckCounter;
	}
}
