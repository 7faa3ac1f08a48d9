/*
 * Dialog callback whose positive button empties and refocuses the owning fragment's barcode field,
 * ignores any error from that, then dismisses the dialog.
 */
package com.daldavo.locker.ui;

import com.daldavo.locker.ui.views.ConfirmDialogFragment;

class ResetInputCallback extends BaseFragment.DialogCallback {
    
    final BaseDeliverFragment owner;

    ResetInputCallback(BaseDeliverFragment deliverFrag) {
        // DialogCallback is an inner class of BaseFragment, so this qualified super call makes
        // deliverFrag its enclosing instance.
        deliverFrag.super();
        owner = deliverFrag;
    }

    @Override
    public void onPositiveClick(ConfirmDialogFragment dialog) {
        try {
            owner.barcodeEdit.setText("");
            owner.barcodeEdit.requestFocus();
        } catch (Throwable e) {

        }
        dismissSafely(dialog);
    }

}
