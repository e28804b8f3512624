package com.zendafen.shapp.module.wakeable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.base.WakeableActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.ui.rtv.RTVView;
import com.tormetix.rnadk.AdkBridge;
import com.tormetix.rnadk.VideoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen real-time alarm: rings with the user's ringtone, lists the alarms pushed while it is
 * open, newest first, and plays the video of the newest alarm's source. UIApplication hands later
 * alarms to addAlarm instead of opening a second screen. Closing the screen marks its alarms read.
 */
public class RTAlarmActivity extends WakeableActivity implements OnClickListener {
    private static final String logTag = "RTAlarmActivity";
    /**
     * The only message the poll handler handles; stopVideo and onDestroy remove it by this value.
     */
    private static int playStatePollWhat = 3;

    private CustomTitleBar titleBar;
    private ImageView titleBarLeft;
    private FrameLayout rtvFrame;
    private RTVView rtvView;
    private LinearLayout liveLoadingLayout;
    private LinearLayout playPressedLayout;
    private TextView playPressedText;
    private ListView alarmList;

    private List<String> alarmTexts = new ArrayList<>();
    private ArrayAdapter<String> alarmAdapter;
    private JSONArray alarmIds = new JSONArray();

    private String userName = "";
    private String sn;
    private int alarmSrcId = -1;
    private boolean playing;

    /**
     * Polls the player every 100 ms while it reports state 0 (loading).
     */
    private Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A poll re-reads the state. onPlayStateChanged schedules the next poll only while the
            // player is loading, so polling stops by itself.
            if (msg.what == playStatePollWhat) {
                onPlayStateChanged(rtvView.getPlayState());
            }
            return false;
        }
    });

    /**
     * Adds one alarm push (the payload UIApplication parsed) to the top of the list, rings again
     * and moves the video to this alarm's source. The source is the push's "sn" and "id".
     */
    public void addAlarm(JSONObject data) {
        JSONObject ums = data.optJSONObject("ums");
        JSONObject params = ums == null ? null : ums.optJSONObject("params");
        // The push time is in seconds, so 90 becomes 90000 ms. Params without "time" give 0; a
        // push without params uses the current time.
        long time = params == null ? System.currentTimeMillis() / 1000 : params.optLong("time");
        String text = AppUtil.formatDate("HH:mm:ss", time * 1000) + "  "
                + (TextUtils.isEmpty(data.optString("description")) ? data.optString("title") : data.optString("description"));
        // Index 0 keeps the newest alarm on top. The adapter wraps this same list, so it must be
        // notified.
        alarmTexts.add(0, text);
        alarmAdapter.notifyDataSetChanged();
        // Alarms without a msgid are listed but never sent to confirmRead. The same msgid pushed
        // twice is sent twice.
        if (ums != null && !TextUtils.isEmpty(ums.optString("msgid"))) {
            alarmIds.put(ums.optString("msgid"));
        }

        // Ring type 0 with alarm type 0 honours the user's ring, vibration and ring-time settings;
        // an empty ringtone URI falls back to the default ringtone.
        startAlarm(0, PreferenceUtil.getString(userName + "_alarmRingUri", null), 0);

        // A push without params keeps the previous alarm's source.
        if (params != null) {
            sn = params.optString("sn");
            alarmSrcId = params.optInt("id", -1);
        }
        // Without a source the frame hides, and playAlarmVideo then does nothing.
        rtvFrame.setVisibility(TextUtils.isEmpty(sn) || alarmSrcId < 0 ? View.GONE : View.VISIBLE);
        // Once resumed the video switches at once; before that onResume starts it.
        if (currentWakeable == this) {
            playAlarmVideo();
        }
    }

    /**
     * The alarm video setting decides: 0 never plays by itself, 1 (the default) only on Wi-Fi, 2
     * always. When it does not play, the tap-to-play prompt shows.
     */
    private void playAlarmVideo() {
        if (rtvFrame.getVisibility() != View.VISIBLE) {
            return;
        }
        // The setting is stored per user, which is why userName must be read before the first
        // addAlarm.
        int relativeVideo = PreferenceUtil.getInt(userName + "_relativeVideo", 1);
        if (relativeVideo == 2 || (relativeVideo == 1 && NetworkUtils.isWifiConnected(this))) {
            startVideo();
        } else {
            stopVideo();
            showPlayHint(getString(R.string.click_to_play));
        }
    }

    private void startVideo() {
        playPressedLayout.setVisibility(View.GONE);
        // startAlarmVideo's first state goes straight to onPlayStateChanged, so a loading player
        // starts the 100 ms polling.
        onPlayStateChanged(VideoHelper.startAlarmVideo(rtvView, sn, alarmSrcId));
    }

    private void stopVideo() {
        // A poll left pending would read the player after it was stopped.
        pollHandler.removeMessages(playStatePollWhat);
        liveLoadingLayout.setVisibility(View.GONE);
        VideoHelper.stopVideo(rtvView);
        playing = false;
    }

    /**
     * Player states: 0 loading (keeps polling), 1 playing, 2 failed; any other value is an error
     * code, whose message shows in the prompt (the tap-to-play text when it has none), which a
     * tap turns into a new try.
     */
    public void onPlayStateChanged(int state) {
        if (state == RTVView.PlayState.PLAY_INIT) {
            liveLoadingLayout.setVisibility(View.VISIBLE);
            // Removing first keeps only one poll pending, however often the loading state is
            // reported.
            pollHandler.removeMessages(playStatePollWhat);
            pollHandler.sendEmptyMessageDelayed(playStatePollWhat, 100L);
        } else if (state == RTVView.PlayState.PLAYING) {
            playing = true;
            liveLoadingLayout.setVisibility(View.GONE);
        } else {
            stopVideo();
            // A non-zero code is added in brackets; a code of 7 shows as the hint followed by [7].
            int failCode = rtvView.getPlayFailedCode();
            int hintId = state == RTVView.PlayState.PLAY_FAILED ? R.string.video_play_fail : ErrorMessageUtil.getErrorStringResId(this, state);
            // A state with no known message gives 0 or less, which falls back to the tap-to-play
            // text.
            String hint = getString(hintId > 0 ? hintId : R.string.click_to_play);
            showPlayHint(failCode == 0 ? hint : hint + "[" + failCode + "]");
        }
    }

    private void showPlayHint(String hint) {
        playPressedLayout.setVisibility(View.VISIBLE);
        playPressedText.setText(hint);
    }

    /**
     * Marks the alarms shown here read, so the message list agrees with what the user has seen.
     */
    private void confirmRead() {
        // No request is sent when none of the shown alarms had a msgid.
        if (alarmIds.length() == 0) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("method", "msg.ConfirmRead");
            JSONObject params = new JSONObject();
            // All collected ids go in one request as the "mid" array.
            params.put("mid", alarmIds);
            request.put("params", params);
            // The reply is only logged; a failed confirm is not retried.
            String result = AdkBridge.writeItem(request.toString());
            Log.d(logTag, "msg.ConfirmRead: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ring stops first, then the ids are confirmed, and only then does the screen finish.
     */
    private void close() {
        stopAlarm();
        confirmRead();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == titleBarLeft) {
            close();
        } else if (view == playPressedText) {
            // A tap silences the ring and starts the video whatever the Wi-Fi setting says.
            stopAlarm();
            startVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rt_alarm);

        titleBar = findViewById(R.id.activity_rt_alarm_title);
        titleBarLeft = titleBar.getTitleBarLeft();
        titleBarLeft.setOnClickListener(this);

        rtvFrame = findViewById(R.id.rt_alarm_rtv_flyt);
        rtvView = findViewById(R.id.rt_alarm_rtvview);
        liveLoadingLayout = findViewById(R.id.rt_alarm_live_loading_lyt);
        playPressedLayout = findViewById(R.id.rt_alarm_live_play_pressed_lyt);
        playPressedText = findViewById(R.id.rt_alarm_live_play_pressed);
        playPressedText.setOnClickListener(this);

        alarmList = findViewById(R.id.rt_alarm_list);
        alarmAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, alarmTexts);
        alarmList.setAdapter(alarmAdapter);

        // Read before addAlarm, which builds its preference keys from the user name.
        userName = PreferenceUtil.getString("UserName", "");
        String data = getIntent().getStringExtra("data");
        Log.d(logTag, "SN == " + getIntent().getStringExtra("SN") + ", sAlarmId == "
                + getIntent().getStringExtra("sAlarmId") + ", data == " + data);
        // A missing or unparsable payload leaves the list empty and nothing rings.
        if (!TextUtils.isEmpty(data)) {
            try {
                addAlarm(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause always stops the video and clears playing, so coming back restarts it according
        // to the setting.
        if (!playing) {
            playAlarmVideo();
        }
    }

    @Override
    protected void onPause() {
        // Stops the player and its polling while the screen is hidden.
        stopVideo();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any poll still queued, so none reaches rtvView after the screen is gone.
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes like the title button, so alarms are confirmed read. Returning true keeps
        // the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
