/*
 * Gives a PreferenceActivity AppCompat support by routing lifecycle callbacks, content views, the
 * menu inflater, the title and the action bar through one AppCompatDelegate. getDelegate creates
 * the delegate on first use and then reuses it, so every forwarding method talks to the same
 * instance.
 */
package com.daldavo.locker.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

	private AppCompatDelegate mDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppCompatDelegate requires installViewFactory to come before super.onCreate, so that
		// views inflated afterwards go through its factory.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	public ActionBar getSupportActionBar2() {
		return getDelegate().getSupportActionBar();
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// Content goes to the delegate instead of PreferenceActivity's own setContentView. That
		// places the layout inside AppCompat's decor, which holds the support action bar returned
		// by getSupportActionBar2.
		getDelegate().setContentView(layoutResID);
	}


	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}


	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}


	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			// The null second argument gives the delegate no AppCompatCallback.
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
}
