package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.daldavo.locker.ui.FragLockScreen;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import stubs.backend.BackendServer;

import stubs.host.Kiosk;

/** Starts the program on the stand-ins and takes it through device init to the home screen. */
final class FlowSupport {
    private FlowSupport() {
    }

    static Kiosk home() throws Exception {
        return home(new Kiosk().startStandIns());
    }

    /** From stand-ins already started (and set up by the caller). */
    static Kiosk home(Kiosk k) throws Exception {
        k.launch();
        assertTrue(k.waitUntil(30, () -> has(k, "inputActivationCode")));
        k.type("inputActivationCode", "main");
        k.type("inputMachineCode", "PB0001");
        k.tap("frag_deliver_button");
        assertTrue(k.show(), k.waitUntil(30, () -> k.fragment() instanceof FragLockScreen
                && ((TextView) k.find("lock_text_a")).getText().length() > 0));
        return k;
    }

    /**
     * Types a pickup code (8 digits, the pickup-code setting's default mode 1, as the backend gives
     * them) into the field the home screen shows: the bar-code layout's, else the manual one.
     */
    static void typeCode(Kiosk k, String code) {
        typeCode(k, code, has(k, "lock_view_d") ? "waiting_code_input" : "code");
    }

    static void typeCode(Kiosk k, String code, String field) {
        k.type(field, code);
    }

    /** Adds a box or parcel (as the seed writes one) to the backend's machine, before init. */
    @SuppressWarnings("unchecked")
    static void add(BackendServer backend, String list, String type, String json) throws Exception {
        ((List<Object>) field(field(backend, "s"), list)).add(new Gson().fromJson(json, Class.forName(BackendServer.class.getName() + "$" + type)));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean has(Kiosk k, String view) {
        try {
            k.find(view);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** True once a visible fragment (the screen, under any dialog) is of the named class. */
    static boolean on(Kiosk k, String simpleName) {
        for (android.app.Fragment f : k.current().getFragmentManager().getFragments()) {
            if (f.isVisible() && f.getClass().getSimpleName().equals(simpleName)) return true;
        }
        return false;
    }

    /**
     * Opens screen X (BaseFragment.openScreenX) from the screen shown, for the screens that no
     * code of the first commit opens (A, P, T2, V): the program offers no way to them.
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


    /** Courier login (Z, from home's deliver button and F's login button) with the seed's operator 11; true on the function menu (C). */
    static boolean courierLogin(Kiosk k) throws Exception {
        k.tap("lock_button_1");
        if (!k.waitUntil(5, () -> on(k, "SelectContainerFragment"))) return false;
        k.tap("btn_l");
        if (!k.waitUntil(5, () -> on(k, "ViewBoundFragment"))) return false;
        k.type("account_input", "13800000001");
        k.type("password_input", "op123456");
        k.tap("btn_login");
        return k.waitUntil(10, () -> on(k, "CountdownLockFragment"));
    }

    /** Takes the seed's overdue parcel out (it blocks delivery), logs the courier in and opens the deliver screen (Y). */
    static boolean deliverScreen(Kiosk k) throws Exception {
        backend(k, "/api2/operator/pickup/confirm_v2", "channel_pkid=104&operator_pkid=11");
        if (!courierLogin(k)) return false;
        k.tap("fresh_button");
        return k.waitUntil(5, () -> on(k, "DeliverBoxFragment"));
    }

    /** The code the backend last texted to the phone (its `sms <phone> <code>`), or null. */
    static String sms(Kiosk k, String phone) {
        String code = null;
        synchronized (k.backend) {
            for (String r : k.backend.reports) if (r.startsWith("sms " + phone + " ")) code = r.substring(phone.length() + 5);
        }
        return code;
    }

    /** Asks the backend stand-in, as the operator's site would, and returns its answer. */
    static String backend(Kiosk k, String path, String form) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(k.backend.url() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
