/*
 * A login screen that only gives the base activity its layout, activity_login, and an empty title;
 * it sets up no components and loads no data.
 */
package com.soldador.iwifi.activity;

import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;

public class LoginActivity extends LorletecBaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected String getActivityTitle() {
        return "";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initComponents() {
    }

    @Override
    protected void loadData() {
    }

}
