/*
 * Builds one map marker that stands for one or more nearby wifi points. The constructor projects
 * the first point to the screen and records a lat/lng box around it. The caller adds more points
 * with addMarker, then calls setPositionAndIcon to settle the position, text and icon held in
 * getOptions. setCurrentMarker stores the marker shown on the map, so that a later icon download
 * can swap its icon.
 */
package com.soldador.iwifi.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.WifiItem;

import java.util.ArrayList;

public final class CustomizedMarkerCluster {
	private static final String TAG = CustomizedMarkerCluster.class
			.getSimpleName();
	private ArrayList<MarkerOptions> includeMarkers;
	
	/**
	 * Half the side, in screen pixels, of the square around the first point that getBounds
	 * returns.
	 */
	private static final int SCOPE_DIAMETER = 150; //px

	private LatLngBounds bounds;
	private MarkerOptions options = new MarkerOptions();
	/**
	 * Holds the item only while the cluster has a single point; addMarker sets it to null.
	 */
	private WifiItem mItem; //唯一的元素
	Activity mActivity;
	private BitmapDescriptor iconDefault;
	BitmapDescriptor iconCoupon;
	/**
	 * Set by the caller once the marker is on the map. MarkerIconLoadListener changes its icon
	 * when a download completes, and does nothing while it is null.
	 */
	Marker mCurrentMarker = null;
	private DisplayImageOptions imgOptions = null;
	
	public Object getMarkerObject(){
		return mItem;
	}
	public CustomizedMarkerCluster(Activity activity, MarkerOptions options,
			Projection proj, WifiItem item) {
		mActivity = activity;	
		mItem = item;
		iconDefault = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location);
		iconCoupon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_coupon);
		Point p = proj.toScreenLocation(options.getPosition());//屏幕坐标
		// Screen y grows downward, so p1 is the lower-left corner and p2 the upper-right one,
		// which map to the south-west and north-east corners that LatLngBounds takes. For a point
		// at screen (400, 300), p1 is (250, 450) and p2 is (550, 150).
		Point p1 = new Point((p.x - SCOPE_DIAMETER), (p.y + SCOPE_DIAMETER));
		Point p2 = new Point((p.x + SCOPE_DIAMETER), (p.y - SCOPE_DIAMETER));

		LatLng l1 = proj.fromScreenLocation(p1);
		LatLng l2 = proj.fromScreenLocation(p2);

		bounds = new LatLngBounds(l1, l2);

		// Copies the first marker's fields into this object's own options with a centred anchor,
		// so the position and icon changes made later go here and not to the caller's options.
		this.options = this.options.anchor(0.5f, 0.5f).title(options.getTitle())
				.position(options.getPosition()).icon(options.getIcon())
				.snippet(options.getSnippet());

		includeMarkers = new ArrayList<MarkerOptions>();
		includeMarkers.add(options);

	}

	public void setCurrentMarker(Marker m){
		mCurrentMarker = m;
	}
	public void addMarker(MarkerOptions options) {
		includeMarkers.add(options);
		
		mItem = null; //多个对象，清空
	}

	private void setMarkerIcon(WifiItem item, MarkerOptions options) {
		// A promotion takes priority over a merchant thumbnail. A thumbnail is used only if it is
		// already cached, so on a miss the default icon stays until a download fills the cache.
		if (item.hasPromotion) {
			//有优惠:使用活动图标
			options.icon(iconCoupon);
		}else if (LocationFragment.isValidMerchantIconUrl(item)) {
			//否则如果:使用有效缓存到本地的商品小图标，否则需要异步
			String tempImgUrl = item.merchantTypeTags.get(0).get("thumb");
			BitmapDescriptor descriptor = LocationCustomizedIconUtils.getInstance().getBitmapDescriptorByUrl(tempImgUrl);
			if (descriptor == null) {
				//缺省图标
				options.icon(iconDefault);
			} else {
				options.icon(descriptor);
			}
		} else {
			options.icon(iconDefault);
		}
	}

	public void setPositionAndIcon() {
		double tempxValue = 0.0;
		double tempyValue = 0.0;
		String title = "";
		int count = includeMarkers.size();
		//此地方 只有一个点
		if( count == 1){
			//只有一个点时，设置图标
			if (mItem != null) {
				setMarkerIcon(mItem, this.options);
			} else {
				this.options.icon(iconDefault);
			}
		}else{
			// Averages latitude and longitude over every member, so two points at latitude 30 and
			// 32 put the cluster at 31. The titles are joined one per line into the snippet.
			for (MarkerOptions markerIter : includeMarkers) {
				tempxValue += markerIter.getPosition().latitude;
				tempyValue += markerIter.getPosition().longitude;
				title += (markerIter.getTitle() + "\n");
			}
			tempxValue /= count;
			tempyValue /= count;
			options.position(new LatLng(tempxValue, tempyValue));
			options.title("聚合点"); //default
			options.snippet(title);

			//多于一个点时，设置图标
			options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(count, R.drawable.ic_map_location))));
		}	
	}
	
	public View getView(int num, int src_id) {
		View cacheView = mActivity.getLayoutInflater().inflate(R.layout.layout_markers_cluster_view, null);
		TextView pointNumView = (TextView) cacheView.findViewById(R.id.map_cluster_point_num);
		RelativeLayout clusterBgView = (RelativeLayout) cacheView.findViewById(R.id.map_cluster_bg);
		// Counts up to 99 show as they are. At 100 or more the text is "99" on the plus
		// background, so 99 and 100 both read 99 and differ only in background.
		pointNumView.setText((num < 100) ? String.valueOf(num) : "99");
		if(num > 99){
			clusterBgView.setBackgroundResource(R.drawable.ic_map_cluster_99_plus);			
		}else{
			clusterBgView.setBackgroundResource(R.drawable.ic_map_cluster);			
		}
		return cacheView;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}

	public static Bitmap getViewBitmap(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// The view is measured at its natural size and laid out before the drawing cache is built,
		// because without the layout pass it has zero width and height.
		view.measure(w, h);

		/**
		 * 绘制bitmap
		 */
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
}
