/*
 * Extends PostSelectContainerFragment with androidannotations lifecycle and threading plumbing.
 * onCreate registers the fragment on its own viewTracker, and onCreateView keeps the root view in
 * rootView, inflating select_container when the parent supplies none. onViewCreated then makes
 * viewTracker call onViewChanged, which looks up views through internalFindViewById, wires click
 * listeners and ends with refreshStatusView and dismissLoading. View-touching overrides run the
 * parent method directly on the main thread and otherwise post it with UiThreadExecutor. Work
 * overrides submit the parent method to BackgroundExecutor, some with a delay or cancel id, and
 * return at once; onDestroyView drops rootView and every bound field.
 */
package com.daldavo.locker.ui;

import java.util.HashMap;
import java.util.Map;

import com.daldavo.locker.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

// Binds the views of the parent fragment and runs its calls on the UI thread or as background tasks.
public final class SelectContainerFragment2 extends PostSelectContainerFragment implements BeanHolder, HasViews, OnViewChangedListener {
	/**
	 * Passed to OnViewChangedNotifier.a in onCreate and called with this fragment in onViewCreated; one
	 * instance serves the whole life of the fragment.
	 */
	private final OnViewChangedNotifier viewTracker = new OnViewChangedNotifier();
	
	/**
	 * beans_ is final with no initializer, so the constructor is where it gets its map for getBean
	 * and putBean.
	 */
	public SelectContainerFragment2() {
		beans_ = new HashMap<>();
	}
	
	/**
	 * savedInstanceState is unused; the static call registers this fragment with whichever
	 * notifier is current, and onCreate calls this while viewTracker is current.
	 */
	private void registerViewListener(android.os.Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}
	
	@Override
	protected void tickCountdown() {
		// The parent's tickCountdown is reached only through the execute() callback of this wrapper, so
		// callers get no exception from it. Any Throwable it raises goes to the default
		// uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000, "") {
			public void execute() {
				try {
					SelectContainerFragment2.super.tickCountdown();
				} catch (Throwable e) {
					// Thread.currentThread() here is whichever thread runs execute(), and that may not
					// be the thread that called tickCountdown.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void showTemperatures() {
		// On the main thread the parent runs at once. From any other thread the call is wrapped in
		// a Runnable and handed to UiThreadExecutor.runTask, so the parent is reached only through that
		// Runnable.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showTemperatures();
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showTemperatures();
			}}, 0);
		}
	}
	
	@Override
	void queryDeliverContainers() {
		// With delay 0 the parent starts as soon as the executor takes the task; the id, shared
		// with refreshAll and refreshTemperatures, lets BackgroundExecutor.cancelAll drop all
		// three kinds together.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0, "") {
			public void execute() {
				try {
					SelectContainerFragment2.super.queryDeliverContainers();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void bindDeviceContainer() {
		// Runs the parent's bindDeviceContainer off the main thread; the caller gets neither a
		// result nor an exception back.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			public void execute() {
				try {
					SelectContainerFragment2.super.bindDeviceContainer();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void showDeliverCounts() {
		// When posted, the parent runs after this call returns, so a caller off the main thread
		// cannot expect the counts on screen when it returns.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showDeliverCounts();
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showDeliverCounts();
			}}, 0);
		}
	}
	
	@Override
	void refreshAll() {
		// The 10000 ms delay runs the parent's refreshAll about ten seconds after this call; each
		// call schedules one more task and nothing here drops an earlier one.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000, "") {
			public void execute() {
				try {
					SelectContainerFragment2.super.refreshAll();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		// Whatever OnViewChangedNotifier.replaceNotifier returns is put back after super.onCreate. Registering the listener and
		// the parent's onCreate must both stay between these two calls.
		OnViewChangedNotifier previousViewTracker = OnViewChangedNotifier.replaceNotifier(viewTracker);
		registerViewListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restores the previous notifier so that other fragments created afterwards do not
		// register on this fragment's viewTracker.
		OnViewChangedNotifier.replaceNotifier(previousViewTracker);
	}
	
	private android.view.View rootView;
	
	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// A non-null view from the parent is used as is; otherwise select_container is inflated
		// with attachToRoot false, leaving the container to add it.
		if (rootView != null) return rootView;
		rootView = inflater.inflate(R.layout.select_container, container, false);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Every bound view is cleared after the parent tears down, so the fragment keeps no
		// reference to the destroyed hierarchy. onViewChanged binds them again for a new view.
		super.onDestroyView();
		// With rootView null, internalFindViewById returns null until onCreateView runs again.
		rootView = null;
		// Every field nulled here is one assigned in onViewChanged; a field newly bound there
		// needs a matching line here.
		headerText = null;
		noticeText = null;
		overlayView = null;
		priceXSmall = null;
		totalCountXSmall = null;
		emptyCountXSmall = null;
		priceXxSmall = null;
		totalCountXxSmall = null;
		emptyCountXxSmall = null;
		priceSmall = null;
		totalCountSmall = null;
		emptyCountSmall = null;
		priceSm = null;
		totalCountSm = null;
		emptyCountSm = null;
		priceMiddle = null;
		totalCountMiddle = null;
		emptyCountMiddle = null;
		priceMl = null;
		totalCountMl = null;
		emptyCountMl = null;
		priceLarge = null;
		totalCountLarge = null;
		emptyCountLarge = null;
		priceXlarge = null;
		totalCountXlarge = null;
		emptyCountXlarge = null;
		xxSmallSizeView = null;
		xSmallSizeView = null;
		smallSizeView = null;
		smSizeView = null;
		middleSizeView = null;
		mlSizeView = null;
		largeSizeView = null;
		xlargeSizeView = null;
		actionButton = null;
		courierInfoText = null;
	}
	
	@Override
	public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
		// This runs after onCreateView has set rootView, so lookups through internalFindViewById can find views.
		super.onViewCreated(view, savedInstanceState);
		// viewTracker has held this fragment as its listener since onCreate, so this call ends in
		// onViewChanged below.
		this.viewTracker.notifyViewChanged(this);
	}
	
	@Override
	void showLoading() {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showLoading();
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showLoading();
			}}, 0);
		}
	}
	
	@Override
	void showLoadingIfResumed() {
		// The 5000 ms delay runs the parent's showLoadingIfResumed about five seconds later on a
		// background thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {
			public void execute() {
				try {
					SelectContainerFragment2.super.showLoadingIfResumed();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void refreshTemperatures() {
		// Background run under the same cancel id as queryDeliverContainers; returns before the
		// parent starts.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0, "") {
			public void execute() {
				try {
					SelectContainerFragment2.super.refreshTemperatures();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void showHint(final int hintId) {
		// hintId is final so the posted Runnable can capture it; the other wrappers taking
		// arguments follow the same pattern.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showHint(hintId);
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showHint(hintId);
			}}, 0);
		}
	}
	
	@Override
	protected void startCountdown(final int seconds) {
		// Off the main thread the countdown begins only when the main looper runs the posted
		// Runnable, not when this call returns.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.startCountdown(seconds);
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.startCountdown(seconds);
			}}, 0);
		}
	}
	
	@Override
	public <T extends android.view.View> T internalFindViewById(int viewId) {
		// The unchecked cast means a wrong view type surfaces as a ClassCastException where the
		// result is assigned, not here.
		return this.rootView == null ? null : (T)this.rootView.findViewById(viewId);
	}
	
	@Override
	void showNoticeText(final String text) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showNoticeText(text);
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showNoticeText(text);
			}}, 0);
		}
	}
	
	@Override
	protected void dismissDialog() {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.dismissDialog();
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.dismissDialog();
			}}, 0);
		}
	}
	
	@Override
	public void onViewChanged(HasViews source) {
		// Each cast throws ClassCastException if the layout holds a different view type under that
		// id; an id missing from the layout gives null.
		headerText = (android.widget.TextView)(source.internalFindViewById(R.id.select_header));
		noticeText = (android.widget.TextView)(source.internalFindViewById(R.id.device_notice_text));
		overlayView = source.internalFindViewById(R.id.select_overlay);
		// Field-to-id pairs are set only here, and the id names do not follow the field names, for
		// example emptyCountXSmall reads replace_body, so changes must go by the ids.
		priceXSmall = (android.widget.TextView)(source.internalFindViewById(R.id.price_z));
		totalCountXSmall = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_zb));
		emptyCountXSmall = (android.widget.TextView)(source.internalFindViewById(R.id.replace_body));
		priceXxSmall = (android.widget.TextView)(source.internalFindViewById(R.id.price_zt));
		totalCountXxSmall = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_zt));
		emptyCountXxSmall = (android.widget.TextView)(source.internalFindViewById(R.id.replace_id));
		priceSmall = (android.widget.TextView)(source.internalFindViewById(R.id.price_b));
		totalCountSmall = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_xz));
		emptyCountSmall = (android.widget.TextView)(source.internalFindViewById(R.id.replace_address));
		priceSm = (android.widget.TextView)(source.internalFindViewById(R.id.price_x));
		totalCountSm = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_xb));
		emptyCountSm = (android.widget.TextView)(source.internalFindViewById(R.id.replace_device));
		priceMiddle = (android.widget.TextView)(source.internalFindViewById(R.id.price_j));
		totalCountMiddle = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_cz));
		emptyCountMiddle = (android.widget.TextView)(source.internalFindViewById(R.id.service_container));
		priceMl = (android.widget.TextView)(source.internalFindViewById(R.id.price_k));
		totalCountMl = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_cb));
		emptyCountMl = (android.widget.TextView)(source.internalFindViewById(R.id.set_text_nonfree));
		priceLarge = (android.widget.TextView)(source.internalFindViewById(R.id.price_c));
		totalCountLarge = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_dz));
		emptyCountLarge = (android.widget.TextView)(source.internalFindViewById(R.id.replace_type));
		priceXlarge = (android.widget.TextView)(source.internalFindViewById(R.id.price_cc));
		totalCountXlarge = (android.widget.TextView)(source.internalFindViewById(R.id.text_id_dc));
		emptyCountXlarge = (android.widget.TextView)(source.internalFindViewById(R.id.replace_image));
		// Row ids do not follow size order: xxSmallSizeView reads row_10 and xSmallSizeView
		// row_11.
		xxSmallSizeView = source.internalFindViewById(R.id.row_10);
		xSmallSizeView = source.internalFindViewById(R.id.row_11);
		smallSizeView = source.internalFindViewById(R.id.row_8);
		smSizeView = source.internalFindViewById(R.id.row_7);
		middleSizeView = source.internalFindViewById(R.id.row_5);
		mlSizeView = source.internalFindViewById(R.id.row_6);
		largeSizeView = source.internalFindViewById(R.id.row_4);
		xlargeSizeView = source.internalFindViewById(R.id.row_9);
		actionButton = (android.widget.Button)(source.internalFindViewById(R.id.fto_id2));
		courierInfoText = (android.widget.TextView)(source.internalFindViewById(R.id.courier_name_text));
		// These two views are kept only as locals for their listeners, so onDestroyView has
		// nothing to clear for them.
		android.view.View leftTouch = source.internalFindViewById(R.id.select_left);
		android.view.View rightTouch = source.internalFindViewById(R.id.select_right);
		// The null checks let a layout without some id still bind; only views that were found get
		// listeners.
		if (this.overlayView != null) {
			this.overlayView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.homeActionOne();
			}});
		}
		if (leftTouch != null) {
			leftTouch.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.homeActionTwo();
			}});
		}
		if (rightTouch != null) {
			rightTouch.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.homeActionThree();
			}});
		}
		// Each size row routes to the matching parent selectSize method; the tapped view itself is
		// not passed on.
		if (this.xxSmallSizeView != null) {
			this.xxSmallSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeXxs();
			}});
		}
		if (this.xSmallSizeView != null) {
			this.xSmallSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeXs();
			}});
		}
		if (this.smallSizeView != null) {
			this.smallSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeS();
			}});
		}
		if (this.smSizeView != null) {
			this.smSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeSm();
			}});
		}
		if (this.middleSizeView != null) {
			this.middleSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeM();
			}});
		}
		if (this.mlSizeView != null) {
			this.mlSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeMl();
			}});
		}
		if (this.largeSizeView != null) {
			this.largeSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeL();
			}});
		}
		if (this.xlargeSizeView != null) {
			this.xlargeSizeView.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.selectSizeXl();
			}});
		}
		if (this.actionButton != null) {
			this.actionButton.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View v) {
				SelectContainerFragment2.this.resetState();
			}});
		}
		// Runs at the end of every onViewChanged, so each newly created view repeats the status
		// refresh and dismissLoading.
		refreshStatusView();
		dismissLoading();
	}
	
	@Override
	void requestContainer(final String size) {
		// size is final for capture; each call becomes its own background task running the
		// parent's requestContainer.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			public void execute() {
				try {
					SelectContainerFragment2.super.requestContainer(size);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void showHeaderText(final String text) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showHeaderText(text);
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showHeaderText(text);
			}}, 0);
		}
	}
	
	@Override
	protected void showHintWithVideo(final int hintId, final boolean withVideo) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showHintWithVideo(hintId, withVideo);
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showHintWithVideo(hintId, withVideo);
			}}, 0);
		}
	}
	
	@Override
	protected void showDialogText(final CharSequence text, final DialogCallback callback) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.showDialogText(text, callback);
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.showDialogText(text, callback);
			}}, 0);
		}
	}
	
	@Override
	protected void switchFragment(final BaseFragment fragment) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			// Posted from a background thread, the switch takes place later on the main thread, so
			// code after this call on that thread may run before the switch.
			super.switchFragment(fragment);
		} else {
			UiThreadExecutor.runTask("", new Runnable() { public void run() {
				SelectContainerFragment2.super.switchFragment(fragment);
			}}, 0);
		}
	}
	

	private final Map<Class<?>, Object> beans_;

	@Override
	public <T> T getBean(Class<T> key) {
		// key.cast returns null for a missing key; putBean's typed signature keeps each stored
		// value matched to its key type.
		return key.cast(beans_.get(key));
	}

	@Override
	public <T> void putBean(Class<T> key, T value) {
		beans_.put(key, value);
	}
}
