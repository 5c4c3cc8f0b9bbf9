/*
 * Lists news items as a title plus their content cut to at most 300 characters. Rows come from
 * ArrayAdapter's own item list, which starts empty and is filled by setData, and each row reuses a
 * recycled view with its cached ViewHolder.
 */
package com.lanlaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaro.R;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.News;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<News> {
	
	/**
	 * Static, so every instance shares it, and each new adapter replaces the one set by the last.
	 */
	public static ImageLoader imageLoader;
	private List<News> mNews;
	private Context mContext; 
	private LayoutInflater mInflater;
	 
    public NewsListAdapter(Context context, List<News> news) {
        // No list is handed to super, so the adapter shows nothing until setData adds items.
        super(context, R.layout.row_news_list);
        
        mContext = context;
        mNews = news;
        imageLoader = new ImageLoader((Activity)mContext);
        
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ViewHolder holder = null;
        
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.row_news_list, null);

            holder = new ViewHolder();
            holder.NewsTitle= (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.NewsContent= (TextView) convertView.findViewById(R.id.tv_news_content);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads ArrayAdapter's internal list, which setData fills.
        News news = getItem(position);
        
        String shortContent = news.getNewsContents();
        
        // For example, 450-character content shows only characters 0 to 299, while 300 characters
        // or fewer are shown unchanged.
        if(shortContent.length() > 300) {
        	Logger.logger("short content length = " + shortContent.length());
        	shortContent = shortContent.substring(0, 300);
        }
        holder.NewsTitle.setText(news.getNewsTitle());
        holder.NewsContent.setText(shortContent);
        
        return convertView;
    }
 
    /**
     * Replaces all items: clear first, then add each in order, and a null list leaves the adapter
     * empty; with ArrayAdapter's default notify-on-change each call refreshes the list.
     */
    public void setData(List<News> news){
        clear();
        if(news != null){
            for(int i=0; i<news.size(); i++){
                add(news.get(i));
            }
        }
    }
    
    public static class ViewHolder {
    	
    	 TextView NewsTitle;
         TextView NewsContent;
    }
}
