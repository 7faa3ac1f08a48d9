/*
 * Dialog callback for the clear-input prompt: confirming opens the current channel's box through
 * DeliverConfirmFragment, and either button then dismisses the dialog.
 */
package com.daldavo.locker.ui;

import com.daldavo.locker.ui.views.ConfirmDialogFragment;

class ClearInputDialogCallback extends BaseFragment.DialogCallback {
	final DeliverConfirmFragment fragment;

	ClearInputDialogCallback(DeliverConfirmFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

	@Override
	public void onPositiveClick(ConfirmDialogFragment dialog) {
		fragment.openChannelQuietly();
		dismissSafely(dialog);
	}

	@Override
	public void onNegativeClick(ConfirmDialogFragment dialog) {
		dismissSafely(dialog);
	}
}
