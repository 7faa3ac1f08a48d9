/*
 * Lets the user pick one of six pickup-code rules and passes the choice to MomStationRequestUtil
 * before saving it locally. onCreate checks the radio button for the stored mode. Save builds an
 * UpdatePickUpRuleRequest from the resolved login response and sends it, and the outcome arrives
 * later as an EventUpdatePickUpCodeRule on the main thread. The busy flag and setBusy lock the
 * controls between the send and that event. Only a successful event writes selectedMode to
 * preferences under yt_pickup_code_mode and closes the screen.
 */
package com.daldavo.locker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.locker.R;
import com.daldavo.locker.ui.events.EventUpdatePickUpCodeRule;
import com.google.gson.Gson;
import com.brivirix.yuantong.http.MomStationRequestUtil;
import com.brivirix.yuantong.request.MomStationBaseRequest;
import com.brivirix.yuantong.request.UpdatePickUpRuleRequest;
import com.brivirix.yuantong.response.LoginResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomStationPickupCodeSettingsActivity extends Activity {

    private RadioGroup modeGroup;
    /**
     * The array index is the mode number, from mode_0 at index 0 to mode_5 at index 5. That index
     * is both the stored value and the rule code.
     */
    private RadioButton[] modeButtons;
    private Button saveButton;
    private Button cancelButton;

    /**
     * Records the mode that was actually sent, so the event handler saves that value rather than
     * whatever is checked when the reply arrives.
     */
    private int selectedMode = 0;
    private boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mom_station_pickup_code_settings);

        modeGroup = (RadioGroup) findViewById(R.id.mode_group);
        modeButtons = new RadioButton[]{
                (RadioButton) findViewById(R.id.mode_0),
                (RadioButton) findViewById(R.id.mode_1),
                (RadioButton) findViewById(R.id.mode_2),
                (RadioButton) findViewById(R.id.mode_3),
                (RadioButton) findViewById(R.id.mode_4),
                (RadioButton) findViewById(R.id.mode_5)
        };
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);

        int mode = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("yt_pickup_code_mode", 0);
        // A stored value outside 0..5, such as 7 or -1, falls back to 0 so the array index stays
        // in range.
        if (mode < 0 || mode >= modeButtons.length) {
            mode = 0;
        }
        modeButtons[mode].setChecked(true);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                int checkedId = modeGroup.getCheckedRadioButtonId();
                // If no button's ID matches, including the -1 returned when nothing is checked,
                // checkedMode stays 0.
                int checkedMode = 0;
                for (int i = 0; i < modeButtons.length; i++) {
                    if (modeButtons[i].getId() == checkedId) {
                        checkedMode = i;
                        break;
                    }
                }

                LoginResponse loginResponse = resolveLoginResponse();
                // Without a token the click returns before setBusy, so the controls stay enabled
                // and no request is built.
                if (loginResponse == null || TextUtils.isEmpty(loginResponse.getToken())) {
                    Toast.makeText(MomStationPickupCodeSettingsActivity.this, "妈妈驿站账号未登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedMode = checkedMode;
                setBusy(true);
                UpdatePickUpRuleRequest request = new UpdatePickUpRuleRequest();
                MomStationBaseRequest.ThisUserBean thisUserBean = new MomStationBaseRequest.ThisUserBean();
                thisUserBean.setPhoneNo(loginResponse.getMobile());
                thisUserBean.setStationCode(loginResponse.getStationCode());
                thisUserBean.setSerialNo(loginResponse.getSerialNo());
                thisUserBean.setToken(loginResponse.getToken());
                thisUserBean.setUserCode(loginResponse.getEmpCode());
                request.setThisUser(thisUserBean);
                // The rule code is the index as a decimal string, so choosing mode_3 sends "3".
                request.setRuleCode(String.valueOf(checkedMode));
                // No result comes back from this call. It arrives as an EventUpdatePickUpCodeRule,
                // and until then busy stays true and both buttons ignore clicks.
                MomStationRequestUtil.updatePickUpCodeRule(request);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscriber is registered only from onStart to onStop, so a result event posted while
        // the activity is stopped is not delivered to onUpdatePickUpCodeRule.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePickUpCodeRule(EventUpdatePickUpCodeRule event) {
        // The controls are unlocked before the null check, so even a null event leaves the screen
        // usable again.
        setBusy(false);
        if (event == null) {
            return;
        }
        if (event.isSuccess()) {
            // commit writes synchronously, so the saved mode is stored before finish closes the
            // screen.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putInt("yt_pickup_code_mode", selectedMode)
                    .commit();
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // On failure the screen stays open and shows the event's reason, or a generic message
            // when the reason is empty, so the user can try again.
            Toast.makeText(this, TextUtils.isEmpty(event.getReason()) ? "修改失败" : event.getReason(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        saveButton.setEnabled(!busy);
        cancelButton.setEnabled(!busy);
        for (RadioButton button : modeButtons) {
            if (button != null) {
                button.setEnabled(!busy);
            }
        }
    }

    private LoginResponse resolveLoginResponse() {
        // An in-memory response that has a token is used first. Otherwise the stored account's
        // login JSON is parsed with Gson and cached in YTConfig.loginResponse for later calls. The
        // parsed response may lack a token, which onClick checks before sending.
        if (com.brivirix.yuantong.YTConfig.loginResponse != null
                && !TextUtils.isEmpty(com.brivirix.yuantong.YTConfig.loginResponse.getToken())) {
            return com.brivirix.yuantong.YTConfig.loginResponse;
        }
        ThirdAccountEntity accountEntity = AccountEntityHelper.getIntance().getAccountByType("妈妈驿站");
        if (accountEntity != null && !TextUtils.isEmpty(accountEntity.getLoginInfo())) {
            com.brivirix.yuantong.YTConfig.loginResponse =
                    new Gson().fromJson(accountEntity.getLoginInfo(), LoginResponse.class);
            return com.brivirix.yuantong.YTConfig.loginResponse;
        }
        return null;
    }
}
