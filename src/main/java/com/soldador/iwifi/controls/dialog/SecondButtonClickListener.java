/*
 * Closes the owning dialog, then forwards the click to its optional center-button listener.
 */
package com.soldador.iwifi.controls.dialog;

import android.view.View;

class SecondButtonClickListener implements android.view.View.OnClickListener {

	final LorletecDialog dialog;

	SecondButtonClickListener(LorletecDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the forwarded listener runs after the dialog is already closed.
		this.dialog.dismiss();
		if (dialog.centerButtonListener != null)
			this.dialog.centerButtonListener.onClick(v);
	}

}
