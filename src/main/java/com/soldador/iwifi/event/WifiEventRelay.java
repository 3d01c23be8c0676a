/*
 * Binder callback stub that receives Wi-Fi service events and relays them to locally registered
 * EventListeners keyed by tag. Each list is kept sorted by priority under a static lock. On each
 * callback, the current list is copied under that lock and a notifier Runnable is posted to the
 * Handler. Listeners therefore run on the Handler's thread, outside the lock, and away from the
 * binder thread that delivered the call.
 */
package com.soldador.iwifi.event;

import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.service.WifiServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * wifi服务事件转播器，将接受的事件从当前快速的进行分发
 */
public final class WifiEventRelay extends WifiServiceListener.Stub {
	
	static final String TAG = WifiEventRelay.class.getSimpleName();
	
	/**
	 * Created eagerly during class initialization, so the Handler below binds to the Looper of the
	 * thread that first loads this class.
	 */
	private static WifiEventRelay INSTANCE = new WifiEventRelay();
	
	/**
	 * 线程同步锁，不能对外
	 */
	private static Object LOCK = new Object();
	
	/**
	 * 监听器的容器
	 */
	private static final Map<String, List<EventListener>> listenersByTag = new HashMap<String, List<EventListener>>();
	private Handler handler = new Handler();
	
	
	
	private WifiEventRelay(){
		
	}
	
	
	public static WifiEventRelay getInstance() {
		if(INSTANCE == null){
			INSTANCE = new WifiEventRelay();
		}
		return INSTANCE;
	}

	/**
	 * wifi安全检测结果的回调，分发给对应的监听器
	 */
	@Override
	public void onMessage(final String ssid, final String bssid, final int status)
			throws RemoteException {
		Logger.log(TAG, "目前的线程id是:"+Thread.currentThread().getId());
		Logger.log(TAG,"接收到的时间是:"+System.currentTimeMillis());
		Logger.log(TAG,"ssid="+ssid+",mac="+bssid+",securityCode="+status);
		
		synchronized (LOCK) {
		List<EventListener> listeners = listenersByTag
				.get("soldador.wifi.safety.detection.status");
		if (listeners != null && listeners.size() > 0) {
			// Copied so that listeners added or removed before the posted Runnable runs do not
			// affect this dispatch.
			List<EventListener> tempListener = new ArrayList<EventListener>();
			for (EventListener indexListener : listeners) {
				tempListener.add(indexListener);
			}
			
			handler.post(new SafetyStatusNotifier(this, ssid, bssid,
					status, tempListener));
		}
			
		}
		
		
	}

	/**
	 * 将监听器按优先级从高到低的顺序插入到列表中
	 * @param eventListeners 监听器列表
	 * @param listener 事件监听器
	 */
	private void addListenerSorted(List<EventListener> eventListeners,EventListener listener){
		
		if(eventListeners.size()==0){//为空的时候

			eventListeners.add(listener);
			
		}else{
			
			int index=0;
			// A listener already present, by identity, is rejected, even under the same tag.
			for (EventListener existingLis : eventListeners) {
				if(existingLis==listener){
					Logger.log(TAG, "该监听器已经插入到列表中，建议不要重复插入");
					return;
				}
			}
			// The new listener is inserted before the first one whose priority is not greater, so
			// it precedes existing equals; e.g. priorities [5,3,0] plus a new 3 give [5,new
			// 3,3,0].
			for (EventListener tempEventLis : eventListeners) {
				if(tempEventLis.getmPriority() > listener.getmPriority()){
					
					index++;
					continue;
				}
				eventListeners.add(index,listener);
				return;
				
			}
			
			//优先级比列表中所有的监听器都低，放到最后
			eventListeners.add(listener);
			
		}
		
		
	}
	
	/**
	 * 使用该方法进行监听器的注册
	 * @param tag  事件的Tag
	 * @param listener 事件监听器
	 * @return 返回添加状态 true 表示添加成功  false 表示添加失败
	 */
	public boolean addListener(String tag,EventListener listener){
		boolean addState = false;
		
		if(TextUtils.isEmpty(tag) || listener ==null){
			
			Logger.log(TAG, "tag is not or listener is null");
			
		}else{
			
			synchronized (LOCK) {
				List<EventListener> listeners = listenersByTag.get(tag);
				if(listeners == null){
					listeners = new ArrayList<EventListener>();
					listenersByTag.put(tag, listeners);
				}
				
				//将该监听器以优先级的顺序插入到序列
				addListenerSorted(listeners,listener);
				// True even when addListenerSorted rejected a duplicate.
				addState = true;
			}
			
		}
		
		
		return addState;
	}
	
	
	
	/**
	 * 移除该tag对应的该监听器
	 * @param tag 对应的事件唯一标识
	 * @param listener 具体的监听器
	 * @return true 表示移除该tag对应的该监听器；false表示移除该tag对应的该监听器失败了
	 */
	public boolean removeListener(String tag,EventListener listener){
		
		boolean removeState = false;
		if(TextUtils.isEmpty(tag) || listener ==null){
			
			Logger.log(TAG, "tag is not or listener is null");
		}else{
			synchronized (LOCK) {
				
				List<EventListener> listeners = listenersByTag.get(tag);
				if(listeners != null){
					listeners.remove(listener);
				}
				// True whether or not the tag or the listener was registered; an emptied list
				// stays in the map.
				removeState = true;
			}
			
		}
		return removeState;
	}
	
	
	@Override
	public void onStateChanged(final int connectStatus, final int authStatus, final String ssid,
			final String mac) throws RemoteException {
		Logger.log(TAG, "目前的线程id是:"+Thread.currentThread().getId());
		Logger.log(TAG,"接收到的时间是:"+System.currentTimeMillis());
		Logger.log(TAG,"ssid="+ssid+",mac="+mac+",securityCode="+connectStatus);
		
		synchronized (LOCK) {
			
		
		List<EventListener> listeners = listenersByTag
				.get("soldador.current.connected.wifi.result");
		if (listeners != null && listeners.size() > 0) {
			
			List<EventListener> tempListener = new ArrayList<EventListener>();
			for (EventListener indexListener : listeners) {
				tempListener.add(indexListener);
			}
			
			// authStatus becomes the notifier's sub-status.
			handler.post(new CurrentConnectionNotifier(this, ssid,
					mac, connectStatus, authStatus, tempListener));
		}
			
		}
		
		
	}


	@Override
	public void onDataReceived(final String tag,final  Map maps)
			throws RemoteException {
		Logger.log(TAG, "目前的线程id是:"+Thread.currentThread().getId());
		Logger.log(TAG,"接收到的时间是:"+System.currentTimeMillis());
		
		
		synchronized (LOCK) {
			
		
		List<EventListener> listeners = listenersByTag
				.get(tag);
		if (listeners != null && listeners.size() > 0) {
			
			List<EventListener> tempListener = new ArrayList<EventListener>();
			for (EventListener indexListener : listeners) {
				tempListener.add(indexListener);
			}
			
			// The map is passed on without copying and is read only later, when the Runnable runs
			// on the Handler's thread.
			handler.post(new ExtrasEventNotifier(this, maps,
					tempListener,tag));
		}
			
		}
		
	}

	
}
