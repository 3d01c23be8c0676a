/*
 * Process-wide registry of live activities, used to finish them all, all but one, or one by class
 * name. Activities are held through soft references keyed by their toString() value, so push and
 * remove must get the same instance. Entries whose activity was reclaimed are skipped but stay in
 * the map until removed.
 */
package com.lorletec.android.lib.ui;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityStack {
	private static ActivityStack instance = null;
	
	private final HashMap<String, SoftReference<Activity>> activities = new HashMap<String, SoftReference<Activity>>(); 

	public static ActivityStack getInstance() {
		if(instance == null) {
			instance = new ActivityStack();
		}
		
		return instance;
	}
	
	private ActivityStack() {
	}
	
	public final void push(Activity activity) {
		// An activity whose toString() equals an existing key replaces that entry.
		activities.put(activity.toString(), new SoftReference<Activity>(activity));
	}
	
	public final void remove(Activity activity) {
		activities.remove(activity.toString());
	}
	
	public final void finishAll() {
		// Activities are gathered before any finish() call, so that a remove() triggered by
		// finishing can't change the map during iteration.
		List<Activity> actList = new ArrayList<Activity>();
		for (Map.Entry<String, SoftReference<Activity>> entry : activities.entrySet()) {
			Activity activity = entry.getValue().get();
			if(activity != null) {
				actList.add(activity);
			}
		}

		for(Activity activity : actList) {
			activity.finish();
		}
	}
	
	public final void finishByClassName(String name) {
		Activity target = null;
		// Only the first match is finished, and HashMap iteration order is unspecified when
		// several instances of the class are registered.
		for (Map.Entry<String, SoftReference<Activity>> entry : activities.entrySet()) {
			Activity activity = entry.getValue().get();
			if(activity != null && activity.getClass().getName().equals(name)) {
				target = activity;
				break;
			}
		}
		if (target != null) {
			target.finish();
		}
	}
	
	public final boolean hasActivity(String name) {
		for (Map.Entry<String, SoftReference<Activity>> entry : activities.entrySet()) {
			Activity activity = entry.getValue().get();
			if(activity != null && activity.getClass().getName().equals(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	public final void finishOthers(Activity except) {
		List<Activity> actList = new ArrayList<Activity>();
		for (Map.Entry<String, SoftReference<Activity>> entry : activities.entrySet()) {
			Activity activity = entry.getValue().get();
			// Identity is judged by toString(), matching how entries are keyed; except must not be
			// null.
			if(activity != null && !activity.toString().equals(except.toString())) {
				actList.add(activity);
			}
		}
		
		for(Activity activity : actList) {
			activity.finish();
		}
	} 
}
