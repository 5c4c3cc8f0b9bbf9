/*
 * Lists offers with a name, a description and an image loaded through ImageLoader. Rows come from
 * ArrayAdapter's own item list, which starts empty and is filled by setData, and each row reuses a
 * recycled view with its cached ViewHolder. The thumbnail URL is preferred, and the full image URL
 * is used when the thumbnail is missing.
 */
package com.lanlaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaro.R;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.model.Offer;

import java.util.List;

public class OfferListAdapter extends ArrayAdapter<Offer> {
	
	/**
	 * Static, so every instance shares it, and each new adapter replaces the one set by the last.
	 */
	public static ImageLoader imageLoader;
	private List<Offer> mOffers;
	private Context mContext; 
	private LayoutInflater mInflater;
	 
    public OfferListAdapter(Context context, List<Offer> offers) {
        // No list is handed to super, so the adapter shows nothing until setData adds items.
        super(context, R.layout.row_offer_list);
        
        mContext = context;
        mOffers = offers;
        imageLoader = new ImageLoader((Activity)mContext);
        
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ViewHolder holder = null;
        
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.row_offer_list, null);

            holder = new ViewHolder();
            holder.OfferName= (TextView) convertView.findViewById(R.id.tv_offer_name);
            holder.OfferDesc= (TextView) convertView.findViewById(R.id.tv_offer_details);
            holder.OfferImage = (ImageView) convertView.findViewById(R.id.iv_offer_image);
            holder.UploadProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads ArrayAdapter's internal list, which setData fills.
        Offer offer = getItem(position);
      
        holder.OfferName.setText(offer.getName());
        holder.OfferDesc.setText(offer.getDesc());
        
        String imageUrl = offer.getThumbImageUrl();  
        
        // A null or empty thumbnail URL falls back to the full image URL; an offer with both set
        // shows the thumbnail.
        if(imageUrl == null || imageUrl.equals("")) {
        	imageUrl = offer.getImageUrl();
        }
       
        // The progress bar is hidden on every bind, before the image load is started.
        holder.UploadProgress.setVisibility(View.GONE);
        
        imageLoader.DisplayImage(imageUrl, holder.OfferImage);
        
        return convertView;
    }
 
    /**
     * Replaces all items: clear first, then add each in order, and a null list leaves the adapter
     * empty; with ArrayAdapter's default notify-on-change each call refreshes the list.
     */
    public void setData(List<Offer> offers){
        clear();
        if(offers != null){
            for(int i=0; i<offers.size(); i++){
                add(offers.get(i));
            }
        }
    }
    
    /**
     * Caches one offer row's views so rebinding a recycled row skips findViewById.
     */
    public static class ViewHolder {
    	
    	 TextView OfferName;
         TextView OfferDesc;
         ImageView OfferImage;
         ProgressBar UploadProgress;
    }
}
