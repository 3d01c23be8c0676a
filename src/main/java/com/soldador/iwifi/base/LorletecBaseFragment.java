/*
 * Abstract base fragment over the library BaseFragment. It gives subclasses empty initComponents
 * and loadData hooks, returns true from isShowTopTipView by default, and keeps the view built by
 * the superclass in rootView.
 */
package com.soldador.iwifi.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletec.android.lib.ui.BaseFragment;

public abstract class LorletecBaseFragment extends BaseFragment {

    ///////////////////////////////////////////////////////////////////
    /// 方法
    ///////////////////////////////////////////////////////////////////

    protected void initComponents(View view){
        // nothing
    }

    public void onResume(){
        super.onResume();
    }

    public boolean isShowTopTipView() {
        return true;
    }

    protected void loadData(){
        // nothing
    }

    private View rootView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes entirely from BaseFragment; this override only records it before
        // returning it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

}
