/*
 * Sends a text message to one number, split into parts that each fit a single SMS.
 */
package com.landatro.android.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import java.util.List;

public class SmsSender
{
	
    public static void sendSms(Context context, String number, String text)
    {
    	Log.i("SmsUtil","Send sms to "+ number+" "+text);
        SmsManager smsManager = SmsManager.getDefault();
        // used as both the sent and the delivery intent
        Intent sendIntent = new Intent("cc.androidos.smsdemo.IGNORE_ME");
        // Request code 0 and the same intent on every call, so all parts and all calls share one
        // broadcast PendingIntent.
        PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, sendIntent, 0);

        // A failure on any part is printed, and the remaining parts are not sent, since the loop
        // sits inside the try.
        try
        {
            List<String> divided = smsManager.divideMessage(text);
            for (String txt : divided)
            {
                smsManager.sendTextMessage(number, null, txt, sendPI, sendPI);
            }
            
        } catch (Exception e)
        {
        	e.printStackTrace();
        }
        
    }
}
