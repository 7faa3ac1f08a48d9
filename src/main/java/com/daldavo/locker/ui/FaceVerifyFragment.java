/*
 * Verifies a person at the locker by reading an ID card and matching its photo against a live
 * camera face, then routes to the next screen by the current workflow. onStart builds or reuses
 * the shared progress dialog and calls startFaceEngine, which either starts the camera at once in
 * ID-only mode or first waits for, downloads or copies the face library files and activates the
 * engine. startVerify connects the ID card reader and keeps polling it; a card with a valid number
 * and a photo is stored in idInfo and its photo is handed to the engine. Match results arrive as
 * EventBus events on the main thread and either dispatch the workflow or mark the failure in the
 * status text. The engine is released and cleared in onDestroyView.
 */
package com.daldavo.locker.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldavo.file.FaceEngine;
import com.daldavo.file.FileEntry;
import com.daldavo.file.TextItem;
import com.daldavo.idcard.IdCardInfo;
import com.daldavo.idcard.IdCardReader;
import com.daldavo.locker.R;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.events.EventVerfyUserIDPassed;
import com.daldavo.util.ArcSoftInitializer;
import com.daldavo.util.Mylog;
import com.lib.arcsoft.widget.FaceRectView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceVerifyFragment extends BaseFragment {
    /**
     * Shows the verification state by colour: blue while the card is read, green on success, red
     * when the face compare fails.
     */
    TextView statusText;

    TextureView cameraView;

    FrameLayout previewContainer;

    FaceRectView faceRectView;

    IdCardReader idReader;

    FaceEngine faceEngine;
    IdCardInfo idInfo;

    /**
     * Read from the cached machine config in startVerify and kept false if that read throws. When
     * true, the engine starts without the library check or download path, startFaceCompare
     * triggers capture itself, and success shows the ID-read message instead of the face-compare
     * one.
     */
    private boolean mustVerifyIdOnly = false;

    /**
     * Static, so one dialog is shared by every instance of this fragment; onStart creates it, and
     * the other dismiss calls are wrapped in try blocks.
     */
    private static ProgressDialog downloadDialog;

    /**
     * Swaps the width and height dimensions for the 90 and 270 rotations so the container matches
     * the turned preview; for example ROTATION_90 gives width = camera_height and height =
     * camera_width. A rotation value outside the four cases leaves the params unchanged.
     */
    void dismissLoading() {
        // size the preview container according to the camera rotation
        ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
        int cameraRotation = MyPreference.getInstance(getActivity()).getCameraRotation();
        switch (cameraRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: {
                layoutParams.width = (int) getResources().getDimension(R.dimen.camera_width);
                layoutParams.height = (int) getResources().getDimension(R.dimen.camera_height);
                break;
            }
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: {
                layoutParams.width = (int) getResources().getDimension(R.dimen.camera_height);
                layoutParams.height = (int) getResources().getDimension(R.dimen.camera_width);
                break;
            }
        }
    }

    /**
     * Order of steps: hint and background, audio prompt, a 300 countdown, reader connection (which
     * begins polling), preview sizing, then the ID-only flag from the machine config.
     */
    void startVerify() {
        showHintWithVideo(R.string.hint_pickup_verify_user_identity, true);
        setBackgroundImage(R.drawable.face_bg);

        super.playMedia("need_verify_id.mp3", false);
        startCountdown(300);
        initIdReader();
        dismissLoading();

        try {
            mustVerifyIdOnly = RunTimeData.getIns().getMachineConfigCached(getActivity()).must_verify_id_only_capture;
        } catch (Throwable error) {
            Mylog.e(error);
        }
    }

    /**
     * Fetches the native library files and then re-enters startFaceEngine, which can now take the
     * library-ready branch. The finally block dismisses the download dialog whether the fetch
     * succeeded or threw.
     */
    void prepareSoFiles() {
        try {
            ArcSoftInitializer.getIns(getActivity().getApplication()).downloadOrCopySoFiles();
            startFaceEngine();
        } catch (Throwable error) {
            Mylog.e(error);
        } finally {
            try {
                downloadDialog.dismiss();
            } catch (Throwable error) {
                Mylog.e(error);
            }
        }
    }

    /**
     * Does nothing once the fragment is hidden, which also ends the retry chain through
     * waitForEngineUpdate and prepareSoFiles.
     */
    void startFaceEngine() {
        if (!isVisible()) {
            return;
        }

        if (mustVerifyIdOnly) {
            faceEngine = new FaceEngine(getActivity(), cameraView,
                    faceRectView, mustVerifyIdOnly);
            faceEngine.startCamera();
            faceEngine.onGlobalLayout();
        } else {
            ArcSoftInitializer initializer = ArcSoftInitializer.getIns(getActivity().getApplication());
            // While the initializer is updating, the dialog is shown and waitForEngineUpdate calls
            // this method again once the update has finished.
            if (initializer.isUpdating()) {
                Mylog.d("Updating...");
                showDownloadDialog();
                waitForEngineUpdate();
            } else {
                Mylog.d("Starting engine..");
                initializer.updateCfgIfNeed();

                // If the library is missing, prepareSoFiles installs it and calls back into this
                // method, so the engine is activated and started only on the ready branch.
                if (FaceEngine.isLibraryReady(getActivity())) {
                    FaceEngine.activateEngine(getActivity());
                    faceEngine = new FaceEngine(getActivity(), cameraView,
                            faceRectView, mustVerifyIdOnly);
                    faceEngine.startCamera();
                    faceEngine.onGlobalLayout();
                } else {
                    Mylog.w("Face engine lib not found, downloading...");
                    showDownloadDialog();

                    prepareSoFiles();
                }

            }
        }
    }

    /**
     * Reads the card once and takes one of four outcomes: an unset error code shows a
     * reader-unavailable error, a valid number with a photo stores the card and starts the
     * compare, a valid number without a photo shows an error, and anything else does nothing. The
     * finally block calls this method again, so reading repeats after errors and exceptions alike
     * until the fragment is no longer visible.
     */
    void checkIdCard() {
        if (!isVisible()) {
            return;
        }
        try {
            IdCardInfo idCardInfo = idReader.readInfo();
            if (idCardInfo.isErrorCodeUnset()) {
                showError(getString(R.string.msg_device_id_card_read_unavailable));
            } else if (idCardInfo.isIdNumberValid()) {
                if (idCardInfo.hasPhoto()) {
                    showIdReading();
                    idInfo = idCardInfo;
                    startFaceCompare();
                } else {
                    showError(getString(R.string.msg_device_id_no_photo));
                }
            }
        } catch (Throwable error) {
            Mylog.e(error);
        } finally {
            // keep polling the reader
            checkIdCard();
        }
    }

    void showError(String msg) {
        if (isVisible()) {
            this.showErrorDialog(null, getString(R.string.error_failed_to_pickup), msg, new BaseFragment.DialogCallback());
        }
    }

    /**
     * Checks the update state by calling itself, with no delay, until the update ends or the
     * fragment is hidden, and then starts the engine.
     */
    void waitForEngineUpdate() {
        if (!isVisible()) {
            return;
        }
        if (ArcSoftInitializer.getIns(getActivity().getApplication()).isUpdating()) {
            Mylog.d("Updating...");
            waitForEngineUpdate();
        } else {
            Mylog.d("Updating...Done");
            startFaceEngine();
        }
    }

    void showIdReading() {
        if (isVisible()) {
            statusText.setText(R.string.msg_id_reading);
            statusText.setTextColor(Color.BLUE);
        }
    }

    /**
     * Expects faceEngine to have been created by startFaceEngine and idInfo to have been set by
     * checkIdCard. In ID-only mode capture is triggered here; otherwise only the reference photo
     * is set.
     */
    void startFaceCompare() {
        faceEngine.setIdPhoto(idInfo.getPhotoFile());
        if (mustVerifyIdOnly) {
            faceEngine.startCapture();
        }
    }

    /**
     * Shows the dialog only if onStart has already created it.
     */
    void showDownloadDialog() {
        Mylog.d("showDownloadingDialog");
        if (downloadDialog != null) {
            downloadDialog.show();
        }
    }

    void startDeliver() {
        super.openScreenY();
    }

    /**
     * Clears the ID info held in RunTimeData so data from an earlier session is not reused. A
     * connect error is only logged; if the reader is missing or not connected, an error dialog
     * appears, but polling starts in every case.
     */
    void initIdReader() {
        RunTimeData.getIns().setIdInfo(null); // clear old data
        try {
            MyPreference pref = MyPreference.getInstance(getActivity());
            idReader = IdCardReader.getInstance(pref.getIDReaderAddress());
            idReader.connect();
        } catch (Throwable error) {
            Mylog.e(error);
        }

        if (idReader != null && idReader.isConnected()) {
            Mylog.d("ID Reader connected!");
        } else {
            showError(getString(R.string.msg_device_id_card_read_unavailable));
        }
        checkIdCard();
    }

    void postIdVerifiedEvent() {
        Mylog.d("startPickup");
        EventBus.getDefault().post(new EventVerfyUserIDPassed());
    }

    /**
     * Publishes idInfo to RunTimeData before routing. A pickup posts EventVerfyUserIDPassed, a
     * delivery opens screen Y, operator registration opens screen R, and any other workflow
     * returns home.
     */
    void dispatchWorkFlow() {
        RunTimeData.getIns().setIdInfo(idInfo);
        switch (RunTimeData.getIns().getCurrentWorkFlow()) {
            case UNDER_PICKUP: {
                postIdVerifiedEvent();
                break;
            }
            case UNDER_DELIVER: {
                startDeliver();
                break;
            }
            case OPERATOR_REGISTER: {
                openScreenR();
                break;
            }
            default: {
                goToHome();
            }
        }
    }

    /**
     * Releases the engine together with the view and nulls the field so a later startFaceEngine
     * builds a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (faceEngine != null) {
            faceEngine.release();
            faceEngine = null;
        }
    }

    /**
     * Called on the main thread for TextItem events; the item's text is appended to the
     * engine-init-failed message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceEngineError(TextItem textItem) {
        if (isVisible()) {
            showError(getString(R.string.face_engine_init_failed) + textItem.text);
        }
    }

    /**
     * An enabled result attaches its file to idInfo (set earlier by checkIdCard) and dispatches
     * the workflow; a disabled one only shows the failure in red, and card polling continues.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneIDVerifyResult(FileEntry result) {
        Mylog.d("onPhoneIDVerifyResult");
        if (result.isEnabled()) {
            statusText.setText(mustVerifyIdOnly ? R.string.msg_id_read_success : R.string.msg_face_compare_success);
            statusText.setTextColor(Color.GREEN);

            idInfo.setDataFile(result.getFile());
            dispatchWorkFlow();
        } else {
            statusText.setText(R.string.msg_face_compare_fail);
            statusText.setTextColor(Color.RED);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The static dialog is shared by all instances. It is made again when the activity is a new
        // one, as after a restart; otherwise later starts only hide it.
        if (downloadDialog == null || downloadDialog.getOwnerActivity() != getActivity()) {
            downloadDialog = new ProgressDialog(getActivity());
            downloadDialog.setOwnerActivity(getActivity());
            downloadDialog.setMessage(getString(R.string.msg_so_files_downloading));
            downloadDialog.setCancelable(false);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            downloadDialog.dismiss();
        }

        // Runs on every start, including after the app returns from the background, because the
        // engine is released with the view.
        startFaceEngine();
    }

    /**
     * Dismisses the shared dialog before super.onStop; any error from the dismiss is logged so the
     * stop still completes.
     */
    @Override
    public void onStop() {
        try {
            downloadDialog.dismiss();
        } catch (Throwable error) {
            Mylog.e(error);
        }
        super.onStop();
    }
}
