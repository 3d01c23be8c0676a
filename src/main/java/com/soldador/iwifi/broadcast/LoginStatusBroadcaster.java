/*
 * Announces a login or logout as an application-wide broadcast carrying the boolean under
 * EXTRA_LOGIN_STATUS; it requires LorletecApplication.getInstance() to be non-null when called.
 */
package com.soldador.iwifi.broadcast;

import android.content.Intent;

import com.soldador.iwifi.base.LorletecApplication;

public class LoginStatusBroadcaster {
	public static final String	LOGIN_STATUS_ACTION	= "soldador.user.login.status";
	public static final String	EXTRA_LOGIN_STATUS	= "soldador_user_login_status";

	public static void sendLoginStatus(boolean loginIn) {
		Intent intent = new Intent();
		intent.setAction(LOGIN_STATUS_ACTION);
		intent.putExtra(EXTRA_LOGIN_STATUS, loginIn);

		LorletecApplication.getInstance().sendBroadcast(intent);

	}

	

}
