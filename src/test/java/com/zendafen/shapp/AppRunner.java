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
        for (int round = 0; round < 50; round++) {
            idle(200);
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next == null) next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                if (round > 3) break;
                continue;
            }
            current = launch(next);
        }
        return current;
    }

    public Activity current() {
        return current;
    }

    /** Runs the main looper for the given time, giving background threads room to post back. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
