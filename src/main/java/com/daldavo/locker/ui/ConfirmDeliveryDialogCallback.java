/*
 * Dialog callback that, on confirm, submits the delivery for the fragment's current channel and
 * receiver details with a fixed manual-confirm reason string. Both buttons then dismiss the
 * dialog.
 */
package com.daldavo.locker.ui;

import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.views.ConfirmDialogFragment;

class ConfirmDeliveryDialogCallback extends BaseFragment.DialogCallback {
	final DeliverConfirmFragment fragment;

	ConfirmDeliveryDialogCallback(DeliverConfirmFragment fragment) {
		// DialogCallback is an inner class of BaseFragment, so the fragment must be passed as its
		// enclosing instance.
		fragment.super();
		this.fragment = fragment;
	}

	@Override
	public void onPositiveClick(ConfirmDialogFragment dialog) {
		DeliverConfirmFragment deliverconfirmfragment = fragment;
		// The casts only widen to DeliverResultFragment, where the channel and receiver fields are
		// declared, so they cannot fail.
		deliverconfirmfragment.sendDeliverWithRetry(((DeliverResultFragment) (fragment)).channel.pkid,
				((DeliverResultFragment) (fragment)).receiverPhone,
				((DeliverResultFragment) (fragment)).itemCode,
				((DeliverResultFragment) (fragment)).privacyWaybill,
				RunTimeData.getIns().getIdInfo(), "手动确认",
				fragment.isUnderPost());
		dismissSafely(dialog);
	}

	@Override
	public void onNegativeClick(ConfirmDialogFragment dialog) {
		dismissSafely(dialog);
	}
}
