package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import stubs.host.Kiosk;

/** Opens screens through BaseFragment's openScreenX helpers and checks their views are bound. */
final class ScreenSupport {
    private ScreenSupport() {
    }

    /** Calls openScreen{letter} on the shown screen; the shown screen is then {screen}, with each view field of its base bound. */
    static void open(Kiosk k, String letter, Class<? extends Fragment> screen) throws Exception {
        Fragment from = screen(k);
        Method m = com.daldavo.locker.ui.BaseFragment.class.getDeclaredMethod("openScreen" + letter);
        m.setAccessible(true);
        m.invoke(from);
        k.pump();
        Fragment shown = screen(k);
        assertEquals(letter, screen, shown.getClass());
        for (Class<?> c = screen.getSuperclass(); c != com.daldavo.locker.ui.BaseFragment.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    assertNotNull(screen.getSimpleName() + "." + f.getName(), f.get(shown));
                }
            }
        }
    }

    /** The visible screen added last (a dialog is not a screen). */
    static Fragment screen(Kiosk k) {
        Fragment shown = null;
        for (Fragment f : k.current().getFragmentManager().getFragments()) {
            if (f.isVisible() && !(f instanceof DialogFragment)) shown = f;
        }
        return shown;
    }
}
