package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stubs.host.Kiosk;

/** Shared steps of the flow tests: the device's first start up to the home screen. */
final class FlowSupport {
    private FlowSupport() {
    }

    /** Starts the stand-ins and the app, initialises the device (code main, machine PB0001), waits for home. */
    static Kiosk home() throws Exception {
        Kiosk k = new Kiosk().startStandIns().launch();
        assertTrue(k.waitUntil(15, () -> has(k, "inputActivationCode")));
        k.type("inputActivationCode", "main");
        k.type("inputMachineCode", "PB0001");
        k.tap("frag_deliver_button");
        assertTrue(k.waitUntil(20, () -> on(k, "FragLockScreen")
                && ((android.widget.TextView) k.find("lock_text_a")).getText().length() > 0));
        return k;
    }

    /** True once a visible fragment (the screen, under any dialog) is of the named class. */
    static boolean on(Kiosk k, String simpleName) {
        for (android.app.Fragment f : k.current().getFragmentManager().getFragments()) {
            if (f.isVisible() && f.getClass().getSimpleName().equals(simpleName)) return true;
        }
        return false;
    }

    /** Taps a view of the dialog shown over the screen (dialogs have windows of their own). */
    static void tapDialog(Kiosk k, String id) {
        for (android.app.Fragment f : k.current().getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) {
                android.view.View root = ((android.app.DialogFragment) f).getDialog().getWindow().getDecorView();
                android.view.View v = root.findViewById(root.getResources().getIdentifier(id, "id", k.current().getPackageName()));
                if (v != null) {
                    v.performClick();
                    k.pump();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no dialog view " + id);
    }

    /**
     * Opens screen X (BaseFragment.openScreenX) from the screen shown, for the screens that no
     * code of the first commit opens (A, P, T2, V, Z): the program offers no way to them.
     */
    static void open(Kiosk k, String letter) throws Exception {
        android.app.Fragment shown = null;
        for (android.app.Fragment f : k.current().getFragmentManager().getFragments()) {
            if (f.isVisible() && f instanceof com.daldavo.locker.ui.BaseFragment) shown = f;
        }
        java.lang.reflect.Method m = com.daldavo.locker.ui.BaseFragment.class.getDeclaredMethod("openScreen" + letter);
        m.setAccessible(true);
        m.invoke(shown);
        k.pump();
    }

    /** Courier login (Z, opened as above) with the seed's operator 11; true on the function menu (C). */
    static boolean courierLogin(Kiosk k) throws Exception {
        open(k, "Z");
        if (!k.waitUntil(5, () -> on(k, "ViewBoundFragment"))) return false;
        k.type("account_input", "13800000001");
        k.type("password_input", "op123456");
        k.tap("btn_login");
        return k.waitUntil(10, () -> on(k, "CountdownLockFragment"));
    }

    static boolean dialogShown(Kiosk k) {
        for (android.app.Fragment f : k.current().getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null
                    && ((android.app.DialogFragment) f).getDialog().isShowing()) return true;
        }
        return false;
    }

    static boolean has(Kiosk k, String view) {
        try {
            k.find(view);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Asks the backend stand-in, as the operator's site would, and returns its answer. */
    static String backend(Kiosk k, String path, String form) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(k.backend.url() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
