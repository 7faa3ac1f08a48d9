/*
 * UI-thread step after a query ends: calls the fragment's markPaused.
 */
package com.daldavo.locker.ui;

class ResetQueryFlagTask implements Runnable {
   final CodeQueryTask task;

   ResetQueryFlagTask(CodeQueryTask task) {
      this.task = task;
   }

   public void run() {
      this.task.fragment.markPaused();
   }
}
