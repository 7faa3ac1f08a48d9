/*
 * Extends TtsActivity to set its layout in onCreate, bind its seven view fields and the back
 * button, and then call bindListeners. Binding uses a notifier swap. During super.onCreate this
 * activity registers on its own notifier, and each setContentView overload notifies that notifier.
 * A map keyed by class holds beans.
 */
package com.daldavo.locker.ui.devicetest;

import android.os.Bundle;
import com.daldavo.locker.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TtsActivity_
    extends TtsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; listeners registered on it are called after each content change.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public TtsActivity_() {
        super();
        // The final bean map is assigned here because its declaration has no initializer.
        beans_ = new HashMap<>();
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        // Only backButton is null-checked, but bindListeners dereferences every other field, so
        // the layout must contain all of these ids.
        voiceTestView = ((TextView) finder.internalFindViewById(2131296737));
        download32Text = ((TextView) finder.internalFindViewById(2131296550));
        download64Text = ((TextView) finder.internalFindViewById(2131296551));
        backButton = ((Button) finder.internalFindViewById(2131296332));
        // This id comes from the R.id constant; the others are literal ids.
        ttsCheckBox = ((CheckBox) finder.internalFindViewById(R.id.checkbox));
        copyLink32Text = ((TextView) finder.internalFindViewById(2131296421));
        copyLink64Text = ((TextView) finder.internalFindViewById(2131296422));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
        }
        // Runs after every field is assigned, because bindListeners reads them all.
        bindListeners();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The swap routes setupWindow's registration to viewBinder; the previous notifier is
        // restored right after super.onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewBinder);
        setupWindow(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Setting the layout through the overridden method triggers onViewChanged.
        setContentView(2131492902);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so setting content again rebinds the fields and calls
        // bindListeners again.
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

    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class with no stored bean.
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A later put under the same class replaces the earlier bean.
        beans_.put(key, value);
    }
}
