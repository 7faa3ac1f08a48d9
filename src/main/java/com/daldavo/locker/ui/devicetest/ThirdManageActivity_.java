/*
 * Extends ThirdManageActivity to bind its views and click handlers once a layout is set, and to
 * run three base methods on a set thread. During super.onCreate, onCreate makes viewBinder the
 * current notifier and registers this activity on it. It then restores the previous notifier and
 * sets the layout. Each setContentView overload calls notifyViewChanged, which reaches
 * onViewChanged. That method looks up views by id, attaches listeners and ends with initAccounts.
 * loadAccounts runs on a background executor, while setupPlatformSpinner and showError always run
 * on the main thread.
 */
package com.daldavo.locker.ui.devicetest;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThirdManageActivity_
    extends ThirdManageActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; a listener registered while this is the current notifier is called
     * each time setContentView runs.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public ThirdManageActivity_() {
        super();
        // The final map is assigned here because its declaration has no initializer.
        beans_ = new HashMap<>();
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        // A lookup returns null if the layout lacks the id; the field is still assigned, and the
        // null checks below only skip attaching a listener.
        accountText = ((TextView) finder.internalFindViewById(2131296520));
        codeInput = ((EditText) finder.internalFindViewById(2131296783));
        sendSmsButton = ((Button) finder.internalFindViewById(2131296356));
        loginButton = ((Button) finder.internalFindViewById(2131296361));
        retryButton = ((Button) finder.internalFindViewById(2131296330));
        miaoZhanLoginButton = ((Button) finder.internalFindViewById(2131296328));
        platformSpinner = ((Spinner) finder.internalFindViewById(2131296702));
        stationList = ((ListView) finder.internalFindViewById(2131296722));
        stationLayout = ((LinearLayout) finder.internalFindViewById(2131296721));
        codeImage = ((ImageView) finder.internalFindViewById(2131296515));
        imageCodeInput = ((EditText) finder.internalFindViewById(2131296810));
        // The station confirm view needs only a click handler, so it is kept in a local rather
        // than a field.
        View stationConfirmView = finder.internalFindViewById(2131296720);
        if (sendSmsButton != null) {
            sendSmsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    sendSmsCode();
                }
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    login();
                }
            });
        }
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    exit();
                }
            });
        }
        if (stationConfirmView != null) {
            stationConfirmView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    confirmStation();
                }
            });
        }
        if (miaoZhanLoginButton != null) {
            miaoZhanLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listStations();
                }
            });
        }
        if (codeImage != null) {
            codeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getRandomImage();
                }
            });
        }
        // Called last, after every field is assigned and every listener is attached, so it can use
        // any of these views.
        initAccounts();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Swapping in viewBinder makes setupWindow's registration land on this activity's own
        // notifier; restoring the previous one afterwards leaves later registrations where they
        // were.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewBinder);
        // The window flags are set before super.onCreate and before any content view exists.
        setupWindow(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Because setContentView is overridden, setting the layout here triggers onViewChanged.
        setContentView(2131492901);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so binding happens however content is set; setting content
        // again reruns onViewChanged, including initAccounts.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    private void setupWindow(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(1024, 1024);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier find views through this activity's findViewById.
        return findViewById(id);
    }

    @Override
    void loadAccounts() {
        // Runs the base loadAccounts on the background executor with an empty id and serial key
        // and zero delay, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ThirdManageActivity_.super.loadAccounts();
                } catch (Throwable e1) {
                    // A Throwable is passed to the default uncaught-exception handler, so a
                    // failure in the task still reaches the process-wide handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e1);
                }
            }

        });
    }

    @Override
    void setupPlatformSpinner() {
        // On the main thread the base method runs at once; from any other thread it is posted with
        // zero delay, so it always touches views on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupPlatformSpinner();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ThirdManageActivity_.super.setupPlatformSpinner();
                }
            }, 0L);
        }
    }

    @Override
    void showError(final String message) {
        // Follows the same thread rule; message is final so the posted runnable can capture it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ThirdManageActivity_.super.showError(message);
                }
            }, 0L);
        }
    }

    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that has no stored bean; putBean's signature keeps each stored
        // value of its key's type.
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // Putting a second bean under the same class replaces the first.
        beans_.put(key, value);
    }
}
