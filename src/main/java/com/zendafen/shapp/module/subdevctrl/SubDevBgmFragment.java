/*
 * Shows and drives a background-music sub-device behind a gateway, using the gateway JSON that the
 * host activity supplies. Every user action goes through sendControl, which sends a
 * "device.Control" request through AdkBridge.writeItem and, on success, re-reads state at once.
 * fetchDeviceState stores the latest "data" object in deviceDetail and flags whether the raw reply
 * changed. refreshDeviceView then paints the controls, seek bars and any open song popup from that
 * object. A handler re-reads state every second between onResume and onPause, and album and song
 * lists are filled from deviceDetail after a browse request.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.CarouselTextView;
import com.zendafen.shapp.module.subdevctrl.adapter.AlbumAdapter;
import com.zendafen.shapp.module.subdevctrl.adapter.AudioAdapter;
import com.zendafen.shapp.module.subdevctrl.adapter.SongAdapter;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks on every control, item taps in both popups and drags on both seek
 * bars, so each callback tells its source apart by view id, list identity or adapter type.
 */
public class SubDevBgmFragment extends android.support.v4.app.Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener{
    private final static String TAG = "SubDevBgmFragment";

    /**
     * Gateway JSON taken from the host activity, carrying "gwSN" and "subDev". It stays null until
     * onActivityCreated, and sendControl and fetchDeviceState do nothing while it is null.
     */
    private JSONObject gatewayDevice;
    /**
     * Sub-device object whose "did" and "cata" identify the target in every request.
     */
    private JSONObject subDevice;
    private String gatewaySn;
    /**
     * Mirrors whether the last painted state was "Play"; refreshDeviceView sets it and hands it to
     * updateControlState.
     */
    private boolean playing = false;

    private View rootView;

    //选择音频资源弹框ListView
    private ListView audioSourceList;
    /**
     * Rebuilt each time the source popup opens. onItemClick indexes it by list position, so it
     * must be the same list the adapter shows.
     */
    private List<JSONObject> audioSources;
    private AudioAdapter audioSourceAdapter;
    private PopupWindow audioSourcePopup;

    //选择歌曲弹框
    private ListView songList;
    private AlbumAdapter albumAdapter;
    /**
     * Album and song lists are cleared and refilled in place by updateAlbumList and
     * updateSongList, so the adapters that were given these lists see the new contents.
     */
    private List<JSONObject> albums = new ArrayList<>();
    private List<JSONObject> songs = new ArrayList<>();
    /**
     * Set true whenever albums or songs are refilled. refreshDeviceView clears it only after
     * pushing the change to the open popup's adapter.
     */
    private boolean listsChanged = false;
    private SongAdapter songAdapter;
    private PopupWindow songPopup;
    /**
     * Album tapped in the song popup. updateSongList may swap it for the matching entry from
     * deviceDetail so that it carries a "Song" array, and the csong request reads its Index and
     * Name.
     */
    private JSONObject selectedAlbum;
    private JSONObject selectedSong;
    /**
     * The "data" object from the last state read that returned code 0. Several handlers return
     * early while it is null.
     */
    private JSONObject deviceDetail;
    /**
     * String form of the last album and song arrays copied into the lists, used to skip refilling
     * when nothing changed.
     */
    private String lastAlbumsJson = null;
    private String lastSongsJson = null;
    private Drawable drawableSlot1 = null;
    private Drawable drawableSlot2 = null;
    private Drawable drawableSlot3 = null;
    private Drawable drawableSlot4 = null;
    private Drawable drawableSlot5 = null;
    private Drawable drawableSlot6 = null;
    private Drawable drawableSlot7 = null;
    private Drawable drawableSlot8 = null;
    private Drawable drawableSlot9 = null;
    private Drawable drawableSlot10 = null;
    private Drawable drawableSlot11 = null;
    private Drawable drawableSlot12 = null;

    //设备图片
    private RelativeLayout deviceImageLayout;
    private ImageView deviceImage;

    private TextView deviceNameView;
    private ImageView closeView;

    private ImageView playModeView;
    private CarouselTextView songNameView;
    private ImageView chooseSongView;

    private TextView playedTimeView;
    private SeekBar playTimeSeekBar;
    private TextView totalTimeView;

    private ImageView chooseResView;
    private View space1View;
    private ImageView prevView;
    private View space2View;
    private ImageView playView;
    private Button onButton;
    private Button offButton;

    private ImageView setVoiceView;
    private ImageView muteView;
    private SeekBar volumeSeekBar;
    private TextView volumeMaxView;
    private TextView volumeMinView;
    private ImageView nextView;

    /**
     * Raw state reply from the previous read; the next reply is compared against it to set
     * stateChanged.
     */
    private String lastStateJson = null;
    private boolean stateChanged = false;

    /**
     * Polls device state once a second. Message 1000 re-posts itself after each run, so one queued
     * message keeps the loop going. onResume() clears any pending 1000 before posting a new one, which
     * keeps it to a single chain. onPause() and onStop() stop it.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                Log.d(TAG, "定时刷新通用背景音乐状态");
                fetchDeviceState();

                // Repainting only on a changed reply leaves the views alone on ticks where the
                // device reports the same state.
                if (stateChanged) {
                    refreshDeviceView();
                }

                // The next tick is queued after this one's work, so the one-second delay counts
                // from the end of the run.
                refreshHandler.sendEmptyMessageDelayed(1000, 1000);
                break;
        }
        return false;
        }
    });

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public SubDevBgmFragment(){

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listener binding runs here and again in onCreateView(). Both use the same fields, so repeating it
        // only re-registers this fragment.
        bindClickListeners();
        closeView.setOnClickListener(this);
        // The host activity must implement DeviceDataProvider; otherwise this cast throws
        // ClassCastException.
        gatewayDevice = ((DeviceDataProvider)getActivity()).getDeviceData();
        if (gatewayDevice != null) {
            subDevice = gatewayDevice.optJSONObject("subDev");
            gatewaySn = gatewayDevice.optString("gwSN");
        }

        // The name is shown only when the gateway JSON carries a "subDev" object.
        if (subDevice != null)
            deviceNameView.setText(subDevice.optString("name"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the skin manager's inflater, not the one passed in. The view is not
        // attached here because the fragment manager attaches it.
        rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_comm_bgm,container,false);

        deviceImageLayout = (RelativeLayout)rootView.findViewById(R.id.dev_img_lyt);
        deviceImageLayout.setVisibility(View.GONE);
        deviceImage = (ImageView)rootView.findViewById(R.id.imageViewDevice);

        deviceNameView = (TextView)rootView.findViewById(R.id.dev_fragment_devname);
        closeView = (ImageView)rootView.findViewById(R.id.close_imageview);

        playModeView = (ImageView)rootView.findViewById(R.id.bgm_comm_play_mode);
        songNameView = (CarouselTextView)rootView.findViewById(R.id.bgm_comm_song_name);
        chooseSongView = (ImageView)rootView.findViewById(R.id.bgm_comm_chose_song);

        playedTimeView = (TextView)rootView.findViewById(R.id.bgm_comm_played_time);
        playTimeSeekBar = (SeekBar)rootView.findViewById(R.id.bgm_comm_play_time_seekbar);
        totalTimeView = (TextView)rootView.findViewById(R.id.bgm_comm_song_time);

        chooseResView = (ImageView)rootView.findViewById(R.id.bgm_comm_chose_res);
        prevView = (ImageView)rootView.findViewById(R.id.bgm_comm_prev);
        nextView = (ImageView)rootView.findViewById(R.id.bgm_comm_next);
        playView = (ImageView)rootView.findViewById(R.id.bgm_comm_play);

        setVoiceView = (ImageView)rootView.findViewById(R.id.bgm_comm_set_voice);
        muteView = (ImageView)rootView.findViewById(R.id.bgm_comm_mute);
        volumeSeekBar = (SeekBar)rootView.findViewById(R.id.bgm_comm_volume_seekbar);
        volumeMaxView = (TextView)rootView.findViewById(R.id.bgm_comm_volume_max);
        volumeMinView = (TextView)rootView.findViewById(R.id.bgm_comm_volume_min);

        onButton = (Button)rootView.findViewById(R.id.bgm_comm_btn_on);
        offButton = (Button)rootView.findViewById(R.id.bgm_comm_btn_off);

        space1View = rootView.findViewById(R.id.bgm_comm_space1);
        space2View = rootView.findViewById(R.id.bgm_comm_space2);

        // Skinned seek-bar drawables replace the layout's own only when a skin is active.
        if(SkinManager.getInstance().hasSkin()){
            playTimeSeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            playTimeSeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));
            volumeSeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.seekbar_define));
            volumeSeekBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb));
        }
        // Needs every view looked up above; it must stay after the findViewById calls.
        bindClickListeners();

        return rootView;
    }

    /**
     * Wires every control except closeView, which onActivityCreated binds on its own.
     */
    private void bindClickListeners(){
        prevView.setOnClickListener(this);
        chooseSongView.setOnClickListener(this);
        chooseResView.setOnClickListener(this);
        muteView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        playView.setOnClickListener(this);
        playModeView.setOnClickListener(this);
        setVoiceView.setOnClickListener(this);
        playTimeSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_imageview:
                getActivity().finish();
                break;

            case R.id.bgm_comm_play_mode:
                // The tag holds the mode string that refreshDeviceView last stored. String.valueOf
                // turns a missing tag into "null", which falls to the default branch. Modes cycle
                // Order, SingleCycle, RandomCycle, AllCycle and back to Order. Only the request is
                // sent here; the icon and tag change when state is read back.
                String pmode = String.valueOf(playModeView.getTag());

                if ("Order".equals(pmode)) { // 顺序
                    pmode = "SingleCycle";
                }
                else if ("SingleCycle".equals(pmode)) { // 单曲单循环
                    pmode = "RandomCycle";
                }
                else if ("RandomCycle".equals(pmode)) { //随机
                    pmode = "AllCycle";
                }
                else if ("AllCycle".equals(pmode)) { //全部播放
                    pmode = "Order";
                }
                else {
                    pmode = "Order";
                }

                try {
                    JSONObject param = new JSONObject();
                    param.put("pmode", pmode);
                    sendControl("pmode", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.bgm_comm_chose_song:
                // The album list comes from deviceDetail, so nothing opens until one state read
                // has succeeded.
                if (deviceDetail == null) {
                    return;
                }

                // Asks the device for its albums and re-reads state so deviceDetail can carry
                // them. The popup is shown next because showSongPopup creates the songList this
                // block fills.
                requestAlbums();

                showSongPopup();
                if (songList != null) {
                    updateAlbumList();
                    albumAdapter = new AlbumAdapter(getContext(), albums);
                    songList.setAdapter(albumAdapter);
                }
                break;

            case R.id.bgm_comm_prev:
                sendControl("jlast", null);
                break;

            case R.id.bgm_comm_next:
                sendControl("jnext", null);
                break;

            case R.id.bgm_comm_play:
                boolean play = playing;

                // The same "pause" act is sent in every state; the play icon follows whatever
                // state is read back afterwards.
                sendControl("pause", null);
                break;

            case R.id.bgm_comm_set_voice:
                break;

            case R.id.bgm_comm_mute:
                if (deviceDetail == null) {
                    return;
                }

                try {
                    JSONObject param = new JSONObject();
                    // Sends the opposite of the last known mute flag. A missing flag reads as
                    // false, so true is sent.
                    param.put("mute", !deviceDetail.optBoolean("mute"));
                    sendControl("mute", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.bgm_comm_chose_res:
                showAudioSourcePopup();
                if (audioSourceList != null) {
                    audioSources = buildAudioSourceList();
                    audioSourceAdapter = new AudioAdapter(getContext(), audioSources);
                    // The device's current "source" is passed so the adapter can match it against
                    // the entries; with no state yet, null is passed.
                    audioSourceAdapter.setSelectedName(deviceDetail != null ? deviceDetail.optString("source"): null);
                    audioSourceList.setAdapter(audioSourceAdapter);
                }
                break;
            case R.id.bgm_comm_btn_on:
                sendControl("open", null);
                break;
            case R.id.bgm_comm_btn_off:
                sendControl("close", null);
                break;
            default:
                break;
        }
    }

    /**
     * Values are sent only when a drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The poll is paused while a bar is dragged, and restarted when the drag ends.
        refreshHandler.removeMessages(1000);
    }

    public void showAudioSourcePopup() {
        SkinManager manager = SkinManager.getInstance();
        LayoutInflater layoutInflater  = manager.getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.lyt_popup_audio_select, null);

        audioSourceList = (ListView)contentView.findViewById(R.id.popup_audio_select_list);

        // A 200dp-wide popup that wraps its height. Being focusable and touchable outside lets a
        // tap outside dismiss it.
        audioSourcePopup = new PopupWindow(getContext());
        audioSourcePopup.setWidth((int)AppUtil.dpToPx(getContext(), 200));
        audioSourcePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        audioSourcePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        audioSourcePopup.setOutsideTouchable(true);
        audioSourcePopup.setFocusable(true);
        audioSourcePopup.setContentView(contentView);

        int[] draw = new int[2];
        chooseResView.getLocationInWindow(draw);
        // Shown centred in the window that holds chooseResView.
        audioSourcePopup.showAtLocation(chooseResView.getRootView(), Gravity.CENTER, 0, 0);

        // Taps land in this fragment's onItemClick, which recognises this list by identity.
        audioSourceList.setOnItemClickListener(this);
    }

    public void showSongPopup() {
        SkinManager manager = SkinManager.getInstance();
        LayoutInflater layoutInflater  = manager.getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.lyt_popup_song_select, null);

        songList = (ListView)contentView.findViewById(R.id.popup_song_select_list);

        songPopup = new PopupWindow(getContext());
        // Fixed at 250dp by 200dp, with the song-list background taken from the skin when one is
        // active.
        songPopup.setWidth((int)AppUtil.dpToPx(getContext(), 250));
        songPopup.setHeight((int)AppUtil.dpToPx(getContext(), 200));
        if(SkinManager.getInstance().hasSkin()) {
            songPopup.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.bg_bgm_song_list));
        }else{
            songPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bgm_song_list));
        }
        songPopup.setOutsideTouchable(true);
        songPopup.setFocusable(true);
        songPopup.setContentView(contentView);

        int[] draw = new int[2];
        chooseSongView.getLocationInWindow(draw);
        // With Gravity.RIGHT the x offset is measured from the right edge. For example, at density
        // 2 on a 720px-wide screen: (720 - 680) / 2 - 15 = 5px from the right.
        int offsetX = (AppUtil.getScreenWidth(getActivity()) - AppUtil.dpToPx(getActivity(), 340))/2 - AppUtil.dpToPx(getActivity(), 7.5f);
        // The y offset places the popup 38dp below the top of chooseSongView, whose window
        // position getLocationInWindow wrote into draw[1].
        songPopup.showAtLocation(chooseSongView.getRootView(), Gravity.RIGHT | Gravity.TOP, offsetX, draw[1] + AppUtil.dpToPx(getActivity(), 38));

        songList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The source popup's list is matched by identity; any other parent is the song popup's
        // list.
        if(parent == audioSourceList) {
            JSONObject item = audioSources.get(position);

            if (item != null) {
                try {
                    JSONObject param = new JSONObject();
                    // Sends the entry's "name" ("Local" or "Aux"), not its display name.
                    param.put("asource", item.optString("name"));
                    sendControl("asource", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (audioSourcePopup == null)
                return;

            audioSourcePopup.dismiss();
        }
        else {
            // The song popup's single list shows albums first and switches to songs after an album
            // is tapped, so the adapter type tells which level was tapped.
            if (parent.getAdapter() instanceof AlbumAdapter) {
                selectedAlbum = (JSONObject)parent.getAdapter().getItem(position);

                if (selectedAlbum != null) {
                    // Requests the album's songs, which re-reads state, then copies them from
                    // deviceDetail. The new SongAdapter replaces the album adapter in the same
                    // list, so the popup stays open.
                    requestSongs();
                    updateSongList();
                    songAdapter = new SongAdapter(getActivity(), songs);
                    songList.setAdapter(songAdapter);
                }
            }
            else if (parent.getAdapter() instanceof SongAdapter) {
                selectedSong = (JSONObject)parent.getAdapter().getItem(position);

                if (selectedSong != null) {
                    try {
                        JSONObject param = new JSONObject();
                        JSONObject album = new JSONObject();
                        // The csong request carries the album's Index and Name set by the earlier
                        // album tap, plus the whole song object as picked.
                        album.put("Index", selectedAlbum.optInt("Index"));
                        album.put("Name", selectedAlbum.optString("Name"));
                        album.put("Song", selectedSong);

                        param.put("album", album);
                        sendControl("csong", param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (songPopup == null)
                    return;

                songPopup.dismiss();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both bars send their value only on release. Play progress uses the units set as the
        // bar's max, which refreshDeviceView takes from "duration".
        if (seekBar == volumeSeekBar) {
            try {
                JSONObject param = new JSONObject();
                param.put("volume", volumeSeekBar.getProgress());
                sendControl("volume", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (seekBar == playTimeSeekBar) {
            try {
                JSONObject param = new JSONObject();
                param.put("progress", playTimeSeekBar.getProgress());
                sendControl("progress", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any pending tick is cleared before queuing a new one, so only one polling chain runs
        // after the drag.
        refreshHandler.removeMessages(1000);
        refreshHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    /**
     * Builds {"method":"device.Control","params":{"sn","did","cata","act","params"}}. Without
     * gatewayDevice and subDevice there is nothing to address, so it returns.
     */
    private void sendControl(String act, JSONObject params) {
        if (gatewayDevice == null) {
            return;
        }

        if (subDevice == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("method", "device.Control");

            JSONObject param = new JSONObject();
            param.put("sn", gatewayDevice.optString("gwSN"));
            param.put("did", subDevice.optInt("did"));
            param.put("cata", subDevice.optString("cata"));
            param.put("act", act);
            // JSONObject.put with a null value removes the key, so argument-less acts such as
            // "open" or "jnext" send no inner "params".
            param.put("params", params);

            object.put("params", param);
            String json = AdkBridge.writeItem(object.toString());

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject == null) {
                return;
            }

            // optInt yields 0 when "code" is missing, so such a reply takes the success path.
            int code = jsonObject.optInt("code");
            if (code == 0) {
                // On success, state is re-read and painted at once instead of waiting for the next
                // poll tick.
                fetchDeviceState();
                refreshDeviceView();
            } else {
                // Error 12022 is shown as its message alone; other codes are wrapped in the
                // control_failed format.
                if (code == 12022) {
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
                } else {
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Play, previous and next are enabled only while the device is on. When it is off, the play
     * button shows the "_pressed" icon variants. refreshDeviceView calls this after setting the
     * play icon, so this choice is the one left showing.
     */
    private void updateControlState(boolean isOn, boolean isPlaying) {
        playView.setEnabled(isOn);
        prevView.setEnabled(isOn);
        nextView.setEnabled(isOn);
        if(isOn) {
            if(isPlaying)
                if (!SkinManager.getInstance().hasSkin()) {
                    playView.setImageResource(R.drawable.bgm_pause);
                }else{
                    SkinManager.getInstance().setImageSrc(playView, R.drawable.bgm_pause);
                }
            else
                if (!SkinManager.getInstance().hasSkin()) {
                    playView.setImageResource(R.drawable.bgm_play);
                }else{
                    SkinManager.getInstance().setImageSrc(playView, R.drawable.bgm_play);
                }

            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(prevView, R.drawable.bgm_prev);
            }else{
                prevView.setImageResource(R.drawable.bgm_prev);
            }
            if(SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(nextView, R.drawable.bgm_next);
            }else{
                nextView.setImageResource(R.drawable.bgm_next);
            }
        }
        else {
            if(isPlaying) {
                if (!SkinManager.getInstance().hasSkin()) {
                    playView.setImageResource(R.drawable.bgm_pause_pressed);
                }else{
                    SkinManager.getInstance().setImageSrc(playView, R.drawable.bgm_pause_pressed);
                }
            }
            else {
                if (!SkinManager.getInstance().hasSkin()) {
                    playView.setImageResource(R.drawable.bgm_play_pressed);
                }else{
                    SkinManager.getInstance().setImageSrc(playView, R.drawable.bgm_play_pressed);
                }
            }
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(prevView, R.drawable.bgm_prev);
            }else{
                prevView.setImageResource(R.drawable.bgm_prev);
            }
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(nextView, R.drawable.bgm_next);
            }else{
                nextView.setImageResource(R.drawable.bgm_next);
            }
        }
    }

    private void fetchDeviceState() {
        if (gatewayDevice == null) {
            return;
        }

        if (subDevice == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("method", "device.GetDetailState");

            JSONObject param = new JSONObject();
            param.put("sn", gatewayDevice.optString("gwSN"));
            param.put("did", subDevice.optInt("did"));
            param.put("cata", subDevice.optString("cata"));

            object.put("params", param);
            // The read goes through AdkBridge.readItem, while commands go through writeItem.
            String json = AdkBridge.readItem(object.toString());

            // The first read always counts as changed because lastStateJson starts empty. For two
            // identical replies in a row, the second sets stateChanged false and the poll skips
            // repainting. The flag is set before the reply is parsed, so a changed error reply
            // also counts as a change.
            if (!TextUtils.isEmpty(lastStateJson) && android.text.TextUtils.equals(lastStateJson, json)) {
                stateChanged = false;
            } else {
                stateChanged = true;
                lastStateJson = json;
            }

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject == null) {
                return;
            }

            int code = jsonObject.optInt("code");
            // On a non-zero code, deviceDetail keeps its previous value.
            if (code == 0) {
                deviceDetail = jsonObject.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshDeviceView() {
        if (deviceDetail == null) {
            return;
        }

        // The volume bar's listener is detached for the programmatic update below and reattached
        // after its progress is set.
        volumeSeekBar.setOnSeekBarChangeListener(null);

        // The song name is rewritten only when it differs from what is shown, so an unchanged song
        // leaves the view untouched.
        if (TextUtils.isEmpty(songNameView.getText().toString())
                || !TextUtils.equals(songNameView.getText().toString(), deviceDetail.optString("song"))) {
            songNameView.setText(deviceDetail.optString("song"));
        }

        // Max is set before progress because a SeekBar clamps progress to its max. With an old max
        // of 100 and a new progress of 150, setting progress first would show 100.
        playTimeSeekBar.setMax(deviceDetail.optInt("duration"));
        setTotalTime(deviceDetail.optInt("duration"));
        playTimeSeekBar.setProgress(deviceDetail.optInt("progress"));
        setPlayedTime(deviceDetail.optInt("progress"), deviceDetail.optInt("duration"));

        // The match is case-insensitive, and any state other than "Play" counts as not playing.
        if (deviceDetail.optString("state").equalsIgnoreCase("Play")) {
            playing = true;
            if(SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(playView, R.drawable.bgm_pause);
            }else{
                playView.setImageResource(R.drawable.bgm_pause);
            }
        }
        else {
            playing = false;
            if (!SkinManager.getInstance().hasSkin()) {
                playView.setImageResource(R.drawable.bgm_play);
            }else{
                SkinManager.getInstance().setImageSrc(playView, R.drawable.bgm_play);
            }
        }

        // The icon changes only for a known mode. The tag below is always set to the raw string,
        // so the next play-mode tap cycles from what the device reported.
        int modeResId = playModeIcon(deviceDetail.optString("mode"));
        if (modeResId != 0) {
            if(SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(playModeView, modeResId);
            }else{
                playModeView.setImageResource(modeResId);
            }
        }

        playModeView.setTag(deviceDetail.optString("mode"));

        if(SkinManager.getInstance().hasSkin()) {
            if (deviceDetail.optBoolean("mute")) {
                SkinManager.getInstance().setImageSrc(muteView, R.drawable.bgm_mute);
            } else {
                SkinManager.getInstance().setImageSrc(muteView, R.drawable.bgm_not_mute);
            }
        }else{
            muteView.setImageResource(deviceDetail.optBoolean("mute") ?R.drawable.bgm_mute : R.drawable.bgm_not_mute);
        }

        volumeSeekBar.setProgress(deviceDetail.optInt("volume"));
        Log.d(TAG,"Device.volume : "+deviceDetail.optInt("volume"));
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // The on and off buttons form a pair, and whichever matches the device's "on" flag gets
        // the "_click" background.
        if (deviceDetail.optBoolean("on")) {
            if(SkinManager.getInstance().hasSkin()){
                SkinManager.getInstance().setViewBackground(onButton,R.drawable.subdev_ctrl_btn_left_click);
                SkinManager.getInstance().setViewBackground(offButton,R.drawable.subdev_ctrl_btn_right);
            }else{
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left_click);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right);
            }

            updateControlState(true, playing);
        }
        else {
            if(SkinManager.getInstance().hasSkin()){
                SkinManager.getInstance().setViewBackground(onButton,R.drawable.subdev_ctrl_btn_left);
                SkinManager.getInstance().setViewBackground(offButton,R.drawable.subdev_ctrl_btn_right_click);
            }else{
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right_click);
            }

            updateControlState(false, playing);
        }

        // While the song popup is open, whichever list it shows is refreshed from the new state.
        // Returning early when nothing changed leaves listsChanged for later.
        if (songPopup != null && songPopup.isShowing()) {
            if (songList.getAdapter() instanceof AlbumAdapter) {
                updateAlbumList();
                if (!listsChanged) {
                    return;
                }
                albumAdapter.setItems(albums);
                albumAdapter.notifyDataSetChanged();
            } else if (songList.getAdapter() instanceof SongAdapter) {
                updateSongList();
                if (!listsChanged) {
                    return;
                }
                songAdapter.setItems(songs);
                songAdapter.notifyDataSetChanged();
            }
            else {
                return;
            }
            listsChanged = false;
        }
    }

    /**
     * Returns two fixed entries: id 0 "Local" and id 1 "Aux", each with a localized friendName.
     * The "name" is what onItemClick sends as asource.
     */
    private List<JSONObject> buildAudioSourceList() {
        List<JSONObject> items = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", i);
                String friendName;
                if (i == 0) {
                    json.put("name", "Local");
                    friendName = getContext().getString(R.string.local_audio_resource);;
                }
                else {
                    json.put("name", "Aux");
                    friendName = getContext().getString(R.string.aux_audio_resource);;
                }

                json.put("friendName", friendName);
                items.add(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Sends "device.GetSubDetail" with act "albums" through sendBrowseRequest. The reply's body is
     * not read; the albums are picked up from the state read that follows a success.
     */
    private void requestAlbums() {
        if (subDevice == null) {
            return;
        }

        if (deviceDetail == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("method", "device.GetSubDetail");

            JSONObject param = new JSONObject();
            param.put("sn", gatewayDevice.optString("gwSN"));
            param.put("did", subDevice.optInt("did"));
            param.put("cata", subDevice.optString("cata"));
            param.put("act", "albums");
            param.put("params", null);

            object.put("params", param);
            String json = AdkBridge.sendBrowseRequest(object.toString());
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject != null) {
                // Here a missing "code" defaults to -1000 and counts as failure, unlike in
                // sendControl.
                int code = jsonObject.optInt("code", -1000);

                if (code == 0) {
                    fetchDeviceState();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same browse request as requestAlbums with act "songs", naming the album by Index and Name.
     * It needs a prior album tap.
     */
    private void requestSongs() {
        if (subDevice == null) {
            return;
        }

        if (deviceDetail == null) {
            return;
        }

        if (selectedAlbum == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("method", "device.GetSubDetail");

            JSONObject param = new JSONObject();
            param.put("sn", gatewayDevice.optString("gwSN"));
            param.put("did", subDevice.optInt("did"));
            param.put("cata", subDevice.optString("cata"));
            param.put("act", "songs");
            JSONObject params = new JSONObject();
            JSONObject album = new JSONObject();
            album.put("Index", selectedAlbum.optInt("Index"));
            album.put("Name", selectedAlbum.optString("Name"));
            params.put("album", album);
            param.put("params", params);

            object.put("params", param);
            String json = AdkBridge.sendBrowseRequest(object.toString());
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject != null) {
                int code = jsonObject.optInt("code", -1000);

                if (code == 0) {
                    fetchDeviceState();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateAlbumList() {
        if (deviceDetail == null) {
            return;
        }

        if (deviceDetail.optJSONArray("albums") == null) {
            return;
        }

        // The copy is skipped when the array's string form equals the last one copied. The first
        // call always copies because lastAlbumsJson starts empty.
        if (!TextUtils.isEmpty(lastAlbumsJson)
                && TextUtils.equals(lastAlbumsJson, deviceDetail.optJSONArray("albums").toString())) {
            return;
        }

        lastAlbumsJson = deviceDetail.optJSONArray("albums").toString();
        listsChanged = true;

        albums.clear();
        // Entries that are not JSON objects are skipped. For example, [{...}, "x", {...}] yields
        // two albums.
        for (int i = 0; i < deviceDetail.optJSONArray("albums").length(); i++) {
            if (deviceDetail.optJSONArray("albums").optJSONObject(i) != null)
                albums.add(deviceDetail.optJSONArray("albums").optJSONObject(i));
        }
    }

    private void updateSongList() {
        if (deviceDetail == null) {
            return;
        }

        if (selectedAlbum == null) {
            return;
        }

        if (deviceDetail.optJSONArray("albums") == null) {
            return;
        }

        if (deviceDetail.optJSONArray("albums").length() <= 0) {
            return;
        }

        // If the tapped album lacks a "Song" array, it is replaced by the entry in the current
        // state whose Index and Name both match. The array is read from that entry.
        if (selectedAlbum.optJSONArray("Song") == null) {
            for (int i = 0; i < deviceDetail.optJSONArray("albums").length(); i++) {
                if (selectedAlbum.optInt("Index") == deviceDetail.optJSONArray("albums").optJSONObject(i).optInt("Index")
                        && selectedAlbum.optString("Name").equals(deviceDetail.optJSONArray("albums").optJSONObject(i).optString("Name"))) {
                    selectedAlbum = deviceDetail.optJSONArray("albums").optJSONObject(i);
                    break;
                }
            }
        }

        // With no songs found even after the lookup, the song list is left as it was.
        if (selectedAlbum.optJSONArray("Song") == null) {
            return;
        }

        if (!TextUtils.isEmpty(lastSongsJson)
                && TextUtils.equals(lastSongsJson, selectedAlbum.optJSONArray("Song").toString())) {
            return;
        }

        lastSongsJson = selectedAlbum.optJSONArray("Song").toString();
        listsChanged = true;

        songs.clear();
        for (int i = 0; i < selectedAlbum.optJSONArray("Song").length(); i++) {
            if (selectedAlbum.optJSONArray("Song").optJSONObject(i) != null)
                songs.add(selectedAlbum.optJSONArray("Song").optJSONObject(i));
        }
    }

    /**
     * optString yields an empty string for a missing mode, which maps to 0 like any unknown mode.
     */
    private static int playModeIcon(String mode) {
        if (mode.equals("AllCycle")) {
            return R.drawable.bgm_play_mode_loop;
        }
        else if (mode.equals("Order")) {
            return R.drawable.bgm_play_mode_order;
        }
        else if (mode.equals("RandomCycle")) {
            return R.drawable.bgm_play_mode_random;
        }
        else if (mode.equals("SingleCycle")) {
            return R.drawable.bgm_play_mode_single;
        }
        else {
            return 0;
        }
    }

    private void setPlayedTime(int pastSeconds, int totalSeconds) {
        // Shows zero when there is no duration or when progress has reached or passed it.
        if (totalSeconds <= 0 || pastSeconds >= totalSeconds) {
            playedTimeView.setText("00:00:00");
        }
        else {
            int past = pastSeconds;

            // Splits seconds into hours, minutes and seconds. For example, 3725 gives h=1, s=5,
            // m=(3725-5-3600)/60=2, shown as "01:02:05".
            int h = past / 3600;
            int s = past % 60;
            int m = (past - s - h * 3600)/60;

            String text = (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
            playedTimeView.setText(text);
        }
    }

    private void setTotalTime(int total) {
        if (total <= 0) {
            totalTimeView.setText("00:00:00");
        }
        else {
            // Same split as setPlayedTime. For example, 245 gives h=0, s=5, m=4, shown as
            // "00:04:05"; values of 100 hours or more print three hour digits.
            int h = total / 3600;
            int s = total % 60;
            int m = (total - s - h * 3600)/60;

            String text = (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
            totalTimeView.setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // State is read and painted right away, then the poll starts, after any pending tick is
        // cleared so only one chain runs.
        fetchDeviceState();
        refreshDeviceView();
        refreshHandler.removeMessages(1000);
        refreshHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll while the fragment is not in the foreground; onResume restarts it.
        refreshHandler.removeMessages(1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every pending message and callback on the handler, not only the poll tick.
        refreshHandler.removeCallbacksAndMessages(null);
    }
}
