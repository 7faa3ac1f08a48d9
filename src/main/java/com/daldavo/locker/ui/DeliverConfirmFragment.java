/*
 * Drives the manual delivery-confirmation page. initConfirmPage sets the hint, a countdown, audio,
 * the background and button focus effects. Three prompt methods each attach a dialog callback
 * whose confirm action calls back into this fragment. openChannelQuietly opens the current
 * channel's box, and onCancelSucceeded picks the next screen from isUnderPost.
 */
package com.daldavo.locker.ui;

import android.widget.Button;

import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;

public class DeliverConfirmFragment extends DeliverResultFragment {
	Button reselectButton, clearButton, confirmButton;

	void initConfirmPage() {
		showHintWithVideo(2131624103, true);
		hideOverlay();
		// 2 * 60 gives a 120-second countdown.
		startCountdown(2 * 60);
		super.playMedia("deliver_human_confirm.mp3", true);
		super.dismissLoading();
		setBackgroundImage(2131230816);
		AndroidButtonPressed.setButtonFocusChanged(reselectButton);
		AndroidButtonPressed.setButtonFocusChanged(clearButton);
		AndroidButtonPressed.setButtonFocusChanged(confirmButton);
	}

	void showClearInputDialog() {
		Boolean.valueOf(true);
		showErrorDialog(getString(2131624139),
				getString(2131624097),
				getString(2131624140), new ClearInputDialogCallback(
						this));
	}

	@Override
	public void onCancelSucceeded(long channelPkid, String cause) {
		if (isUnderPost())
			openScreenN();
		else
			openScreenC();
	}

	void showConfirmDeliveryDialog() {
		Boolean.valueOf(true);
		showErrorDialog(getString(2131624008),
				getString(2131624097),
				getString(2131624125),
				new ConfirmDeliveryDialogCallback(this));
	}

	void showReselectDialog() {
		Boolean.valueOf(true);
		showErrorDialog(getString(2131624030),
				getString(2131624097),
				getString(2131624216),
				new ReselectDialogCallback(this));
	}

	void openChannelQuietly() {
		try {
			// Any failure, including a null channel, is only logged, so the clear-input callback
			// still goes on to dismiss its dialog.
			boxInfoManager.openBoxWithMode(channel.channel_number, false);
		} catch (Throwable e) {
			Mylog.e(e);
		}
	}
}
