/*
 * Confirm-dialog callback: a positive click dismisses and calls the fragment's openScreenS2, a
 * negative click only dismisses. fragment.super() supplies the enclosing BaseFragment that the
 * inner DialogCallback needs.
 */
package com.daldavo.locker.ui;

import com.daldavo.locker.ui.views.ConfirmDialogFragment;

class AgreementCallback extends BaseFragment.DialogCallback {
   final PickupWaitingFragment fragment;

   AgreementCallback(PickupWaitingFragment fragment) {
      fragment.super();
      this.fragment = fragment;
   }

   public void onPositiveClick(ConfirmDialogFragment dialog) {
      dialog.dismiss();
      this.fragment.openScreenS2();
   }

   public void onNegativeClick(ConfirmDialogFragment dialog) {
      dialog.dismiss();
   }
}
