package com.app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that replaces the one shown before it instead of queueing behind it.
 */
public class ToastCompat {
    /**
     * Shared by every instance, so a new toast cancels whichever one was shown last, from any
     * caller.
     */
    private static Toast lastToast;
    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context, text, duration));
    }

    /**
     * Cancels the toast still showing from an earlier call, then shows this one.
     */
    public void show() {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = toast;
        toast.show();
    }
}
