package com.quatavio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * Runs the app as its users do: the server stand-in on this machine, the permissions the user
 * grants, and the main looper turned while the app's own threads do real work.
 */
public final class TestHost {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // each Robolectric sandbox (a test in another graphics mode gets one) has its own server:
        // the app is pointed at the one of the running test
        String base = server.baseUrl();
        System.setProperty("shoppingguide.server", base);
        for (String host : new String[]{"suggest", "alimama", "tmall", "sina"}) {
            System.setProperty("shoppingguide." + host, base.substring(0, base.length() - 1));
        }
        return server;
    }

    /** Gives the server stand-in's data back after a test that changes it. */
    public static TestRule keepServerData() {
        return new ExternalResource() {
            private JSONObject saved;

            @Override
            protected void before() throws Throwable {
                saved = new JSONObject(server().data().toString());
            }

            @Override
            protected void after() {
                try {
                    JSONObject data = server().data();
                    for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.put(key, saved.get(key));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public static Application app() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Turns the main looper (its clock too) until the condition holds, up to 20 s of real time. */
    public static void runUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached");
                }
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for the given time of its clock. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the activity the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        return controller.setup().get();
    }

    /** The root views of every window on screen, oldest first (activities, then dialogs). */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(instance);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown in a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The texts of every window on screen. */
    public static String screenTexts() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            collect(root, out);
        }
        return out.toString();
    }

    /** Taps the shown text as a user would, topmost window first. */
    public static void tap(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (tapIn(windows.get(i), text)) {
                return;
            }
        }
        throw new AssertionError("not on screen: " + text);
    }

    /** Taps the shown text inside root. */
    public static void tap(View root, String text) {
        if (!tapIn(root, text)) {
            throw new AssertionError("not on screen: " + text);
        }
    }

    /** The nearest view that takes the click, else a list row through its list; then the app runs a moment. */
    private static boolean tapIn(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            return false;
        }
        for (View v = found; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || v instanceof CompoundButton || !(v.getParent() instanceof View)) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                break;
            }
        }
        runFor(300);
        return true;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
