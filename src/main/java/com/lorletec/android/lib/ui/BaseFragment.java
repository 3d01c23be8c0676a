/*
 * Fragment counterpart of the activity base. The view is rebuilt and loadData runs every time
 * onCreateView runs, so a fragment coming back from the back stack loads again. Its progress
 * dialog belongs to the current host activity and is thrown away along with the view.
 */
package com.lorletec.android.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类。onCreateView 依次：加载 getFragmentLayoutId()、onPreInitUI、initComponents、loadData。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Created with the fragment, before it is attached, so it exists for the fragment's whole
     * life.
     */
    private final Handler handler = new FragmentHandler(this);

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getFragmentLayoutId(), container, false);
        onPreInitUI(root);
        initComponents(root);
        loadData();
        return root;
    }

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        super.onDestroyView();
    }

    protected abstract int getFragmentLayoutId();

    /**
     * 根视图已加载，initComponents 之前调用
     */
    protected void onPreInitUI(View root) {
    }

    protected void initComponents(View root) {
    }

    protected void loadData() {
    }

    /**
     * FragmentHandler 收到的消息
     */
    protected void handleMessage(Message msg) {
    }

    public Handler getHandler() {
        return handler;
    }

    public Activity getFragmentActivity() {
        return getActivity();
    }

    protected void showProgressDialog(String title, String message) {
        Activity activity = getActivity();
        // Returns without a dialog when the fragment is detached or its host is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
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
        // Dropped, not only hidden, so the next show builds a dialog on the current host activity.
        progressDialog = null;
    }
}
