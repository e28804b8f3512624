package com.zendafen.shapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendafen.shapp.module.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: runs the app as the launcher does, from IndexActivity, letting the main looper
 * and the app's background threads run, and follows each screen that a screen starts.
 */
public class AppRunner {
    /**
     * The screen being followed, replaced by each screen launched.
     */
    private Activity current;

    /** Launches the splash and follows the screens it opens; answers the screen reached. */
    public Activity start() {
        return open(new Intent(Intent.ACTION_MAIN).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), IndexActivity.class));
    }

    /** Starts the activity the intent names, then follows what it opens. */
    public Activity open(Intent intent) {
        current = launch(intent);
        return follow();
    }

    /** Lets the app run, then follows every screen started since, answering the last one. */
    public Activity follow() {
        // At most 50 rounds, each running at least 200 ms of looper time.
        for (int round = 0; round < 50; round++) {
            idle(200);
            // A screen started from the application context is recorded on the application, not on
            // the activity.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next == null) next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                // The first four empty rounds always go on, which gives delayed starts such as the
                // splash timer their time. After that, following stops once no AsyncTask is
                // running.
                if (round > 3 && !waitForBackground()) break;
                continue;
            }
            current = launch(next);
        }
        return current;
    }

    /** Follows the screens that an activity already running (built by the test) starts. */
    public Activity follow(Activity from) {
        current = from;
        return follow();
    }

    /**
     * Waits up to 5 s for the AsyncTasks running now (the skin load, for one) to end, so that what
     * they post back is seen; answers whether any was running.
     */
    private static boolean waitForBackground() {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Answers false at once when nothing runs, which lets follow stop.
        if (pool.getActiveCount() == 0) return false;
        long end = System.currentTimeMillis() + 5000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, but it still answers true because a task was
                // running.
                break;
            }
        }
        return true;
    }

    public Activity current() {
        return current;
    }

    /**
     * Starts the app, signs in on the sign-in screen it reaches and answers the screen after; it
     * waits for the splash (its skin loads on a thread) and for the sign-in screen to be left.
     */
    public Activity signIn(String user, String pass) {
        Activity login = start();
        // The splash may need several more follows (up to 10) before the sign-in button exists.
        for (int i = 0; i < 10 && login.findViewById(R.id.loginbtn) == null; i++) login = follow();
        return signIn(login, user, pass);
    }

    /** Signs in on the sign-in screen login; answers the screen after it. */
    public Activity signIn(Activity login, String user, String pass) {
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.passwd)).setText(pass);
        login.findViewById(R.id.loginbtn).performClick();
        Activity next = follow();
        // A screen still the same as login means the sign-in has not led away yet.
        for (int i = 0; i < 10 && next == login; i++) next = follow();
        return next;
    }

    /**
     * A fresh app state for each test: the cloud stand-in's home reloaded, PreferenceUtil, which
     * keeps the first preferences it is given, bound to this test's (empty) preferences, and the
     * sixteen play slots free.
     */
    public static void reset() {
        com.tormetix.rnadk.AdkBridge.init(null);
        com.zendafen.shapp.activity.ActivityStack.activities.clear(); // screens of earlier tests
        com.zendafen.shapp.util.AppUtil.adminCache = null; // gateway admin passwords entered in earlier tests
        try {
            // PreferenceUtil keeps the first preferences it is given, so the static field is
            // nulled before the init below binds this test's preferences.
            java.lang.reflect.Field field = com.zendafen.shapp.util.PreferenceUtil.class.getDeclaredField("preferences");
            field.setAccessible(true);
            field.set(null, null);
            java.lang.reflect.Field ports = com.zendafen.devicesdk.PlayPortPool.class.getDeclaredField("ports");
            ports.setAccessible(true);
            for (com.zendafen.devicesdk.PlayPort port : (com.zendafen.devicesdk.PlayPort[]) ports.get(null)) {
                port.view = null; // play slots of earlier tests' video views, which never detach
                port.state = 0;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.zendafen.shapp.util.PreferenceUtil.init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Weak keys let closed screens be collected. back only works for screens launched here, and
     * any other screen fails on a null controller.
     */
    private static final java.util.Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    /**
     * Back to a screen below, as when the screens above it have closed: it pauses and resumes,
     * then what it opens is followed; answers the screen reached.
     */
    public Activity back(Activity screen) {
        // Pausing and resuming runs the screen's onResume again, as when it comes back to the
        // front.
        CONTROLLERS.get(screen).pause().resume();
        current = screen;
        return follow();
    }

    /** Runs the main looper for the given time, giving background threads room to post back. */
    public static void idle(long millis) {
        // Runs in 50 ms steps of looper time with 10 ms of real sleep each. For example, idle(200)
        // is 4 steps and idle(120) is 3 steps, so the time is rounded up to 150.
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Runs whatever became due or was posted during the last sleep.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down as a finger would: the refresh spinner shows and its listener runs. */
    public static void pull(android.support.v4.widget.SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field field = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            // setRefreshing only shows the spinner and never calls the listener, so the listener
            // is taken from the field and called directly.
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Leaves a second for the refresh to post back.
        idle(1000);
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank texts are left out.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The first shown view under view tagged (R.string.view_tag) with tag, or null. */
    public static View tagged(View view, String tag) {
        // Depth-first in child order: the view itself is checked before its children.
        if (tag.equals(view.getTag(R.string.view_tag))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }

    /** Types text into the latest edit dialog (a password asked for) and confirms it; answers the dialog. */
    public static android.app.Dialog enterInDialog(String text) {
        // Fails with a null pointer if no dialog has been shown.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_edit_edittext)).setText(text);
        dialog.findViewById(R.id.dialog_edit_positive).performClick();
        return dialog;
    }

    /** The state of device sn's sub-device did as the cloud stand-in now holds it. */
    public static org.json.JSONObject state(String sn, int did) throws org.json.JSONException {
        return cloud("device.GetDetailState", new org.json.JSONObject().put("sn", sn).put("did", did)).getJSONObject("data");
    }

    /** Asks the cloud stand-in directly: method with params; answers its reply. */
    public static org.json.JSONObject cloud(String method, org.json.JSONObject params) throws org.json.JSONException {
        return new org.json.JSONObject(com.tormetix.rnadk.AdkBridge.readItem(
                new org.json.JSONObject().put("method", method).put("params", params).toString()));
    }

    /**
     * A web server at 127.0.0.1:port (0: any free port) answering every path with a PNG of
     * width x height; asked collects the paths requested. The caller stops it.
     */
    public static com.sun.net.httpserver.HttpServer imageServer(int port, int width, int height, final List<String> asked)
            throws java.io.IOException {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // A backlog of 0 means the system default. With port 0, the caller reads the chosen port
        // from getAddress().
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Paths are added on the server's own thread as requests arrive.
            asked.add(exchange.getRequestURI().getPath());
            // The length is known in advance, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) {
        try {
            // The intent must name a component; an intent without one fails here with a null
            // pointer.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Registered before setup, so back can find the controller even for a screen that
            // starts another while it is being set up.
            CONTROLLERS.put(controller.get(), controller);
            // setup runs the screen through create, start, resume and visible.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
