/*
 * Lets the user pick pickup-code mode 0, 1 or 2 and whether a separator is shown, storing both in
 * default SharedPreferences under pickup_code_mode and pickup_code_show_separator. onCreate seeds
 * defaults, loads the stored state into the radios and checkbox, and keeps the checkbox in step
 * with the chosen mode through updateSeparatorState. Save re-derives the mode, writes both keys
 * and closes the screen.
 */
package com.daldavo.locker.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 提取码计算模式与连接符显示设置
 */

public class PickupCodeSettingsActivity extends Activity {
    private CheckBox separatorCheckBox;
    private RadioButton modeZeroRadio;
    private RadioButton modeOneRadio;
    private RadioButton modeTwoRadio;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_code_settings);
        modeZeroRadio = (RadioButton) findViewById(R.id.rb_pickup_code_mode_zero);
        modeOneRadio = (RadioButton) findViewById(R.id.rb_pickup_code_mode_one);
        modeTwoRadio = (RadioButton) findViewById(R.id.rb_pickup_code_mode_two);
        separatorCheckBox = (CheckBox) findViewById(R.id.combobox_pickup_code_separator);
        saveButton = (Button) findViewById(R.id.btn_save_pickcode_setting);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 初始化默认值（首次进入时）：只要任一缺失，方式1 + 勾选
        if (!sp.contains("pickup_code_mode") || !sp.contains("pickup_code_show_separator")) {
            // commit() writes synchronously, so the reads just below already see the defaults.
            // Both keys are rewritten even when only one is missing, so a stored mode such as 2 is
            // reset to 1 if only the separator key is absent.
            sp.edit()
                    .putInt("pickup_code_mode", 1)
                    .putBoolean("pickup_code_show_separator", true)
                    .commit();
        }
        // 读取配置
        int mode = sp.getInt("pickup_code_mode", 1); // 默认计算方式1
        boolean showSep = sp.getBoolean("pickup_code_show_separator", true);  // 默认显示连接符
        // The checkbox is set from storage first, so updateSeparatorState below can still clear it
        // for mode 2 even when true was stored.
        separatorCheckBox.setChecked(showSep);
        // 设置单选框的初始选择
        if (mode == 0) modeZeroRadio.setChecked(true);
        else if (mode == 2) modeTwoRadio.setChecked(true);
        else modeOneRadio.setChecked(true);
        // 同步一次连接符可用状态
        updateSeparatorState(mode);
        // 监听方式变化 → 动态启用/禁用连接符
        CompoundButton.OnCheckedChangeListener modeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The event for the button losing its check is ignored. The mode is re-derived
                // from all three buttons rather than from buttonView.
                if (!isChecked) return;
                // Same mapping as on save: zero gives 0, two gives 2, anything else gives 1.
                int m = modeZeroRadio.isChecked() ? 0 : (modeTwoRadio.isChecked() ? 2 : 1);
                updateSeparatorState(m);
            }
        };
        modeZeroRadio.setOnCheckedChangeListener(modeListener);
        modeOneRadio.setOnCheckedChangeListener(modeListener);
        modeTwoRadio.setOnCheckedChangeListener(modeListener);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = modeZeroRadio.isChecked() ? 0 : (modeTwoRadio.isChecked() ? 2 : 1);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PickupCodeSettingsActivity.this);
                // For mode 2 the stored flag is false whatever the box shows. Example: mode 2 with
                // the box checked still saves false.
                boolean show = (mode == 2) ? false : separatorCheckBox.isChecked(); // 模式2强制不勾选
                sp.edit()
                        .putInt("pickup_code_mode", mode)
                        .putBoolean("pickup_code_show_separator", show)
                        .commit();

                // Closes only after commit has returned, so the values are on disk when the
                // previous screen resumes.
                finish();
            }
        });

    }

    /**
     * Only mode 2 disables the box, and it also unchecks it. Switching back to mode 0 or 1
     * re-enables the box but leaves it unchecked, so the user must tick it again.
     */
    private void updateSeparatorState(int mode) {
        boolean enable = (mode != 2); // 模式2：禁用
        separatorCheckBox.setEnabled(enable);

        if (!enable) {
            separatorCheckBox.setChecked(false);
        }
    }

}
