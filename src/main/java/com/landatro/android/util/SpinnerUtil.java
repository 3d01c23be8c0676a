/*
 * Spinner helpers that find a Spinner by id under a View or Activity and set or read its adapter,
 * selection and listeners. The selection setters route through setSpinnerSelection(Spinner,int),
 * which clamps positions past the end. The other helpers require the id to resolve to a Spinner.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.landatro.javase.util.DataUtil;

public class SpinnerUtil {

	
	/**
	 * Returns silently when the view is missing or its adapter is absent or empty.
	 */
	public static void setSpinnerSelection(View parent,int viewId,int position) {
		final Spinner spinner = (Spinner) parent
				.findViewById(viewId);
		if(spinner != null && spinner.getAdapter()!=null && spinner.getAdapter().getCount()>0){
			setSpinnerSelection(spinner, position);
		}
	}
	public static void setSpinnerSelection(Activity act,int viewId,int position) {
		final Spinner spinner = (Spinner) act
				.findViewById(viewId);
		if(spinner != null && spinner.getAdapter()!=null && spinner.getAdapter().getCount()>0){
			setSpinnerSelection(spinner, position);
		}
	}
	
	/**
	 * A position at or past the adapter's count selects the last item instead. With 5 items,
	 * position 7 selects index 4, while position 3 is passed on through DataUtil.getInt with
	 * default 0.
	 */
	public static void setSpinnerSelection(Spinner spinner,int position) {
		if(spinner != null && spinner.getAdapter()!=null && spinner.getAdapter().getCount()>0){
			if(position < spinner.getAdapter().getCount())
				spinner.setSelection(DataUtil.getInt(position, 0));
			else
				spinner.setSelection(spinner.getAdapter().getCount()-1);
		}
	}
	/**
	 * The id must resolve to a Spinner under act, since the lookup result is used directly.
	 */
	public static void setSpinnerAdapter(Activity act,int viewId,SpinnerAdapter adapter){
		final Spinner spinner = (Spinner) act
				.findViewById(viewId);
		spinner.setAdapter(adapter);
	}
	public static void setSpinnerAdapter(View parent, int viewId, SpinnerAdapter adapter){
		final Spinner spinner = (Spinner) parent
				.findViewById(viewId);
		spinner.setAdapter(adapter);
	}
    /**
     * Returns the adapter position of the current selection, which the platform reports as -1 when
     * nothing is selected.
     */
    public static int getSpinnerPosition(Activity act, int viewId) {
        Spinner spinner = (Spinner)act.findViewById(viewId);
        return spinner.getSelectedItemPosition();
    }
    
    /**
     * Requires the Spinner to exist under parent, since the found view is used straight from the
     * cast.
     */
    public static void setOnItemSelectedListener(View parent, int viewId, AdapterView.OnItemSelectedListener onItemSelectedListener)
    {
        ((Spinner)parent.findViewById(viewId)).setOnItemSelectedListener(onItemSelectedListener);
    }
    
    public static void setOnItemClickListener(View parent, int viewId, AdapterView.OnItemClickListener onItemClickListener)
    {
        ((Spinner)parent.findViewById(viewId)).setOnItemClickListener(onItemClickListener);
    }
    
    
    
    public static int getSpinnerPosition(View parent,int viewId){
    	final Spinner spinner = (Spinner) parent
		.findViewById(viewId);
    	return spinner.getSelectedItemPosition();
    	
    }
    
    public static View getSelectedView(View parent,int viewId){
    	final Spinner spinner = (Spinner) parent
		.findViewById(viewId);
    	return spinner.getSelectedView();
    }
    public static View getSelectedView(Activity act,int viewId){
    	final Spinner spinner = (Spinner) act
		.findViewById(viewId);
    	return spinner.getSelectedView();
    }
    public static Object getSelectedItem(View parent,int viewId){
    	final Spinner spinner = (Spinner) parent
		.findViewById(viewId);
    	return spinner.getSelectedItem();
    }
    
}
