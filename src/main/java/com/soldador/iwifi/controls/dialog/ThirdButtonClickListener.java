/*
 * Closes the owning dialog, then forwards the click to its optional right-button listener.
 */
package com.soldador.iwifi.controls.dialog;

import android.view.View;

class ThirdButtonClickListener implements android.view.View.OnClickListener {

	final LorletecDialog dialog;

	ThirdButtonClickListener(LorletecDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the forwarded listener runs after the dialog is already closed.
		this.dialog.dismiss();
		if (dialog.rightButtonListener != null)
			this.dialog.rightButtonListener.onClick(v);
	}

}
