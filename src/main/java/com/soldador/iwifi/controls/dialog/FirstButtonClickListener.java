/*
 * Closes the owning dialog, then forwards the click to its optional left-button listener.
 */
package com.soldador.iwifi.controls.dialog;

import android.view.View;

class FirstButtonClickListener implements android.view.View.OnClickListener {

	final LorletecDialog dialog;

	FirstButtonClickListener(LorletecDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the forwarded listener runs after the dialog is already closed.
		this.dialog.dismiss();
		if (dialog.leftButtonListener != null)
			this.dialog.leftButtonListener.onClick(v);
	}

}
