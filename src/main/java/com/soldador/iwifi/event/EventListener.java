/*
 * Base class for listeners registered with WifiEventRelay. It carries a priority clamped to 0
 * through 5, which the relay uses to order its listeners highest first. The boolean returned by
 * onHandle decides whether dispatch continues to the next listener.
 */
package com.soldador.iwifi.event;

import android.os.Bundle;

/**
 *  Wifi事件监听基础类
 */
public abstract class EventListener {
	/**
	 * 最小的优先级
	 */
	public static final int LIANLIAN_SERVICE_MIN_PRIORITY = 0;
	
	/**
	 * 中等的优先级
	 */
	public static final int LIANLIAN_SERVICE_MIDDLE_PRIORITY = 3;
	
	/**
	 * 最大的优先级
	 */
	public static final int LIANLIAN_SERVICE_MAX_PRIORITY = 5;
	
	
	/**
	 * 监听器优先级,最小为优先级0，最大为优先级5
	 */
	private int mPriority = LIANLIAN_SERVICE_MIN_PRIORITY;
	
	/**
	 * 默认会将相应地注册的监听器设置为最低的优先级
	 */
	public EventListener(){
		this(LIANLIAN_SERVICE_MIN_PRIORITY);
	}
	/**
	 * 指定监听器优先级
	 * @param priority  优先级
	 */
	public EventListener(int priority){
		
		//修正优先级的范围
		if(priority > LIANLIAN_SERVICE_MAX_PRIORITY){
			// Out-of-range values are clamped rather than rejected, e.g. 9 becomes 5 and -2
			// becomes 0.
			priority = LIANLIAN_SERVICE_MAX_PRIORITY;
		}else if(priority < LIANLIAN_SERVICE_MIN_PRIORITY){
			priority = LIANLIAN_SERVICE_MIN_PRIORITY;
		}
		mPriority = priority;
	}
	public int getmPriority() {
		return mPriority;
	}
	/**
	 * Clamps like the constructor; the relay sorts only at insertion, so changing priority after
	 * registration does not reorder its list.
	 */
	public void setmPriority(int mPriority) {
			//修正优先级的范围
			if(mPriority > LIANLIAN_SERVICE_MAX_PRIORITY){
				mPriority = LIANLIAN_SERVICE_MAX_PRIORITY;
			}else if(mPriority < LIANLIAN_SERVICE_MIN_PRIORITY){
				mPriority = LIANLIAN_SERVICE_MIN_PRIORITY;
			}
			
		this.mPriority = mPriority;
	}
	
	/**
	 * 事件监听回调实现函数
	 * @param tag 事件的Tag
	 * @param extrasData 事件附带的其他信息
	 * @return 是否继续传递，true 表示需要继续下个监听器的事件传递 false 表示不需要
	 */
	public abstract boolean onHandle(String tag,Bundle extrasData);
}
