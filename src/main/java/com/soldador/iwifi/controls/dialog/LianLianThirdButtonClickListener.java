/*
 * Closes the owning dialog and then passes the click on to its right-button listener, if one is
 * set.
 */
package com.soldador.iwifi.controls.dialog;

import android.view.View;

class LianLianThirdButtonClickListener implements android.view.View.OnClickListener {

	final LianLianDialog dialog;

	LianLianThirdButtonClickListener(LianLianDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first, so the forwarded listener always runs with the dialog closed.
		this.dialog.dismiss();
		if (dialog.rightButtonListener != null)
			this.dialog.rightButtonListener.onClick(v);
	}

}
