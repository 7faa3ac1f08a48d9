/*
 * Subclass of MainActivity that sets the layout, handles view lookup and moves several
 * MainActivity methods onto other threads. In onCreate, init_ registers this activity on
 * onViewChangedNotifier_ and sets window flags, then activity_main is set. Every setContentView
 * overload notifies, which runs onViewChanged and schedules resetState. openCamera and resetState
 * are posted to the main thread through UiThreadExecutor. loadMachineConfig, syncMachineData,
 * warmUpNetwork, onPauseHook and pingServer run as BackgroundExecutor tasks, so calling any of
 * these methods only schedules the work.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.daldavo.locker.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Each overridden task method below runs the matching MainActivity body through
 * MainActivity_.super, from inside a task handed to BackgroundExecutor. Any Throwable goes to the default
 * uncaught exception handler, so it ends the same way an uncaught crash would.
 */
public final class MainActivity_
		extends MainActivity
		implements BeanHolder, HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public MainActivity_() {
		// beans_ is final and declared below, so the constructor has to assign it.
		beans_ = new HashMap<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ and super.onCreate run while onViewChangedNotifier_ is the value passed to OnViewChangedNotifier.replaceNotifier.
		// The returned value is put back before the layout is set.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// init_ ran while onViewChangedNotifier_ was in place, so its registration went to that
		// notifier. The setContentView overrides notify that same instance directly.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_main);

	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		SurfaceView surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.surfaceP));
		// onViewChanged fires on each setContentView call, and each call schedules another delayed
		// resetState.
		resetState();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);



		// Setting the flags in init_ puts them on the window before MainActivity's onCreate runs
		// and before any layout is set.
		getWindow().setFlags(1024, 1024);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	@RequiresApi(api = 21)
	void openCamera() {
        // openCamera is posted to the main thread with a delay of 0, and no try/catch surrounds
        // the call here.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
				MainActivity_.super.openCamera();

            }
        }, 0L);


	}

	@Override
	void loadMachineConfig() {
		// The Task arguments are an id, a delay in milliseconds and a serial key; here the delay
		// is 0.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.loadMachineConfig();

				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}


	@Override
	void syncMachineData() {
		// syncMachineData waits 1000 ms before its body runs on the background executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.syncMachineData();

				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	@Override
	void warmUpNetwork() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.warmUpNetwork();

				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	@Override
	void resetState() {
		// The window flags and fragment changes must run on the main thread, a second after the views.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				try {
					// The 1000 ms delay is counted from the runTask call that onViewChanged
					// triggers.
					MainActivity_.super.resetState();

				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		}, 1000L);
	}

	@Override
	protected void onPauseHook() {
		// The body runs on a background thread, so whoever calls onPauseHook returns before that
		// body runs.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.onPauseHook();
				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	@Override
	void pingServer() {
		// Each call schedules one run after 15 * 60 * 1000 = 900,000 ms. The id string tags the
		// task, and BackgroundExecutor.cancelAll can match that tag to drop the task before it
		// runs.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_activity_destroy", 15 * 60 * 1000, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.pingServer();



				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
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
