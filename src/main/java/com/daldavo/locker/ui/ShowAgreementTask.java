/*
 * Hands the found channel to showPickupAgreementDialog on the UI thread, once CodeQueryTask finds
 * the agreement has not yet been accepted.
 */
package com.daldavo.locker.ui;

import com.daldavo.oneserver.data.Channel;

class ShowAgreementTask implements Runnable {
   final CodeQueryTask task;
   final Channel channel;

   ShowAgreementTask(CodeQueryTask task, Channel channel) {
      this.task = task;
      this.channel = channel;
   }

   public void run() {
      this.task.fragment.showPickupAgreementDialog(this.channel);
   }
}
