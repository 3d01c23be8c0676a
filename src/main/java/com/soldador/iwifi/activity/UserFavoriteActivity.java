/*
 * Shows the merchants the user follows, with a search box that filters them by name and swipeable
 * rows that offer an unfollow action. The full server result is kept in allMerchantList.
 * filterDataByKeyword() rebuilds merchantList from it, and merchantList is what the adapter shows
 * and what every position index refers to. loadData() fetches the list, and
 * GetFavoriteMerchantResultHandler stores it and refilters with no keyword.
 * RemoveMerchantAttentionResultHandler drops an unfollowed merchant from both lists after the
 * server confirms.
 */
package com.soldador.iwifi.activity;

import android.content.Intent;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletec.android.lib.ui.swipelistview.BaseSwipeListViewListener;
import com.lorletec.android.lib.ui.swipelistview.SwipeListView;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.util.ToastUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.FavoriteMerchantAdapter;
import com.soldador.iwifi.adapter.SwipeFavoriteAdapter;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.UserFavoriteMerchantEntity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户关注的商铺列表界面
 * 
 * 
 */
public class UserFavoriteActivity extends LorletecBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    FavoriteMerchantAdapter.OnRightItemClickListener {

  private static final String                       TAG          = UserFavoriteActivity.class.getSimpleName();

  public static final String                        EXTRA_ALL_CITY_LIST  = "extra_all_city_list";
  public static final String                        EXTRA_CURRENT_CITY_INFO_ITEM = "extra_current_city_info_item";
  /** 收藏商户列表 */
  private SwipeListView                             lvFavoriteMerchants;
  /** 搜索框 */
  EditText                                          et_search;
  TextView                                          txtSearchHint = null;                                                          // 搜索框中的提示文本框
  /** 所有的商户列表信息 */
  private List<UserFavoriteMerchantEntity>          allMerchantList = new ArrayList<UserFavoriteMerchantEntity>();
  /** 商户列表信息 */
  private List<UserFavoriteMerchantEntity>          merchantList = new ArrayList<UserFavoriteMerchantEntity>();
  /** 适配器 */
  private FavoriteMerchantAdapter                   swipeAdapter = null;
  /** 空数据提示 */
  private TextView                                  mTxtEmptyView = null;
  /**
   * Created in initComponents() with merchantList; each refilter passes the list again through
   * setItems() and then notifies it.
   */
  private SwipeFavoriteAdapter                      mFavoriteMerchantAdapter      = null;

  @Override
  protected void loadData() {
    // Needs initComponents() to have run first, since mTxtEmptyView is assigned there; the result
    // handler later decides whether the list or the prompt becomes visible.
    mTxtEmptyView.setVisibility(View.GONE);
    super.showProgressDialog("友情提示", "数据加载中，请等待");
    ApiClient.requestStoreCollections(UserFavoriteMerchantEntity.class, new GetFavoriteMerchantResultHandler());
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_user_favorite_merchants_list;
  }

  @Override
  protected String getActivityTitle() {
    return "我的关注";
  }

  @Override
  protected void initComponents() {
    setTitleControlsInfo();
    lvFavoriteMerchants = (SwipeListView) findViewById(R.id.lst_user_favorite_merchant);
    et_search = (EditText) findViewById(R.id.et_search);
    txtSearchHint = (TextView) findViewById(R.id.txt_search_hint);
    et_search.setOnClickListener(this);
    et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The hint follows the text, not the focus: it shows whenever the box is empty, whether
        // focus was gained or lost.
        if (et_search.getText().toString().length() == 0) {

          txtSearchHint.setVisibility(View.VISIBLE);
        } else {

          txtSearchHint.setVisibility(View.GONE);
        }
      }
    });
    // Stays disabled until filterDataByKeyword() finds at least one stored merchant.
    et_search.setEnabled(false);// 初始化，搜索框处于不可编辑状态

    et_search.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.length() == 0) {
          txtSearchHint.setVisibility(View.VISIBLE);
        } else {
          txtSearchHint.setVisibility(View.GONE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
        // Filtering runs after every edit, so each keystroke rebuilds merchantList from
        // allMerchantList.
        doSearch(s.toString());
      }

    });

    /** 列表适配器 */
    mFavoriteMerchantAdapter = new SwipeFavoriteAdapter(this, merchantList, lvFavoriteMerchants);
    lvFavoriteMerchants.setAdapter(mFavoriteMerchantAdapter);

    // Taps on a row's front view and back view are handled through this listener.
    lvFavoriteMerchants.setSwipeListViewListener(new TestBaseSwipeListViewListener());

    mTxtEmptyView = (TextView) findViewById(R.id.txt_empty_prompt);

  }

  @Override
  protected int getTitleBarId() {
    return -1;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 603 triggers a reload; any other result leaves the current list as it is.
    if (603 == resultCode) {
      loadData();
    }
  }

  /** 搜索方法 */
  final void doSearch(String keyword) {
    Logger.info(TAG, "查收相关的店铺");
    filterDataByKeyword(keyword);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.title_bar_left_layout:
      finish();
      break;
    }
  }

  /** 当使用搜索框对列表信息进行搜索时，可以调用这个方法 */
  private void filterDataByKeyword(String keyword) {
    // An existing merchantList is cleared in place rather than replaced, so the same list object
    // handed to the adapter at construction keeps being the one filled.
    if (merchantList == null) {
      merchantList = new ArrayList<UserFavoriteMerchantEntity>();
    } else {

      merchantList.clear();
    }
    // With no stored merchants the search box is disabled and the shown list ends up empty.
    if (allMerchantList != null && allMerchantList.size() > 0) {

      et_search.setEnabled(true);
      for (UserFavoriteMerchantEntity info : allMerchantList) {
        // 如果输入的文本在列表存在存在，就添加
        if (StringUtils.isNotEmpty(keyword)) {
          if (info.name.contains(keyword)) {
            merchantList.add(info);
          }
        } else {

          merchantList.add(info);
        }
      }
    } else {

      et_search.setEnabled(false);
    }

    mFavoriteMerchantAdapter.setItems(merchantList);
    mFavoriteMerchantAdapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes the filtered merchantList, not allMerchantList.
    UserFavoriteMerchantEntity info = merchantList.get(position);
    WifiItem item = new WifiItem();
    item.merchantId = info.id;
    item.merchantName = info.name;
    ActivityNavigator.openMerchantDetail(this, item);
  }

  @Override
  public void onRightItemClick(View v, int position) {
    UserFavoriteMerchantEntity info = merchantList.get(position);
    super.showProgressDialog("友情提示", "正在执行取消关注操作");
    // Sends the same unfollow request as the swipe back-view path, with the position kept in the
    // handler.
    ApiClient.updateStoreLike(info.id, 2, String.class, new RemoveMerchantAttentionResultHandler(position));
  }

  class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

    @Override
    public void onClickFrontView(int position) {
      super.onClickFrontView(position);
      // A tap on a row that is swiped open only closes it. On a closed row it opens the detail for
      // a result, so onActivityResult() receives the code the detail screen returns.
      if (lvFavoriteMerchants.isItemOpened(position)) {
        lvFavoriteMerchants.closeItem(position);
      } else {
        UserFavoriteMerchantEntity info = merchantList.get(position);
        WifiItem item = new WifiItem();
        item.merchantId = info.id;
        item.merchantName = info.name;
        ActivityNavigator.openMerchantDetailForResult(UserFavoriteActivity.this, item);
      }

    }

    @Override
    public void onClickBackView(final int position) {
      super.onClickBackView(position);
      // The row is closed first if it is open; the unfollow request is sent either way.
      if (lvFavoriteMerchants.isItemOpened(position)) {
        lvFavoriteMerchants.closeItem(position);
      }

      UserFavoriteMerchantEntity info = merchantList.get(position);
      showProgressDialog("友情提示", "正在执行取消关注操作");
      ApiClient.updateStoreLike(info.id, 2, String.class, new RemoveMerchantAttentionResultHandler(position));
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {

    }

  }

  /** 获取收藏的商户列表信息 */
  private class GetFavoriteMerchantResultHandler extends BaseCallback {
    @Override
    public void onSuccess(List<Object> list, int resultCode, int totalPage) {
      super.onSuccess(list, resultCode, totalPage);
      dismissProgressDialog();
      // A null list leaves both lists untouched, so the visibility check below judges whatever
      // merchantList already held.
      if (list != null) {
        if (allMerchantList == null) {
          allMerchantList = new ArrayList<UserFavoriteMerchantEntity>();
        } else {

          allMerchantList.clear();
        }
        for (Object object : list) {
          // Elements of any other type are skipped.
          if (object instanceof UserFavoriteMerchantEntity) {
            UserFavoriteMerchantEntity info = (UserFavoriteMerchantEntity) object;
            allMerchantList.add(info);
          }
        }
        // A null keyword lists every stored merchant, whatever text the search box currently
        // holds.
        filterDataByKeyword(null);
      }
      if (merchantList != null && merchantList.size() != 0) {
        lvFavoriteMerchants.setVisibility(View.VISIBLE);
        mTxtEmptyView.setVisibility(View.GONE);
      } else {
        lvFavoriteMerchants.setVisibility(View.GONE);
        mTxtEmptyView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onSuccess(Object result, int resultCode) {
      super.onSuccess(result, resultCode);
      dismissProgressDialog();
      // A single-object answer carries no list, so the screen treats it as empty.
      lvFavoriteMerchants.setVisibility(View.GONE);
      mTxtEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailed(String message, int responseCode) {
      super.onFailed(message, responseCode);
      dismissProgressDialog();
      lvFavoriteMerchants.setVisibility(View.GONE);
      mTxtEmptyView.setVisibility(View.VISIBLE);
    }
  }

  /** 删除固定 商店请求 */
  private class RemoveMerchantAttentionResultHandler extends BaseCallback {

    /**
     * Index into merchantList as it stood when the request was sent. It points at the right
     * merchant only if the list was not refiltered or reloaded before the answer arrived.
     */
    private int mPosition = -1;

    public RemoveMerchantAttentionResultHandler(int position) {
      mPosition = position;
    }

    @Override
    public void onSuccess(List<Object> list, int resultCode, int totalPage) {
      // A list-shaped answer only closes the dialog; the merchant stays in both lists.
      super.onSuccess(list, resultCode, totalPage);
      dismissProgressDialog();
    }

    @Override
    public void onSuccess(Object result, int resultCode) {
      super.onSuccess(result, resultCode);
      dismissProgressDialog();
      ToastUtil.showToastText(UserFavoriteActivity.this, "取消关注成功");
      if (mPosition >= 0) {

        UserFavoriteMerchantEntity info = merchantList.get(mPosition);

        if (info != null) {
          try {
            // A RemoteException from the stats service is ignored, and the removal below still
            // goes ahead.
            LorletecApplication.getInstance().getStatService().notifyEvent(2, info.id, -1);
          } catch (RemoteException e) {
          }
        }
        UserPrefs.setForeground(true);
        // The item is removed from the filtered list and from allMerchantList.
        allMerchantList.remove(info);
        // remove(int) drops the row by position. allMerchantList.remove(info) above goes by object
        // and finds the entry because both lists hold the same entity instances.
        merchantList.remove(mPosition);
        if (merchantList.size() == 0) {
          lvFavoriteMerchants.setVisibility(View.GONE);
          mTxtEmptyView.setVisibility(View.VISIBLE);
        } else {
          lvFavoriteMerchants.setVisibility(View.VISIBLE);
          mTxtEmptyView.setVisibility(View.GONE);
        }
        // Refreshes the rows only after both lists have been edited.
        mFavoriteMerchantAdapter.notifyDataSetChanged();
        if (merchantList == null || merchantList.size() == 0) {

          lvFavoriteMerchants.setVisibility(View.GONE);
          mTxtEmptyView.setVisibility(View.VISIBLE);
        } else {
          lvFavoriteMerchants.setVisibility(View.VISIBLE);
          mTxtEmptyView.setVisibility(View.GONE);
        }
      }
    }

    @Override
    public void onFailed(String message, int responseCode) {
      super.onFailed(message, responseCode);
      // Only the progress dialog is closed here; the merchant stays in both lists.
      dismissProgressDialog();
    }
  }

}
