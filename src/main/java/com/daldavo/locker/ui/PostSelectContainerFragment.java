/*
 * Lets a courier pick a locker compartment size for the current post record. dismissLoading starts
 * the screen: it shows the selecting hint, starts a 60-second countdown, disables all eight size
 * views and asks the server for per-size prices, totals and empty counts. queryDeliverContainers
 * stores that reply in deliverQueryInfo, and showDeliverCounts puts it on screen, making a size
 * view clickable only when its empty count is above zero. Tapping a size disables every size view
 * and calls requestContainer, which applies for a box, stores the returned channel in RunTimeData
 * and opens the next screen. Any failure ends in the retry dialog, whose confirm button reruns the
 * count query.
 */
package com.daldavo.locker.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.locker.ui.views.ConfirmDialogFragment;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.PostRecord;
import com.daldavo.oneserver.data.QueryBoxCombinedInfo;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;

import java.io.IOException;

public class PostSelectContainerFragment extends BaseFragment {

    /**
     * Latest reply of queryBoxSizePriceBalance, written by queryDeliverContainers and read by
     * showDeliverCounts. It is assigned before the success check, so it can also hold a failed
     * reply.
     */
    private QueryBoxCombinedInfo deliverQueryInfo;

    Button actionButton;
    TextView courierInfoText;

    /**
     * Size views from smallest to largest. showDeliverCounts makes each one visible when its size
     * has an empty compartment, and it stays clickable only while that count is above zero.
     */
    View xxSmallSizeView;
    View xSmallSizeView;
    View smallSizeView;
    View smSizeView;
    View middleSizeView;
    View mlSizeView;
    View largeSizeView;
    View xlargeSizeView;

    /**
     * Price labels, filled with String.valueOf of the matching price field, so they show the raw
     * number with no currency or formatting.
     */
    TextView priceXxSmall;
    TextView priceXSmall;
    TextView priceSmall;
    TextView priceSm;
    TextView priceMiddle;
    TextView priceMl;
    TextView priceLarge;
    TextView priceXlarge;

    /**
     * Total compartment count per size, shown as received from the server.
     */
    TextView totalCountXxSmall;
    TextView totalCountXSmall;
    TextView totalCountSmall;
    TextView totalCountSm;
    TextView totalCountMiddle;
    TextView totalCountMl;
    TextView totalCountLarge;
    TextView totalCountXlarge;

    /**
     * Empty compartment count per size. The same numbers decide each size view's visibility and
     * clickability.
     */
    TextView emptyCountXxSmall;
    TextView emptyCountXSmall;
    TextView emptyCountSmall;
    TextView emptyCountSm;
    TextView emptyCountMiddle;
    TextView emptyCountMl;
    TextView emptyCountLarge;
    TextView emptyCountXlarge;

    /**
     * A dialog is shown only while the fragment is visible. A query that fails after the screen is
     * left therefore ends silently, with just the log entry and the error report.
     */
    private void showRetryIfVisible() {
        if (!isVisible()) return;
        showRetryDialog();
    }

    /**
     * Order matters: the size views are disabled before the query, so none can be tapped until
     * showDeliverCounts enables those with empty compartments. If the fragment is not visible, the
     * query returns at once and the views stay disabled. The current post record must be non-null,
     * and any null field in it appears as the text null in the courier label through string
     * concatenation.
     */
    void dismissLoading() {
        showHintWithVideo(R.string.selecting, true);
        startCountdown(60);
        unableSizeButton();
        queryDeliverContainers();
        playMedia("select_container.mp3", false);
        AndroidButtonPressed.setButtonFocusChanged(largeSizeView);
        AndroidButtonPressed.setButtonFocusChanged(mlSizeView);
        AndroidButtonPressed.setButtonFocusChanged(middleSizeView);
        AndroidButtonPressed.setButtonFocusChanged(smallSizeView);
        AndroidButtonPressed.setButtonFocusChanged(smSizeView);
        AndroidButtonPressed.setButtonFocusChanged(xSmallSizeView);
        AndroidButtonPressed.setButtonFocusChanged(xxSmallSizeView);
        AndroidButtonPressed.setButtonFocusChanged(xlargeSizeView);
        bindDeviceContainer();
        PostRecord postRecord = RunTimeData.getIns().getCurrentPostRecord();
        String s1 = "快递员：" + postRecord.post_company + " " + postRecord.operator + "\n 收件人：" + postRecord.receiver_name + " " +  postRecord.receiver_phone + "\n" + postRecord.receiver_address;
        courierInfoText.setText(s1);
    }

    /**
     * Only clickability changes here. Visibility is left as it is, so views already shown stay on
     * screen but ignore taps.
     */
    void unableSizeButton() {
        xxSmallSizeView.setClickable(false);
        xSmallSizeView.setClickable(false);
        smallSizeView.setClickable(false);
        smSizeView.setClickable(false);
        middleSizeView.setClickable(false);
        mlSizeView.setClickable(false);
        largeSizeView.setClickable(false);
        xlargeSizeView.setClickable(false);
    }

    /**
     * Disabling first stops a second tap while the request is in flight. After a failed request
     * the views stay disabled until the retry dialog's query reaches showDeliverCounts again.
     */
    void selectSizeL() {
        unableSizeButton();
        requestContainer("SIZE_L");
    }

    void selectSizeM() {
        unableSizeButton();
        requestContainer("SIZE_M");
    }

    void selectSizeMl() {
        unableSizeButton();
        requestContainer("SIZE_ML");
    }

    /**
     * The box type is TYPE_FRESH in fresh mode and TYPE_DELIVER otherwise; the post number and
     * pkid come from the current post record. Example: if the server's reply has success() false,
     * the server_error message is shown, and the thrown exception then reaches the catch, which
     * reports it, logs it and opens the retry dialog, so both messages appear. markPaused sits in
     * finally and runs on every path.
     */
    void requestContainer(String boxSize) {
        markResumed();
        try {
            // The size is stored before the server call, so RunTimeData holds it even when the
            // request fails.
            RunTimeData.getIns().setBoxSize(boxSize);
            Channel channel = ServerClient.getInstance().applyPostBox(isFreshMode() ? "TYPE_FRESH" : "TYPE_DELIVER",
                    boxSize,
                    RunTimeData.getIns().getCurrentPostRecord().post_number,
                    RunTimeData.getIns().getCurrentPostRecord().pkid);
            if (!channel.success()) {
                showErrorResource(R.string.server_error);
                throw new Exception("FragPostSelectContainer::requestContainerFromServer " + channel.toString());
            }
            showDebugDialog("ok");
            // The channel is stored before openScreenW so it is already set when the next
            // screen opens.
            RunTimeData.getIns().setCurrentChannel(channel);
            super.openScreenW();
        } catch (Throwable tr) {
            RemoteDebug.reportError(AppGlobals.appContext, "FragPostSelectContainer::requestContainerFromServer", tr);
            Mylog.e(tr);
            showRetryDialog();
        } finally {
            markPaused();
        }
    }

    void selectSizeSm() {

        unableSizeButton();

        requestContainer("SIZE_SM");

    }

    void selectSizeS() {

        unableSizeButton();

        requestContainer("SIZE_S");

    }

    void selectSizeXl() {

        unableSizeButton();

        requestContainer("SIZE_XL");

    }

    void selectSizeXs() {

        unableSizeButton();

        requestContainer("SIZE_XS");

    }

    void selectSizeXxs() {

        unableSizeButton();

        requestContainer("SIZE_XXS");

    }

    /**
     * Leaves this screen through goToPrevious without calling the server.
     */
    void resetState() {
        super.goToPrevious();
    }

    /**
     * When the fragment is not visible, this returns before markResumed, so nothing is queried or
     * bracketed. An unsuccessful reply is turned into an IOException so it takes the same catch
     * path as a network error.
     */
    void queryDeliverContainers() {
        if (!isVisible()) return;
        markResumed();
        try {
            deliverQueryInfo = ServerClient.getInstance().queryBoxSizePriceBalance();
            if (!deliverQueryInfo.success()) {
                throw new IOException("DeliverSelectContainer::queryServer error " + deliverQueryInfo.toString());
            }
            showDeliverCounts();
        } catch(Throwable tr) {
            Mylog.e(tr);
            RemoteDebug.reportError(AppGlobals.appContext, "DeliverSelectContainer::queryServer", tr);
            showRetryIfVisible();
        } finally {
            markPaused();
        }
    }

    /**
     * Only the confirm button is handled here. It reruns queryDeliverContainers, which refills and
     * re-enables the size views, and then dismisses the dialog.
     */
    void showRetryDialog() {
        super.showDialogResource(R.string.prompt_select_container_retry, new DialogCallback() {
            @Override
            public void onPositiveClick(ConfirmDialogFragment confirmDialogFragment) {
                PostSelectContainerFragment.this.queryDeliverContainers();
                dismissSafely(confirmDialogFragment);
            }
        });
    }

    /**
     * The manager returned by the factory is not kept; the call is made for its effect. Any
     * throwable is only logged as a warning, so the screen keeps working.
     */
    void bindDeviceContainer() {
        try {
            BoxInfoManagerFactory.getBoxInfoManager(getActivity(), isFreshMode());
        } catch (Throwable tr) {
            Mylog.w(tr);
        }
    }

    /**
     * Needs a non-null deliverQueryInfo. The guard skips all updates when the fragment is hidden
     * or detached. Example: with empty_count_deliver_large at 0 and empty_count_deliver_ml at 3,
     * largeSizeView keeps its visibility and becomes unclickable, while mlSizeView becomes visible
     * and clickable.
     */
    void showDeliverCounts() {

        if (!isVisible() || null == getActivity()) {
            Mylog.w("Not visible or no activity attached");
            return;
        }

        // All views start unclickable, so an exception partway through the block leaves the
        // remaining sizes disabled rather than tappable with stale data.
        unableSizeButton();
        try {
            // Views are only ever made visible here, never hidden. A size that runs out keeps its
            // view on screen, and its clickability below is what blocks it.
            if (deliverQueryInfo.empty_count_deliver_xlarge  > 0) {
                xlargeSizeView.setVisibility(View.VISIBLE);
            }
            if (deliverQueryInfo.empty_count_deliver_large > 0) {
                largeSizeView.setVisibility(View.VISIBLE);
            }
            if (deliverQueryInfo.empty_count_deliver_ml > 0) {
                mlSizeView.setVisibility(View.VISIBLE);
            }
            if (deliverQueryInfo.empty_count_deliver_middle > 0) {
                middleSizeView.setVisibility(View.VISIBLE);
            }
            if (deliverQueryInfo.empty_count_deliver_sm > 0) {
                smSizeView.setVisibility(View.VISIBLE);
            }
            if (deliverQueryInfo.empty_count_deliver_small > 0) {
                smallSizeView.setVisibility(View.VISIBLE);
            }
            if (deliverQueryInfo.empty_count_deliver_xsmall > 0) {
                xSmallSizeView.setVisibility(View.VISIBLE);
            }
            if (deliverQueryInfo.empty_count_deliver_xxsmall > 0) {
                xxSmallSizeView.setVisibility(View.VISIBLE);
            }

            priceXxSmall.setText(String.valueOf(deliverQueryInfo.price_xxsmall));
            priceXSmall.setText(String.valueOf(deliverQueryInfo.price_xsmall));
            priceSmall.setText(String.valueOf(deliverQueryInfo.price_small));
            priceSm.setText(String.valueOf(deliverQueryInfo.price_sm));
            priceMiddle.setText(String.valueOf(deliverQueryInfo.price_middle));
            priceMl.setText(String.valueOf(deliverQueryInfo.price_ml));
            priceLarge.setText(String.valueOf(deliverQueryInfo.price_large));
            priceXlarge.setText(String.valueOf(deliverQueryInfo.price_xlarge));

            totalCountXxSmall.setText(String.valueOf(deliverQueryInfo.total_count_deliver_xxsmall));
            totalCountXSmall.setText(String.valueOf(deliverQueryInfo.total_count_deliver_xsmall));
            totalCountSmall.setText(String.valueOf(deliverQueryInfo.total_count_deliver_small));
            totalCountSm.setText(String.valueOf(deliverQueryInfo.total_count_deliver_sm));
            totalCountMiddle.setText(String.valueOf(deliverQueryInfo.total_count_deliver_middle));
            totalCountMl.setText(String.valueOf(deliverQueryInfo.total_count_deliver_ml));
            totalCountLarge.setText(String.valueOf(deliverQueryInfo.total_count_deliver_large));
            totalCountXlarge.setText(String.valueOf(deliverQueryInfo.total_count_deliver_xlarge));

            emptyCountXxSmall.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_xxsmall));
            emptyCountXSmall.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_xsmall));
            emptyCountSmall.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_small));
            emptyCountSm.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_sm));
            emptyCountMiddle.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_middle));
            emptyCountMl.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_ml));
            emptyCountLarge.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_large));
            emptyCountXlarge.setText(String.valueOf(deliverQueryInfo.empty_count_deliver_xlarge));

            // Clickability is set last, after every label is filled, and follows the same
            // above-zero rule as visibility.
            xlargeSizeView.setClickable(deliverQueryInfo.empty_count_deliver_xlarge > 0);
            largeSizeView.setClickable(deliverQueryInfo.empty_count_deliver_large > 0);
            mlSizeView.setClickable(deliverQueryInfo.empty_count_deliver_ml > 0);
            middleSizeView.setClickable(deliverQueryInfo.empty_count_deliver_middle > 0);
            smSizeView.setClickable(deliverQueryInfo.empty_count_deliver_sm > 0);
            smallSizeView.setClickable(deliverQueryInfo.empty_count_deliver_small > 0);
            xSmallSizeView.setClickable(deliverQueryInfo.empty_count_deliver_xsmall > 0);
            xxSmallSizeView.setClickable(deliverQueryInfo.empty_count_deliver_xxsmall > 0);
        } catch (Throwable tr) {
            Mylog.e(tr);
        }
    }
}
