/*
 * In afterViews it shows a hint with video, calls startCountdown with 180, sets a background image
 * and fills three text views from the shared RunTimeData instance (item code, receiver phone and
 * getYinSiMianDanRealPhone). The close handler returns to the previous screen and the confirm
 * handler calls the base openScreenB.
 */
package com.daldavo.locker.ui;

import android.widget.TextView;

import com.daldavo.locker.data.RunTimeData;
import com.daldavo.util.Mylog;

public class DeliverPrivacyNoticeFragment extends BaseFragment {

    TextView codeText;
    TextView phoneText;
    TextView privacyPhoneText;

    void afterViews() {
        Mylog.d("FragDeliverYinSiMianDanNotice.afterViews");

        showHintWithVideo(2131624384, true);
        startCountdown(180);
        setBackgroundImage(2131230816);
        String code = RunTimeData.getIns().getItemCode();
        String phone = RunTimeData.getIns().getReceiverPhoneNumber();
        String privacyPhone = RunTimeData.getIns().getYinSiMianDanRealPhone();
        codeText.setText(code);
        phoneText.setText(phone);

        privacyPhoneText.setText(privacyPhone);
    }

    void onCloseClick() {
        goToPrevious();
    }

    void onConfirmClick() {
        super.openScreenB();
    }
}
