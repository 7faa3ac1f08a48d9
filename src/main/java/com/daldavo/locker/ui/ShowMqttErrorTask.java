/*
 * UI-thread dialog telling the user that MQTT could not connect and the network should be checked.
 */
package com.daldavo.locker.ui;

class ShowMqttErrorTask implements Runnable {
   final CodeQueryTask task;

   ShowMqttErrorTask(CodeQueryTask task) {
      this.task = task;
   }

   public void run() {
      this.task.fragment.showDialogText((CharSequence)"MQTT连接失败，请检查网络连接", (BaseFragment.DialogCallback)null);
   }
}
