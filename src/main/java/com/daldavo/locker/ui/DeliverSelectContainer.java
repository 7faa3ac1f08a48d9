/*
 * Lets the user pick a box size for a delivery or fresh drop-off. It fetches prices, free counts
 * and the operator balance from ServerClient.queryBoxSizePriceBalance and sends the chosen size to
 * ServerClient.applyBox. dismissLoading puts placeholders in place and calls loadBoxInfo, which
 * stores the reply in boxInfo and passes it to updatePrices to fill the texts, set each size
 * button clickable and show rows. Each size path disables all size buttons and calls
 * requestContainer, which records the size in RunTimeData and, on a successful Channel, stores it
 * there and calls openScreenW. A failure in either server call ends in the retry dialog, whose
 * RetryCallback reruns loadBoxInfo; updatePrices is the only method here that makes size buttons
 * clickable again.
 */
package com.daldavo.locker.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.R;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.oneserver.data.BoxCount;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.QueryBoxCombinedInfo;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;

import java.io.IOException;

public class DeliverSelectContainer extends BaseFragment {
	Button mlButton;
	Button largeButton;
	Button xlargeButton;
	Button closeButton;
	TextView balanceText;
	/**
	 * Left/right view pairs for each size row; the show*Rows methods only ever set them visible,
	 * so a row once shown stays shown while this view exists.
	 */
	View xsmallLeft;
	View xsmallRight;
	View xlargeLeft;
	View xlargeRight;
	View xxsmallLeft;
	View xxsmallRight;
	View largeLeft;
	View largeRight;
	View smLeft;
	View smRight;
	View mlLeft;
	View mlRight;
	View middleLeft;
	View middleRight;
	View smallButton;
	View smallIndicator;
	/**
	 * Holds the last reply from queryBoxSizePriceBalance, assigned before its success check, so a
	 * failed reply replaces an earlier good one; updatePrices reads it without a null check and
	 * relies on its own catch.
	 */
	private QueryBoxCombinedInfo boxInfo;
    TextView xsmallCountText;
	TextView xxsmallCountText;
	TextView smallCountText;
	TextView smCountText;
	TextView middleCountText;
	TextView mlCountText;
    TextView largeCountText;
	TextView xlargeCountText;
    Button xsmallButton;
	Button xxsmallButton;
	Button smallButtonPrice;
	Button smButton;
    Button middleButton;
	
	
	/**
	 * Stops a failed load from opening the retry dialog once the fragment is no longer visible,
	 * for example when the screen was left while the query ran.
	 */
	private void retryIfVisible() {
		if (!isVisible()) {
			return ;
		}
		
		showRetryDialog();
	}
	
	/**
	 * Every count and the balance are set to "?" first, so if the load fails the screen shows "?"
	 * rather than numbers from an earlier visit; updatePrices overwrites them on success.
	 */
	void dismissLoading() {
		showHintWithVideo(R.string.select_container_to_open, true);
		startCountdown(60);
		xsmallCountText.setText(getString(R.string.deliver_count_down, "?"));
		xxsmallCountText.setText(getString(R.string.deliver_count_down, "?"));
		smallCountText.setText(getString(R.string.deliver_count_down, "?"));
		smCountText.setText(getString(R.string.deliver_count_down, "?"));
		middleCountText.setText(getString(R.string.deliver_count_down, "?"));
		mlCountText.setText(getString(R.string.deliver_count_down, "?"));
		largeCountText.setText(getString(R.string.deliver_count_down, "?"));
		xlargeCountText.setText(getString(R.string.deliver_count_down, "?"));
		balanceText.setText(getString(R.string.operator_balance, "?"));
		
		try {
			// The returned manager is not kept; any Throwable is only logged so the box info load
			// below still runs.
			BoxInfoManagerFactory.getBoxInfoManager(getActivity(), isFreshMode());
		} catch (Throwable e) {
			Mylog.e(e);
		}
		
		loadBoxInfo();
		playMedia("select_container.mp3", false);
		AndroidButtonPressed.setButtonFocusChanged(xlargeButton);
		AndroidButtonPressed.setButtonFocusChanged(largeButton);
		
		AndroidButtonPressed.setButtonFocusChanged(middleButton);
		AndroidButtonPressed.setButtonFocusChanged(mlButton);
		
		AndroidButtonPressed.setButtonFocusChanged(smallButtonPrice);
		AndroidButtonPressed.setButtonFocusChanged(smButton);
		
		AndroidButtonPressed.setButtonFocusChanged(xsmallButton);
		AndroidButtonPressed.setButtonFocusChanged(xxsmallButton);
		
		AndroidButtonPressed.setButtonFocusChanged(closeButton);
		disableAllButtons();
		// Uses the locally cached BoxCount, independent of the server reply, to show the xlarge
		// and xsmall rows; a null count skips this and any error is only logged.
		try {
			BoxCount count = RunTimeData.getIns().getBoxCount();
			
			if (count != null) {
				if (count.total_count_deliver_xlarge > 0) {
					showXlargeRows();
				}
				
				if (count.total_count_deliver_xsmall > 0) {
					showXsmallRows();
				}
			}
		} catch (Throwable e) {
			Mylog.e(e);
		}
	}

	/**
	 * Covers only the eight size buttons; closeButton is left as it is.
	 */
	void disableAllButtons() {
		xxsmallButton.setClickable(false);
		xsmallButton.setClickable(false);
		smallButtonPrice.setClickable(false);
		smButton.setClickable(false);
		middleButton.setClickable(false);
		mlButton.setClickable(false);
		largeButton.setClickable(false);
		xlargeButton.setClickable(false);
		
	}
	
	/**
	 * Each size wrapper first disables every size button, so further clicks on them are not taken,
	 * then hands its size code unchanged to requestContainer.
	 */
	void requestLargeBox() {
		disableAllButtons();
		requestContainer("SIZE_L");
	}
	
	void requestMediumBox() {
		disableAllButtons();
		requestContainer("SIZE_M");
	}
	
	void requestMlBox() {
		disableAllButtons();
		requestContainer("SIZE_ML");
	}
	
	void requestContainer(String sizeName) {
		// Paired with markPaused in the finally block, so the pair stays balanced on success, on a
		// rejected reply and on any exception.
		markResumed();

		try {
			// The size is stored before the server call, so RunTimeData keeps it even when the
			// apply fails.
			RunTimeData.getIns().setBoxSize(sizeName);
			final Channel channel = ServerClient.getInstance()
                .applyBox(isFreshMode() ? "TYPE_FRESH" : "TYPE_DELIVER",
                          sizeName,
                          RunTimeData.getIns().getItemCode(),
                          RunTimeData.getIns().getReceiverPhoneNumber(),
                          ""
                );

			if (channel.success()) {
				RunTimeData.getIns().setCurrentChannel(channel);
				super.openScreenW();
			} else {
				showErrorResource(R.string.sorry_transaction_failed);
				// Thrown only to reach the shared catch, so a rejected reply is reported remotely
				// and the retry dialog follows the error message.
				throw new Exception("DeliverSelectContainer::requestContainerFromServer " + channel.toString());
			}
		} catch (Throwable e) {
			RemoteDebug.reportError(AppGlobals.appContext, "DeliverSelectContainer::requestContainerFromServer", e);
			Mylog.e(e);
			// The retry dialog reloads box info; it does not resend this request, but a successful
			// reload makes the size buttons clickable again through updatePrices.
			showRetryDialog();
		} finally {
			markPaused();
		}
	}
	
	void requestSmBox() {
		disableAllButtons();
		requestContainer("SIZE_SM");
	}
	
	void requestSmallBox() {
		disableAllButtons();
		requestContainer("SIZE_S");
	}
	
	void requestXlargeBox() {
		disableAllButtons();
		requestContainer("SIZE_XL");
	}

	
	void requestXsmallBox() {
		disableAllButtons();
		requestContainer("SIZE_XS");
	}

	void requestXxsmallBox() {
		disableAllButtons();
		requestContainer("SIZE_XXS");
	}

	void goBack() {
		super.goToPrevious();
	}

	void loadBoxInfo() {
		// Returns before markResumed, so when not visible there is no query and no
		// markResumed/markPaused pair.
		if (!isVisible()) {
			return ;
		}
		
		markResumed();
		try {
			
			boxInfo = ServerClient.getInstance().queryBoxSizePriceBalance();
	
			// A null reply makes this line throw, which takes the same catch path as an
			// unsuccessful one.
			if (boxInfo.success()) {
                updatePrices();
			} else {
				throw new IOException("DeliverSelectContainer::queryServer error " + boxInfo.toString());
			}
		} catch (Throwable e) {
			Mylog.e(e);
			RemoteDebug.reportError(AppGlobals.appContext, "DeliverSelectContainer::queryServer", e);
			retryIfVisible();
		} finally {
			markPaused();
		}
	}


	void showLargeRows() {
		largeLeft.setVisibility(View.VISIBLE);
		largeRight.setVisibility(View.VISIBLE);
	}

	void showMiddleRows() {
		middleRight.setVisibility(View.VISIBLE);
		middleLeft.setVisibility(View.VISIBLE);
	}

	void showMlRows() {
		mlLeft.setVisibility(View.VISIBLE);
		mlRight.setVisibility(View.VISIBLE);
	}

	void showRetryDialog() {
		// One dialog serves both server calls; its RetryCallback positive click always reruns
		// loadBoxInfo.
		super.showDialogResource(R.string.failed_to_get_price_info_retry, new RetryCallback(this));
	}

	void showSmRows() {
		smRight.setVisibility(View.VISIBLE);
		smLeft.setVisibility(View.VISIBLE);
	}

	void showSmallRows() {
		smallButton.setVisibility(View.VISIBLE);
		smallIndicator.setVisibility(View.VISIBLE);
	}

	void showXsmallRows() {
		xsmallRight.setVisibility(View.VISIBLE);
		xsmallLeft.setVisibility(View.VISIBLE);
	}
	
	void showXlargeRows() {
		xlargeLeft.setVisibility(View.VISIBLE);
		xlargeRight.setVisibility(View.VISIBLE);
	}
	
	void showXxsmallRows() {
		xxsmallRight.setVisibility(View.VISIBLE);
		xxsmallLeft.setVisibility(View.VISIBLE);
	}
	
	
	void updatePrices() {
		// getString needs an attached activity, so the method leaves all views untouched when
		// detached or hidden.
		if (!isVisible() || getActivity() == null) {
			Mylog.w("Not visible or no activity attached");
			return ;
		}
		
		try {
			balanceText.setText(getString(R.string.operator_balance, String.valueOf(boxInfo.operator_balance)));

			this.xlargeButton.setText(getString(R.string.deliver_price_xlarge, "" + boxInfo.price_xlarge));
			this.largeButton.setText(getString(R.string.price_large, "" + boxInfo.price_large));
			this.mlButton.setText(getString(R.string.deliver_price_ml, "" + boxInfo.price_ml));
			this.middleButton.setText(getString(R.string.deliver_price_middle, "" + boxInfo.price_middle));
			this.smButton.setText(getString(R.string.deliver_price_sm, "" + boxInfo.price_sm));
			this.smallButtonPrice.setText(getString(R.string.deliver_price_small, "" + boxInfo.price_small));
			this.xsmallButton.setText(getString(R.string.deliver_price_xsmall, "" + boxInfo.price_xsmall));
			this.xxsmallButton.setText(getString(R.string.deliver_price_xxsmall, "" + boxInfo.price_xxsmall));


			xxsmallCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_xxsmall));
			xsmallCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_xsmall));
			smallCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_small));
			smCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_sm));
			middleCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_middle));
			mlCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_ml));
			largeCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_large));
			xlargeCountText.setText(getString(R.string.deliver_count_down, "" + boxInfo.empty_count_deliver_xlarge));


			// A size is only selectable when a box is free and the balance covers its price.
			xlargeButton.setClickable(boxInfo.empty_count_deliver_xlarge > 0 && boxInfo.operator_balance >= boxInfo.price_xlarge);
			// For example, with operator_balance 5, price_large 6 and three free large boxes,
			// largeButton stays unclickable; with balance 6 the >= test passes and it becomes
			// clickable.
			largeButton.setClickable(boxInfo.empty_count_deliver_large > 0 && boxInfo.operator_balance >= boxInfo.price_large);
			mlButton.setClickable(boxInfo.empty_count_deliver_ml > 0 && boxInfo.operator_balance >= boxInfo.price_ml);
			middleButton.setClickable(boxInfo.empty_count_deliver_middle > 0 && boxInfo.operator_balance >= boxInfo.price_middle);
			smButton.setClickable(boxInfo.empty_count_deliver_sm > 0 && boxInfo.operator_balance >= boxInfo.price_sm);
			smallButtonPrice.setClickable(boxInfo.empty_count_deliver_small > 0 && boxInfo.operator_balance >= boxInfo.price_small);
			xsmallButton.setClickable(boxInfo.empty_count_deliver_xsmall > 0 && boxInfo.operator_balance >= boxInfo.price_xsmall);
			xxsmallButton.setClickable(boxInfo.empty_count_deliver_xxsmall > 0 && boxInfo.operator_balance >= boxInfo.price_xxsmall);
			
			// Rows depend on total counts, not free counts: with total_count_deliver_ml 4 and
			// empty_count_deliver_ml 0 the ml row is shown but mlButton is unclickable.
			if (boxInfo.total_count_deliver_xlarge > 0) {
				this.showXlargeRows();
			}
			
			if (boxInfo.total_count_deliver_xsmall > 0) {
				this.showXsmallRows();
			}
			
			if (boxInfo.total_count_deliver_xxsmall > 0) {
				this.showXxsmallRows();
			}
			
			if (boxInfo.total_count_deliver_small > 0) {
				this.showSmallRows();
			}
			
			
			if (boxInfo.total_count_deliver_sm > 0) {
				this.showSmRows();
			}
			
			
			if (boxInfo.total_count_deliver_middle > 0) {
				this.showMiddleRows();
			}
			
			if (boxInfo.total_count_deliver_ml > 0) {
				this.showMlRows();
			}
			
			if (boxInfo.total_count_deliver_large > 0) {
				this.showLargeRows();
			}
		} catch (Throwable e) {
			// An exception part way through leaves every later view as it was, such as "?" counts
			// or unclickable buttons, and is only logged.
			Mylog.e(e);
		}
	}
}
