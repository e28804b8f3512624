package com.zendafen.shapp.module.mediaplay.live;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendafen.shapp.R;
import com.zalsabex.core.SkinManager;

/**
 * Plays a recorded period: the recording whose path or address MediaPlayActivity passes as the
 * "RESID" argument (the live pages record into RecordPathUtils' folder). It plays on every
 * resume; at the end, or on a failure, a tap on the prompt plays it again.
 */
public class PlaybackFragment extends BaseMediaFragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private VideoView videoView;
    private String resId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.fragment_playback, container, false);
        liveWindow = (ViewGroup) view.findViewById(R.id.playback_window);
        videoView = (VideoView) view.findViewById(R.id.playback_video);
        loadingLayout = (LinearLayout) view.findViewById(R.id.playback_loading_lyt);
        playPressedLayout = (LinearLayout) view.findViewById(R.id.playback_play_pressed_lyt);
        playPressedText = (TextView) view.findViewById(R.id.playback_play_pressed);
        playPressedText.setOnClickListener(this);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // May stay null, and then each play attempt shows the no-record status instead.
            resId = bundle.getString("RESID");
        }
        // Sizes the window for the orientation the page opens in.
        onOrientationChanged(getResources().getConfiguration());
        return view;
    }

    private void startPlayback() {
        if (TextUtils.isEmpty(resId)) {
            showStatus(R.string.scr_playback_no_record);
            return;
        }
        showLoadingMessage(getString(R.string.common_loading));
        // Preparing goes on in the background; onPrepared starts the video.
        videoView.setVideoPath(resId);
    }

    private void stopPlayback() {
        videoView.stopPlayback();
        hideLoading();
        hidePlayingView();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        showPlayingView();
        // Overlays go before the video starts.
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        hidePlayingView();
        showStatus(R.string.click_to_play);
    }

    /**
     * The player's error code shows after the message, as in "text[code]".
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hidePlayingView();
        showErrorMessage(getString(R.string.video_play_fail) + "[" + what + "]");
        // Returning true marks the error handled, so onCompletion does not follow and the prompt
        // keeps the error.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == playPressedText) {
            // A tap retries from the start, including after the no-record status.
            startPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plays from the start on each resume, since onPause stops the player and drops the
        // position.
        startPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }
}
