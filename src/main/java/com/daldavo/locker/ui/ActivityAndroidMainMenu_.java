package com.daldavo.locker.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.daldavo.locker.R;

import java.util.HashMap;

import m.a.a.d.c_2;

public final class ActivityAndroidMainMenu_
		extends ActivityAndroidMainMenu
		implements m.a.a.c.a, m.a.a.d.a, m.a.a.d.b_2 {

	private final c_2 onViewChangedNotifier_ = new c_2();

	public ActivityAndroidMainMenu_() {
		new HashMap<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ and super.onCreate run while onViewChangedNotifier_ is the value passed to c_2.a.
		// The value it returned is handed back right after.
		c_2 previousNotifier = c_2.a(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		c_2.a(previousNotifier);
		// a(hasViews) finds gridView through a(int), which is findViewById. It can only find it
		// once a layout containing R.id.gridView has been set.
		setContentView(R.layout.android_main_menu);

	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		onViewChangedNotifier_.a(this);
	}

	@Override
	public <T extends View> T a(int id) {
		return findViewById(id);
	}

	@Override
	public void a(m.a.a.d.a hasViews) {
		gridView = ((GridView) hasViews.a(R.id.gridView));
		setupGrid();
	}

	private void init_(Bundle savedInstanceState) {
		c_2.registerOnViewChangedListener(this);

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.a(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.a(this);
	}


}
