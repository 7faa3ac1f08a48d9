/*
 * Runs the pickup page, where a parcel is found either by a typed code or by a phone scanning an
 * on-screen QR code. initPickupPage sets up media, the countdown, the keypad and an auto-submit
 * text watcher, then fetches the bar code. loadBarCode shows the code and starts pollChannel,
 * which checks the scan result until it succeeds. Typed codes go through onSubmitClick to
 * checkPickupCode, which branches on the server's result type. Both paths store the channel in
 * RunTimeData and call routeByPrice, which opens one of two screens depending on whether a price
 * is due.
 */
package com.daldavo.locker.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldavo.locker.R;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.api.ServerClient;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.CheckPick;
import com.daldavo.oneserver.data.ExpiredPrice;
import com.daldavo.oneserver.data.GetBarCode;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.BarCodeUtil;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;
import com.daldavo.util.StringUtil;

import java.io.IOException;

public class PickupFragment2 extends BaseFragment {
	Button scanButton, submitButton;
	ImageView qrImage;
	EditText codeInput;
	private com.daldavo.locker.ui.views.NumberKeyboardController keypad;
	GetBarCode barCode;

	void initPickupPage() {
		Mylog.e("进入取件页面-->扫码+输入");


		showNoticeWithVideo("取件", true);
		// 5 * 60 gives a 300-second countdown.
		startCountdown(5 * 60);
		super.playMedia("weixin_pickup_saoma.mp3", true);

		// 初始化实例
		initDevice();


		setBackgroundImage(2131230816);


		keypad = new com.daldavo.locker.ui.views.NumberKeyboardController(getActivity(),
				R.id.keypad_view, 2131820546);
		boolean k = MyPreference.getInstance(getActivity()).isKeyboardVoiceEnabled();
				
		keypad.setSoundEnabled(k);
		keypad.registerEditText(R.id.code);

		codeInput.requestFocus();
		codeInput.addTextChangedListener(resetWatcher);

		AndroidButtonPressed.setButtonFocusChanged(scanButton);
		AndroidButtonPressed
				.setButtonFocusChanged(submitButton);


		// Cleared first, so if the query in loadBarCode fails the field stays null rather than
		// holding an earlier page's code.
		barCode = null;
		loadBarCode();

		ServerClient.getInstance().logout();
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if (TextUtils.isEmpty(value))
					return;

				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// A missing preference defaults to mode 1, and any other stored value never
				// auto-submits. Example: in mode 1, typing the eighth digit of 12345678 clicks
				// submit, while seven digits do nothing.
				int pickup_mode = share.getInt("pickup_code_mode", 1);
				// mode 0 takes 6-digit codes, mode 1 takes 8-digit codes
				boolean canSubmit = false;
				if (pickup_mode == 0) {
					if (value.length() == 6)
						canSubmit = true;
				} else if (pickup_mode == 1) {
					if (value.length() == 8)
						canSubmit = true;
				}

				if (canSubmit) {
					Mylog.e("输入的取件码为：" + value);
					// performClick runs the submit listener, the same path a tap takes.
					submitButton.performClick();
				}
			}
		});
	}

	void checkPickupCode() {
		// markResumed pairs with markPaused in the Runnable posted by the finally block, which is
		// posted only while the fragment is visible.
		markResumed();
		if(RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext).must_verify_id_only_capture)
		{
			// Waits 200 ms before reading the input when the cached machine config has
			// must_verify_id_only_capture set.
			SystemClock.sleep(200);
		}
		
		try {
			String code = codeInput.getText().toString();
			Mylog.e("输入取货码" + code);
			CheckPick pick = ServerClient.getInstance().inspectPickupCodeOne(code);

			// Only types 1 to 6 have a branch. A successful result of any other type shows
			// nothing.
			if (pick.success()) {
				Mylog.e(code + pick.getType_msg());
			if (pick.getType() == 1) {
					showErrorResource(2131624136);

				} else if (pick.getType() == 2) {
					// false marks a typed-code pickup. pollChannel sets true for a scan pickup.
					RunTimeData.getIns().setSaoMaPickup(false);

					RunTimeData.getIns().setCurrentChannel(pick.getChannelbox());
					routeByPrice(pick.getChannelbox());

				} else if (pick.getType() == 3) {
					String msg = pick.getChannelbox().machine_sms_name + "，"
							+ pick.getChannelbox().machine_id;
					showDialogText("您的快递不在本柜机上，请到以下柜机进行领取\n" + msg, null);
				} else if (pick.getType() == 4) {
					showDialogText(pick.getType_msg() + "\n取出时间："
							+ pick.getChannelbox().take_time, null);
				} else if (pick.getType() == 5) {
					showDialogText("您的快递进行过二次投递，请使用最新的取件码。", null);
				} else if (pick.getType() == 6) {
					String msg = "您的快递已取出" + "\n取出时间："
							+ pick.getChannelbox().take_time + "\n取出柜机："
							+ pick.getChannelbox().machine_sms_name + "——"
							+ pick.getChannelbox().machine_id + "\n取出格口："
							+ pick.getChannelbox().getChannelNumberReadable();
					showDialogText(msg, null);
				}

			} else {
				Mylog.e("未查到快件");
				showErrorResource(2131624136);
			}
		} catch (Throwable e) {
			// Any failure, including an unparsable price in routeByPrice, is reported remotely and
			// logged, and the user sees an error resource.
			RemoteDebug.reportError(AppGlobals.appContext,
					"FragGetInput.checkUserInfo", e);
			Mylog.e(e);
			showErrorResource(2131624219);
		} finally {
			// Turns the submit button back on after onSubmitClick disabled it. This is posted to
			// the UI thread because the method may run in the background. When the fragment is not
			// visible, the button stays unclickable.
			if (isVisible()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						markPaused();
						try {
							if (submitButton != null && isVisible())
								submitButton.setClickable(true);
						} catch (Throwable e) {
							Mylog.e(e);
						}
					}
				});
			}
		}
	}

	void routeByPrice(Channel channel) throws IOException {

		ExpiredPrice res = ServerClient.getInstance().queryExpiredPrice(
				channel.pkid);
		// The price arrives as a string. "0.00" parses to 0 and opens screen H, while "1.5" stores
		// the price and opens screen I. An unparsable or null price throws to the caller.
		float price = Float.parseFloat(res.getPrice());
		if (price <= 0) {
			super.openScreenH();
		} else {
			RunTimeData.getIns().setExpiredPrice(res);
			super.openScreenI();
		}
	}

	void loadBarCode() {
		try {
			barCode = ServerClient.getInstance().queryGetBarCode();
			// With an empty or missing bar code, no QR code is shown and polling never starts.
			if (!StringUtil.isStringNullOrEmpty(barCode.bar_code)) {
				showQrCode(barCode.bar_code);
				pollChannel();
			}
		} catch (Throwable e) {
			Mylog.e(e);
		}
	}

	void onScanClick() {
		openScreenJ();
	}

	void onSubmitClick() {
		// Stays disabled until the finally block in checkPickupCode turns it back on.
		submitButton.setClickable(false);
		checkPickupCode();
	}

	void showQrCode(String content) {
		try {
			// The image height serves as the side length of the square QR bitmap.
			int width = qrImage.getHeight();
			Bitmap bitmap = BarCodeUtil.createQRCode(content, width);
			qrImage.setImageBitmap(bitmap);
		} catch (Throwable e) {
			Mylog.e(e);
		}
	}

	void clearCodeInput() {
		codeInput.setText("");
	}

	void initDevice() {
		try {
			BoxInfoManagerFactory.getBoxInfoManager(getActivity(),
					isFreshMode());
		} catch (Throwable e) {
			Mylog.e(e);
		}
	}

	void pollChannel() {
		// Visibility is checked both before and after the server call, so a hidden fragment ends
		// the polling chain.
		if (!isVisible()) {
			return;
		}

		try {
			Channel channel = ServerClient.getInstance().checkSaomaResult(
					barCode.machine_vcode, getTypeTag());
			Mylog.d(channel.toString());
			if (!isVisible()) {
				return;
			}

			if (channel.success()) {
				RunTimeData.getIns().setSaoMaPickup(true);
				RunTimeData.getIns().setCurrentChannel(channel);
				// On success the chain stops here. A failed result or an exception falls through
				// to another poll.
				routeByPrice(channel);
				return;
			}
		} catch (Exception e) {
			Mylog.e(e);
		}
		// scan not confirmed yet: poll again
		pollChannel();
	}
}
