/*
 * Singleton fan-out for login events that itself implements LoginStateListener. Callers notify it
 * once, and each registered listener receives the same call in registration order. Registration
 * ignores a listener already present by identity, and removal acts only when that listener is
 * found.
 */
package com.soldador.iwifi.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分发器
 */
public  final class EventDispatcher implements LoginStateListener{
	private static  EventDispatcher INSTANCE = new EventDispatcher();
	private EventDispatcher(){}
	
	private List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();
	
	public static EventDispatcher getInstance(){
		if(INSTANCE == null){
			INSTANCE = new EventDispatcher();
		}
		return INSTANCE;
	}
	
	public void addLoginListener(LoginStateListener listener){
		if(listener!=null){
			boolean has = false;
			// Presence is checked by identity (==), so two distinct but equal listener objects are
			// both added.
			for (LoginStateListener l : listeners) {
				if(l==listener){
					has = true;
				}
			}
			if(!has){
				listeners.add(listener);
			}
		}
	}
	
	public void removeLoginListener(LoginStateListener listener){
		if(listener!=null){
			boolean has = false;
			for (LoginStateListener l : listeners) {
				if(l==listener){
					has = true;
				}
			}
			if(has){
				listeners.remove(listener);
			}
		}
	}

	@Override
	public void loginStatus(boolean status) {
		// With no listeners registered, the call does nothing.
		if(listeners!=null &&listeners.size()>0){
			for (LoginStateListener listener : listeners) {
				listener.loginStatus(status);
			}
		}
	}

	@Override
	public void loginUserPhone(String user) {
		if(listeners!=null &&listeners.size()>0){
			for (LoginStateListener listener : listeners) {
				listener.loginUserPhone(user);
			}
		}
	}
	
}
