/*
 * Base for screens that must appear over the lock screen and wake the device. onCreate adds window
 * flags that keep the screen on, dismiss the keyguard and show over the lock screen. It also
 * creates a Handler that stops sound on message 3 and vibration on message 4. onResume takes a
 * screen-bright wake lock, disables the keyguard and records the instance as currentWakeable.
 * onPause undoes all of this and stops any ringing. startAlarm starts the sound and vibration and
 * schedules the stop messages, so ringing ends by itself after the configured time.
 */
package com.zendafen.shapp.base;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zendafen.shapp.activity.AudioPlayer;
import com.zendafen.shapp.util.PreferenceUtil;

public class WakeableActivity extends BaseFragmentActivity {

    private static final String TAG = "WakeableActivity";
    public static WakeableActivity currentWakeable;
    /**
     * Set in onResume and cleared in onPause, separately from the resumed and currentActivity pair
     * in BaseFragmentActivity.
     */
    protected static boolean wakeableResumed = false;

    private Vibrator vibrator;

    /**
     * The flag is tested first, so a null currentWakeable after onPause is never dereferenced. The
     * class must match exactly.
     */
    public static boolean isInForeground(Class<?> clazz) {
        return wakeableResumed && currentWakeable.getClass() == clazz;
    }

    private PowerManager.WakeLock wakeLock;

    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * With alarmType 0, the user's stored sound, vibration and duration settings apply; any other
     * type forces sound and vibration for 30 seconds each. The sound source is a positive
     * ringType's system default, else a non-empty songPath, else the default ringtone. For
     * example, alarmType 0 with a stored ring time of 10 plays audio and schedules message 3 for
     * 10000 ms.
     */
    public void startAlarm(int ringType, String songPath, int alarmType) {
        String userName = PreferenceUtil.getString("UserName", "");
        boolean playAlarmVoice = (alarmType != 0) ? true : PreferenceUtil
                .getBoolean(userName + "_alarmRing", true);
        boolean playAlarmVibrator = (alarmType != 0) ? true : PreferenceUtil
                .getBoolean(userName + "_alarmVibrator", true);
        int alarmRingTime = (alarmType != 0) ?  30 : PreferenceUtil
                .getInt(userName + "_alarmRingTime", 30);
        int alarmVibratorTime = (alarmType != 0) ? 30 : PreferenceUtil
                .getInt(userName + "_alarmRingTime", 30);
        Uri songUri = null;
        if (playAlarmVoice) {
            if (ringType > 0) {
                songUri = RingtoneManager.getDefaultUri(ringType);
            } else if (songPath != null && (!songPath.equals(""))) {
                songUri = Uri.parse(songPath);
            } else {
                songUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            AudioPlayer.playAudio(this, songUri, true);
            // Message 3 stops the audio once the ring time has passed. Rescheduling replaces any
            // earlier pending stop.
            scheduleMessage(3, alarmRingTime * 1000);
        }
        if (playAlarmVibrator) {
            Context context = getApplication();
            vibrator = (Vibrator) context
                    .getSystemService(Service.VIBRATOR_SERVICE);

            // 震动
            long[] pattern = {100, 10, 100, 1000};
            // The pattern waits 100 ms, vibrates 10 ms, pauses 100 ms, then vibrates 1000 ms.
            // Repeat index 0 loops it until cancelled, so message 4 is what ends it.
            vibrator.vibrate(pattern, 0);
            scheduleMessage(4, alarmVibratorTime
                    * 1000);
        }
    }

    /**
     * The field is nulled after release, so a second call does nothing and the next onResume
     * acquires a fresh lock.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Removes only the pending audio stop, not the vibration stop, then clears the keep-on,
     * show-when-locked and turn-on window flags.
     */
    public void clearScreenFlags() {
        if (handler != null) {
            handler.removeMessages(3);
        }
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public void stopAlarm() {
        AudioPlayer.stopAudio();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Created once in onCreate; scheduleMessage, onPause and onDestroy use it without creating it.
     */
    private Handler handler;

    /**
     * Removing first keeps at most one pending message per code, so each new start restarts that
     * countdown.
     */
    private void scheduleMessage(int what, long delay) {
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window win = getWindow();
        // Added before super.onCreate, which may still finish the activity and open IndexActivity
        // if the session state is not 1.
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);

        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 3) {
                        AudioPlayer.stopAudio();
                    } else if (msg.what == 4) {
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                    }
                    // Returning false lets the Handler's own handleMessage run as well; that
                    // method is not overridden here.
                    return false;
                }
            });
        }
        Log.d(TAG, "onCreate()----");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()----");
        // Drops any pending stop messages so they do not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        // Undoes onResume: the wake lock and keyguard lock are released and the ringing and
        // pending stops are cleared, so nothing keeps the screen on or the keyguard disabled while
        // this screen is paused.
        releaseWakeLock();
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        stopAlarm();
        handler.removeMessages(3);
        handler.removeMessages(4);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentWakeable = null;
        wakeableResumed = false;
        super.onPause();
        Log.d(TAG, "onPause()----");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart()----");
    }

    @Override
    protected void onResume() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and the instance
            // hash code serves as the tag. A lock is acquired only when none is held, and onPause
            // releases it.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    String.valueOf(hashCode()));
            wakeLock.acquire();
        }
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A new keyguard lock is created on every resume, and onPause re-enables and drops it.
        keyguardLock = keyguardManager
                .newKeyguardLock("");
        keyguardLock.disableKeyguard();
        currentWakeable = this;
        wakeableResumed = true;
        super.onResume();
        Log.d(TAG, "onResume()----");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()----");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()----");
    }
}
