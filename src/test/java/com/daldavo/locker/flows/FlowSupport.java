package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavo.locker.ui.FragLockScreen;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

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

    /** Taps a view of the visible fragment (a dialog's view is not in the activity's window). */
    static void tapIn(Kiosk k, int id) {
        k.fragment().getView().findViewById(id).performClick();
        k.pump();
    }

    /** The text of the QR code an image view shows, as a phone's camera reads it. */
    static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** The text of the visible fragment's views (a dialog's view is not in the activity's window). */
    static String texts(Kiosk k) {
        StringBuilder out = new StringBuilder();
        texts(k.fragment().getView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The backend's record of this machine (the stand-in keeps it in its seed), to set before init. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> machine(BackendServer backend) throws Exception {
        return (Map<String, Object>) field(field(backend, "s"), "machine");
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

    static boolean dialogShown(Kiosk k) {
        for (android.app.Fragment f : k.current().getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null
                    && ((android.app.DialogFragment) f).getDialog().isShowing()) return true;
        }
        return false;
    }

    /** Asks the backend stand-in, as the operator's site would, and returns its answer. */
    static String backend(Kiosk k, String path, String form) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(k.backend.url() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
