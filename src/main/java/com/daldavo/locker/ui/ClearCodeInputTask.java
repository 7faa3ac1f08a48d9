/*
 * UI-thread task that empties the input the query read: the bar-code field when barCodeSupport is
 * set, otherwise the manual pickup field.
 */
package com.daldavo.locker.ui;

class ClearCodeInputTask implements Runnable {
   final CodeQueryTask task;

   ClearCodeInputTask(CodeQueryTask task) {
      this.task = task;
   }

   public void run() {
      if (!this.task.barCodeSupport) {
         this.task.fragment.pickupCodeInput.setText("");
      } else {
         this.task.fragment.barCodeInput.setText("");
      }

   }
}
