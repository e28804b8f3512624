/*
 * Shows and controls a curtain sub-device with up to four tracks. Each row has a name, a 0–100
 * shading bar, a percentage text and close/open step labels. State comes from a
 * device.GetDetailState read into stateData, which refreshTracks copies into the tracks list, the
 * trackShading array and the row views; commands go out as device.Control writes, either per-track
 * shading or whole-device open, close and stop. One Handler drives every timed step: message 1000
 * is a one-second poll that redraws only when the raw reply changed, message 0 is a forced reload,
 * and messages 1 to 8 repeat a one-unit change while a label is held. onActivityCreated needs the
 * row lists that onCreateView fills, the poll runs from onResume to onPause, and onStop drops
 * every pending message.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, long-click and seek-bar listener, so each callback tells its source apart
 * by comparing the view against the stored fields.
 */
public class CurtainMultiFragment extends android.support.v4.app.Fragment implements View.OnClickListener, View.OnLongClickListener,SeekBar.OnSeekBarChangeListener{

    private static final String logTag = "CurtainMultiFragment";

    private FrameLayout tracksLayout;
    private FrameLayout titleLayout;
    private RelativeLayout imageLayout;

    private ImageView deviceImage;
    private TextView deviceName;
    private ImageView closeImage;

    private ScrollView trackScrollView;

    private LinearLayout track1Layout,track2Layout,track3Layout,track4Layout;
    private TextView track1Name,track2Name,track3Name,track4Name;
    private SeekBar track1SeekBar,track2SeekBar,track3SeekBar,track4SeekBar;
    private TextView track1Progress,track2Progress,track3Progress,track4Progress;
    private TextView track1CloseLabel,track2CloseLabel,track3CloseLabel,track4CloseLabel;
    private TextView track1OpenLabel,track2OpenLabel,track3OpenLabel,track4OpenLabel;

    /**
     * Current shading per row, 0 to 100. onProgressChanged, the step taps and the hold loop keep
     * it in step with the bars, and sendTrackShading sends the entry at the row index.
     */
    private int[] trackShading = new int[4];
    /**
     * Track JSON objects from the last accepted state, in row order, so entry i pairs with row i
     * of the view lists below. Its size decides which rows show and how tall the scroll area is.
     */
    private ArrayList<JSONObject> tracks = new ArrayList<>();
    /**
     * Row containers, bars and percentage texts for the four rows, added at indexes 0 to 3 in
     * onCreateView; refreshTracks reads them by track index, so their order must match the track
     * order.
     */
    private ArrayList<View> trackViews = new ArrayList<>();
    private ArrayList<SeekBar> trackSeekBars = new ArrayList<>();
    private ArrayList<TextView> trackProgressTexts = new ArrayList<>();

    private ImageView track1Space,track2Space,track3Space;

    private Button openButton;
    private Button closeButton;
    private Button stopButton;

    private View trackSpaceView1,trackSpaceView2,trackSpaceView3;

    /**
     * Device JSON taken from the host activity: sn comes from the gateway's gwSN, did and cata
     * from the sub-device. While either is null, reads and commands return without sending.
     */
    private JSONObject gatewayDevice;
    private JSONObject subDevice;

    /**
     * The data object of the last read whose code was 0; a failed read leaves the previous value
     * in place, so the rows keep the last good state.
     */
    private JSONObject stateData;

    /**
     * Divisor for the percentage text in refreshTracks; with 100 the text equals the shading, e.g.
     * 37 gives 37%.
     */
    private final int maxShading = 100;

    private Handler handler;
    /**
     * Raw text of the last read. refreshState compares each new reply to it and sets needsRefresh,
     * which the poll uses to skip redraws when nothing changed.
     */
    private String lastState = null;
    private boolean needsRefresh = false;
    private final static int MSG_REFRESH = 1000;

    /**
     * Cleared while sendControl runs and set again once its reply parses; a step tap while it is
     * cleared still moves the bar but sends nothing.
     */
    private boolean commandEnabled = true;

    public CurtainMultiFragment() {
        // Built in the constructor, so it posts to the looper of the thread that creates the
        // fragment. MSG_REFRESH polls, 0 reloads with a forced read, odd codes 1, 3, 5 and 7 step
        // the close side of rows 0 to 3 down, and even codes 2, 4, 6 and 8 step the open side up.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        Log.d(logTag, "定时刷新多轨窗帘状态");

                        // The poll reads without forcing, and rows and scroll height are redrawn
                        // only if the raw reply differs from the previous one.
                        refreshState(false);
                        if (needsRefresh) {
                            refreshTracks();
                            updateScrollHeight();
                        }
                        break;
                    case 0:

                        // Forced reload queued 20 s after a command. It redraws unconditionally
                        // and returns early, so it leaves the poll schedule alone.
                        refreshState(true);
                        refreshTracks();
                        handler.removeMessages(0);
                        return false;
                    case 1:
                        // Hold loop for row 0's close label: while the label stays pressed,
                        // shading drops by one every 100 ms, floored at 0, and the case returns
                        // before the poll is rescheduled. E.g. from 40, a two-second hold runs
                        // about 20 steps and ends near 20. On release one shading command carries
                        // the final value, and the break restarts the poll.
                        if (track1CloseLabel.isPressed()) {
                            if (trackShading[0] > 0) {
                                trackShading[0]--;
                            } else {
                                trackShading[0] = 0;
                            }

                            track1SeekBar.setProgress(trackShading[0]);
                            handler.sendEmptyMessageDelayed(1, 100);
                            return false;
                        } else {
                            sendTrackShading(0);
                            handler.removeMessages(1);
                        }
                        break;
                    case 2:
                        // Same loop upward for row 0's open label, capped at 100.
                        if (track1OpenLabel.isPressed()) {
                            if (subDevice != null && trackShading[0] < 100) {
                                trackShading[0]++;
                            } else {
                                trackShading[0] = 100;
                            }
                            track1SeekBar.setProgress(trackShading[0]);
                            handler.sendEmptyMessageDelayed(2, 100);
                            return false;
                        } else {
                            sendTrackShading(0);
                            handler.removeMessages(2);
                        }
                        break;
                    case 3:
                        // Cases 3 to 8 repeat the pattern for rows 1 to 3, close side on odd codes
                        // and open side on even codes.
                        if (track2CloseLabel.isPressed()) {
                            if (trackShading[1] > 0) {
                                trackShading[1]--;
                            } else {
                                trackShading[1] = 0;
                            }

                            track2SeekBar.setProgress(trackShading[1]);
                            handler.sendEmptyMessageDelayed(3, 100);
                            return false;
                        } else {
                            sendTrackShading(1);
                            handler.removeMessages(3);
                        }
                        break;
                    case 4:
                        if (track2OpenLabel.isPressed()) {
                            if (subDevice != null && trackShading[1] < 100) {
                                trackShading[1]++;
                            } else {
                                trackShading[1] = 100;
                            }
                            track2SeekBar.setProgress(trackShading[1]);
                            handler.sendEmptyMessageDelayed(4, 100);
                            return false;
                        } else {
                            sendTrackShading(1);
                            handler.removeMessages(4);
                        }
                        break;
                    case 5:
                        if (track3CloseLabel.isPressed()) {
                            if (trackShading[2] > 0) {
                                trackShading[2]--;
                            } else {
                                trackShading[2] = 0;
                            }

                            track3SeekBar.setProgress(trackShading[2]);
                            handler.sendEmptyMessageDelayed(5, 100);
                            return false;
                        } else {
                            sendTrackShading(2);
                            handler.removeMessages(5);
                        }
                        break;
                    case 6:
                        if (track3OpenLabel.isPressed()) {
                            if (subDevice != null && trackShading[2] < 100) {
                                trackShading[2]++;
                            } else {
                                trackShading[2] = 100;
                            }
                            track3SeekBar.setProgress(trackShading[2]);
                            handler.sendEmptyMessageDelayed(6, 100);
                            return false;
                        } else {
                            sendTrackShading(2);
                            handler.removeMessages(6);
                        }
                        break;
                    case 7:
                        if (track4CloseLabel.isPressed()) {
                            if (trackShading[3] > 0) {
                                trackShading[3]--;
                            } else {
                                trackShading[3] = 0;
                            }

                            track4SeekBar.setProgress(trackShading[3]);
                            handler.sendEmptyMessageDelayed(7, 100);
                            return false;
                        } else {
                            sendTrackShading(3);
                            handler.removeMessages(7);
                        }
                        break;
                    case 8:
                        if (track4OpenLabel.isPressed()) {
                            if (subDevice != null && trackShading[3] < 100) {
                                trackShading[3]++;
                            } else {
                                trackShading[3] = 100;
                            }
                            track4SeekBar.setProgress(trackShading[3]);
                            handler.sendEmptyMessageDelayed(8, 100);
                            return false;
                        } else {
                            sendTrackShading(3);
                            handler.removeMessages(8);
                        }
                        break;
                    default:
                        return false;
                }

                // Any case that breaks, a poll or a finished hold, restarts the poll one second
                // out; removing first keeps only one poll pending.
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
                return false;
            }
        });
    }

    /**
     * Sends the row's value from trackShading as a shading command, with index set to the track's
     * id field rather than the row position. Does nothing when the row has no track, e.g. row 3
     * while the device reports two tracks.
     */
    private void sendTrackShading(int trackIndex) {

        JSONObject track = null;
        if (tracks != null && tracks.size() > trackIndex) {
            track = tracks.get(trackIndex);
        }

        if (track == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", track.optInt("id"));
            jsonObject.put("shading", trackShading[trackIndex]);

            sendControl("shading", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wraps act and params as {method: device.Control, params: {sn, did, cata, act, params}} and
     * writes them through the bridge, which returns the reply as JSON text.
     */
    private void sendControl(String act, JSONObject params) {
        commandEnabled = false;

        commandEnabled = false;
        if (gatewayDevice == null || subDevice == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.Control");

            JSONObject obj = new JSONObject();
            obj.put("sn", gatewayDevice.optString("gwSN"));
            obj.put("did", subDevice.optInt("did"));
            obj.put("cata", subDevice.optString("cata"));
            obj.put("act", act);
            obj.put("params", params);

            jsonObject.put("params", obj);

            String result = AdkBridge.writeItem(jsonObject.toString());
            JSONObject json = new JSONObject(result);

            // Re-enabled once a reply has parsed; a parse failure re-enables it in the catch.
            commandEnabled = true;
            if (json == null) {
                return;
            }

            int code = json.optInt("code");
            switch (code) {
                // On success it reads without forcing, redraws the rows, and replaces any pending
                // forced reload with one 20 s out.
                case 0:
                    refreshState(false);
                    refreshTracks();
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 20000);
                    break;
                // Code 12022 shows just its mapped error text; every other non-zero code is shown
                // inside the control_failed format.
                case 12022:
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
                    break;
                default:
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
                    break;
            }

        } catch (JSONException e) {
            commandEnabled = true;
            e.printStackTrace();
        }
    }

    /**
     * Reads the device's detailed state, passing forceRead through in the request. The raw reply
     * is compared as text before parsing so the poll can skip redraws, and stateData changes only
     * when the code is 0.
     */
    private void refreshState(boolean forceRead) {
        if (gatewayDevice == null || subDevice == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.GetDetailState");
            JSONObject obj2 = new JSONObject();
            obj2.put("sn", gatewayDevice.optString("gwSN"));
            obj2.put("did", subDevice.optInt("did"));
            obj2.put("cata", subDevice.optString("cata"));
            obj2.put("forceRead", forceRead);
            jsonObject.put("params", obj2);

            String result = AdkBridge.readItem(jsonObject.toString());
            // The first reply or any change in its text sets needsRefresh; an identical reply
            // clears it.
            if (TextUtils.isEmpty(lastState) || !TextUtils.equals(lastState, result)) {
                needsRefresh = true;
                lastState = result;
            } else {
                needsRefresh = false;
            }
            JSONObject json = new JSONObject(result);
            if (json == null) {
                return;
            }
            switch (json.optInt("code")) {
                case 0:
                    stateData = json.optJSONObject("data");
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies stateData's tracks into the rows only when the array holds 1 to 4 entries; otherwise
     * rows, tracks and trackShading keep their earlier contents.
     */
    private void refreshTracks() {

        if (stateData == null) {
            return;
        }
        if (stateData.optJSONArray("tracks") != null && stateData.optJSONArray("tracks").length() > 0 && stateData.optJSONArray("tracks").length() <= 4) {
            // Listeners come off so the setProgress calls below do not run onProgressChanged. The
            // loop sets the percentage text and trackShading directly instead.
            detachSeekBarListeners();
            int trackCount = stateData.optJSONArray("tracks").length();
            tracks.clear();
            for (int i = 0; i < trackCount; i++) {
                tracks.add(stateData.optJSONArray("tracks").optJSONObject(i));
                if(i==0) {
                    track1Name.setText(stateData.optJSONArray("tracks").optJSONObject(i).optString(
                            "name"));
                }else if(i==1){
                    track2Name.setText(stateData.optJSONArray("tracks").optJSONObject(i).optString(
                            "name"));
                }else if(i==2){
                    track3Name.setText(stateData.optJSONArray("tracks").optJSONObject(i).optString(
                            "name"));
                }else if(i==3){
                    track4Name.setText(stateData.optJSONArray("tracks").optJSONObject(i).optString(
                            "name"));

                }

                // Each listed track shows its row, with its shading read from the track's shading
                // field.
                trackViews.get(i).setVisibility(View.VISIBLE);
                int shading = stateData.optJSONArray("tracks").optJSONObject(i).optInt("shading");
                trackSeekBars.get(i).setProgress(shading);
                trackShading[i] = shading;
                trackProgressTexts.get(i).setText(shading * 100 / maxShading + "%");
            }
            // Rows past the track count are hidden, e.g. with two tracks rows 2 and 3 become GONE.
            for (int i = tracks.size(); i < 4; i++) {
                trackViews.get(i).setVisibility(View.GONE);
            }
            // Putting the listeners back means later user drags again update the text and
            // trackShading.
            attachSeekBarListeners();
        }
    }
    private void detachSeekBarListeners() {
        track1SeekBar.setOnSeekBarChangeListener(null);
        track2SeekBar.setOnSeekBarChangeListener(null);
        track3SeekBar.setOnSeekBarChangeListener(null);
        track4SeekBar.setOnSeekBarChangeListener(null);
    }

    private void attachSeekBarListeners() {
        track1SeekBar.setOnSeekBarChangeListener(this);
        track2SeekBar.setOnSeekBarChangeListener(this);
        track3SeekBar.setOnSeekBarChangeListener(this);
        track4SeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the skin manager's inflater so skinned resources apply to the layout.
        View v = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_levelcurtain_multi, container, false);


        //区头

        tracksLayout = (FrameLayout) v.findViewById(R.id.dev_fragment_curtain_state_tracks_lyt);
        titleLayout = (FrameLayout) v.findViewById(R.id.dev_fragment_title_lyt);
        deviceImage = (ImageView) v.findViewById(R.id.imageViewDevice);
        deviceName = (TextView) v.findViewById(R.id.dev_fragment_devname);
        // The header picture is a fixed curtain drawable, not taken from the device data.
        deviceImage.setImageResource(R.drawable.commcurtain_large);

        closeImage = (ImageView) v.findViewById(R.id.close_imageview);
        closeImage.setOnClickListener(this);
        imageLayout = (RelativeLayout) v.findViewById(R.id.dev_img_lyt);
        imageLayout.setVisibility(View.GONE);

        trackScrollView = (ScrollView) v.findViewById(R.id.curtain_state_track_scrollview);


        //轨道布局内容
        track1Layout = (LinearLayout) v.findViewById(R.id.state_track1_lyt);
        track2Layout = (LinearLayout) v.findViewById(R.id.state_track2_lyt);
        track3Layout = (LinearLayout) v.findViewById(R.id.state_track3_lyt);
        track4Layout = (LinearLayout) v.findViewById(R.id.state_track4_lyt);

        track1Name = (TextView) v.findViewById(R.id.state_track1_name);
        track2Name = (TextView) v.findViewById(R.id.state_track2_name);
        track3Name = (TextView) v.findViewById(R.id.state_track3_name);
        track4Name =(TextView) v.findViewById(R.id.state_track4_name);

        track1SeekBar = (SeekBar) v.findViewById(R.id.state_track1_seekbar);
        track2SeekBar = (SeekBar) v.findViewById(R.id.state_track2_seekbar);
        track3SeekBar = (SeekBar) v.findViewById(R.id.state_track3_seekbar);
        track4SeekBar = (SeekBar) v.findViewById(R.id.state_track4_seekbar);

        // Added at fixed indexes so list position i is row i; refreshTracks and
        // onStopTrackingTouch rely on this order.
        trackSeekBars.add(0, track1SeekBar);
        trackSeekBars.add(1, track2SeekBar);
        trackSeekBars.add(2, track3SeekBar);
        trackSeekBars.add(3, track4SeekBar);


        // Every bar runs from 0 to 100, the same range as trackShading and the step limits.
        track1SeekBar.setMax(100);
        track2SeekBar.setMax(100);
        track3SeekBar.setMax(100);
        track4SeekBar.setMax(100);

        track1Progress = (TextView) v.findViewById(R.id.state_track1_progress);
        track2Progress = (TextView) v.findViewById(R.id.state_track2_progress);
        track3Progress = (TextView) v.findViewById(R.id.state_track3_progress);
        track4Progress = (TextView) v.findViewById(R.id.state_track4_progress);

        trackProgressTexts.add(0, track1Progress);
        trackProgressTexts.add(1, track2Progress);
        trackProgressTexts.add(2, track3Progress);
        trackProgressTexts.add(3, track4Progress);

        // Each step label gets both listeners: a tap changes shading by one in onClick, and a long
        // press starts the repeating handler message.
        track1CloseLabel = (TextView) v.findViewById(R.id.state_track1_label_close);
        track1CloseLabel.setOnClickListener(this);
        track1CloseLabel.setOnLongClickListener(this);

        track2CloseLabel = (TextView) v.findViewById(R.id.state_track2_label_close);
        track2CloseLabel.setOnClickListener(this);
        track2CloseLabel.setOnLongClickListener(this);

        track3CloseLabel =(TextView) v.findViewById(R.id.state_track3_label_close);
        track3CloseLabel.setOnClickListener(this);
        track3CloseLabel.setOnLongClickListener(this);

        track4CloseLabel =(TextView) v.findViewById(R.id.state_track4_label_close);
        track4CloseLabel.setOnClickListener(this);
        track4CloseLabel.setOnLongClickListener(this);

        track1OpenLabel = (TextView) v.findViewById(R.id.state_track1_label_open);
        track1OpenLabel.setOnClickListener(this);
        track1OpenLabel.setOnLongClickListener(this);

        track2OpenLabel = (TextView) v.findViewById(R.id.state_track2_label_open);
        track2OpenLabel.setOnClickListener(this);
        track2OpenLabel.setOnLongClickListener(this);

        track3OpenLabel = (TextView) v.findViewById(R.id.state_track3_label_open);
        track3OpenLabel.setOnClickListener(this);
        track3OpenLabel.setOnLongClickListener(this);

        track4OpenLabel = (TextView) v.findViewById(R.id.state_track4_label_open);
        track4OpenLabel.setOnClickListener(this);
        track4OpenLabel.setOnLongClickListener(this);

        track1Space = (ImageView) v.findViewById(R.id.state_track1_space);
        track2Space = (ImageView) v.findViewById(R.id.state_track2_space);
        track3Space = (ImageView) v.findViewById(R.id.state_track3_space);


        //开启,关闭,停止按键主

        openButton = (Button) v.findViewById(R.id.btn_curtain_state_track_on);
        openButton.setOnClickListener(this);
        closeButton = (Button) v.findViewById(R.id.btn_curtain_state_track_off);
        closeButton.setOnClickListener(this);
        stopButton = (Button) v.findViewById(R.id.btn_curtain_state_track_stop);
        stopButton.setOnClickListener(this);

        //间隔条
        trackSpaceView1 = v.findViewById(R.id.fragment_curtain_state_track_space1);
        trackSpaceView2 = v.findViewById(R.id.fragment_curtain_state_track_space2);
        trackSpaceView3 = v.findViewById(R.id.fragment_curtain_state_track_space3);

        trackViews.add(0,track1Layout);
        trackViews.add(1,track2Layout);
        trackViews.add(2,track3Layout);
        trackViews.add(3,track4Layout);



        //设置皮肤
        if (SkinManager.getInstance().hasSkin()) {
            track1SeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            track1SeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));

            track2SeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            track2SeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));

            track3SeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            track3SeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));

            track4SeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            track4SeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));

        }

        return v;
    }

    /**
     * Resolves the gateway from the hosting ActivityDeviceFragementWrapper, and the sub-device from its
     * "subDev" entry. Then it performs a forced first read before the periodic poll starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        closeImage.setOnClickListener(this);

        gatewayDevice = ((ActivityDeviceFragementWrapper) getActivity()).getDeviceData();
        if (gatewayDevice != null) {

            subDevice = gatewayDevice.optJSONObject("subDev");

        }
        if (subDevice != null) {
            deviceName.setText(subDevice.optString("name"));
        }

        // Runs after onCreateView, so the row lists are filled before refreshTracks indexes them.
        // The poll itself starts later, in onResume.
        refreshState(true);
        refreshTracks();
        updateScrollHeight();
    }

    /**
     * Sizes the track scroll area: up to two tracks wrap their content, and three or four get a
     * fixed 170 dp height so the rows scroll. An empty list counts as up to two.
     */
    private void updateScrollHeight() {

        if (tracks == null) {
            return;
        }

        LinearLayout.LayoutParams params;
        if (tracks.size() <= 2) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(getContext(), 170.0F));
        }
        trackScrollView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // The close icon finishes the host activity.
        if (v == closeImage) {
            getActivity().finish();
            return;
        }

        // Open, close and stop act on the whole sub-device through sendCommand, with no track
        // index.
        if (v == openButton) {

            sendCommand("open");
            return;
        }

        if (v == closeButton) {

            sendCommand("close");
            return;
        }

        if (v == stopButton) {

            sendCommand("stop");
            return;
        }

        // Step taps move one unit per tap, e.g. close on row 0 takes 25 to 24. At the limit (0 for
        // close, 100 for open) nothing happens. Otherwise the bar moves even when commandEnabled
        // is false, and only the command is skipped.
        if (v == track1CloseLabel) {
            if (trackShading[0] > 0) {
                trackShading[0]--;
            } else {
                return;
            }

            track1SeekBar.setProgress(trackShading[0]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(0);
            return;
        }

        if (v == track2CloseLabel) {
            if (trackShading[1] > 0) {
                trackShading[1]--;
            } else {
                return;
            }

            track2SeekBar.setProgress(trackShading[1]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(1);
            return;
        }
        if (v == track3CloseLabel) {
            if (trackShading[2] > 0) {
                trackShading[2]--;
            } else {
                return;
            }

            track3SeekBar.setProgress(trackShading[2]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(2);
            return;
        }
        if (v == track4CloseLabel) {
            if (trackShading[3] > 0) {
                trackShading[3]--;
            } else {
                return;
            }

            track4SeekBar.setProgress(trackShading[3]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(3);
            return;
        }
        // Open labels step up and also require subDevice, so with no device the tap returns.
        if (v == track1OpenLabel) {
            if (subDevice != null && trackShading[0] < 100) {
                trackShading[0]++;
            } else {
                return;
            }

            track1SeekBar.setProgress(trackShading[0]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(0);
            return;
        }
        if (v == track2OpenLabel) {
            if (subDevice != null && trackShading[1] < 100) {
                trackShading[1]++;
            } else {
                return;
            }

            track2SeekBar.setProgress(trackShading[1]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(1);
            return;
        }
        if (v == track3OpenLabel) {
            if (subDevice != null && trackShading[2] < 100) {
                trackShading[2]++;
            } else {
                return;
            }

            track3SeekBar.setProgress(trackShading[2]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(2);
            return;
        }
        if (v == track4OpenLabel) {
            if (subDevice != null && trackShading[3] < 100) {
                trackShading[3]++;
            } else {
                return;
            }

            track4SeekBar.setProgress(trackShading[3]);
            if(!commandEnabled){
                return;
            }
            sendTrackShading(3);
            return;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Starts the hold loop for the pressed label after 100 ms, clearing any earlier copy of
        // the same message. It stops the poll until the loop's release restarts it. Returning true
        // consumes the long press, so Android skips the click when the finger lifts.
        if (v == track1CloseLabel) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 100);
        }else if (v == track2CloseLabel) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 100);
        }else if (v == track3CloseLabel) {
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, 100);
        }else if (v == track4CloseLabel) {
            handler.removeMessages(7);
            handler.sendEmptyMessageDelayed(7, 100);
        }else if (v == track1OpenLabel) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 100);
        }else if (v == track2OpenLabel) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 100);
        }else if (v == track3OpenLabel) {
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 100);
        }else if (v == track4OpenLabel) {
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 100);
        }else {
            return true;
        }

        handler.removeMessages(MSG_REFRESH);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the row's text and trackShading following the bar: progress*100/getMax with a max
        // of 100 equals progress, e.g. 63 gives 63%. It runs for user drags and for setProgress
        // calls from taps and the hold loop.
        if (seekBar == track1SeekBar) {
            track1Progress.setText(progress * 100 / seekBar.getMax() + "%");
            trackShading[0] = progress;
        }else if (seekBar == track2SeekBar) {
            track2Progress.setText(progress * 100 / seekBar.getMax() + "%");
            trackShading[1] = progress;
        }else if (seekBar == track3SeekBar) {
            track3Progress.setText(progress * 100 / seekBar.getMax() + "%");
            trackShading[2] = progress;
        }else if (seekBar == track4SeekBar) {
            track4Progress.setText(progress * 100 / seekBar.getMax() + "%");
            trackShading[3] = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The poll and the 20 s forced reload are paused while a bar is dragged. The drag's end
        // restarts the poll, and its command queues a new forced reload.
        handler.removeMessages(MSG_REFRESH);
        handler.removeMessages(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Maps the bar to its row by list position, defaulting to row 0. It then sends the bar's
        // final progress as one shading command under that track's id.
        int trackIndex = 0;
        if (seekBar == trackSeekBars.get(0)) {
            trackIndex = 0;
        } else if (seekBar == trackSeekBars.get(1)) {
            trackIndex = 1;
        } else if (seekBar == trackSeekBars.get(2)) {
            trackIndex = 2;
        }else if (seekBar == trackSeekBars.get(3)) {
            trackIndex = 3;
        }

        JSONObject track = null;
        if (tracks != null && tracks.size() > trackIndex) {
            track = tracks.get(trackIndex);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", track.optInt("id"));
            jsonObject.put("shading", seekBar.getProgress());

            sendControl("shading", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restarts the poll one second after the drag ends.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
    }
    /**
     * Builds the same device.Control request as sendControl, but with act only and a null params
     * entry; it does not touch commandEnabled.
     */
    private void sendCommand(final String act) {
        if (TextUtils.isEmpty(act)) {
            return;
        }
        if (gatewayDevice == null || subDevice == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.Control");

            JSONObject obj = new JSONObject();
            obj.put("sn", gatewayDevice.optString("gwSN"));
            obj.put("did", subDevice.optInt("did"));
            obj.put("cata", subDevice.optString("cata"));
            obj.put("act", act);
            obj.put("params", null);

            jsonObject.put("params", obj);

            String result = AdkBridge.writeItem(jsonObject.toString());
            JSONObject json = new JSONObject(result);
            if (json == null) {
                return;
            }

            int code = json.optInt("code");
            switch (code) {
                case 0:
                    // After stop, the position is read with a forced read and redrawn at once.
                    // After open or close, a forced reload is scheduled 20 s later, replacing any
                    // pending one.
                    if(TextUtils.equals(act, "stop")) {
                     refreshState(true);
                     refreshTracks();
                   }else{
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 20000);
                    }
                    break;
                case 12022:
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
                    break;
                default:
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the poll one second after the fragment resumes.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the poll stops here; a pending forced reload or hold loop can still fire until
        // onStop.
        handler.removeMessages(MSG_REFRESH);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending message, including forced reloads and hold loops.
        handler.removeCallbacksAndMessages(null);
    }

}
