package com.soldador.iwifi.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.lorletec.android.lib.ui.BaseActivity;

/**
 * Dialog base class. show() delegates to Dialog.show() only when the owning activity is
 * showing or not finishing, or when the dialog has no owning activity.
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
        // The dialog is shown only when the owning activity can still hold a window.
        Context context = unwrapActivity(getContext());

        if ((context instanceof BaseActivity && ((BaseActivity)context).isActivityShowing()) || (context instanceof Activity && !((Activity)context).isFinishing())) {
            super.show();
        } else if (!(context instanceof Activity)) {
            super.show();
        }
    }

    private static Context unwrapActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }


}
