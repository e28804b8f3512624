// Stands for the JPush SDK's entry point (cn.jpush.android.api.JPushInterface): registers the app and keeps its registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;
    private static String registrationId;

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers the app on first init; the id stays the same for later calls. */
    public static synchronized void init(Context context) {
        if (registrationId == null) {
            // The id is made up locally at once; real JPush gets it from its server later.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        }
        if (debugMode) {
            Log.d("JPush", "init " + context.getPackageName() + ", registration id " + registrationId);
        }
    }

    /** Nothing is pushed through JPush here: there is no delivery to resume or stop. */
    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }

    /** The id given at init, or an empty string before it. */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }
}
