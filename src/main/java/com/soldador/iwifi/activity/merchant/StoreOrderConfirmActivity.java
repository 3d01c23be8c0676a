/*
 * Lets a signed-in user enter a bill amount at one merchant and see it reduced by the best store
 * coupon and then by a red package before confirming the order. loadData fetches the merchant's
 * coupons and the user's red packages in parallel. Each reply rebuilds its part of the screen.
 * Every change to the amounts, coupon taps or the no-discount toggle goes through
 * setLoginButtonEnable(boolean), which picks the coupon and red package and shows the payable
 * total. The red package can also be changed on RedPackageSelectListActivity. On confirm,
 * getRequestParamsNew turns the current selection into order fields in hundredths, and the server
 * reply is passed to the payment page.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.adapter.SectionBar;
import com.soldador.iwifi.R;
import com.soldador.iwifi.activity.merchant.utils.OrderDiscountAmountHelper;
import com.soldador.iwifi.api.RedPackageApi;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.OrderCouponItemView;
import com.soldador.iwifi.entity.MerchantOrderEntity;
import com.soldador.iwifi.entity.StoreCouponEntity;
import com.soldador.iwifi.entity.UserRedPackageEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.IntentNavigator;
import com.soldador.iwifi.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * 优惠订单确认页面
 * 
 */
public class StoreOrderConfirmActivity extends LorletecBaseActivity implements View.OnClickListener {

  private static final String TAG = StoreOrderConfirmActivity.class.getSimpleName();

  /**用户微信支付标志*/
  public static final int TYPE_ORDER_PAYMENT_WEIXIN = 0;
  /**用户支付宝支付标志*/
  public static final int TYPE_ORDER_PAYMENT_ALIPAY = 1;

  /**小数点后两位的浮点格式化类*/
  private static final DecimalFormat MONEY_DECIMAL_FORMAT = new DecimalFormat("0.00");

  /**
   * Filled by getActivityTitle from the launching intent and later copied into the order entity
   * sent with the request.
   */
  private String merchantName = null;

  /**商家ID*/
  public static final String EXTRA_MERCHANT_ID_TAG = "extra_merchant_id_tag";
  /**商家名称*/
  public static final String EXTRA_MERCHANT_NAME_TAG = "extra_merchant_name_tag";
  /**
   * Read from the intent in loadData. It is sent in the coupon request, used to match red packages
   * and sent as bstore_id.
   */
  private String merchantID;
  /**
   * Coupons returned for this merchant, in server order. displayCouponInfo builds one item view
   * per entry in the same order.
   */
  private List<StoreCouponEntity> couponEntities;


  /**
   * Besides supplying the title, this stores merchantName so that getRequestParamsNew can later
   * copy it into the order.
   */
  @Override
  protected String getActivityTitle() {
    //获取商家名称
    merchantName = getIntent().getStringExtra(EXTRA_MERCHANT_NAME_TAG);
    return merchantName;
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_store_order_confirm;
  }

  private LinearLayout mNoDiscountedLabelContainer = null;
  private ImageView mImgNoDiscountedChecked = null;

  private LinearLayout mLLNoDiscountAmountContainer = null;
  EditText mEditOrderAmount;
  TextView mLabelNoDiscountAmount;
  TextView mLabelConsumedAmount;
  EditText mEditNoDiscountAmount;
  private LinearLayout mLLAllCouponControlsContainer = null;
  private LinearLayout mLLOrderAvailableCouponContainer = null;

  private LinearLayout mLLAvailableRedPackageContainer = null;
  private TextView mTxtTotalAvailableRedPackage = null;
  private View mViewSeperatorRedAndAmount = null;
  private TextView mTxtRedPackageAmount = null;

  private TextView mTxtRedPacckageUnAvailableInfo = null;
  private ImageView mImgRightClick = null;
  private TextView mTxtActualPayAmount = null;
  private TextView mTxtConfirmOrder = null;

  /**
   * Set to 0 when coupons arrive and -1 when the list is empty. Only the no-argument
   * setLoginButtonEnable reads it.
   */
  private int mCurrentSelectedIndex = -1; //当前没有选择

  /**
   * <p>
   * Description: Initialize parameters &amp; UI components.
   * </p>
   */
  @Override
  protected void initComponents() {
    setTitleControlsInfo();
    // Initialize login ui component
    mEditOrderAmount = (EditText) findViewById(R.id.edt_consumed_amount);
    // Keeps the bill amount a well-formed money value while typing, then refreshes the label and
    // all totals after each change.
    mEditOrderAmount.addTextChangedListener(new TextWatcher() {
      //防止setText时重复处理
      private boolean isChanged = false;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The setText calls below fire this listener again. The flag makes those nested calls skip
        // the rules, and it is cleared on every exit path.
        if (!isChanged) {
          isChanged = true;
          // 小數點後只能輸入兩位
          if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
            // Cuts input to two decimals, for example "12.345" becomes "12.34", with the cursor
            // placed at the end.
            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
            mEditOrderAmount.setText(s);
            mEditOrderAmount.setSelection(s.length()); // 把光標移到最後
          }
          // Only a lone "." matches, because substring(0) is the whole trimmed text. It is turned
          // into "0." with the cursor after the point.
          if (s.toString().trim().substring(0).equals(".")) {
            // 第一個不能為小數點
            s = "0" + s;
            mEditOrderAmount.setText(s);
            mEditOrderAmount.setSelection(2);
          }
          // A leading zero must be followed by a point, for example "05" is reset to "0". Input
          // such as "0.5" is left alone.
          if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {// 第一個字元為0，只能為小數
            if (!s.toString().substring(1, 2).equals(".")) {
              mEditOrderAmount.setText(s.subSequence(0, 1));
              mEditOrderAmount.setSelection(1);
              // The flag is cleared before this early return; otherwise every later edit would
              // skip the rules.
              isChanged = false;
              return;
            }
          }
          isChanged = false;
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit recalculates with isUserSet true, so a changed amount can pick a new best
        // coupon and red package.
        setLoginButtonEnable(true);
        String amount = mEditOrderAmount.getText().toString();
        if (amount == null || amount.length() == 0) {
          mLabelConsumedAmount.setText("");
        } else {
          String strAmount = "￥ " + amount;
          mLabelConsumedAmount.setText(strAmount);
        }
      }
    });
    mLabelConsumedAmount = (TextView) findViewById(R.id.label_user_consumed_amount);
    mNoDiscountedLabelContainer = (LinearLayout) findViewById(R.id.ll_no_discount_label_container);
    mNoDiscountedLabelContainer.setOnClickListener(this);
    mImgNoDiscountedChecked = (ImageView) findViewById(R.id.img_no_discount_checked);
    mLLNoDiscountAmountContainer =
        (LinearLayout) findViewById(R.id.ll_no_discount_amount_container);
    mLabelNoDiscountAmount = (TextView) findViewById(R.id.label_not_disccount_amount);

    mEditNoDiscountAmount = (EditText) findViewById(R.id.edt_not_disccount_amount);
    // Applies the same two-decimal, leading-point and leading-zero rules to the no-discount
    // amount, with its own guard flag.
    mEditNoDiscountAmount.addTextChangedListener(new TextWatcher() {
      //防止setText时重复处理
      private boolean isChanged = false;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!isChanged) {
          isChanged = true;
          // 小數點後只能輸入兩位
          if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
            mEditNoDiscountAmount.setText(s);
            mEditNoDiscountAmount.setSelection(s.length()); // 把光標移到最後
          }
          if (s.toString().trim().substring(0).equals(".")) {
            // 第一個不能為小數點
            s = "0" + s;
            mEditNoDiscountAmount.setText(s);
            mEditNoDiscountAmount.setSelection(2);
          }
          if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {// 第一個字元為0，只能為小數
            if (!s.toString().substring(1, 2).equals(".")) {
              mEditNoDiscountAmount.setText(s.subSequence(0, 1));
              mEditNoDiscountAmount.setSelection(1);
              isChanged = false;
              return;
            }
          }
          isChanged = false;
        }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The no-discount amount lowers only the sum a coupon applies to, so every edit reruns the
        // full recalculation.
        setLoginButtonEnable(true);
        String amount = mEditNoDiscountAmount.getText().toString();
        if (amount == null || amount.length() == 0) {
          mLabelNoDiscountAmount.setText("");
        } else {
          String strAmount = "￥ " + amount;
          mLabelNoDiscountAmount.setText(strAmount);
        }
      }
    });

    mLLOrderAvailableCouponContainer =
        (LinearLayout) findViewById(R.id.ll_available_coupon_container);
    mLLAllCouponControlsContainer =
        (LinearLayout) findViewById(R.id.ll_all_coupon_controls_container);
    mLLAvailableRedPackageContainer =
        (LinearLayout) findViewById(R.id.ll_order_red_package_container);
    mLLAvailableRedPackageContainer.setOnClickListener(this);

    mTxtTotalAvailableRedPackage =
        (TextView) findViewById(R.id.txt_red_package_total_count);
    mViewSeperatorRedAndAmount =
        (View) findViewById(R.id.view_seperator_line_between_red_and_amount);
    mTxtRedPackageAmount = (TextView) findViewById(R.id.txt_red_package_amount);
    mTxtRedPacckageUnAvailableInfo =
        (TextView) findViewById(R.id.txt_red_package_unavailable_info);
    mImgRightClick = (ImageView) findViewById(R.id.img_right_click);
    mTxtActualPayAmount = (TextView) findViewById(R.id.txt_actual_pay_amount);
    mTxtConfirmOrder = (TextView) findViewById(R.id.btn_confirm_order);
    mTxtConfirmOrder.setOnClickListener(this);
    // Starts empty so displayCouponInfo and the success handler can clear and refill it before any
    // reply arrives.
    couponEntities = new ArrayList<>();
    mLabelConsumedAmount = (TextView) findViewById(R.id.label_user_consumed_amount);
    // Sets the initial state before the network replies: the no-discount row is hidden, and the
    // red package and coupon sections are hidden because both lists are still empty.
    changeNoDiscountAmountDisplay(isAvailableNoDiscount);
    setRedPackageInfo();
    displayCouponInfo();
  }

  /**
   * Shows the red package row only when packages exist. It stays disabled with the arrow hidden
   * until a recalculation selects a usable package.
   */
  private void setRedPackageInfo() {
    if (redPackageEntities == null || redPackageEntities.size() == 0) {
      mLLAvailableRedPackageContainer.setVisibility(View.GONE);
      mViewSeperatorRedAndAmount.setVisibility(View.GONE);
    } else {
      mLLAvailableRedPackageContainer.setVisibility(View.VISIBLE);
      mViewSeperatorRedAndAmount.setVisibility(View.VISIBLE);
      mTxtTotalAvailableRedPackage.setText("您有红包 (" + redPackageEntities.size() + ")");
      // Opening the selection page is allowed only after setLoginButtonEnable or
      // updateOrderAmountDisplay enables the row.
      mLLAvailableRedPackageContainer.setEnabled(false);
      mImgRightClick.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Rebuilds the coupon list from couponEntities. The section is hidden when there are none.
   * couponItemViewList is kept in the same order as the views so recalculation can walk it.
   */
  private void displayCouponInfo() {
    if (couponEntities == null || couponEntities.size() == 0) {
      mLLAllCouponControlsContainer.setVisibility(View.GONE);
    } else {
      mLLAllCouponControlsContainer.setVisibility(View.VISIBLE);
      int couponCount = couponEntities.size();
      // Both the views and couponItemViewList are cleared first, so repeated replies do not add
      // duplicate coupons.
      mLLOrderAvailableCouponContainer.removeAllViews();
      //初始化该集合
      if (couponItemViewList == null) {
        couponItemViewList = new ArrayList<>();
      }
      couponItemViewList.clear();
      LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // Separators are half a dp high with equal top and bottom margins taken from the dimension
      // resource.
      LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, SectionBar.dpToPx(0.5f, this));
      lineLayoutParams.topMargin =
          lineLayoutParams.bottomMargin =
              getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
      for (int i = 0; i < couponCount; i++) {
        OrderCouponItemView couponItemView =
            new OrderCouponItemView(this, couponEntities.get(i));
        mLLOrderAvailableCouponContainer.addView(couponItemView, viewLayoutParams);
        // A separator is added only between items. For example, 3 coupons give 3 item views and 2
        // lines.
        if (i < (couponCount - 1)) {
          View lineView = new View(this);
          lineView.setBackgroundResource(R.color.lst_line_middle_dark);
          mLLOrderAvailableCouponContainer.addView(lineView, lineLayoutParams);
        }
        couponItemViewList.add(couponItemView);
      }
    }
  }

  /**
   * Switches the check icon and shows or hides the no-discount input. The total is recalculated
   * because that input is counted only while the option is enabled.
   */
  private void changeNoDiscountAmountDisplay(boolean isAvailable) {
    if (isAvailable) {
      mImgNoDiscountedChecked.setImageResource(R.drawable.ic_multi_choice_checked);
      mLLNoDiscountAmountContainer.setVisibility(View.VISIBLE);
    } else {
      mImgNoDiscountedChecked.setImageResource(R.drawable.ic_multi_choice_unchcecked);
      mLLNoDiscountAmountContainer.setVisibility(View.GONE);
    }
    setLoginButtonEnable(true);
  }

  /**
   * Description: 从网络加载商家优惠券和红包数据
   */
  @Override
  protected void loadData() {
    // Must run before any order request, because merchantID is read only here.
    merchantID = getIntent().getStringExtra(EXTRA_MERCHANT_ID_TAG);
    super.showProgressDialog("", "正在获取优惠数据，请等待...");
    // Both flags are reset so the progress dialog closes only after both of the requests below
    // have answered.
    bCouponSuccess = false;
    bRedPackageSuccess = false;
    // 从网络中获取商家优惠信息数据
    RedPackageApi.getStoreCouponList(merchantID, StoreCouponEntity.class,
        new GetStoreCouponListHandler(
            GetStoreCouponListHandler.HTTP_REQUEST_TYPE_COUPON));
    // The red package list request uses its own handler instance, whose type routes its reply into
    // redPackageEntities.
    RedPackageApi.getRedPackageList(1, 10, 1, UserRedPackageEntity.class,
        new GetStoreCouponListHandler(
            GetStoreCouponListHandler.HTTP_REQUEST_TYPE_RED_PACKAGE), true);
  }

  /**
   * Each flag becomes true once its request has answered, whether it succeeded or failed.
   */
  private boolean bCouponSuccess = false;
  private boolean bRedPackageSuccess = false;

  /**
   * 获取字符串数字金额形式的浮点数
   */
  private double getMoneyAmount(EditText editText) {
    // Empty or unparsable text both give 0, so a caller never sees an exception from the field.
    double amount = 0;
    if (editText.length() > 0) {
      try {
        amount = Double.parseDouble(editText.getText().toString());
      } catch (NumberFormatException err) {
        amount = 0;
      }
    }

    return amount;
  }

  /**
   * 获取满足使用条件且金额最大的红包
   * 
   * @param discountedAmount 使用优惠券后的金额
   * @return 满足条件的红包，没有则返回null
   */
  private UserRedPackageEntity getStatisfiedRedPackage(double discountedAmount,
                                                       boolean useCouponCara, String strMerchantId) {
    // Among the packages whose usage condition holds, keeps the one with the strictly largest
    // integer amount. Ties keep the first one. Amounts that are 0 or unparsable count as 0 and can
    // never be chosen, so the result is null when no package is worth more than 0.
    UserRedPackageEntity statisfiedItem = null;
    int maxValue =
        0;
    for (UserRedPackageEntity entity : redPackageEntities) {
      if (entity.isStatisfiedUsageCondition(discountedAmount, useCouponCara, strMerchantId)) {
        int amount = 0;
        try {
          amount = Integer.parseInt(entity.redPackageAmount);
        } catch (NumberFormatException error) {
          amount = 0;
        }
        if (amount > maxValue) {
          maxValue = amount;
          statisfiedItem = entity;
        }
      }
    }
    return statisfiedItem;
  }


  /**
   * Bill minus coupon discount, before any red package. It is the base for red package choice and
   * display, and it is passed to the selection page.
   */
  private double currentDiscountedAmount = 0;
  /**
   * Built fresh on every submit and filled further from the server reply before it is handed to
   * the payment page.
   */
  private MerchantOrderEntity orderEntity = null;

  /**
   * True when a coupon discount applies. It is passed to the red package usage check and to the
   * selection page.
   */
  private boolean useCouponCard = false;
  /**
   * The coupon-eligible sum from the last run. A change larger than 0.001 triggers a new automatic
   * choice of coupon.
   */
  private double lastUseCouponAmount = 0;

  /**
   * 根据输入的金额重新计算优惠券、红包和实际支付金额
   * 
   * @param isUserSet
   */
  final void setLoginButtonEnable(boolean isUserSet) {
    // Recalculates from both fields. The bill and no-discount amounts fall back to 0 when they are
    // empty or unparsable, and the no-discount amount is read only while that option is on.
    double tmpOrderAmount = 0;
    if (mEditOrderAmount.length() > 0) {
      try {
        tmpOrderAmount = Double.parseDouble(mEditOrderAmount.getText().toString());
      } catch (NumberFormatException err) {
        tmpOrderAmount = 0;
      }
    }
    double tmpNoDiscountAmount = 0;
    if (isAvailableNoDiscount && mEditNoDiscountAmount.length() > 0) {
      try {
        tmpNoDiscountAmount = Double.parseDouble(mEditNoDiscountAmount.getText().toString());
      } catch (NumberFormatException err) {
        tmpNoDiscountAmount = 0;
      }
    }

    // Example: a bill of 50 with a no-discount amount of 60 only shows a toast. The coupon, red
    // package and total keep their previous state until the input is valid.
    if (tmpNoDiscountAmount > tmpOrderAmount) {
      ToastUtil.showToastText(this, "不打折金额超过总金额，请重新输入");
      return; //跳出去，不做任何操作，等待用户重新输入数值
    }
    //优惠券的计算
    useCouponCard = false;
    //总折扣金额
    double couponDiscount = 0;
    // A coupon applies only to the discountable part. For example, a bill of 100 with 20 not
    // discountable gives 80.
    double useCouponAmount =
        tmpOrderAmount - tmpNoDiscountAmount;
    if (couponItemViewList != null &&
        couponItemViewList.size() > 0) {
      //最大的优惠金额
      double maxDiscount = 0;
      OrderCouponItemView statisfiedItem = null;

      // When the eligible sum changed, every coupon is computed and the one with the largest
      // discount is checked. A discount of 0.001 or less selects none.
      if (Math.abs(lastUseCouponAmount - useCouponAmount) > 0.001) {
        //总金额发生了变化
        for (OrderCouponItemView item : couponItemViewList) {
          if (item instanceof IComputeDiscountValue) {
            double tmpDiscount =
                item.compute(tmpOrderAmount - tmpNoDiscountAmount, isUserSet);
            if (tmpDiscount > maxDiscount) {
              maxDiscount = tmpDiscount;
              statisfiedItem = item;
            }
          }
        }
        if (Math.abs(maxDiscount) > 0.001 && statisfiedItem != null) {
          statisfiedItem.check();
          couponDiscount = maxDiscount;
          useCouponCard = true;
        }
      } else {
        // When the sum is unchanged, each coupon is recomputed and the user's checked coupon is
        // kept. If several report checked, the last one's discount wins.
        for (OrderCouponItemView item : couponItemViewList) {
          if (item instanceof IComputeDiscountValue) {
            item.compute(tmpOrderAmount - tmpNoDiscountAmount, isUserSet);
            if (item.getCheckedStatus()) {
              useCouponCard = true;
              couponDiscount = item.getDiscountValue();
            }
          }
        }
      }
    }

    // Stored on every valid run, so the next run can tell whether the sum moved.
    this.lastUseCouponAmount = useCouponAmount;

    // The coupon discount is subtracted from the whole bill. For example, a bill of 100 with a
    // coupon worth 8 gives 92.
    double discountedAmount = tmpOrderAmount - couponDiscount;
    //判断优惠券使用后是否更改了金额，如果更改了，就需要重新选择红包,没更改就不改变
    if (Math.abs(discountedAmount - currentDiscountedAmount) > 0.001) {
      currentDiscountedAmount = discountedAmount;
    } else {
      // The post-coupon amount did not change, so the current red package choice is kept and only
      // the payable total is redrawn before returning.
      currentDiscountedAmount = discountedAmount;
      // Package amounts are integers in hundredths. For example, "500" is 5.00, which turns 92
      // into 87.00.
      if (selectedRedPackageEntity != null &&
          StringUtils.isNumeric(selectedRedPackageEntity.redPackageAmount)) {
        double redPackage =
            Integer.parseInt(selectedRedPackageEntity.redPackageAmount) / 100.0;
        discountedAmount = discountedAmount - redPackage;
        redPacakgeAvailable = true;
      } else {
        redPacakgeAvailable = false;
      }
      // A payable total of about zero disables confirmation.
      if (Math.abs(discountedAmount) < 0.001) {
        mTxtConfirmOrder.setEnabled(false);
      } else {
        mTxtConfirmOrder.setEnabled(true);
      }
      DecimalFormat format = new DecimalFormat("0.00");
      // Negative results are shown as zero.
      mTxtActualPayAmount.setText("" +
          (discountedAmount < 0 ? 0.00 : format.format(discountedAmount)));
      return;
    }
    // The post-coupon amount changed, so the red package is chosen again from scratch.
    if (redPackageEntities != null && redPackageEntities.size() > 0) {
      double redPackageMoney = 0;
      // At a zero amount the selection is dropped and the row is disabled, with the arrow hidden.
      if (Math.abs(currentDiscountedAmount) < 0.001) {
        selectedRedPackageEntity = null;
        redPacakgeAvailable = false;
        mLLAvailableRedPackageContainer.setVisibility(View.VISIBLE);
        mViewSeperatorRedAndAmount.setVisibility(View.VISIBLE);
        mTxtTotalAvailableRedPackage.setText("您有红包 (" + redPackageEntities.size() + ")");
        mTxtRedPackageAmount.setText("-￥0.00");
        mLLAvailableRedPackageContainer.setEnabled(false);
        mImgRightClick.setVisibility(View.INVISIBLE);
      } else {
        // Picks the largest usable package for the new amount. A null result shows the unavailable
        // text and disables the row.
        selectedRedPackageEntity =
            getStatisfiedRedPackage(currentDiscountedAmount, useCouponCard, merchantID);
        if (selectedRedPackageEntity == null) {
          redPacakgeAvailable = false;
          mTxtRedPacckageUnAvailableInfo.setVisibility(View.VISIBLE);
          mTxtTotalAvailableRedPackage.setText("暂无满足使用条件的红包");
          mTxtRedPackageAmount.setText("-￥0.00"); //没有可以使用的红包，要把金额清空
          mLLAvailableRedPackageContainer.setEnabled(false);
          mImgRightClick.setVisibility(View.INVISIBLE);
        } else {
          redPacakgeAvailable = true;
          try {
            redPackageMoney = Integer.parseInt(selectedRedPackageEntity.redPackageAmount);
          } catch (NumberFormatException error) {
            redPackageMoney = 0;
          }

          // redPackageMoney is a double, so dividing by 100 keeps the fraction. For example, 250
          // takes 2.50 off the total.
          discountedAmount = discountedAmount - redPackageMoney / 100;
          mLLAvailableRedPackageContainer.setEnabled(true);
          mImgRightClick.setVisibility(View.VISIBLE);
          mTxtRedPacckageUnAvailableInfo.setVisibility(View.INVISIBLE);
          mLLAvailableRedPackageContainer.setVisibility(View.VISIBLE);
          mViewSeperatorRedAndAmount.setVisibility(View.VISIBLE);
          DecimalFormat redPackageAmount = new DecimalFormat("0.00");
          String amountText = redPackageAmount.format(redPackageMoney / 100);
          mTxtRedPackageAmount.setText("-￥" + amountText);
          mTxtTotalAvailableRedPackage.setText("使用" + amountText + "元红包");
        }
      }
    } else {
      redPacakgeAvailable = false;
    }
    // Uses the same zero rule and display rule as the early-return path above.
    if (Math.abs(discountedAmount) < 0.001) {
      mTxtConfirmOrder.setEnabled(false);
    } else {
      mTxtConfirmOrder.setEnabled(true);
    }
    DecimalFormat format = new DecimalFormat("0.00");
    mTxtActualPayAmount.setText("" +
        (discountedAmount < 0 ? 0.00 : format.format(discountedAmount)));
  }

  /**
   * Enables confirmation only for a bill above 0.01 while a coupon index is set, and passes the
   * bill and that coupon's privilege data to OrderDiscountAmountHelper.
   */
  private void setLoginButtonEnable() {
    if (mEditOrderAmount.length() > 0) {
      double tmpAmount = 0;
      try {
        tmpAmount = Double.parseDouble(mEditOrderAmount.getText().toString());
      } catch (NumberFormatException err) {
        tmpAmount = 0;
      }
      if (mCurrentSelectedIndex >= 0) {
        if (tmpAmount > 0.01) {
          mTxtConfirmOrder.setEnabled(true);
          OrderDiscountAmountHelper.getInstance().computeDiscount(tmpAmount,
              couponEntities.get(mCurrentSelectedIndex).couponPrivilegeEntity);
        } else {
          mTxtConfirmOrder.setEnabled(false);
        }

      }

    } else {
      mTxtConfirmOrder.setEnabled(false);
    }
  }

  /**
   * Item views in the same order as couponEntities. Recalculation and the request both read their
   * checked state.
   */
  private List<OrderCouponItemView> couponItemViewList = new ArrayList<OrderCouponItemView>();
  /**
   * The red package currently applied. null means none, either because none qualifies or because
   * the user chose none.
   */
  private UserRedPackageEntity selectedRedPackageEntity = null;
  private ArrayList<UserRedPackageEntity> redPackageEntities =
      new ArrayList<UserRedPackageEntity>();
  /**
   * Whether the selected package is sent with the order. It is updated by every recalculation and
   * by updateOrderAmountDisplay.
   */
  private boolean redPacakgeAvailable = false;

  @Override
  public void onClick(View v) {
    // Handles the three fixed controls by id. Any view tagged with a StoreCouponEntity is also
    // treated as a coupon tap, regardless of its id.
    switch (v.getId()) {
    case R.id.ll_no_discount_label_container:
      // Flips the option and recalculates, so turning it off drops the no-discount amount from the
      // total.
      isAvailableNoDiscount = !isAvailableNoDiscount;
      changeNoDiscountAmountDisplay(isAvailableNoDiscount);
      break;
    case R.id.ll_order_red_package_container:
      Logger.log(TAG, "进入红包选择页面");
      // Passes the package list, the post-coupon amount, the current choice, the coupon flag and
      // the merchant so the selection page can apply the same usage rules.
      Intent intent = new Intent();
      intent.putExtra("extra_red_package_items",
          redPackageEntities);
      intent.putExtra("extra_current_order_amount",
          currentDiscountedAmount);
      intent.putExtra("extra_current_selected_item",
          selectedRedPackageEntity);
      intent.putExtra("extra_user_select_coupon_item",
          useCouponCard);
      intent.putExtra(
          "extra_current_merchant_id", merchantID);
      intent.setClass(this, RedPackageSelectListActivity.class);
      // The reply is read in onActivityResult.
      startActivityForResult(intent,
          701);
      break;
    case R.id.btn_confirm_order:
      // 用户登录才能进行下一步操作
      if (UserPrefs.isLoggedIn(this)) {
        // The button stays disabled while the order request is in flight and is re-enabled by the
        // handler's callbacks, so a second tap cannot submit twice.
        mTxtConfirmOrder.setEnabled(false);
        RedPackageApi.submitOrder(getRequestParamsNew(), JSONObject.class,
            new SubmitMemberOrderHandler());
      } else {
        ToastUtil.showToastText(this, "还没有登陆");
      }
      break;
    default:
      break;
    }
    // The tapped coupon's id is passed to every item view. A recalculation with isUserSet false
    // follows each one, so the check state the user chose is honoured.
    if (v.getTag() != null &&
        v.getTag() instanceof StoreCouponEntity) {
      StoreCouponEntity tmpItem = (StoreCouponEntity) v.getTag();
      Logger.log(TAG, "点击了优惠券的点");
      if (couponItemViewList != null && couponItemViewList.size() > 0) {
        for (OrderCouponItemView itemView : couponItemViewList) {
          if (itemView instanceof OrderCouponItemView) {
            itemView.onClick(tmpItem.couponId);
            setLoginButtonEnable(false);
          }
        }
      }
    }

  }

  /**
   * Builds the order request and fills orderEntity to match it. Prices are in hundredths. Only the
   * first checked coupon is used. userPaidAmount is set in yuan as a side effect.
   */
  private Map<String, String> getRequestParamsNew() {
    Map<String, String> queryMap = new HashMap<String, String>();
    orderEntity = new MerchantOrderEntity();
    // act :  “ gent_order” 
    // user_id :用户ID 
    // bstore_id: 商家id 
    // price_org:原价 
    // price_coupon :  优惠折扣,默认无优惠时传原价 
    // price_red_packet： 已包含优惠后再扣除红包优惠， 默认无优惠时传原价 
    // price :实际支付金额
    // product_ids : 商品id
    // marketing_id: 优惠活动id
    // user_red_packet_id: 使用的红包id
    // channel ：0 用户手机APP

    queryMap.put("act", "gent_order");//方法方式 
    queryMap.put("user_id", String.valueOf(UserPrefs.getUserId(this)));
    orderEntity.orderMerchantId = merchantID;//设置商家ID
    orderEntity.orderMerchantName = merchantName;//设置商家名称
    queryMap.put("bstore_id", String.valueOf(merchantID));
    queryMap.put("product_ids", "");//商品的ID
    StoreCouponEntity currnentCouponEntity = null;
    double discountValue = 0;

    // The loop stops at the first checked coupon, so its entity and discount are the ones
    // submitted.
    if (couponItemViewList != null && couponItemViewList.size() > 0) {
      for (OrderCouponItemView item : couponItemViewList) {
        if (item.getCheckedStatus()) {
          currnentCouponEntity = item.getCurrnentCouponEntity();
          discountValue = item.getDiscountValue();
          break;
        }
      }
    }

    double orderAmount = 0;
    if (mEditOrderAmount.length() > 0) {
      try {
        orderAmount = Double.parseDouble(mEditOrderAmount.getText().toString());
      } catch (NumberFormatException err) {
        orderAmount = 0;
      }

    }
    Logger.log(TAG, "orderAmount = " +
        String.valueOf((long) (orderAmount * 100)));
    // Example: a bill of 12.34 is sent as "1234.00", while consumedAmount below rounds the same
    // value to 1234.
    queryMap.put("price_org", MONEY_DECIMAL_FORMAT.format(orderAmount * 100)); //原价
    orderEntity.consumedAmount = (long) Math.round(orderAmount * 100);
    if (currnentCouponEntity != null) {
      queryMap.put("marketing_id", currnentCouponEntity.couponId);
      orderEntity.marketingId = currnentCouponEntity.couponId;
      // Example: 12.34 with a discount of 2 gives round(1034.0), so 1034 is sent as price_coupon.
      orderEntity.discountedAmount =
          (long) Math.round((orderAmount - discountValue) * 100);
      queryMap.put("price_coupon", "" +
          orderEntity.discountedAmount); //优惠折扣（单位：分）
    } else {
      queryMap.put("marketing_id", "");
      orderEntity.marketingId = "";
      // Without a coupon, price_coupon equals the bill in hundredths.
      orderEntity.discountedAmount = (long) orderEntity.consumedAmount;
      queryMap.put("price_coupon",
          String.valueOf(orderEntity.discountedAmount)); //优惠折扣（单位：分）
    }

    //            优惠折扣价格： discountedAmount 
    //            原价: consumedAmount

    queryMap.put("channel", "0");//推广渠道
    int redPackageAmount = 0;
    // The package is sent only if the last recalculation marked it usable. An unparsable amount
    // leaves 0, so nothing is deducted.
    if (redPacakgeAvailable && selectedRedPackageEntity != null) {
      queryMap.put("user_red_packet_id",
          selectedRedPackageEntity.redPackageId);//红包的ID
      try {
        redPackageAmount = Integer.parseInt(selectedRedPackageEntity.redPackageAmount);
      } catch (NumberFormatException error) {

      }
      // Example: 1034 minus a package of 500 gives 534, which is also sent as the final price.
      orderEntity.redPacketedAmount = orderEntity.discountedAmount - redPackageAmount;
      queryMap.put("price_red_packet", String.valueOf(orderEntity.redPacketedAmount));
    } else {
      queryMap.put("user_red_packet_id", "");
      orderEntity.redPacketedAmount = orderEntity.discountedAmount;
      queryMap.put("price_red_packet", String.valueOf(orderEntity.redPacketedAmount));
    }
    // The order time is stored in seconds since the epoch.
    orderEntity.orderTime = System.currentTimeMillis() / 1000L;

    //            红包优惠后的价格： redPacketedAmount 

    orderEntity.paymentAmount = orderEntity.redPacketedAmount;
    //            实际支付金额: paymentAmount = redPacketedAmount

    //支付的金额 = 原价 – 优惠金额 – 红包
    double userPaidPrice = orderAmount - discountValue - (redPackageAmount / 100.0);
    Logger.log(TAG, "price = " + String.valueOf((int) (userPaidPrice * 100)));
    // The sent price is paymentAmount in hundredths. userPaidAmount holds the same deductions in
    // yuan, for the payment page.
    queryMap.put("price", String.valueOf(orderEntity.paymentAmount)); //实际支付的价格（单位：分）
    userPaidAmount = userPaidPrice;
    return queryMap;
  }


  //用户最终支付的金钱，与实际是不同的，不代表实际产生的金额
  private double userPaidAmount = 0;

  /**
   * Also decides whether setLoginButtonEnable reads the no-discount field at all.
   */
  private boolean isAvailableNoDiscount = false; //默认是没有不打折金额禁用状态

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Neither requestCode nor resultCode is checked. Any result whose isChanged extra is true
    // replaces the selection, and a null item means the user chose no package.
    if (data != null) {
      boolean isSelectRedPackage =
          data.getBooleanExtra("isChanged",
              false);
      if (isSelectRedPackage) {
        selectedRedPackageEntity =
            (UserRedPackageEntity) data
                .getSerializableExtra("result_red_package_item");
        updateOrderAmountDisplay();
      }
    }
  }

  /**
   * 只改变金额后的显示
   */
  private void updateOrderAmountDisplay() {
    // Starts from the post-coupon amount, so only the red package part and the total change here.
    // The coupon choice is left alone.
    double discountedAmount = currentDiscountedAmount;
    // With no package chosen, the row stays enabled so the user can open the selection page again.
    if (selectedRedPackageEntity == null) {//用来给用户选择不选择红包，选择后，再次更新

      redPacakgeAvailable = false;
      mTxtRedPacckageUnAvailableInfo.setVisibility(View.INVISIBLE);
      mLLAvailableRedPackageContainer.setEnabled(true);
      mImgRightClick.setVisibility(View.VISIBLE);

      mLLAvailableRedPackageContainer.setVisibility(View.VISIBLE);
      mViewSeperatorRedAndAmount.setVisibility(View.VISIBLE);
      mTxtRedPackageAmount.setText("-￥0.00");
      mTxtTotalAvailableRedPackage.setText("不使用红包");
    } else {
      if (selectedRedPackageEntity != null &&
          StringUtils.isNumeric(selectedRedPackageEntity.redPackageAmount)) {
        redPacakgeAvailable = true;
        double redPackage = Integer.parseInt(selectedRedPackageEntity.redPackageAmount);
        mTxtRedPacckageUnAvailableInfo.setVisibility(View.INVISIBLE);
        // Example: a package of 300 on 40.00 shows -￥3.00 and a total of 37.00.
        discountedAmount = discountedAmount - redPackage / 100;
        mLLAvailableRedPackageContainer.setEnabled(true);
        mImgRightClick.setVisibility(View.VISIBLE);
        mLLAvailableRedPackageContainer.setVisibility(View.VISIBLE);
        mViewSeperatorRedAndAmount.setVisibility(View.VISIBLE);
        DecimalFormat redPackageAmount = new DecimalFormat("0.00");
        String amountText = redPackageAmount.format(redPackage / 100);
        mTxtRedPackageAmount.setText("-￥" + amountText);
        mTxtTotalAvailableRedPackage.setText("使用" + amountText + "元红包");
      } else {
        redPacakgeAvailable = false;
      }
    }

    // Uses the same zero and negative rules as setLoginButtonEnable.
    if (Math.abs(discountedAmount) < 0.001) {
      mTxtConfirmOrder.setEnabled(false);
    } else {
      mTxtConfirmOrder.setEnabled(true);
    }
    DecimalFormat format = new DecimalFormat("0.00");
    mTxtActualPayAmount.setText("" +
        (discountedAmount < 0 ? 0.00 : format.format(discountedAmount)));
  }

  /**
   * 获取商家优惠列表的Handler类
   */
  private class GetStoreCouponListHandler
      extends
      BaseCallback {

    /**
     * One handler is created per request. The type decides which list and which completion flag a
     * reply updates.
     */
    public static final int HTTP_REQUEST_TYPE_COUPON = 0; //优惠券列表
    public static final int HTTP_REQUEST_TYPE_RED_PACKAGE = 1; //红包列表
    private int nType = 0;

    public GetStoreCouponListHandler(int nType) {
      this.nType = nType;
    }

    @Override
    public void onSuccess(Object t, int statusCode) {
      Logger.log(TAG, "数据是：" + t.toString());
    }

    @Override
    public void onSuccess(List<Object> t, int count, int statusCode) {
      // A null coupon list still redraws the coupon section from whatever couponEntities holds.
      if (nType == HTTP_REQUEST_TYPE_COUPON) {
        bCouponSuccess = true;
        if (t != null) {
          couponEntities.clear();
          for (Object item : t) {
            if (item instanceof StoreCouponEntity) {
              couponEntities.add((StoreCouponEntity) item);
            }
          }
          // The index points at the first coupon when any exist, and is -1 otherwise.
          if (couponEntities != null && couponEntities.size() > 0) {
            mCurrentSelectedIndex = 0;
          } else {
            mCurrentSelectedIndex = -1;
          }

          Logger.log(TAG, "couponEntities.size=" + couponEntities.size());
        }
        displayCouponInfo();
      } else {
        bRedPackageSuccess = true;
        // The red package section is redrawn only when a list arrives. A null list leaves the
        // earlier entries in place.
        if (t != null) {
          redPackageEntities.clear();
          for (Object item : t) {
            if (item instanceof UserRedPackageEntity) {
              redPackageEntities.add((UserRedPackageEntity) item);
            }
          }
          setRedPackageInfo();
        }
      }
      // The dialog is dismissed only once both requests have answered, in either order.
      if (bCouponSuccess && bRedPackageSuccess) {
        dismissProgressDialog();
      }
    }

    @Override
    public void onFailed(String msg, int statusCode) {
      // A failure still counts as answered, so one failed request does not leave the dialog open.
      if (nType == HTTP_REQUEST_TYPE_COUPON) {
        bCouponSuccess = true;
      } else {
        bRedPackageSuccess = true;
      }
      if (bCouponSuccess && bRedPackageSuccess) {
        dismissProgressDialog();
      }
    }
  }

  /**
   * 提交业务订单的Handler类
   */
  private class SubmitMemberOrderHandler extends
      BaseCallback {

    @Override
    public void onFailed(String msg, int statusCode) {
      Logger.log(TAG, "情趣失败 ，错误信息室:" + msg);
      // The base handling runs first, then a toast. The button is re-enabled so the user can
      // retry.
      super.onFailed(msg, statusCode);
      ToastUtil.showToastText(StoreOrderConfirmActivity.this, "买单提交失败");
      mTxtConfirmOrder.setEnabled(true);
    }

    @Override
    public void onSuccess(Object t, int statusCode) {
      super.onSuccess(t, statusCode);
      // Only a JSONObject reply starts payment. Other replies just re-enable the button.
      if (t != null &&
          (t instanceof JSONObject)) {
        JSONObject jsonObejct = (JSONObject) t;
        try {
          if (jsonObejct.has("id")) {
            // Each field is copied only when present. A parse error keeps whatever was copied
            // before it and still goes on to payment.
            orderEntity.orderId = jsonObejct.getString("id");
          }
          if (jsonObejct.has("order_bid")) {
            orderEntity.order_bid = jsonObejct.getString("order_bid");
          }
          if (jsonObejct.has("has_red_packet")) {
            orderEntity.hasRedPacket =
                jsonObejct.getInt("has_red_packet");
          }
          if (jsonObejct.has("token")) {
            orderEntity.token =
                jsonObejct.getString("token");
          }

        } catch (Exception err) {

        }
        //开启支付逻辑
        StoreOrderConfirmActivity.this.finish();
        // The order entity carries the amounts in hundredths, and userPaidAmount carries the same
        // total in yuan.
        IntentNavigator.startPaymentPage(StoreOrderConfirmActivity.this, userPaidAmount,
            orderEntity);
      }
      // Runs on every success reply, so a non-JSON reply leaves the button usable again.
      mTxtConfirmOrder.setEnabled(true);
    }

    @Override
    public void onSuccess(List<Object> t, int count, int statusCode) {
      super.onSuccess(t, count, statusCode);
      mTxtConfirmOrder.setEnabled(true);
    }

  }

  /**
   * OrderCouponItemView实现该接口
   */
  public static interface IComputeDiscountValue {
    /**
     * 根据对应的类型和优惠价值进入计算
     * 
     * @param orderPrice 订单总金额
     * @return 当前优惠状态的总优惠金额
     */
    public double compute(double orderPrice, boolean isUserSet);

    /**
     * 获取当前状态选中后对应的优惠价值
     * 
     * @return
     */
    public double getDiscountValue();

    /**
     * 设置选中状态
     */
    public void onClick(String couponId);
  }

}
