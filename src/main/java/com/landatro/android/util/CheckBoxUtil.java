/*
 * Looks up a CheckBox by id through ViewUtil.findView and sets its checked state or listener,
 * doing nothing when the id is not found.
 */
package com.landatro.android.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxUtil extends ViewUtil{
    public static void setOnCheckedChangeListener(View v, int id, CompoundButton.OnCheckedChangeListener l){
        // A view that is found but is not a CheckBox makes this cast throw ClassCastException.
        CheckBox view = (CheckBox) findView(v, id);
        if(view != null) view.setOnCheckedChangeListener(l);
    }

    public static void setChecked(View v, int id, boolean checked){
        CheckBox view = (CheckBox) findView(v, id);
        if(view != null) view.setChecked(checked);
    }

}
