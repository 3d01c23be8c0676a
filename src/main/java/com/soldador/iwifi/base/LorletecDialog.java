package com.soldador.iwifi.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorletec.android.lib.ui.BaseActivity;

/**
 * Dialog base class. show() always delegates to Dialog.show(), whether the owning activity is
 * showing or finishing.
 */
public class LorletecDialog extends Dialog {

    ///////////////////////////////////////////////////////////////////
    /// 构造
    ///////////////////////////////////////////////////////////////////

    public LorletecDialog(Context context, int theme) {
        super(context, theme);
    }

    protected LorletecDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LorletecDialog(Context context) {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////
    /// 方法
    ///////////////////////////////////////////////////////////////////

    public void show() {
        // Both branches call super.show(), so the result does not depend on the activity state.
        Context context = getContext();

        if ((context instanceof BaseActivity && ((BaseActivity)context).isActivityShowing()) || (context instanceof Activity && !((Activity)context).isFinishing())) {
            super.show();
        } else {
            super.show();
        }
    }


}
