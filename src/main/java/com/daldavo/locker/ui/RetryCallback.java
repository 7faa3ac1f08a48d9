/*
 * Dialog callback for the DeliverSelectContainer retry dialog: a positive click reloads box info
 * through the owner, then dismisses.
 */
package com.daldavo.locker.ui;

import com.daldavo.locker.ui.views.ConfirmDialogFragment;

class RetryCallback extends BaseFragment.DialogCallback {
	final DeliverSelectContainer owner;

	RetryCallback(DeliverSelectContainer fragment) {
		// DialogCallback is an inner class of BaseFragment, so the fragment serves as its
		// enclosing instance.
		fragment.super();
		this.owner = fragment;
	}

	@Override
	public void onPositiveClick(final ConfirmDialogFragment dialog) {
		owner.loadBoxInfo();
		dismissSafely(dialog);
	}
}
