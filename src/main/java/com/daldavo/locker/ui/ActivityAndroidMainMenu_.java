/*
 * Subclass of ActivityAndroidMainMenu that supplies the menu layout and wires gridView through an
 * OnViewChangedNotifier. onCreate registers this activity as a listener on onViewChangedNotifier_,
 * then sets the layout. Every setContentView overload calls notifyViewChanged, which reaches
 * onViewChanged; that looks up gridView and runs setupGrid. A class-keyed map backs the bean
 * holder methods.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.daldavo.locker.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.bean.BeanHolder;

public final class ActivityAndroidMainMenu_
		extends ActivityAndroidMainMenu
		implements BeanHolder, HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ActivityAndroidMainMenu_() {
		// beans_ is final and declared further down, so it has to be assigned in the constructor.
		beans_ = new HashMap<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ and super.onCreate run while onViewChangedNotifier_ is the value passed to OnViewChangedNotifier.replaceNotifier.
		// The value it returned is handed back right after.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// onViewChanged finds gridView through internalFindViewById, which is findViewById. It can only find it
		// once a layout containing R.id.gridView has been set.
		setContentView(R.layout.android_main_menu);

	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Each layout change reruns onViewChanged, so setupGrid reloads the launcher list and
		// attaches a new adapter each time.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The cast assumes R.id.gridView is a GridView. A layout without that id leaves gridView
		// null before setupGrid uses it.
		gridView = ((GridView) hasViews.internalFindViewById(R.id.gridView));
		setupGrid();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	private final Map<Class<?>, Object> beans_;

	@Override
	public <T> T getBean(Class<T> key) {
		// A missing key returns null, because Class.cast passes null through.
		return key.cast(beans_.get(key));
	}

	@Override
	public <T> void putBean(Class<T> key, T value) {
		beans_.put(key, value);
	}
}
