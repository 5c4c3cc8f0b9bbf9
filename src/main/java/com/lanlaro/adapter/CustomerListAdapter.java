/*
 * Shows one row per customer with name, phone, email and an address line whose source depends on
 * the customer's delivery method: the street address when it is "2", or the address of the branch
 * with the same branch id when it is "1". Each row's views are found once and cached in a
 * ViewHolder stored in the row's tag, so recycled rows skip the lookups.
 */
package com.lanlaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlaro.R;
import com.lanlaro.model.Branch;
import com.lanlaro.model.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerListAdapter extends BaseAdapter{

	/**
	 * Held by reference, so getCount and getView always read the caller's current list contents.
	 */
	private ArrayList<Customer> mCustomerList;
	private Context mContext;
	List<Branch> mBranchList;
	
	public CustomerListAdapter(Context context, ArrayList<Customer> customerList, List<Branch> branchList) {
		mContext = context;
		mCustomerList = customerList;
		mBranchList = branchList;
	}
	
	@Override
	public int getCount() {
		return mCustomerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCustomerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder = null;

		// A row is inflated only when the list hands over no recycled view; otherwise the holder
		// saved with setTag is reused.
		if(convertView == null ){
			convertView = mInflater.inflate(R.layout.row_customer_integration, null);
			
			holder = new ViewHolder();
			
			holder.Name= (TextView) convertView.findViewById(R.id.tvName);
			holder.Email= (TextView) convertView.findViewById(R.id.tvMail);
			holder.Phone= (TextView) convertView.findViewById(R.id.tvPhone);
			holder.Address= (TextView) convertView.findViewById(R.id.tvAddress);
			
            convertView.setTag(holder);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.Name.setText(mCustomerList.get(position).getName());
		holder.Phone.setText(mCustomerList.get(position).getPhone());
		holder.Email.setText(mCustomerList.get(position).getEmail());

		// Any other delivery method, or a branch that is no longer listed, leaves Address empty.
		holder.Address.setText("");
		String type = mCustomerList.get(position).getDeliveryMethod();

		// For example, a customer with method "1" and branch id "7" shows "Branch-" followed by
		// the address of the listed branch whose id is "7".
		if(type.equals("2")) {
			holder.Address.setText("Address-" + mCustomerList.get(position).getStreetAddress());
		}
		
		else if(type.equals("1")) {

			String branchId = mCustomerList.get(position).getBranchId();
			// Scans every branch without breaking; if several share the id, the last match wins.
			for(int i = 0; i < mBranchList.size(); i++) {
				
				if(mBranchList.get(i).getBranchId().equals(branchId)) {
					holder.Address.setText("Branch-" + mBranchList.get(i).getAddress());
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the four text views of one row so getView can rebind a recycled row without calling
	 * findViewById.
	 */
	static class ViewHolder{
		TextView Phone;
		TextView Email;
		TextView Address;
		TextView Name;
	}

}
