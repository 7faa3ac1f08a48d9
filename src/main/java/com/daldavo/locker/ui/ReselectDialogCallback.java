/*
 * Dialog callback whose confirm button calls cancelWithRetry for the current channel's pkid with a
 * fixed reselect reason string. Both buttons then dismiss the dialog.
 */
package com.daldavo.locker.ui;

import com.daldavo.locker.ui.views.ConfirmDialogFragment;

class ReselectDialogCallback extends BaseFragment.DialogCallback {
	final DeliverConfirmFragment fragment;

	ReselectDialogCallback(DeliverConfirmFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

	@Override
	public void onPositiveClick(ConfirmDialogFragment dialog) {
		fragment.cancelWithRetry(((DeliverResultFragment) (fragment)).channel.pkid,
				"手动重选格口");
		dismissSafely(dialog);
	}

	@Override
	public void onNegativeClick(ConfirmDialogFragment dialog) {
		dismissSafely(dialog);
	}
}
