/*
 * Shows two radio buttons for the shelf display format and saves the choice as shelf_show_format
 * in default SharedPreferences: 1 for the alternate format, 0 for the default. Cancel closes
 * without writing.
 */
package com.daldavo.locker.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

/**
 * 提货显示格式
 */
public class ShelfShowFormatActivity extends Activity {
	private RadioButton formatDefaultRadio,formatAltRadio;
	private Button saveButton, cancelButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_control_parcel_list_format);
		formatDefaultRadio = (RadioButton) findViewById(R.id.rb_list_format_default);
		formatAltRadio = (RadioButton) findViewById(R.id.rb_list_format_alt);

		saveButton = (Button) findViewById(R.id.btn_save_hj_show_format);
		cancelButton = (Button) findViewById(R.id.btn_hj_show_format_cancel);
		SharedPreferences shelfFormatPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// Any stored value other than 1, including the missing-key default 0, selects the default
		// radio. Both radios are set explicitly either way.
		int currentFormat = shelfFormatPreference.getInt("shelf_show_format", 0);
		if (currentFormat == 1) {
			formatAltRadio.setChecked(true);
			formatDefaultRadio.setChecked(false);
		} else {
			formatDefaultRadio.setChecked(true);
			formatAltRadio.setChecked(false);
		}
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The alternate radio gives 1, anything else 0. commit writes synchronously before
				// finish.
				int formatValue = (formatAltRadio.isChecked() ? 1 : 0);
				SharedPreferences callPreference = PreferenceManager.getDefaultSharedPreferences(ShelfShowFormatActivity.this);
				callPreference.edit().putInt("shelf_show_format", formatValue).commit();
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves the stored format untouched.
				finish();
			}
		});
	}
}
