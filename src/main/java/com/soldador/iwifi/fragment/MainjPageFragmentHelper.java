/*
 * Fills LinearLayout containers on the main page with rows inflated from item layouts, one row per
 * entity, for new merchants, merchant activities and new products. Each method clears its
 * container and inflates and binds one view per item. It tags the view with its entity so that one
 * shared click listener can read the item back through getTag. Logos load asynchronously through
 * Universal Image Loader, using one DisplayImageOptions built for RGB_565 bitmaps and kept in the
 * shared instance.
 */
package com.soldador.iwifi.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.MainPageActivityEntity;
import com.soldador.iwifi.entity.MerchantProductItem;
import com.soldador.iwifi.entity.NewlyMerchantInfoEntity;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

public class MainjPageFragmentHelper {

    /**
     * Created eagerly when the class loads, so the instance and its options exist before the first
     * call.
     */
    private static MainjPageFragmentHelper _instance = new MainjPageFragmentHelper();

    /**
     * Image options shared by all three fill methods; each method rebuilds them if they are null.
     */
    private DisplayImageOptions options = null;

    private MainjPageFragmentHelper(){
        options = DisplayOptions.getProductOptions(Bitmap.Config.RGB_565);
    }

    public static MainjPageFragmentHelper getInstance(){
        if(_instance == null){
            _instance = new MainjPageFragmentHelper();
        }

        return _instance;
    }

    /**
     * Lays out merchant tiles at their natural size with a 10dp right margin between them. A null
     * or empty list leaves the container empty, because removeAllViews runs before the check.
     */
    public void addNewlyMerchantControlToContainer(final Context aContext, LinearLayout linearLayout,
                                               List<NewlyMerchantInfoEntity> aNewlyMerchantEntityList, final View.OnClickListener anOnClickListener){
        linearLayout.removeAllViews();
        if(aNewlyMerchantEntityList == null || aNewlyMerchantEntityList.size() == 0)
            return;

        final LayoutInflater inflater = LayoutInflater.from(aContext);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = CommonUtils.dpToPx(aContext, 10f);
        if(options == null){
            options = DisplayOptions.getProductOptions(Bitmap.Config.RGB_565);
        }

        for(final NewlyMerchantInfoEntity entity : aNewlyMerchantEntityList){
            View contentLayout = inflater.inflate(R.layout.view_newly_merchant_item, null);
            contentLayout.setTag(entity);

            //set listener
            if(anOnClickListener != null){
                contentLayout.setOnClickListener(anOnClickListener);
            }

            ImageView imgMerchantLogo = null;
            TextView txtMerchantTitle = null;
            TextView txtDistance = null;

            imgMerchantLogo = (ImageView)contentLayout.findViewById(R.id.img_merchant_logo);
            txtMerchantTitle = (TextView)contentLayout.findViewById(R.id.txt_merchant_title);
            txtMerchantTitle.setGravity(Gravity.CENTER);
            txtDistance = (TextView)contentLayout.findViewById(R.id.txt_merchant_distance);

            txtMerchantTitle.setText(entity.name);
            // A merchant whose id is the string "0" shows only its name and logo. Its distance is
            // made INVISIBLE, so the row keeps its height.
            if("0".equals(entity.id)){
                txtDistance.setVisibility(View.INVISIBLE);
            }else {
                txtDistance.setText(entity.getDistance());
            }

            ImageLoader.getInstance().displayImage(entity.merchantLogoUrl, imgMerchantLogo,options);
            linearLayout.addView(contentLayout, lp);
        }
    }

    /**
     * Builds a full-width activity row followed by a 0.5dp divider for each item, each with a 10dp
     * bottom margin. n items therefore add 2n children. A null or empty list clears the container.
     */
    public void addMerchantActivitiesToContainer(Context aContext, LinearLayout llMerchantActivityList,
                                                 List<MainPageActivityEntity> aMerchantActivityEntityList, final View.OnClickListener anOnClickListener){
        llMerchantActivityList.removeAllViews();
        if(aMerchantActivityEntityList == null || aMerchantActivityEntityList.size() == 0)
            return;

        final LayoutInflater inflater = LayoutInflater.from(aContext);
        LinearLayout.LayoutParams mainActivityContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lineViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(aContext, 0.5f));
        mainActivityContainerLayoutParams.bottomMargin = CommonUtils.dpToPx(aContext, 10f);

       
        if(options == null){
            options = DisplayOptions.getProductOptions(Bitmap.Config.RGB_565);
        }


        for(final MainPageActivityEntity item : aMerchantActivityEntityList){
            View contentLayoutActivityItem = inflater.inflate(R.layout.view_main_page_activity_item, null);
            contentLayoutActivityItem.setTag(item);
            //set listener
            if(anOnClickListener != null){
                contentLayoutActivityItem.setOnClickListener(anOnClickListener);
            }

            ImageView imgMerchantActivityLogo = null;
            TextView txtActivityRightName = null;
            TextView txtActivityRightDesc = null;
            TextView txtActivityTimeSpan = null;
            TextView txtDistance = null;

            imgMerchantActivityLogo = (ImageView)contentLayoutActivityItem.findViewById(R.id.img_activity_logo);
            txtActivityRightName = (TextView)contentLayoutActivityItem.findViewById(R.id.txt_activity_name);
            txtActivityRightDesc = (TextView)contentLayoutActivityItem.findViewById(R.id.txt_activity_desc);
            txtActivityTimeSpan = (TextView)contentLayoutActivityItem.findViewById(R.id.txt_activity_time_span);
            txtDistance = (TextView)contentLayoutActivityItem.findViewById(R.id.txt_merchant_distance);

            txtActivityRightName.setText(item.title);
            // For an id of "0" only the title and thumbnail show. The description, time span and
            // distance are hidden but still take their space.
            if("0".equals(item.id)){
                txtActivityRightDesc.setVisibility(View.INVISIBLE);
                txtActivityTimeSpan.setVisibility(View.INVISIBLE);
                txtDistance.setVisibility(View.INVISIBLE);
            }else {
                txtActivityRightDesc.setText(item.content);
                // The time span is the formatted start and end timestamps joined by " ~ ", both
                // formatted with mode 1 of TimeUtils.formatTimestamp.
                txtActivityTimeSpan.setText(TimeUtils.formatTimestamp(item.startTime, 1) + " ~ " + TimeUtils.formatTimestamp(item.endTime, 1));
                txtDistance.setText(item.getDistance());
            }
            ImageLoader.getInstance().displayImage(item.thumbnailUrl, imgMerchantActivityLogo,options);
            llMerchantActivityList.addView(contentLayoutActivityItem, mainActivityContainerLayoutParams);

            //add line
            View line = new View(aContext);
            line.setBackgroundResource(R.color.lst_line_middle_dark);
            lineViewLayoutParams.bottomMargin = CommonUtils.dpToPx(aContext, 10f);
            llMerchantActivityList.addView(line, lineViewLayoutParams);
        }

    }

    /**
     * Adds product tiles with a 10dp right margin.
     */
    public void addNewlyProductsToContainer(Context aContext, LinearLayout llNewlyAddedProductList,
                                            List<MerchantProductItem> aMerchantProductItemList, final View.OnClickListener anOnClickListener){

        // Here the emptiness check comes before removeAllViews, so a null or empty list leaves the
        // tiles already in the container in place.
        if(aMerchantProductItemList == null || aMerchantProductItemList.size() == 0)
            return;

        llNewlyAddedProductList.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(aContext);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = CommonUtils.dpToPx(aContext, 10f);

        if(options == null){
            options = DisplayOptions.getProductOptions(Bitmap.Config.RGB_565);
        }

        for(final MerchantProductItem item : aMerchantProductItemList){
            View contentLayout = inflater.inflate(R.layout.item_newly_merchant_product, null);
            contentLayout.setTag(item);
            //set listener
            if(anOnClickListener != null){
                contentLayout.setOnClickListener(anOnClickListener);
            }

            ImageView imgProductLogo = null;
            TextView txtProductName = null;

            imgProductLogo = (ImageView)contentLayout.findViewById(R.id.img_product_logo);
            txtProductName = (TextView)contentLayout.findViewById(R.id.txt_product_name);

            txtProductName.setText(item.productName);
            // Only the product name and image are bound, and there is no special case for an id of
            // "0" here.
            ImageLoader.getInstance().displayImage(item.productImg, imgProductLogo,options);
            llNewlyAddedProductList.addView(contentLayout, lp);
        }
    }

}
