/*
 * Binds a list of products to rows that show an image, a name and a price block chosen by the
 * product's tag. The constructor reads the currency once from stored user data into a static
 * field. getView reuses cached row views, starts the image load and queues a RetrieveProductData
 * task, whose onPostExecute fills the text on the main thread. The ViewHolder's product field
 * links a row to its pending task. Rows come from the adapter's own list, which setData fills.
 */
package com.lanlaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaro.R;
import com.lanlaro.database.DataBase;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.model.Product;
import com.lanlaro.model.UserData;
import com.lanlaro.utility.StarfishUtility;
import com.lanlaro.view.StrikeTextView;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Product> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Product> mProducts;
    /**
     * Static, so every instance shares one loader and each new adapter replaces it.
     */
    public static ImageLoader imageLoader;
    /**
     * Set by each constructor from the stored user data and read by every RetrieveProductData
     * task, so the most recently built adapter's currency is the one shown.
     */
    static String currency;

    public ProductListAdapter(Context context, List<Product> products) {
        // No list goes to the super call, so rows appear only after setData; getItem reads that
        // internal list, not mProducts.
        super(context, R.layout.row_product_list);
        mContext = context;
        mProducts = products;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException.
        imageLoader = new ImageLoader((Activity) mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The database is opened, read and closed here on the calling thread, so building the
        // adapter does disk I/O.
        DataBase db = new DataBase(mContext);
        db.open();
        UserData data = db.retrieveUserData();
        db.close();
        currency = data.getCurrency();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means there is no row to recycle, so the views are looked up once and
        // kept in the holder stored as the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_product_list, parent, false);
            holder = new ViewHolder();
            holder.ProductImage = (ImageView) convertView.findViewById(R.id.ivProductImage);
            holder.UploadProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);
            holder.ProductName = (TextView) convertView.findViewById(R.id.tvProductName);
            holder.CategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
            holder.ProductPrice = (StrikeTextView) convertView.findViewById(R.id.tvProductPrice);
            holder.ProductNewPrice = (TextView) convertView.findViewById(R.id.tvProductNewPrice);
            holder.Tag = (ImageView) convertView.findViewById(R.id.ivTag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = getItem(position);
        // The text and tag binding happens in onPostExecute on the main thread, so a recycled row
        // can briefly show the previous product's text; a task for a product the row no longer
        // shows binds nothing.
        holder.product = product;
        new RetrieveProductData(holder, product).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        String thumbImageUrl = product.getThumbImageUrl();
        String productImageUrl = null;
        // Prefer the thumbnail; a null or empty thumbnail URL falls back to getImageUrl().
        if (thumbImageUrl != null && !thumbImageUrl.equals("")) {
            productImageUrl = thumbImageUrl;
        } else {
            productImageUrl = product.getImageUrl();
        }

        // update progress view
        holder.UploadProgress.setVisibility(View.GONE);
        imageLoader.DisplayImage(productImageUrl, holder.ProductImage);

        return convertView;
    }

    public void setData(List<Product> data) {
        // Clears, then adds the items one by one; a null list leaves the adapter empty.
        clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                add(data.get(i));
            }
        }
    }

    /**
     * doInBackground returns at once, so the task only defers the binding to onPostExecute; the
     * holder and product are captured when getView creates it.
     */
    private static class RetrieveProductData extends AsyncTask<Void, Void, Void> {

        private ViewHolder holder;
        private Product product;

        public RetrieveProductData(ViewHolder holder, Product product) {
            this.holder = holder;
            this.product = product;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Compares by reference: if getView has since bound another product to this holder,
            // this older task leaves the row alone.
            if (holder.product != product) {
                return;
            }

            // A null tag shows the name in the category text view, with no badge and both prices
            // hidden.
            if (product.getTag() == null) {
                holder.ProductName.setVisibility(View.GONE);
                holder.CategoryName.setVisibility(View.VISIBLE);
                holder.CategoryName.setText(product.getName());
                holder.Tag.setImageResource(R.drawable.tag_none);
                holder.ProductNewPrice.setVisibility(View.GONE);
                holder.ProductPrice.setVisibility(View.GONE);

            } else {
                Log.e(">>>>>", "product id = " + product.getId() + " and tag = " + product.getTag());
                holder.ProductName.setVisibility(View.VISIBLE);
                holder.CategoryName.setVisibility(View.GONE);
                holder.ProductName.setText(product.getName());
                holder.ProductPrice.setVisibility(View.VISIBLE);

                // Tag "0" gives no badge and one plain price, tag "1" gives the new badge and a
                // plain price, and any other value is a sale. Each price string must parse as a
                // double, or parseDouble throws on the main thread.
                if (product.getTag().equals("0")) {
                    holder.Tag.setImageResource(R.drawable.tag_none);
                    holder.ProductNewPrice.setVisibility(View.GONE);
                    holder.ProductPrice.setStrikeFlag(false);
                    holder.ProductPrice.setVisibility(View.VISIBLE);
                    // Example: price "1500" is parsed to 1500.0, formatted by
                    // DecimalCommaFormatter and prefixed with the currency and a space.
                    holder.ProductPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(product.getPrice())));

                } else if (product.getTag().equals("1")) {
                    holder.ProductNewPrice.setVisibility(View.GONE);
                    holder.Tag.setImageResource(R.drawable.tag_new);
                    holder.ProductPrice.setStrikeFlag(false);
                    holder.ProductPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(product.getPrice())));

                } else {
                    // Sale case: ProductPrice, struck through, shows getOldPrice, and
                    // ProductNewPrice shows getPrice beside it.
                    holder.Tag.setImageResource(R.drawable.tag_sale);
                    holder.ProductNewPrice.setVisibility(View.VISIBLE);
                    holder.ProductPrice.setStrikeFlag(true);
                    holder.ProductPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(product.getOldPrice())));
                    holder.ProductNewPrice.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(Double.parseDouble(product.getPrice())));
                }
            }
        }
    }

    /**
     * Caches a row's views so findViewById runs only when a row is inflated; product records which
     * item the row currently shows.
     */
    static class ViewHolder {
        ImageView ProductImage;
        ProgressBar UploadProgress;
        TextView ProductName;
        TextView CategoryName;
        StrikeTextView ProductPrice;
        TextView ProductNewPrice;
        ImageView Tag;
        Product product;
    }

}
