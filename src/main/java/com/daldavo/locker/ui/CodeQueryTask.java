/*
 * Background query for one pickup code, posted by PickupWaitingFragment.dismissLoading onto the
 * fragment's HandlerThread. It first makes sure MQTT is connected, then asks the server about the
 * code and branches on the result type. Type 2 stores the channel and goes on to
 * checkExpiredAndOpen or the agreement dialog; the other types show an error or an explanatory
 * dialog. View work is handed to small Runnables (ClearCodeInputTask, ShowAgreementTask,
 * ShowMqttErrorTask, ResetQueryFlagTask) run on the UI thread. The finally block clears the
 * fragment's checkRunning flag on every path, so the next code can be queried.
 */
package com.daldavo.locker.ui;

import com.daldavo.dispatch.MqttConnection;
import com.daldavo.api.ServerClient;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.CheckPick;
import com.daldavo.oneserver.data.Machine;
import com.daldavo.oneserver.data.ProtocolFindResponse;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;

class CodeQueryTask implements Runnable {
   CodeQueryTask(PickupWaitingFragment fragment, String pickupCode, boolean barCodeSupport) {
      this.fragment = fragment;
      this.pickupCode = pickupCode;
      this.barCodeSupport = barCodeSupport;
   }

   public void run() {
      // The labeled block lets the MQTT failure path leave early with break. Leaving the try this
      // way still runs the finally block, so checkRunning is released.
      query: {
         try {
            Mylog.e("FragWaiting.checkUserInfo() - 后台线程：检查MQTT连接状态");
            MqttConnection mqtt = MqttConnection.getInstance();
            if (!mqtt.isConnected()) {
               Mylog.e("FragWaiting.checkUserInfo() - 后台线程：MQTT未连接，先连接MQTT");
               // ensureConnected is tried once. If it returns false, the error dialog is queued
               // only while the fragment is visible and attached, and the query ends without
               // calling the server.
               if (!mqtt.ensureConnected()) {
                  Mylog.e("FragWaiting.checkUserInfo() - 后台线程：MQTT连接失败，无法继续查件流程");
                  if (this.fragment.isVisible() && this.fragment.getActivity() != null) {
                     this.fragment.getActivity().runOnUiThread(new ShowMqttErrorTask(this));
                  }
                  break query;
               }

               Mylog.e("FragWaiting.checkUserInfo() - 后台线程：MQTT连接成功，继续查件流程");
            } else {//连接，直接继续流程
               Mylog.e("FragWaiting.checkUserInfo() - 后台线程：MQTT已连接，直接查件");
            }

            Mylog.e("FragWaiting.checkUserInfo() - 后台线程：输入取货码" + PickupWaitingFragment.maskCode(this.pickupCode));
            // The code passed here is already digits only, capped at 6 or 8 by extractCode.
            CheckPick data = ServerClient.getInstance().inspectPickupCodeOne(this.pickupCode);
            Mylog.e("根据取件码查详情接口请求结束");
            // An unsuccessful response means no parcel matched. It shows the same error resource
            // as type 1, but without clearing the input.
            if (data.success()) {
               Mylog.e(PickupWaitingFragment.maskCode(this.pickupCode) + data.getType_msg());
               String msg;
               // Type 1 clears the input field on the UI thread before showing the error, so the
               // user can type again.
               if (data.getType() == 1) {
                  if (this.fragment.getActivity() != null) {
                     this.fragment.getActivity().runOnUiThread(new ClearCodeInputTask(this));
                  }

                  this.fragment.showErrorResource(2131624136);
               } else if (data.getType() == 2) {
                  // Type 2 is a parcel in this machine. The server's channel may lack hardware
                  // fields, so enrichPickupChannel fills them from the cached machine config
                  // before it becomes the current channel.
                  RunTimeData.getIns().setSaoMaPickup(false);
                  Channel currentChannel = data.getChannelbox();
                  currentChannel = this.fragment.enrichPickupChannel(currentChannel);
                  RunTimeData.getIns().setCurrentChannel(currentChannel);
                  Machine activeMachine = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
                  // The agreement step applies only when a machine config is cached and its
                  // agreement_yn is set. A null config goes straight to the price check.
                  boolean showAgreement = activeMachine != null && activeMachine.agreement_yn;
                  if (!showAgreement) {
                     this.fragment.checkExpiredAndOpen(currentChannel);
                  } else {
                     boolean skipAgreement = false;

                     // A failed or negative protocol lookup is logged and leaves skipAgreement
                     // false, so the user is shown the agreement rather than the query failing.
                     try {
                        ProtocolFindResponse protocolRes = ServerClient.getInstance().findProtocol(currentChannel.receiver_phone);
                        if (protocolRes != null && protocolRes.success() && protocolRes.data != null && protocolRes.data.pass) {
                           skipAgreement = true;
                        }
                     } catch (Throwable e) {
                        Mylog.e("findProtocol failed: " + e.getMessage());
                     }

                     if (skipAgreement) {
                        this.fragment.checkExpiredAndOpen(currentChannel);
                     } else if (this.fragment.getActivity() != null) {
                        this.fragment.getActivity().runOnUiThread(new ShowAgreementTask(this, currentChannel));
                     }
                  }
               } else if (data.getType() == 3) {
                  // Type 3 is a parcel in another machine. The dialog names that machine and its
                  // id, joined by a full-width comma.
                  msg = data.getChannelbox().machine_sms_name + "，" + data.getChannelbox().machine_id;
                  this.fragment.showDialogText((CharSequence)("您的快递不在本柜机上，请到以下柜机进行领取\n" + msg), (BaseFragment.DialogCallback)null);
               } else if (data.getType() == 4) {
                  Channel channelbox = data.getChannelbox();
                  // Type 4 shows the server's own message plus the take time.
                  msg = data.getType_msg() + "\n取出时间：" + channelbox.take_time;

                  this.fragment.showDialogText((CharSequence)msg, (BaseFragment.DialogCallback)null);
               } else if (data.getType() == 5) {
                  // Type 5 tells the user the parcel was delivered again and the newest code must
                  // be used.
                  this.fragment.showDialogText((CharSequence)"您的快递进行过二次投递，请使用最新的取件码。", (BaseFragment.DialogCallback)null);
               } else if (data.getType() == 6) {
                  Channel channelbox = data.getChannelbox();
                   // Type 6 is a parcel already taken. The dialog lists the take time, the machine
                   // and the slot label; formatChannelLabel may swap in the shelf number.
                   msg = "您的快递已取出\n" + "取出时间：" + channelbox.take_time + "\n取出柜机：" + channelbox.machine_sms_name + "——" + channelbox.machine_id + "\n取出格口：" + this.fragment.formatChannelLabel(channelbox);
                  this.fragment.showDialogText((CharSequence)msg, (BaseFragment.DialogCallback)null);
               }
            } else {
               Mylog.e("未查到快件");
               this.fragment.showErrorResource(2131624136);
            }
         } catch (Throwable e) {
            // Any Throwable from the lookups, a null channelbox or the dialogs is reported
            // remotely and shown as a generic error, instead of escaping the HandlerThread.
            RemoteDebug.reportError(AppGlobals.appContext, "FragWaiting.checkUserInfo", e);
            Mylog.e(e);
            Mylog.e("根据取件码查详情接口请求发生异常：" + e.getMessage());
            this.fragment.showErrorResource(2131624219);
         } finally {
            // The flag is cleared here on the worker thread, before the UI hop, so a new trigger
            // is accepted as soon as this task ends. ResetQueryFlagTask runs only if the fragment
            // is still visible.
            this.fragment.checkRunning.set(false);
            Mylog.e("查询结束");
            if (this.fragment.isVisible() && this.fragment.getActivity() != null) {
               this.fragment.getActivity().runOnUiThread(new ResetQueryFlagTask(this));
            }

         }

      }

   }

   /**
    * The fields are captured when the task is scheduled. barCodeSupport records which input field
    * pickupCode came from, for ClearCodeInputTask.
    */
   final PickupWaitingFragment fragment;
   final String pickupCode;
   final boolean barCodeSupport;
}
