/*
 * Runs DeliverBarCodeFragment's work on the thread each method needs and binds its view fields to
 * the frag_select_container layout. onCreate registers this fragment with viewHelper while
 * viewHelper is the current notifier. onCreateView keeps the root view in rootView, and
 * onViewCreated fires viewHelper, which calls onViewChanged. onViewChanged looks up each view
 * through internalFindViewById on rootView, attaches click handlers, then runs refreshStatusView
 * and dismissLoading. onDestroyView drops rootView and every bound field, and beans_ backs getBean
 * and putBean.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Each override forwards to the DeliverBarCodeFragment implementation, either through BackgroundExecutor.execute or
 * UiThreadExecutor.runTask. Where there is a main-looper check, the base method runs directly when already on
 * the main thread.
 */
public final class SelectContainerFragment extends DeliverBarCodeFragment implements BeanHolder, HasViews,
		OnViewChangedListener {

	/**
	 * Notifier fired from onViewCreated. The only listener this code registers on it is this
	 * fragment, in onCreate.
	 */
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	/**
	 * Root of this fragment's views. It is null before onCreateView and after onDestroyView, and
	 * internalFindViewById returns null in both cases.
	 */
	private View rootView;

	public SelectContainerFragment() {
		// beans_ is final and declared further down, so it must be assigned here; the map starts
		// empty.
		beans_ = new HashMap<>();
	}

	@Override
	protected void tickCountdown() {
		// Because of the 1000 ms delay, each call runs the base tick about a second later on a
		// background thread. The task id time_count_down lets BackgroundExecutor.cancelAll with
		// that id drop pending ticks. A throwable is handed to the default uncaught-exception
		// handler instead of being lost in the executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000L, "") {

			@Override
            public void execute() {
				try {
					SelectContainerFragment.super.tickCountdown();
				} catch (Throwable t) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	void showTemperatures() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showTemperatures();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.showTemperatures();
				}
			}, 0L);
		}
	}

	@Override
	void stopBarCodeService() {
		// Empty id and no delay, so the base method runs on a background thread as soon as the
		// executor picks it up.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

			@Override
            public void execute() {
				try {
					SelectContainerFragment.super.stopBarCodeService();
				} catch (Throwable t) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	void loadServerCode() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

			@Override
            public void execute() {
				try {
					SelectContainerFragment.super.loadServerCode();
				} catch (Throwable t) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	void showBarCodeImage() {
		// Unlike the checked methods, this always goes through UiThreadExecutor.runTask, even when called on
		// the main thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SelectContainerFragment.super.showBarCodeImage();
			}
		}, 0L);
	}

	@Override
	void refreshTemperatures() {
		// Tagged cancel_when_frag_paused with no delay, so cancelling that id also drops a pending
		// temperature refresh.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {

			@Override
            public void execute() {
				try {
					SelectContainerFragment.super.refreshTemperatures();
				} catch (Throwable t) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	void refreshAll() {
		// Waits 10000 ms before the base refreshAll runs, so each call refreshes ten seconds
		// later. It shares the cancel_when_frag_paused id with the other cancellable tasks.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000L, "") {

			@Override
            public void execute() {
				try {
					SelectContainerFragment.super.refreshAll();
				} catch (Throwable t) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swap in this fragment's notifier while the base class is created, then restore the previous one
		OnViewChangedNotifier viewchangehelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
		// Registration must happen while viewHelper is the current notifier, which is why it sits
		// between the two replaceNotifier calls.
		registerViewListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restoring the saved notifier keeps later registrations elsewhere from landing on
		// viewHelper.
		OnViewChangedNotifier.replaceNotifier(viewchangehelper);
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		// The base class's view wins if it returns one. Only otherwise is frag_select_container
		// inflated. It is kept in rootView for the view lookups in internalFindViewById.
		rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
		if (rootView == null) {
			rootView = layoutinflater.inflate(R.layout.frag_select_container, viewgroup, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// View fields are cleared after super.onDestroyView, so no view from the destroyed
		// hierarchy is held. internalFindViewById returns null from then on.
		super.onDestroyView();
		rootView = null;
		headerText = null;
		noticeText = null;
		overlayView = null;
		backButton = null;
		nextButton = null;
		barCodeImage = null;
		hint_protocol = null;
		serverCodeText = null;
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		// Firing after super.onViewCreated means rootView is already set, so the lookups in
		// onViewChanged can find views.
		viewHelper.notifyViewChanged(this);
	}

	@Override
	void showLoading() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showLoading();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.showLoading();
				}
			}, 0L);
		}
	}

	@Override
	void showLoadingIfResumed() {
		// Runs the base method on a background thread after a 5000 ms delay. Its empty id leaves
		// it outside the cancel_when_frag_paused group.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {

			@Override
            public void execute() {
				try {
					SelectContainerFragment.super.showLoadingIfResumed();
				} catch (Throwable t) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	void generateBarCode(final String content) {
		// content is final so the task can carry it to the base call on the background thread; the
		// task is in the cancel_when_frag_paused group.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {

			@Override
            public void execute() {
				try {
					SelectContainerFragment.super.generateBarCode(content);
				} catch (Throwable t) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	void showHint(final int resid) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showHint(resid);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.showHint(resid);
				}
			}, 0L);
		}

	}

	@Override
	protected void startCountdown(final int seconds) {
		// seconds is final so the posted runnable can use it. Off the main thread, the base
		// countdown starts only when the main looper runs that runnable, not before this method
		// returns.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.startCountdown(seconds);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.startCountdown(seconds);
				}
			}, 0L);
		}
	}

	@Override
	public <T extends View> T internalFindViewById(int i) {
		// The generic cast is unchecked, so a view of the wrong type fails only where the caller
		// casts or assigns it, as with the TextView and Button casts in onViewChanged.
		return rootView == null ? null : (T) rootView.findViewById(i);
	}

	@Override
	void showNoticeText(final String s) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showNoticeText(s);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.showNoticeText(s);
				}
			}, 0L);
		}

	}

	@Override
	protected void dismissDialog() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.dismissDialog();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.dismissDialog();
				}
			}, 0L);
		}
	}

	private void registerViewListener(Bundle bundle) {
		// Registers with whichever notifier is current. It is called only from onCreate, where
		// that notifier is viewHelper.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	/**
	 * Each listener is attached only if its id is found, so a layout that lacks some of these
	 * views still works. All fields are assigned before refreshStatusView and dismissLoading run.
	 */
	@Override
	public void onViewChanged(HasViews viewfinder) {
		// Fields take the views at these ids as they stand, for example backButton from
		// R.id.btn_xl and serverCodeText from R.id.btn_reset. A missing id leaves the field null.
		headerText = (TextView) viewfinder.internalFindViewById(R.id.title_text);
		noticeText = (TextView) viewfinder.internalFindViewById(R.id.subtitle_text);
		overlayView = viewfinder.internalFindViewById(R.id.confirm_view);
		backButton = (Button) viewfinder.internalFindViewById(R.id.btn_xl);
		nextButton = (Button) viewfinder.internalFindViewById(R.id.btn_l);
		barCodeImage = (ImageView) viewfinder.internalFindViewById(R.id.iv_code);
		hint_protocol = (TextView) viewfinder.internalFindViewById(R.id.price_text);
		serverCodeText = (TextView) viewfinder.internalFindViewById(R.id.btn_reset);
		// These three views are kept only as locals, long enough to attach their click handlers.
		View view = viewfinder.internalFindViewById(R.id.box_size_large_view);
		View view1 = viewfinder.internalFindViewById(R.id.box_size_xlarge_view);
		View view2 = viewfinder.internalFindViewById(R.id.btn_back);
		// overlayView, bound from R.id.confirm_view, triggers homeActionOne.
		if (overlayView != null) {
			overlayView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
                public void onClick(View view3) {
					homeActionOne();
				}
			});
		}
		// view, from R.id.box_size_large_view, calls homeActionTwo, and view1, from
		// R.id.box_size_xlarge_view, calls homeActionThree.
		if (view != null) {
			view.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
                public void onClick(View view3) {
					homeActionTwo();
				}
			});
		}
		if (view1 != null) {
			view1.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
                public void onClick(View view3) {
					homeActionThree();
				}
			});
		}
		if (backButton != null) {
			backButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
                public void onClick(View view) {
					onBackClicked();
				}
			});
		}
		if (serverCodeText != null) {
			serverCodeText.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
                public void onClick(View view3) {
					refreshPage();
				}
			});
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
                public void onClick(View view3) {
					openScreenZ();
				}
			});
		}
		// view2, from R.id.btn_back, calls onRegisterClicked, while backButton, from R.id.btn_xl,
		// calls onBackClicked.
		if (view2 != null) {
			view2.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
                public void onClick(View view3) {
					onRegisterClicked();
				}
			});
		}
		// Both run every time the notifier fires, which happens after each onViewCreated, so they
		// run again whenever the view is recreated.
		refreshStatusView();
		dismissLoading();
	}

	@Override
	void showServerCode(final String code) {
		// Like showBarCodeImage, this always goes through UiThreadExecutor.runTask with no main-thread check.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SelectContainerFragment.super.showServerCode(code);
			}
		}, 0L);
	}

	@Override
	void showHeaderText(final String headerText) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showHeaderText(headerText);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.showHeaderText(headerText);
				}
			}, 0L);
		}
	}

	@Override
	protected void showHintWithVideo(final int resId, final boolean isShow) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showHintWithVideo(resId, isShow);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.showHintWithVideo(resId, isShow);
				}
			}, 0L);
		}
	}

	@Override
	protected void showDialogText(final CharSequence headerText, final DialogCallback dialogCallback) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showDialogText(headerText, dialogCallback);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.showDialogText(headerText, dialogCallback);
				}
			}, 0L);
		}
	}

	@Override
	protected void switchFragment(final BaseFragment fragment) {
		// When called from one of the background tasks above, the switch waits for the main looper
		// instead of running on the worker thread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.switchFragment(fragment);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SelectContainerFragment.super.switchFragment(fragment);
				}
			}, 0L);
		}
	}

	/**
	 * Keyed by class, one value per class; putBean replaces any earlier value for the same key.
	 */
	private final Map<Class<?>, Object> beans_;

	@Override
	public <T> T getBean(Class<T> key) {
		// A missing key gives null, since Class.cast passes null through. A stored value of the
		// wrong type would throw ClassCastException.
		return key.cast(beans_.get(key));
	}

	@Override
	public <T> void putBean(Class<T> key, T value) {
		beans_.put(key, value);
	}
}
