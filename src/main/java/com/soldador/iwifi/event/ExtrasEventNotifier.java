/*
 * Runnable posted by WifiEventRelay.onDataReceived that turns the received map into a Bundle. It
 * delivers the Bundle under the original tag to each listener in priority order, stopping at the
 * first false.
 */
package com.soldador.iwifi.event;

import android.os.Bundle;

import com.lorletec.android.lib.utils.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ExtrasEventNotifier  implements Runnable
{
	final WifiEventRelay owner;
	
	final Map extras;
	final List listeners;
	final String eventTag ;
	
	
	

	ExtrasEventNotifier(WifiEventRelay owner, Map extras, List listeners,
			String eventTag) {
		this.owner = owner;
		this.extras = extras;
		this.listeners = listeners;
		this.eventTag = eventTag;
	}




	@SuppressWarnings("unchecked")
	@Override
	public void run()
	{
		Bundle bundle = new Bundle();
		Iterator iterator = null;
		// A null or empty map still dispatches, with an empty Bundle.
		if(extras!=null&&extras.size()>0){
			iterator=extras.keySet().iterator();
			while (iterator.hasNext())
			{
				Object key = iterator.next();
				// Null keys are skipped; other keys are stored under their toString() form.
				if(key!=null){
					
					Object value = extras.get(key);
					// Only Integer values keep an int type; a Long 5 is stored as the string "5",
					// and a null value as a null string.
					if ((value instanceof Integer)){
						
						bundle.putInt(key.toString(), ((Integer) value).intValue());
					}else{
						bundle.putString(key.toString(),value==null?null:value.toString());
					}
				}
			}
		}
		
		for (Object listener : listeners)
			if (!((EventListener)listener).onHandle(eventTag, bundle))
			{
				Logger.log(WifiEventRelay.TAG, "用户要求结束后面的处理，直接返回，不进行后面的调用");
				return;
			}
	}
}
