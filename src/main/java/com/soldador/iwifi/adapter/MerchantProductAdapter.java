/*
 * Binds merchant products to rows that show an image, a name and an optional price, and recycles
 * rows through a view holder stored as the view's tag. The caller chooses the row layout and
 * whether prices appear. The product list is kept by reference and read on each call.
 */
package com.soldador.iwifi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.MerchantProductItem;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

public class MerchantProductAdapter extends BaseAdapter {
	
	private List<MerchantProductItem> products = null;
	private Context context = null;
	private DisplayImageOptions imageOptions = null;
	/**
	 * A value of 0 or less selects the default grid layout. Any layout given must contain views
	 * with the ids icon, text and txt_good_price.
	 */
	private int layoutResId = -1;
	private boolean showPrice = true;
	
	
	public MerchantProductAdapter(Context context, List<MerchantProductItem> products, int layoutResId, boolean showPrice) {
		this.context = context;
		this.products = products;
		this.layoutResId = layoutResId;
		this.showPrice = showPrice;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ProductViewHolder();
			if (layoutResId > 0) {
				convertView = LayoutInflater.from(context).inflate(layoutResId, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.grdview_item_img_and_text, null);
			}
			
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.text);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.txt_good_price);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProductViewHolder)convertView.getTag();
		}
		
		MerchantProductItem product = products.get(position);
		
		// Display options are fetched once, when the first row is bound, and reused for every
		// later row.
		if (imageOptions == null) {
			imageOptions = DisplayOptions.getDefaultOptions();
		}
		ImageLoader.getInstance().displayImage(product.productImg, viewHolder.icon, imageOptions);
		
		viewHolder.nameText.setText(product.productName);
		
		if (showPrice) {
			if (TextUtils.isEmpty(product.productPrice)) {
				// INVISIBLE rather than GONE keeps the space the price view occupies.
				viewHolder.priceText.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.priceText.setVisibility(View.VISIBLE);
				// The price string is shown exactly as given, followed by 元 (yuan).
				viewHolder.priceText.setText(product.productPrice + "元");
			}
		} else {
			viewHolder.priceText.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views so that recycled rows skip findViewById.
	 */
	private static class ProductViewHolder {
		public ImageView icon;
		public TextView nameText;
		public TextView priceText;
	}

}
