// Stand-in for JPush's cn.jpush.android.api.JPushInterface: a push service with no server; init registers and broadcasts the id, alias binds succeed (code 0).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static String registrationId = "";
	private static boolean stopped;

	/**
	 * Ignored here; JPush turns on debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * The id comes from the package name, not from JPush's server, and is broadcast at once.
	 */
	public static void init(Context context) {
		stopped = false;
		if (registrationId.isEmpty()) {
			registrationId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
			context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).addCategory(context.getPackageName())
					.setPackage(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, registrationId));
		}
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		init(context); // the restarted service registers if it never has
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	/**
	 * Always reports 0; JPush can report failures.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
