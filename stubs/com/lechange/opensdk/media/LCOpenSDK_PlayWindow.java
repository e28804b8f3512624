// Stands for the LeChange open SDK's play window (com.lechange.opensdk.media.LCOpenSDK_PlayWindow) and the cloud stream it plays: generated pictures, record, snapshot, audio, touch gestures.
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener.Direction;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener.ZoomType;

import standin.StandIn;

import java.io.FileOutputStream;
import java.io.IOException;

/** Calls answer 1 for success and 0 for failure. Play results and gestures reach the listener on the main thread. */
public class LCOpenSDK_PlayWindow {
    private static final long CONNECT_MS = 100;
    private static final long FRAME_MS = 40;
    /** The cloud ends a stream after this many frames (10 minutes). */
    private static final int MAX_FRAMES = 15000;
    private static final float MAX_SCALE = 8f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private ViewGroup parent;
    private SurfaceView surface;
    private int index;
    private volatile LCOpenSDK_EventListener listener;
    private Thread stream;
    private volatile boolean streamCallback;
    /** The last picture shown (grey levels), null before the first one. */
    private byte[] picture;
    private int pictureWidth;
    private int pictureHeight;
    private FileOutputStream record;
    private boolean audioOn;
    private float scale = 1f;

    public void initPlayWindow(Context context, ViewGroup parent, int index) {
        this.parent = parent;
        this.index = index;
        surface = new SurfaceView(context);
        parent.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void uninitPlayWindow() {
        stopRtspReal();
        if (parent != null) {
            parent.removeView(surface);
        }
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        this.listener = listener;
    }

    /** Plays a device's channel from the cloud; bateMode 0 is HD, 1 fluent. Results come to the listener. */
    public int playRtspReal(String token, String deviceId, String key, int channel, int bateMode) {
        stopRtspReal();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(deviceId)) {
            result(null, "1", 0);
            return 0;
        }
        // Unlike the SDK, which plays the device's own stream through the cloud, this makes no
        // connection: key is ignored and channel only names the thread. The picture size comes
        // from bateMode alone, so 0 gives 64 by 36 (64 * 9 / 16) and any other value gives 32 by
        // 18.
        final int width = bateMode == 0 ? 64 : 32;
        synchronized (lock) {
            stream = new Thread(new Runnable() {
                @Override
                public void run() {
                    play(width, width * 9 / 16);
                }
            }, "LCOpenSDK-" + deviceId + "-" + channel);
            stream.setDaemon(true);
            stream.start();
        }
        return 1;
    }

    /** Stops the stream with its record and audio; no frame comes after this returns. */
    public int stopRtspReal() {
        Thread t;
        synchronized (lock) {
            t = stream;
            stream = null;
        }
        if (t == null) {
            return 0;
        }
        StandIn.stop(t);
        stopRecord();
        synchronized (lock) {
            audioOn = false;
            picture = null;
        }
        return 1;
    }

    private void play(int width, int height) {
        try {
            Thread.sleep(CONNECT_MS);
            result(Thread.currentThread(), "4", 0);
            for (int seq = 0; seq < MAX_FRAMES; seq++) {
                // Each frame is 16 header bytes (a four-byte tag, the sequence number low byte
                // first, then width and height) followed by one grey byte per pixel. Both
                // onStreamCallback and a recording get this layout rather than the encoded stream
                // the SDK hands out, so a recording is not a playable video file.
                byte[] frame = new byte[16 + width * height];
                frame[0] = 'L';
                frame[1] = 'C';
                frame[2] = 'S';
                frame[3] = 'T';
                for (int i = 0; i < 4; i++) {
                    frame[4 + i] = (byte) (seq >> (8 * i));
                }
                frame[8] = (byte) width;
                frame[9] = (byte) height;
                System.arraycopy(StandIn.picture(width, height, seq), 0, frame, 16, width * height);
                boolean first;
                synchronized (lock) {
                    if (stream != Thread.currentThread()) {
                        return;
                    }
                    first = picture == null;
                    picture = frame;
                    pictureWidth = width;
                    pictureHeight = height;
                    if (record != null) {
                        try {
                            record.write(frame);
                        } catch (IOException e) {
                            closeRecord();
                        }
                    }
                }
                if (first) {
                    post(Thread.currentThread(), new Runnable() {
                        @Override
                        public void run() {
                            LCOpenSDK_EventListener l = listener;
                            if (l != null) {
                                l.onPlayBegan(index);
                            }
                        }
                    });
                }
                LCOpenSDK_EventListener l = listener;
                if (streamCallback && l != null) {
                    l.onStreamCallback(index, frame, frame.length);
                }
                Thread.sleep(FRAME_MS);
            }
            result(Thread.currentThread(), "0", 0);
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void result(Thread owner, final String code, final int errorCode) {
        post(owner, new Runnable() {
            @Override
            public void run() {
                LCOpenSDK_EventListener l = listener;
                if (l != null) {
                    l.onPlayerResult(index, code, errorCode);
                }
            }
        });
    }

    /** Runs r on the main thread, unless the stream of owner (if any) has been stopped by then. */
    private void post(final Thread owner, final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (owner != null && stream != owner) {
                        return;
                    }
                }
                r.run();
            }
        });
    }

    public int setStreamCallback(int enable) {
        streamCallback = enable != 0;
        return 1;
    }

    public int playAudio() {
        synchronized (lock) {
            if (picture == null) {
                return 0;
            }
            // Only a flag is set here, and no sound is ever played, unlike the SDK, which plays
            // the stream's audio.
            audioOn = true;
            return 1;
        }
    }

    public int stopAudio() {
        synchronized (lock) {
            if (!audioOn) {
                return 0;
            }
            audioOn = false;
            return 1;
        }
    }

    /** Writes the stream, from the next frame on, to path. */
    public int startRecord(String path) {
        synchronized (lock) {
            if (picture == null || record != null) {
                return 0;
            }
            try {
                record = new FileOutputStream(path);
            } catch (IOException e) {
                return 0;
            }
            return 1;
        }
    }

    public int stopRecord() {
        synchronized (lock) {
            if (record == null) {
                return 0;
            }
            closeRecord();
            return 1;
        }
    }

    private void closeRecord() {
        try {
            record.close();
        } catch (IOException e) {
            // the file keeps what was written
        }
        record = null;
    }

    /** Saves the picture shown as a JPEG at path. */
    public int snapShot(String path) {
        int[] pixels;
        int width;
        int height;
        synchronized (lock) {
            if (picture == null) {
                return 0;
            }
            width = pictureWidth;
            height = pictureHeight;
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int g = picture[16 + i] & 0xff;
                pixels[i] = 0xff000000 | g << 16 | g << 8 | g;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public float getScale() {
        return scale;
    }

    /** Scales the picture by factor, between 1 and MAX_SCALE. */
    public void doScale(float factor) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        surface.setScaleX(scale);
        surface.setScaleY(scale);
        doTranslate(0, 0);
    }

    /** Moves the zoomed picture against a drag of (distanceX, distanceY), within its edges. */
    public void doTranslate(float distanceX, float distanceY) {
        float limitX = (scale - 1) * surface.getWidth() / 2;
        float limitY = (scale - 1) * surface.getHeight() / 2;
        surface.setTranslationX(Math.max(-limitX, Math.min(limitX, surface.getTranslationX() - distanceX)));
        surface.setTranslationY(Math.max(-limitY, Math.min(limitY, surface.getTranslationY() - distanceY)));
    }

    /** Turns the window's touches into gestures for the listener. */
    public void openTouchListener() {
        Context context = surface.getContext();
        final Gestures gestures = new Gestures();
        final GestureDetector detector = new GestureDetector(context, gestures);
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, gestures);
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                detector.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    gestures.end();
                }
                return true;
            }
        });
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        private Direction slip;
        private boolean longPress;
        private boolean scaling;
        private float zoom;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LCOpenSDK_EventListener l = listener;
            if (l != null) {
                l.onWindowDBClick(index, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LCOpenSDK_EventListener l = listener;
            if (l == null || scaling || longPress || e1 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            if (slip == null) {
                slip = direction(dx, dy);
                l.onSlipBegin(index, slip, 0, 0);
            }
            l.onSlipping(index, direction(dx, dy), dx, dy, distanceX, distanceY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            LCOpenSDK_EventListener l = listener;
            if (l == null || scaling) {
                return;
            }
            longPress = true;
            l.onWindowLongPressBegin(index, direction(e.getX() - surface.getWidth() / 2f, e.getY() - surface.getHeight() / 2f),
                    e.getX(), e.getY());
        }

        void end() {
            LCOpenSDK_EventListener l = listener;
            if (l != null && slip != null) {
                l.onSlipEnd(index, slip, 0, 0);
            }
            if (l != null && longPress) {
                l.onWindowLongPressEnd(index);
            }
            slip = null;
            longPress = false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            zoom = 1f;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoom *= detector.getScaleFactor();
            LCOpenSDK_EventListener l = listener;
            if (l != null) {
                l.onZooming(index, detector.getScaleFactor());
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
            LCOpenSDK_EventListener l = listener;
            if (l != null) {
                l.onZoomEnd(index, zoom >= 1f ? ZoomType.ZOOM_IN : ZoomType.ZOOM_OUT);
            }
        }
    }

    /** The nearest of eight directions of a move by (dx, dy) on screen. */
    private static Direction direction(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        int sector = (int) Math.round(angle / 45) & 7;
        Direction[] byAngle = {Direction.Right, Direction.Right_up, Direction.Up, Direction.Left_up,
                Direction.Left, Direction.Left_down, Direction.Down, Direction.Right_down};
        return byAngle[sector];
    }
}
