package com.soldador.iwifi.event;

/**
 * Listeners get the login flag and the user's phone string.
 */
public interface LoginStateListener {
	
	/**
	 * 登陆状态改变
	 * @param status 登陆状态
	 */
	void loginStatus(boolean status);
	
	void loginUserPhone(String userPhone);
	
}
