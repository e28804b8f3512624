/*
 * Shows live video from a networked device on a SurfaceView, driving playback and two-way talk
 * through SdkFacade. The SDK is initialized once when the class loads, and the inflation
 * constructor binds the view. startRender0 and stopRender0 move the view through the PlayState
 * values under the view's own monitor, and detaching from the window queues a background stop and
 * release under that same monitor. Talk calls use a separate class-wide lock. Playback outcomes
 * are kept in playState, playStateDesc and playFailedCode for callers to read.
 */
package com.zendafen.ui.rtv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.zendafen.devicesdk.ResultCallback;
import com.zendafen.devicesdk.SdkFacade;
import com.zendafen.ui.AppPackageInfo;
import com.tormetix.task.TaskHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时视频
 */
public final class RTVView extends SurfaceView {
    private static final String TAG = RTVView.class.getSimpleName();
    private static final Object lock = new Object();
    /**
     * Only logs each SDK event and returns 0.
     */
    private static final ResultCallback callback = new ResultCallback() {
        @Override
        public int onResult(int cbType, int cbPara, JSONObject cbJsonPara) {
            Log.i(TAG, String.format("fCallback: cb_type = %d, cb_para = %d, cb_json_para = %s",
                    cbType, cbPara, cbJsonPara != null ? cbJsonPara.toString() : "null"));
            return 0;
        }
    };

    static {
        // Runs once per class load, before any view exists; if building the JSON throws, init is
        // skipped without any log.
        try {
            JSONObject param = new JSONObject();
            param.put("app_pack_name", "com.zendafen.shapp");
            SdkFacade.init(param, callback);
        } catch (JSONException e) {}
    }


    /**
     * Values 0 to 3 are lifecycle states held in playState; the 140xx values are failure codes.
     */
    public static final class PlayState {
        public static final int PLAY_INIT = 0;
        public static final int PLAYING = 1;
        public static final int PLAY_FAILED = 2;
        public static final int PLAY_STOP = 3;

        public static final int PLAY_FAILED_ALREADY_PLAYING = 14004;
        public static final int PLAY_FAILED_CONN_FAIL = 14001;
        public static final int PLAY_FAILED_OPEN_STREAM_FAIL = 14002;
        public static final int PLAY_FAILED_INVISIBLE = 14003;


    }

    /**
     * Sent to the SDK as play_port and used to tag log lines.
     */
    private int port;
    private RTVParam param;

    /**
     * 自定义状态
     */
    private int playState = -1;

    /**
     * 自定义状态描述
     */
    private String playStateDesc;

    /**
     * 播放失败状态码, 如果无效则是0
     */
    private int playFailedCode = 0;

    /**
     * 自定义标识
     */
    private int intTag;

    private AppPackageInfo fakeR;

    private Listeners listeners;

    public RTVView(Context context) {
        super(context);
    }

    /**
     * Only this inflation constructor binds the view to the SDK; the Context-only constructor does
     * not.
     */
    public RTVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SdkFacade.bindView(this);
    }

    /**
     * Created on first call and cached, so later calls return the same instance.
     */
    public AppPackageInfo getFakeR() {
        if(fakeR != null) {
            return fakeR;
        }
        fakeR = new AppPackageInfo(getContext());
        return fakeR;
    }

    public int getIntTag() {
        return intTag;
    }

    public int getPlayFailedCode() {
        return playFailedCode;
    }

    public int getPlayState() {
        return playState;
    }

    public String getPlayStateDesc() {
        return playStateDesc;
    }

    public RTVParam getRtvParam() {
        return param;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e(TAG, "onDetachedFromWindow(): [" + port + " - " + Long.toHexString(hashCode()));
        // Stop and release run on a TaskHelper task rather than the calling thread. They hold the
        // view's monitor, so they cannot interleave with a start or stop already in progress.
        TaskHelper.addTask(new TaskHelper.Task("real") {
            @Override
            public void run() {
                synchronized (RTVView.this) {
                    // 关闭时不做任何设置
                    SdkFacade.stopRealPlay(RTVView.this);
                    SdkFacade.releaseView(RTVView.this);
                }
            }
        });
    }

    /**
     * 按比例调整尺寸: 高度在16:9与宽度之间则保持大小, 否则按4:3算高度, 仍超出实际高度则按16:9或4:3缩小宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 1600x800 fails the 16:9 test (800 < 900) and the 4:3 test (1200 is not below
        // 800), so width shrinks to 800*16/9 = 1422. 1000x1200 fails 16:9 because height is not
        // below width, and 750 < 1200 gives 1000x750.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);// 得到实际的宽
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // For 1600x1000, 1000 is below 1600 and at least 1600*9/16 = 900, so the measured size is
        // kept.
        boolean allow169 = height < width && height >= (width * 9 / 16);
        if (allow169) {
            setMeasuredDimension(width, height); // 保持大小
            return;
        }
        int r43 = width * 3 / 4;// 得到4:3比例下width对应的height
        boolean allow43 = r43 < height;
        if (allow43) {
            // 允许43比例
            setMeasuredDimension(width, r43);
            return;
        }

        int r43_2 = height * 4 / 3;// 得到4:3比例下height对应的width
        int r169 = height * 16 / 9;// 得到16:9比例下height对应的width
        // 16:9 is tried first because it gives the wider of the two widths. If neither width is
        // narrower than the available one, the width stays.
        if (r169 < width) {
            width = r169;
        } else if (r43_2 < width) {
            width = r43_2;
        }
        // else 保持宽度
        setMeasuredDimension(width, height);
    }

    public void setIntTag(int intTag) {
        this.intTag = intTag;
    }


    public void setListeners(Listeners listeners) {
        this.listeners = listeners;
    }

    public void setPlayFailedCode(int playFailedCode) {
        this.playFailedCode = playFailedCode;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setPlayStateAndDesc(int playState, String playStateDesc) {
        this.playState = playState;
        this.playStateDesc = playStateDesc;
    }
    public void setPlayStateDesc(String playStateDesc) {
        this.playStateDesc = playStateDesc;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }


    /**
     * 播放总接口
     */
    public int startRender0(RTVParam param) {
        // Returns -1 only when the view is not visible, and 0 otherwise, even if the SDK refuses.
        // Callers must read getPlayState and getPlayFailedCode for the outcome.
        Log.e(TAG, "startRender0");
        synchronized (RTVView.this) {
            if (getVisibility() != View.VISIBLE) {
                Log.e(TAG, "startRender0(): [" + port + " - " + Long.toHexString(hashCode()) + "] not visible");
                // The invisible code 14003 is stored in playState itself, not in playFailedCode.
                setPlayState(PlayState.PLAY_FAILED_INVISIBLE);
                return -1;
            }
            this.param = param;
            int playState = getPlayState();
            // The initial state -1, PLAY_FAILED and PLAY_STOP skip this. A running play is stopped
            // without marking PLAY_STOP, since the state is reset to PLAY_INIT right after.
            if (playState == PlayState.PLAY_INIT || playState == PlayState.PLAYING) {
                Log.e(TAG, "startRender0(): [" + port + " - " + Long.toHexString(hashCode()) + "] already playing, stop first");
                stopRender0(false);
            }
            setPlayState(PlayState.PLAY_INIT);

            RTVParam rtvParam = getRtvParam();
            JSONObject paramJSON = rtvParam.toJSONObject();
            try {
                paramJSON.put("play_port", port);
            } catch (JSONException e) {/*ignored*/}
            // 日志中不输出密码
            Object password = paramJSON.remove("conn_password");
            Log.d(TAG, "startRender0(): [" + port + " - " + Long.toHexString(hashCode())
                    +  "] params = " + paramJSON.toString());
            try {
                paramJSON.putOpt("conn_password", password);
            } catch (JSONException e) {/*ignored*/}
            // A return of 0 means playback started; any other value is stored as the failure code.
            int ret = SdkFacade.startRealPlay(RTVView.this, paramJSON);
            Log.e(TAG, "startRender0(): [" + port + " - " + Long.toHexString(hashCode()) + "] code = " + ret);
            if(ret == 0) {
                setPlayState(PlayState.PLAYING);
            } else {
                rtvParam.genConnInfo();
                setPlayState(PlayState.PLAY_FAILED);
                setPlayFailedCode(ret);
            }
            return 0;
        }
    }

    public int startTalk() {
        // The static lock serializes talk start and stop across every RTVView instance, separately
        // from the per-view playback monitor.
        synchronized (lock) {
            return SdkFacade.startTalkThread(this);
        }
    }

    public void stopRender0() {
        stopRender0(true);
    }

    public void stopRender0(boolean markAsStop) {
        Log.e(TAG, "stopRender0");
        synchronized (RTVView.this) {
            int pState = getPlayState();
            // Only a pending or active play reaches the SDK; every other state returns without
            // calling it.
            if (pState != PlayState.PLAY_INIT && pState != PlayState.PLAYING) {
                Log.e(TAG, "stopRender0(): [" + port + " - " + Long.toHexString(hashCode())
                    + "] no need stop, state = " + getPlayState());
                return;
            }
            int ret = SdkFacade.stopRealPlay(this);
            // startRender0 passes false because it sets PLAY_INIT itself straight after.
            if(markAsStop) {
                setPlayState(PlayState.PLAY_STOP);
            }
            Log.e(TAG, "stopRender0(): [" + port + " - " + Long.toHexString(hashCode()) + "] code = " + ret);
        }
    }

    public int stopTalk() {
        synchronized (lock) {
            return SdkFacade.stopTalk(this);
        }
    }


    /**
     * 播放监听, 不推荐使用
     */
    @Deprecated
    public interface Listeners {
        void OnPlayingStatusChanged(RTVView view, int code, String errorMsg);
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * view. It passes msg.what as the code and the text of msg.obj as the message to the listener.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listeners != null) {
                listeners.OnPlayingStatusChanged(RTVView.this, msg.what, msg.obj != null ? msg.obj.toString() : null);
            }
            return false;
        }
    });


}
