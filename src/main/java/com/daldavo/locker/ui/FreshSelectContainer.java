/*
 * A fresh-mode selection screen: dismissLoading shows a hint with video and starts a countdown of
 * 30; resetState goes home.
 */
package com.daldavo.locker.ui;

import android.widget.Button;

import com.daldavo.locker.R;

public class FreshSelectContainer extends BaseFragment {
	Button selectButton;

	void dismissLoading() {
		showHintWithVideo(R.string.select_container_voice2, true);
		startCountdown(30);
	}

	void resetState() {
		super.goToHome();
	}
}
