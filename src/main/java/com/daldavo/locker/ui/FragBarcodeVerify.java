package com.daldavo.locker.ui;

import android.widget.Button;

import com.daldavo.locker.data.RunTimeData;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;

public class FragBarcodeVerify extends BaseFragment
{
  Button buttonOk;
  Button buttonCancel;

  void dismissLoading()
  {
    // Shared by the subclasses' view binding, which calls it once its own fields are set.
    showHintWithVideo(2131624352, true);
    startCountdown(30);
    super.playMedia("get_ok.mp3", false);
    setBackgroundImage(2131230816);

    // Both buttons are null until a subclass binds them, so this must run after binding.
    AndroidButtonPressed.setButtonFocusChanged(buttonOk);
    AndroidButtonPressed.setButtonFocusChanged(buttonCancel);
  }

  void confirmInput()
  {
    goToHome();
  }

  void checkBarcodeSupport(){
    try {
      // ID verification takes precedence over the scanner. A failed config read is logged and
      // treated as off, so the scanner check below still runs.
      if (RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext).must_verify_id) { //if id card verify is on
        super.openScreenQ();
        return;
      }
    } catch (Throwable e) {
      //if sth is wrong with RunTimeData, we pass by
      Mylog.e(e);
    }
    boolean tmpScannerSupport = false;
    try {
      tmpScannerSupport = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext).get_bar_code_support;
    } catch (Throwable e) {
      //if sth is wrong with RunTimeData, we pass by
      Mylog.e(e);
    }

    // Stays false when the flag is unset or reading it threw, which falls back to default verify.
    if (tmpScannerSupport){
      super.openScreenJ(); //open barcode scanner
    } else {
      super.openScreenG(); //if barcode scanner not supported
    }
  }
}
