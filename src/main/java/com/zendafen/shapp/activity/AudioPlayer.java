/*
 * Plays one sound at a time through a single static MediaPlayer, and class-level synchronization
 * on both methods keeps a new play and a stop from overlapping. playAudio stops and releases the
 * previous player before it creates the next one.
 */
package com.zendafen.shapp.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.tormetix.image.Logger;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";
    public static final long[] longVibratePattern = new long[]{1200, 800, 1200, 800};
    public static final long[] shortVibratePattern = new long[]{800};

    //播放音乐的类
    private static MediaPlayer mediaPlayer;

    /**
     * 停止播放音频
     */
    public synchronized static void stopAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();

            }
            // reset and release run even when nothing is playing, and nulling the field lets the
            // next play create a fresh player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * 使用MediaPlayer播放路径中的音频
     */
    public synchronized static void playAudio(Context context, Uri uri, boolean repeat) {
        if (uri == null) {
            return;
        }

        stopAudio();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            // Routed to the ring stream, so the ringer volume applies; this is set before prepare,
            // as MediaPlayer requires.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(repeat); // 选择是否单曲循环
            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When a non-looping playback ends, the player rewinds instead of being
                    // released, so it stays held until stopAudio.
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(0);
                    }
                }
            });
        } catch (Exception e) {
            // On failure the new player stays in the field and is released by the next stopAudio.
            Logger.warnFormat(TAG, "playAudio(%s)", uri, e.getStackTrace());
        }
    }
}
