/*
 * Runs the parcel drop-off input screen: a barcode, a receiver phone and an optional confirm
 * phone. They are typed on a number keyboard, and the barcode can also come from a serial scanner.
 * onResume connects the scanner and enters scanLoop. Every barcode, typed or scanned, goes through
 * setBarcode, which fills the field, asks the server for the phone tied to that parcel and moves
 * focus to the phone field. submitInput validates the fields, copies them into RunTimeData and
 * opens the next screen. virtualPhone and endOfMobile are set by queryPhoneInfo and reset by
 * clearInputs.
 */
package com.daldavo.locker.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.views.NumberKeyboardController;
import com.daldavo.oneserver.data.QueryPhoneResponse;
import com.daldavo.scanner.driver.GmScanner;
import com.daldavo.scanner.driver.ScannerFactory;
import com.daldavo.scanner.driver.SerialScanner;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;
import com.daldavo.util.RegExpValidatorUtils;
import com.daldavo.util.RemoteDebug;
import com.daldavo.util.StringUtil;

import java.io.IOException;

public class BaseDeliverFragment extends BaseFragment {
    EditText barcodeEdit;
    EditText phoneEdit;
    EditText phoneConfirmEdit;
    Button nextButton;
    SerialScanner scanner;
    private NumberKeyboardController keyboardController;
    private boolean virtualPhone = false;
    private String endOfMobile = "";

    void dismissLoading() {
        Mylog.e("机器端投递页面");
        showHintWithVideo(R.string.strAppBarcodeAndPhoneHint, true);
        startCountdown(90);

        keyboardController = new NumberKeyboardController(getActivity(),
                R.id.view_number_keyboard, R.xml.keyboard_deliver);
        boolean enabled = MyPreference.getInstance(getActivity())
                .isKeyboardVoiceEnabled();
        keyboardController.setSoundEnabled(enabled);
        keyboardController.registerEditText(R.id.inputBarcode);
        keyboardController.registerEditText(R.id.inputPhoneNumber);
        keyboardController.registerEditText(R.id.inputPhoneNumberConfirm);

        super.playMedia("input_barcode_and_phone_number.mp3", false);

        barcodeEdit.requestFocus();

        barcodeEdit.addTextChangedListener(resetWatcher);
        phoneEdit.addTextChangedListener(resetWatcher);

        // submitInput reads the same preference, so the confirm field is compared only while it is
        // shown.
        boolean doubleInput = MyPreference.getInstance(getActivity())
                .isPhoneDoubleInput();
        if (doubleInput) {
            phoneConfirmEdit.setVisibility(View.VISIBLE);
        } else {
            phoneConfirmEdit.setVisibility(View.GONE);
        }

        AndroidButtonPressed.setButtonFocusChanged(this.nextButton);

        addPhoneWatcher(phoneEdit, phoneConfirmEdit);

        barcodeEdit.addTextChangedListener(new TextWatcher( ) {

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString();
                // Fires only when the text has leading or trailing whitespace, e.g. "AB12\n".
                // Plain typing of "AB12" never starts a lookup.
                if (ss != null && !ss.trim().equals(ss)) {
                    onBarcodeEntered();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

    }

    /**
     * Each pass reads at most one code and then calls itself again. Reading stops only when the
     * fragment is not visible, or when a GmScanner has delivered a code.
     */
    void scanLoop() {
    	
        if (!isVisible()) {
            return;
        }
        
        // Held so that wait() below owns this fragment's monitor. The monitor is released while
        // waiting.
        synchronized (this) {

            if (scanner != null && scanner.isConnected()) {
                try {
                    scanner.closeSerialHelper();
                    String package_code = scanner.throttleBeforeSend();
                    Mylog.d("package_code =" + package_code);
                    
                    if(package_code != null){
	                    setBarcode(package_code.trim());

	                    // Pauses up to 3 s before the next read. A notify on this fragment would
	                    // end the pause early.
	                    this.wait(3000);
	                    
	                    if (scanner instanceof GmScanner) {
	                        Mylog.d("ScannerGM, We don not open scanner again");
	                        return;
	                    }    

	                	Mylog.d("Not ScannerGM!");
                    }
                } catch (Throwable e) {
                	RemoteDebug.reportHWError(AppGlobals.appContext, "Scanner error:::", e);
                    Mylog.e(e);
                }
            }
        }
        scanLoop();
    }

    void onBarcodeEntered() {

        processBarcodeText();

    }

    void processBarcodeText() {

        try {
            // Requiring focus means whitespace added while another field has focus does not start
            // a lookup.
            if (isVisible() && barcodeEdit.isFocused()) {
                setBarcode(barcodeEdit.getText().toString().trim());
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }

    }

    void submitInput() {

    	Mylog.d("mIsVirtualPhone=" + virtualPhone);
        nextButton.setClickable(false);

        String phone = null;
        String barcode = barcodeEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        String phone2 = phoneConfirmEdit.getText().toString().trim();

        boolean doubleInput = MyPreference.getInstance(getActivity())
                .isPhoneDoubleInput();

        // The checks run in this order and the first hit wins. An empty barcode passes
        // isValidBarcode and is caught on the next branch. For a normal waybill, phone
        // "1380000000" (10 digits) reaches errAppInputPhoneIncorrect.
        if (!isValidBarcode(barcode)) {
            showErrorResource(R.string.errAppInputBarcodeIncorrect);
        } else if ((barcode.length() == 0) || phone.length() == 0) {
            showErrorResource(R.string.errAppInputBarcodeNotNull);
        } else if (!virtualPhone && (!phone.equals(phone2) && doubleInput)) {
            showErrorResource(2131624163);
        } else if (!virtualPhone && phone.length() != 11) {
            showErrorResource(R.string.errAppInputPhoneIncorrect);
        } else {
            // Written only after every check has passed. endOfMobile from the server lookup is
            // stored as the real-phone value.
            RunTimeData.getIns().setItemCode(barcode);
            RunTimeData.getIns().setReceiverPhoneNumber(phone);
            RunTimeData.getIns().setYinSiMianDan( virtualPhone );
            RunTimeData.getIns().setYinSiMianDanRealPhone(endOfMobile);

            // Privacy waybills go straight to screen D and skip the package-code pattern check.
            if (virtualPhone) {
            	Mylog.d("mIsVirtualPhone");
                super.openScreenD();
            } else {
                checkPackageCodeAndNext(barcode);
            }
        }
        // Reached on every branch, so the button is unlocked again even after an error message.
        nextButton.setClickable(true);

    }

    void checkPackageCodeAndNext(final String package_code) {
        try {
            String strRegex = RunTimeData.getIns()
                    .getMachineConfigCached(getActivity()).package_code_regex;
            // A null or empty regex means no pattern check. matches needs the whole code to fit,
            // and any exception, such as an invalid pattern, also leads to openScreenB.
            if (!StringUtil.isStringNullOrEmpty(strRegex)) {
                boolean match = package_code.matches(strRegex);
                if (!match) {
                    // The dialog's ResetInputCallback empties and refocuses the barcode field when
                    // its positive button is pressed.
                    showUnknownPackageDialog(package_code);
                } else {
                    super.openScreenB();
                }
            } else {
                super.openScreenB();
            }
        } catch (Throwable e) {
            Mylog.e("checckPackageCodeAndNext");
            super.openScreenB();
        }

    }

    void clearInputs() {
        barcodeEdit.setText("");
        phoneEdit.setText("");
        // Resets the privacy state so the next submit applies the phone checks again.
        virtualPhone = false;
        endOfMobile = "";
    }

    /**
     * Rejects null, more than 32 characters (so 33 fails, 32 passes) and anything IsUrl accepts.
     * The empty string passes here.
     */
    boolean isValidBarcode(String s) {

        if (s == null) {
            return false;
        }

        if (s.length() > 32) {
            return false;
        }

        if (RegExpValidatorUtils.IsUrl(s)) {
            return false;
        }

        return true;
    }

    void queryPhoneInfo(String code) {

        try {
            // A blocking server call. A null response throws at success() and lands in the catch.
            QueryPhoneResponse phone = ServerClient.getInstance().queryPhoneByPackage(
                    code);
            if (phone.success()) {
            	// On success the privacy flag and the masked number tail come from the response
            	// before the phone is filled.
            	virtualPhone = phone.isSecretWayBill;
            	endOfMobile = phone.endOfMobileNumber;
                fillPhone(phone.phone);
            	return;
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
        
        // Any failure clears the privacy state, so a previous parcel's flag is not carried into
        // this one.
        virtualPhone = false;
    	endOfMobile = "";
    }

    void fillPhone(String phone) {
        if (isVisible()) {
            try {

                // Both fields get the same number, so submitInput's confirm comparison passes for
                // a server-filled phone.
                phoneEdit.setText(phone);
                phoneConfirmEdit.setText(phone);

            } catch (Throwable e) {
                Mylog.e(e);
            }
        }
    }

    void showUnknownPackageDialog(final String package_code) {

        showErrorDialog(getString(R.string.dlgWrongBarcodeTitle), null,
                getString(R.string.dlgWrongBarcodeDesc, package_code),
                new ResetInputCallback(this));
    }

    void setBarcode(String code) {
        // Ignores empty codes and calls after the view is gone; a scanner result arriving late
        // does nothing.
        if (isVisible() && barcodeEdit != null
                && !StringUtil.isStringNullOrEmpty(code)) {
            barcodeEdit.setText(code);
            queryPhoneInfo(code);
            phoneEdit.requestFocus();
        }

    }

    @Override
    public void onPause() {
        Mylog.d("onPause called");
        // Errors are reported, but super.onPause still runs.
        if (scanner != null) {
            try {
            	scanner.drainStaleData(); // 清空缓冲区，放在停止扫描之前
            	scanner.disconnect(); 
            } catch (IOException e) {
            	RemoteDebug.reportHWError(AppGlobals.appContext, "stopScanner", e);
                Mylog.e(e);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Mylog.d("onResume Called");
        super.onResume();

        try {
            // Each resume builds, connects and clears a new scanner only when isDevicePath says
            // so. Any failure is reported and the screen continues without scanning.
            if (ScannerFactory.isDevicePath(getActivity())) {

                scanner = ScannerFactory.getScanner(getActivity());

                scanner.connect();
                scanner.clearReceiveBuffer();

                scanLoop();
            }
        } catch (Throwable e) {
        	RemoteDebug.reportHWError(AppGlobals.appContext, "initScanner", e);
            Mylog.e(e);
        }

    }
}
