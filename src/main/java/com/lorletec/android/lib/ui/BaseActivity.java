/*
 * Gives every screen one lifecycle skeleton. The subclass supplies the layout, builds its views
 * and loads data in a fixed order, and may choose to reload when the screen returns to the
 * foreground. One handler, a reusable progress dialog and the showing and finalized flags are the
 * state shared across the lifecycle callbacks.
 */
package com.lorletec.android.lib.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Activity 基类。onCreate 依次：入栈、建 Handler、getSavedDataFromBundle、setContentView、
 * onPreInitUI、initComponents、loadData；onDestroy 时出栈并执行一次 finalizeBeforeDestroy。
 * 标题栏的控件 id（title_bar、title_bar_title_txt、title_bar_left_layout）按名字从应用资源中查找。
 */
public abstract class BaseActivity extends FragmentActivity {

    private Handler handler;

    private ProgressDialog progressDialog;

    private boolean activityShowing = false;

    /**
     * Lets the first onResume skip loading, because onCreate has just done it.
     */
    private boolean firstResume = true;

    /**
     * Guards runFinalizeBeforeDestroy so the cleanup runs at most once.
     */
    private boolean finalized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        handler = new ActivityHandler(this);
        getSavedDataFromBundle(savedInstanceState);
        // getSavedDataFromBundle runs before the layout is set, so it can read state but cannot
        // find views yet.
        setContentView(getContentLayoutId());
        onPreInitUI();
        initComponents();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityShowing = true;
        if (firstResume) {
            firstResume = false;
        } else if (IsReloadData()) {
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityShowing = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        dismissProgressDialog();
        ActivityStack.getInstance().remove(this);
        runFinalizeBeforeDestroy();
        super.onDestroy();
    }

    protected abstract int getContentLayoutId();

    protected abstract void initComponents();

    protected abstract void loadData();

    protected abstract String getActivityTitle();

    /**
     * 标题栏视图的 id；-1 表示没有标题栏视图
     */
    protected int getTitleBarId() {
        return getIdentifier("title_bar");
    }

    protected void getSavedDataFromBundle(Bundle savedInstanceState) {
    }

    /**
     * 是否在每次回到前台时重新加载数据
     */
    protected boolean IsReloadData() {
        return false;
    }

    /**
     * 内容视图已设置，initComponents 之前调用
     */
    protected void onPreInitUI() {
    }

    /**
     * 标题栏：标题文字取 getActivityTitle()，左侧按钮关闭页面。缺少的控件跳过。
     */
    protected void setTitleControlsInfo() {
        // Nothing in this class calls this method, so a subclass must call it once the layout is
        // set. With no title_bar id or view, the controls are searched across the whole window.
        View titleBar = getTitleBarId() == -1 ? null : findViewById(getTitleBarId());
        View root = titleBar != null ? titleBar : getWindow().getDecorView();
        // A missing id arrives as -1, and findViewById returns null for -1, so that control is
        // skipped.
        View title = root.findViewById(getIdentifier("title_bar_title_txt"));
        String text = getActivityTitle();
        if (title instanceof TextView && text != null) {
            ((TextView) title).setText(text);
        }
        View left = root.findViewById(getIdentifier("title_bar_left_layout"));
        if (left != null) {
            left.setOnClickListener(new FinishClickListener(this));
        }
    }

    private int getIdentifier(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        // getIdentifier gives 0 for an unknown name; it is mapped to -1, the value getTitleBarId
        // uses for no title bar.
        return id == 0 ? -1 : id;
    }

    /**
     * 页面销毁前的清理，每个页面只执行一次（标题栏返回或 onDestroy，先到者执行）
     */
    protected void finalizeBeforeDestroy() {
    }

    /**
     * Final and package-private, so classes in this package can run the cleanup early; the flag
     * then makes the later call from onDestroy do nothing.
     */
    final void runFinalizeBeforeDestroy() {
        if (!finalized) {
            finalized = true;
            finalizeBeforeDestroy();
        }
    }

    /**
     * ActivityHandler 收到的消息
     */
    protected void handleMessage(Message msg) {
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * onResume 与 onPause 之间为 true
     */
    public boolean isActivityShowing() {
        return activityShowing;
    }

    protected void showProgressDialog(String title, String message) {
        // Nothing is shown on a finishing activity, since its window is about to go.
        if (isFinishing()) {
            return;
        }
        // One dialog per activity, built lazily and reused. It is not cancelable, so only
        // dismissProgressDialog closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
