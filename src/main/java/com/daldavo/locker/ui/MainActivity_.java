package com.daldavo.locker.ui;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.daldavo.locker.R;

import java.util.HashMap;

import m.a.a.d.b_2;
import m.a.a.d.c_2;

/**
 * Each overridden task method below runs the matching MainActivity body through
 * MainActivity_.super, from inside an object handed to m.a.a. Any Throwable goes to the default
 * uncaught exception handler, so it ends the same way an uncaught crash would.
 */
public final class MainActivity_
		extends MainActivity
		implements m.a.a.c.a, m.a.a.d.a, b_2 {

	private final c_2 onViewChangedNotifier_ = new c_2();

	public MainActivity_() {
		new HashMap<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ and super.onCreate run while onViewChangedNotifier_ is the value passed to c_2.a.
		// The returned value is put back before the layout is set.
		c_2 previousNotifier = c_2.a(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		c_2.a(previousNotifier);
		setContentView(R.layout.activity_main);

	}

	@Override
	public <T extends View> T a(int id) {
		return findViewById(id);
	}

	@Override
	public void a(m.a.a.d.a hasViews) {
		SurfaceView surfaceView = ((SurfaceView) hasViews.a(R.id.surfaceP));
		initUi();
	}

	private void init_(Bundle savedInstanceState) {
		c_2.registerOnViewChangedListener(this);



		// 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. It is set in init_, before
		// setContentView, so the first layout is already full screen.
		getWindow().setFlags(1024, 1024);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.a(this);
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		onViewChangedNotifier_.a(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.a(this);
	}

	@Override
	@RequiresApi(api = 21)
	void openCamera() {
        m.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
				MainActivity_.super.openCamera();

            }
        }, 0L);


	}

	@Override
	void loadMachineConfig() {
		m.a.a.a.a(new m.a.a.a.b_2("", 0, "") {
			@Override
			public void a() {
				try {
					MainActivity_.super.loadMachineConfig();

				} catch (Throwable e) {
					// getDefaultUncaughtExceptionHandler returns null when no handler is
					// installed, and then this line throws NullPointerException instead.
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}


	@Override
	void syncMachineData() {
		m.a.a.a.a(new m.a.a.a.b_2("", 1000, "") {
			@Override
			public void a() {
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
		m.a.a.a.a(new m.a.a.a.b_2("", 0, "") {
			@Override
			public void a() {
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
		m.a.a.a.a(new m.a.a.a.b_2("", 1000, "") {
			@Override
			public void a() {
				try {
					MainActivity_.super.resetState();

				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}

	@Override
	void onPauseHook() {
		m.a.a.a.a(new m.a.a.a.b_2("", 0, "") {
			@Override
			public void a() {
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
		// Only this task passes an id, "cancel_when_activity_destroy", and 15 * 60 * 1000 =
		// 900,000 as the second argument. The others pass an empty id and 0 or 1000.
		m.a.a.a.a(new m.a.a.a.b_2("cancel_when_activity_destroy", 15 * 60 * 1000, "") {
			@Override
			public void a() {
				try {
					MainActivity_.super.pingServer();



				} catch (Throwable e) {
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(Thread.currentThread(), e);
				}

			}
		});
	}


}
