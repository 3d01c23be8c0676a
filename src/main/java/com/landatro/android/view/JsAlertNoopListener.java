/*
 * Takes no action on click; an AlertDialog button still closes its dialog by itself.
 */
package com.landatro.android.view;

import android.content.DialogInterface;

class JsAlertNoopListener implements DialogInterface.OnClickListener {

    final JsDialogClient owner;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		
	}

	JsAlertNoopListener(JsDialogClient owner)
	{
		this.owner = owner;
	}
}
