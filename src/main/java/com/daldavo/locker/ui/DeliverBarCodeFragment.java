/*
 * Shows a QR code built from the machine's cached server code and moves on when a phone-connected
 * event carries exactly that QR content. dismissLoading sets up the page and calls loadServerCode,
 * which reads server_code from the cached config and passes it through showServerCode to
 * generateBarCode. generateBarCode creates and registers a RemoteSession, stores its QR URL in
 * barMessage and draws it with showBarCodeImage. phoneRegistered compares incoming bar_code values
 * with barMessage and on a match calls onNextClicked, which goes home. onStop clears stale
 * sessions and drops the session reference.
 */
package com.daldavo.locker.ui;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.service.RemoteSession;
import com.daldavo.mqtt.data.EventPhoneConnected;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.BarCodeUtil;
import com.daldavo.util.Mylog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeliverBarCodeFragment extends BaseFragment {
    Button backButton;
    ImageView barCodeImage;
    /**
     * Holds the QR URL read from the current RemoteSession. It stays null until generateBarCode
     * gets that far, so phoneRegistered ignores every event before then.
     */
    String barMessage;
    private RemoteSession barcodeSession;

    TextView hint_protocol;

    Button nextButton;

    TextView serverCodeText;

    /**
     * Prepares the page, including a countdown of 120 and focus handling for both buttons. Only
     * after that does it start the QR flow through loadServerCode, whose errors are logged rather
     * than thrown.
     */
    void dismissLoading() {
        Mylog.e("\u8fdb\u5165\u5c55\u793a\u673a\u5668\u7801\u9875\u9762");
        showHintWithVideo(2131624158, true);
        startCountdown(120);
        super.playMedia("phone_deliver_barcode.mp3", false);
        setBackgroundImage(2131230816);
        AndroidButtonPressed.setButtonFocusChanged(this.nextButton);
        AndroidButtonPressed.setButtonFocusChanged(this.backButton);
        loadServerCode();
        this.hint_protocol.setText(Html.fromHtml("\u6295\u4ef6\u4ee3\u8868\u540c\u610f<font color='#0000FF'>\u300a\u514d\u8d23\u6761\u6b3e\u300b</font>"));
    }

    void refreshPage() {
        openScreenF();
    }

    void onNextClicked() {
        goToHome();
    }

    void onRegisterClicked() {
        RunTimeData.getIns().setCurrentWorkFlow(RunTimeData.WORKFLOW.OPERATOR_REGISTER);
        if (RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext).must_verify_id) {
            openScreenQ();
        } else {
            openScreenR();
        }
    }

    void stopBarCodeService() {
        RemoteSession.clearStaleSessions();
    }

    /**
     * Does nothing while the fragment is hidden, so no session is created then. Otherwise the code
     * is shown as formatted text and passed on to generateBarCode; any Throwable is logged and
     * swallowed.
     */
    void showServerCode(String serverCode) {
        try {
            if (isVisible()) {
                this.serverCodeText.setVisibility(0);
                this.serverCodeText.setText(getString(2131624218, serverCode));
                generateBarCode(serverCode);
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    void loadServerCode() {
        try {
            showServerCode(RunTimeData.getIns().getMachineConfigCached(getActivity()).server_code);
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Constructs the session, registers it and reads its QR URL in that order on the calling
     * thread. If any step throws, barMessage keeps its previous value and no new image is drawn.
     */
    void generateBarCode(String msn) {
        try {
            this.barcodeSession = new RemoteSession(getActivity().getApplicationContext(), msn);
            this.barcodeSession.register2();
            this.barMessage = this.barcodeSession.getQrUrl();
            showBarCodeImage();
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Renders barMessage as a QR bitmap with size argument 300. It returns without drawing when
     * the fragment is hidden, when barMessage is null or empty, or when createQRCode returns null;
     * each of these cases only logs.
     */
    void showBarCodeImage() {
        try {
            if (isVisible()) {
                if (TextUtils.isEmpty(this.barMessage)) {
                    Mylog.e("Barcode content is empty, using default content");
                    return;
                }
                Mylog.e("Showing barcode with content: " + this.barMessage);
                Bitmap codeBitmap = BarCodeUtil.createQRCode(this.barMessage, 300);
                if (codeBitmap != null) {
                    this.barCodeImage.setImageBitmap(codeBitmap);
                    this.barCodeImage.setVisibility(0);
                    Mylog.e("Barcode image set successfully");
                    return;
                }
                Mylog.e("Failed to create QR code bitmap");
                return;
            }
            Mylog.e("Fragment is not visible, skip showing barcode");
        } catch (Throwable e) {
            Mylog.e("Error showing barcode: " + e.getMessage(), e);
        }
    }

    void onBackClicked() {
        goToPrevious();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        stopBarCodeService();
        this.barcodeSession = null;
        super.onStop();
    }

    /**
     * MAIN_ORDERED queues delivery onto the main thread, so the navigation in onNextClicked
     * happens there even when the event is posted elsewhere. A match needs barMessage to be
     * non-null and exactly equal to bar_code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void phoneRegistered(EventPhoneConnected eventPhoneConnected) {
        if (this.barMessage != null && this.barMessage.equals(eventPhoneConnected.bar_code)) {
            Mylog.e("FragDeliverScanBarCode : mBarCode " + this.barMessage + "  eventPhoneConnect : " + eventPhoneConnected.bar_code);
            onNextClicked();
        }
    }
}
