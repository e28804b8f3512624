/*
 * Drives network cameras through INetSDK and renders their video through IPlaySDK onto Android
 * SurfaceViews, with up to 16 channels keyed by view. The expected order is init, then bindView to
 * reserve a play port and hook the surface lifecycle, then startRealPlay to log in, start the
 * stream and feed frames through RealDataCallback. After that, stopRealPlay pauses the decoder and
 * logs out but keeps the port, and releaseView frees the port. Two-way audio runs beside this:
 * startTalkThread logs in again on a worker thread, PlayDataCallback wraps each captured chunk in
 * a DHAV frame and sends it, AudioTalkCallback plays device audio on play port 99, and stopTalk
 * undoes all of it. Talk state (bTalking, lTalkHandle, m_TalkFormatList and the frame counters) is
 * held once per instance, not per channel.
 */
package com.zendafen.devicesdk;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.CB_pfAudioDataCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.NET_SPEAK_PARAM;
import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;

import org.json.JSONObject;

public class DeviceSdk {
    /**
     * Sixteen channel slots created by init. A slot is free while its view is null, and each
     * lookup by view falls back to the first free slot.
     */
    protected Channel [] channels = null;
    /**
     * Static, so the callback set by the latest init is shared by every instance; notifyListener
     * returns -1 while it is null.
     */
    protected static ResultCallback listener;
    /**
     * Set only at the end of a successful init. Every view-based entry point checks it before
     * touching channels.
     */
    private boolean initialized = false;
    public String appPackName;
    /**
     * Set once the talk audio path is open; stopTalk closes the recorder and port 99 only while it
     * is true.
     */
    boolean  bTalking = false;
    /**
     * Copy of the active talk handle, read by PlayDataCallback; zero means captured audio is
     * packed but not sent.
     */
    long lTalkHandle = 0;
    /**
     * Assembles four bytes starting at offset as a little-endian int, so offset+3 must lie inside
     * data. Example: bytes 01 02 03 04 give 0x04030201.
     */
    public static int readLeInt(final byte[] data,int offset) {
        int n = 0;
        n |= ((data[offset + 0] << 0) & 0x000000ff);
        n |= ((data[offset + 1] << 8) & 0x0000ff00);
        // Shifting left 24 and then unsigned right 8 puts the byte in bits 16–23 with zeros above,
        // the same as masking with 0x00ff0000.
        n |= ((data[offset + 2] << 24) >>> 8);
        // The top byte needs no mask because the shift pushes the sign-extended bits out.
        n |= ((data[offset + 3] << 24));
        return n;
    }
    /**
     * Filled by startTalk's device query; OpenTalkAudio and packAudioFrame read only entry 0 for
     * bit depth and sample rate.
     */
    SDKDEV_TALKFORMAT_LIST m_TalkFormatList = new SDKDEV_TALKFORMAT_LIST();
    public int notifyListener(int action, int code, JSONObject data) {
        if (null == listener) {
            return -1;
        }
        return listener.onResult(action, code, data);
    }

    /**
     * Reserves a play-pool entry for the view (the entry already holding it, else the first free
     * one) and takes a fresh decoder port for it. Returns 1 on success, -1 before init and 0 for a
     * null view. The surface callback attaches the port when the surface is created and detaches
     * it when the surface is destroyed, so rendering follows the view's lifecycle. loginAndPlay
     * later finds this port by the same view.
     */
    public int bindView(final SurfaceView surfaceView) {
        android.util.Log.w("dssdk", "ds.rto enter");
        int result = 0;
        if (!initialized) {
            Log.e("dssdk", "sdk not init !");
            result =  -1;
        } else {
            if (null == surfaceView) {
                Log.e("dssdk", "null surfaceView");
            } else {
                final PlayPort playPort = PlayPortPool.findPortByView(surfaceView);
                playPort.port = IPlaySDK.PLAYGetFreePort();
                playPort.view = surfaceView;
                SurfaceHolder surfaceHolder = playPort.view.getHolder();
                Log.i("dssdk", String.format("rtv_view, port = %d, SurfaceHolder = %s", playPort.port, surfaceHolder));
                Log.i("dssdk", String.format("play info size = %d", PlayPortPool.countOpenPorts()));
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceChanged(SurfaceHolder h, int format, int w, int height) {
                        Log.i("dssdk", "surfaceChanged");
                    }
                    @Override
                    public void surfaceCreated(SurfaceHolder h) {
                        Log.i("dssdk", "surfaceCreated, play_port=" + String.valueOf(playPort.port) + ", play_view=" + playPort.view);
                        // Port 0 means releaseView has already cleared the entry, so no surface is
                        // attached.
                        if (playPort.port != 0 && playPort.view != null) {
                            IPlaySDK.InitSurface(playPort.port, playPort.view);
                        }
                    }
                    @Override
                    public void surfaceDestroyed(SurfaceHolder h) {
                        Log.i("dssdk", "surfaceDestroyed");
                        if (playPort.port != 0) {
                            IPlaySDK.UinitSurface(playPort.port);
                        }
                    }
                });
                result = 1;
            }
        }
        android.util.Log.w("dssdk", "ds.rto exit: " + result);
        return result;
    }

    /**
     * Picks the channel already showing this view, else the first free one, fills it from
     * channelInfo and returns loginAndPlay's code. Returns -1 before init, -2 for a null view and
     * -3 when all 16 channels hold other views. A missing JSON key only prints a trace, so login
     * still runs with the fields set before the failure. Expects bindView to have reserved a play
     * port for the view.
     */
    public int startRealPlay(final SurfaceView surfaceView, final JSONObject channelInfo) {
            android.util.Log.w("dssdk", "ds.rtst enter");
            int result = 0;
            if (!initialized) {
                Log.e("dssdk", "sdk not init !");
                result =  -1;
            } else {
                if (null == surfaceView) {
                    Log.e("dssdk", "null surfaceView");
                    result =  -2;
                } else {
                    Channel ch = null;
                    for (int i = 0; i < 16; ++i) {
                        if (surfaceView == channels[i].view) {
                            ch = channels[i];
                            break;
                        } else if (ch == null && channels[i].view == null) {
                            ch = channels[i];
                        }
                    }
                    if (ch == null) {
                        result = -3;
                    } else {
                        try {
                            // Claiming the view first marks the slot busy for later lookups.
                            ch.view = surfaceView;
                            // 解析数据
                            ch.connMode = channelInfo.getInt("conn_mode");
                            ch.ip = channelInfo.getString("conn_ip");
                            ch.port = channelInfo.getInt("conn_port");
                            ch.username = channelInfo.getString("conn_username");
                            ch.password = channelInfo.getString("conn_password");
                            ch.channelNo = channelInfo.getInt("conn_channel");
                            ch.subType = channelInfo.getInt("conn_subtype");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result = loginAndPlay(ch);
                    }
                }
        }
        android.util.Log.w("dssdk", "ds.rtst exit: " + result);
        return result;
    }


    /**
     * Logs in, starts the live stream, then opens or resumes the decoder on the view's play port
     * and attaches RealDataCallback. Returns 0 on success and 101 for a null channel. A failed
     * login returns err+200 and is also reported to the listener as event 1, code -1. Returns 103
     * when the stream or the decoder cannot start; the login handle then stays set until
     * stopRealPlay logs it out.
     */
    public int loginAndPlay(Channel ch) {
        if (null == ch) {
            return 101;
        }
        NET_DEVICEINFO deviceinfo = new NET_DEVICEINFO();
        Integer err = new Integer(0);
        //连接设备
        ch.loginHandle = INetSDK.LoginEx(ch.ip, ch.port, ch.username, ch.password, 20, null, deviceinfo, err);
        if (ch.loginHandle == 0) {
            Log.i("dssdk","rtv connect failed! err2 = " + err.toString());
            notifyListener(1, -1, null);
            return  err + 200;
        }
        Log.i("dssdk","rtv connect ....!");
        int rtype = 0;
        if (ch.subType != 0) {
            // Any nonzero subtype selects stream type 3; zero keeps type 0.
            rtype = 3;
        }
        Log.i("dssdk","rtv sub type =" + String.valueOf(ch.subType) + ", rType =" + rtype);
        // conn_channel is one-based while this call takes a zero-based index, so channel 1 becomes
        // 0.
        ch.realPlayHandle = INetSDK.RealPlayEx(ch.loginHandle, ch.channelNo - 1, rtype);
        Log.i("dssdk","rtv handle = " + String.valueOf(ch.realPlayHandle));
        if (ch.realPlayHandle == 0) {
            return 103;
        }
        final  PlayPort playPort = PlayPortPool.findPortByView(ch.view);
        ch.playPort = playPort.port;
        // State 0 means no stream has been opened on this port yet. stopRealPlay only pauses, so a
        // later start on the same view takes the resume branch.
        if (0 == playPort.state) {
            // The decoder stream gets a buffer of 2 * 1024 * 1024 = 2097152 bytes.
            boolean b = IPlaySDK.PLAYOpenStream(ch.playPort, null, 0, 2 * 1024 * 1024) != 0;
            if (!b){
                return 103;
            }
            playPort.state = 1;
            Log.i("dssdk","play--PLAYOpenStream ok.");
            IPlaySDK.PLAYPlay(ch.playPort, ch.view);
            Log.i("dssdk","play--PLAYPlay ok.");
        } else {
            Log.i("dssdk","play--Resume ok.");
            IPlaySDK.PLAYPause(ch.playPort, (short) 0);
        }
        DeviceSdk.RealDataCallback realDataCallback = new DeviceSdk.RealDataCallback();
        // The callback finds its channel by index, so frames reach this channel's play port.
        realDataCallback.channel = ch.index;
        INetSDK.SetRealDataCallBackEx(ch.realPlayHandle, realDataCallback, 1);
        Log.i("dssdk","rtv_start ok!");
        return 0;
    }

    /**
     * Feeds stream data of type 0 into the play port of the channel whose index is stored in
     * channel; other data types are ignored.
     */
    public class RealDataCallback implements CB_fRealDataCallBackEx {
        public int channel = 0;

        private int frameCount =0;
        @Override
        public void invoke(long lRealHandle, int dataType, byte[] buffer, int bufSize, int param) {
            if(0 == dataType) {
                if (null == channels[channel]) {
                    return;
                }
                frameCount++;
                // DHAV audio frames are not fed to the player
                if (buffer[0] == 'D' && buffer[1] == 'H' && buffer[2] == 'A' && buffer[3] == 'V'
                        && (buffer[4] & 0xff) == 0xF0) {
                    return;
                }
                IPlaySDK.PLAYInputData(channels[channel].playPort, buffer, buffer.length);
            }
        }
    }

    /**
     * Allocates the 16 channels, stores the listener and configures INetSDK with a disconnect
     * logger, connect timing and a wait time of 5000. Returns 1 on success or when channels
     * already exist, and 0 when app_pack_name is missing from appInfo.
     */
    public int init(final JSONObject appInfo, ResultCallback cb) {
        Log.d("dssdk", "init");
        int result = 1;
        // A second call returns before anything is set up again, keeping the first listener and
        // channels.
        if (channels != null) {
            return 1;
        }
        channels = new Channel[16];
        for (int i = 0; i < 16; ++i) {
            channels[i] = new Channel();
            channels[i].index = i;
            channels[i].view = null;
        }

        try {
            appPackName = appInfo.getString("app_pack_name");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        listener = cb;
        Log.i("dssdk", "init pack " + appPackName);
        DeviceSdk.DisconnectCallback DisconnectCallBack = new DeviceSdk.DisconnectCallback();
        INetSDK.Init(DisconnectCallBack);
        INetSDK.SetConnectTime(5000, 3);
        NET_PARAM m_stNetParam = new NET_PARAM();
        m_stNetParam.nWaittime = 5000;
        m_stNetParam.nSearchRecordTime = 30000;
        INetSDK.SetNetworkParam(m_stNetParam);
        initialized = true;
        Log.i("dssdk", "init ok!");
        return result;
    }

    /**
     * Opens play port 99 for talk playback with a 1 MiB buffer and enables shared sound. It then
     * starts microphone capture into PlayDataCallback at the bit depth and sample rate from
     * m_TalkFormatList, so startTalk must have filled that list first. Returns true only when
     * every step succeeds; on failure it undoes the steps already taken in reverse order.
     */
    boolean OpenTalkAudio(){
        boolean r = false;
        boolean b = IPlaySDK.PLAYOpenStream(99, null, 0, 1024 * 1024) != 0;
        if(b)
        {
            b = IPlaySDK.PLAYPlay(99,null) != 0;
            if(b)
            {
                IPlaySDK.PLAYPlaySoundShare(99);
                PlayDataCallback playCallBack = new PlayDataCallback();
                b = IPlaySDK.PLAYOpenAudioRecord(playCallBack,m_TalkFormatList.type[0].nAudioBit,m_TalkFormatList.type[0].dwSampleRate,1024,0) != 0;
                if (b)
                {
                    Log.i("dssdk","talk_start : PLAYOpenAudioRecord ok!");
                    r = true;
                }else{
                    Log.i("dssdk","talk_start : PLAYOpenAudioRecord failed !");
                    IPlaySDK.PLAYStopSoundShare(99);
                    IPlaySDK.PLAYStop(99);

                }

            }
            // Reached when play or capture failed, so the stream opened above must still be
            // closed.
            if( r == false){
                IPlaySDK.PLAYCloseStream(99);

            }
        }

        return  r;
    }


    /**
     * Frame counters persist across talk sessions; stopTalk does not reset them.
     */
    int sendSeq = 0;
    int sendTimestamp = 0;
    int secondCounter = 0;
    /**
     * Wraps one captured audio chunk in a DHAV frame: a 36-byte header, the samples, then an
     * 8-byte trailer. Example: a 1024-byte chunk gives 36 + 1024 + 8 = 1068 bytes, written
     * little-endian into bytes 12–15 and repeated in the trailer. The chunk length must be a
     * multiple of 4 for the payload checksum loop. For 8-bit audio the samples are shifted in the
     * caller's own array.
     */
    byte[] packAudioFrame(byte[] audioRawData)
    {

        byte [] pBuf = null;
        int head1Size = 36;
        int frameLen =  audioRawData.length;
        sendSeq ++;
        // Each frame advances the timestamp by 40, so secondCounter rises every 25 frames (25 × 40
        // = 1000).
        sendTimestamp +=40;
        if(sendTimestamp%1000 == 0)
            secondCounter++;
        int bufSize = head1Size + frameLen + 8;
        pBuf = new byte[bufSize];

        // Adding 128 wraps within the byte, moving signed samples to an offset range: -128 becomes
        // 0 and 0 becomes 128.
        if(m_TalkFormatList.type[0].nAudioBit ==8 ){
            for(int i = 0; i < frameLen ; i ++)
                audioRawData[i] += 128;
        }

        //DHAV Header1
        pBuf[0] = 'D';
        pBuf[1] = 'H';
        pBuf[2] = 'A';
        pBuf[3] = 'V';
        pBuf[4] = (byte) 0xf0;//audio frame
        pBuf[5] = 0 ;
        pBuf[6] = 0 ;
        pBuf[7] = 0 ;

        // Bytes 8–11 hold the sequence number and bytes 12–15 the total frame length, both
        // little-endian.
        pBuf[8] =  (byte) sendSeq;
        pBuf[9] =  (byte) (sendSeq >> 8);
        pBuf[10] =  (byte) (sendSeq >> 16);
        pBuf[11] =  (byte) (sendSeq >> 24);
        pBuf[12] = (byte) bufSize;
        pBuf[13] = (byte) (bufSize >> 8);
        pBuf[14] = (byte) (bufSize >> 16);
        pBuf[15] = (byte) (bufSize >> 24);

        pBuf[16] =  (byte) secondCounter;
        pBuf[17] =  (byte) (secondCounter >> 8);
        pBuf[18] =  (byte) (secondCounter >> 16);
        pBuf[19] =  (byte) (secondCounter >> 24);

        // Only the low 16 bits of the timestamp fit in bytes 20–21.
        pBuf[20] = (byte) sendTimestamp;
        pBuf[21] = (byte) (sendTimestamp >> 8);
        pBuf[22] = 12;
        // Byte 23 starts at 0 because the loop below adds bytes 0–22 into it, keeping only the low
        // 8 bits.
        pBuf[23] = 0;

        // header checksum
        for(int i = 0;i < 23; i ++)
            pBuf[23] += pBuf[i];

        // Audio Header
        pBuf[24] = (byte) 0x83;
        pBuf[25] = 1;
        pBuf[26] = 16;
        pBuf[27] = 4;	// 16000 - 4, 8000 - 2

        // Extended Header
        pBuf[33] = 0;
        pBuf[34] = 0;
        pBuf[35] = 0;

        System.arraycopy(audioRawData,0,pBuf,36,audioRawData.length);
        int checkSum = 0;
        int reSize = audioRawData.length;
        // Sums the payload as little-endian 32-bit words with int overflow wrapping; byte 28 is
        // set to 0x88 and bytes 29–32 store the sum.
        for(int i =0; i < reSize; i+=4)
        {
            checkSum += readLeInt(audioRawData,i);
        }
        pBuf[28] = (byte) 0x88;
        pBuf[29] = (byte) (checkSum >> 0);
        pBuf[30] = (byte) (checkSum >> 8);
        pBuf[31] = (byte) (checkSum >> 16);
        pBuf[32] = (byte) (checkSum >> 24);

        int tailPos = head1Size + audioRawData.length;
        //DHAV Header2
        pBuf[tailPos + 0] = 'd';
        pBuf[tailPos + 1] = 'h';
        pBuf[tailPos + 2] = 'a';
        pBuf[tailPos + 3] = 'v';

        pBuf[tailPos + 4] = pBuf[12];			// Packet len
        pBuf[tailPos + 5] = pBuf[13];
        pBuf[tailPos + 6] = pBuf[14];
        pBuf[tailPos + 7] = pBuf[15];
        return pBuf;
    }

    /**
     * Receives captured microphone data, packs it with packAudioFrame and sends it over the active
     * talk handle. Exceptions are caught and printed instead of propagating into IPlaySDK.
     */
    public class PlayDataCallback implements IPlaySDKCallBack.pCallFunction {
        @Override
        public void invoke(byte[] data, int len, long port /* not used*/) {
            Log.d("dssdk", "play(port[99]) send data, len="+String.valueOf(len));
            try {
                byte [] pack = packAudioFrame(data);

                // Packing runs even when no talk is active, so the frame counters keep advancing.
                if(0 != lTalkHandle)
                {
                    INetSDK.TalkSendData(lTalkHandle , pack);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles audio coming from the device. When byte 24 carries the same 0x83 audio header that
     * packAudioFrame writes, it logs the rate code, and it plays data flagged 1 on talk port 99.
     */
    public class AudioTalkCallback implements CB_pfAudioDataCallBack {

        @Override
        public void invoke(long lTalkHandle, byte[] pDataBuf,byte byAudioFlag){
            Log.i("dssdk","---- >> AudioDataCallBack lTalkHandle = " + String.valueOf(lTalkHandle) );
            if ((0xff & pDataBuf[24]) == 0x83)
            {
                if ( pDataBuf[27]  == 2)
                    Log.i("dssdk","---- talk, received audio nRate=8000");
                else if (pDataBuf[27] == 4)
                    Log.i("dssdk","---- talk, received audio nRate=16000");
                else
                    Log.i("dssdk","---- talk, received audio nRate=unknown");
            }
            if(1 == byAudioFlag )
            {
                IPlaySDK.PLAYInputData(99, pDataBuf, pDataBuf.length);
            }
        }
    }

    /**
     * Only logs the disconnect; channel state stays as it is until stopRealPlay clears it.
     */
    public class DisconnectCallback implements CB_fDisConnect{
        @Override
        public void invoke(long loginID, String ip, int nPort) {
            Log.w("dssdk","dev disconnect: " + ip + "#" + nPort + ", id = " + loginID);
        }
    };

    /**
     * Stops the stream, pauses and clears the decoder, stops any talk on the channel, logs out and
     * resets the channel so it becomes free. The decoder port stays open in state 1, so the next
     * startRealPlay on this view resumes it; releaseView closes it. Returns 1 once a channel is
     * reset and 0 before init or for a null view. A view with no channel still resets the first
     * free one.
     */
    public int stopRealPlay(SurfaceView surfaceView) {
        android.util.Log.w("dssdk", "ds.rtsp enter");
        int result = 0;
        if (!initialized) {
            Log.e("dssdk", "not init !");
        } else {
            if (null == surfaceView) {
                Log.e("dssdk", "null surfaceView");
            } else {
                Channel ch = null;
                for (int i = 0; i < 16; ++i) {
                    if (surfaceView == channels[i].view) {
                        ch = channels[i];
                        break;
                    } else if (ch == null && channels[i].view == null) {
                        ch = channels[i];
                    }
                }
                if (ch != null) {
                    if (ch.playThread != null) {
                        int cnt = 0;
                        // Waits at most 1000 × 10 ms = 10 s for the play thread; an interrupt ends
                        // the wait early.
                        while (cnt < 1000 && ch.playThread.isAlive()) {
                            try {
                                Thread.sleep(10);
                                ++cnt;
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                    if (null != ch.view && 0L != ch.realPlayHandle) {
                        INetSDK.StopRealPlayEx(ch.realPlayHandle);
                    }
                    PlayPort port = PlayPortPool.findPortByView(surfaceView);
                    // Port state is nonzero only after loginAndPlay opened the stream, so the
                    // pause and buffer resets apply only then; the screen is cleaned either way.
                    if (port.state != 0) {
                        IPlaySDK.PLAYPause(ch.playPort, (short) 1);
                        IPlaySDK.PLAYResetBuffer(ch.playPort, 1);
                        IPlaySDK.PLAYResetBuffer(ch.playPort, 3);
                        IPlaySDK.PLAYRefreshPlay(ch.playPort);
                    }
                    IPlaySDK.PLAYCleanScreen(ch.playPort, 0, 0, 0, 1, 0);
                    // The talk login (talkLoginHandle) is not logged out here; stopTalk does that.
                    if (0L != ch.talkHandle) {
                        if (INetSDK.StopTalkEx(ch.talkHandle)) {
                            ch.talkHandle = 0L;
                        }
                    }
                    if (ch.loginHandle != 0) {
                        INetSDK.Logout(ch.loginHandle);
                        Log.i("dssdk","rtv disconnect ....!");
                    }
                    // A null view marks the channel free for the next lookup.
                    ch.view = null;
                    ch.connMode = 0;
                    ch.ip = "";
                    ch.port = 0;
                    ch.username = "";
                    ch.password = "";
                    ch.channelNo = 0;
                    ch.subType = 0;
                    ch.loginHandle = 0L;
                    ch.realPlayHandle = 0L;
                    ch.playPort = 0;
                    ch.playThread = null;
                    Log.i("dssdk","rtv_stop ok!!");
                    result = 1;
                }
            }
        }
        android.util.Log.w("dssdk", "ds.rtsp exit: " + result);
        return result;
    }

    /**
     * Runs startTalk on its own thread so its login and device calls do not block the caller; the
     * return value is discarded.
     */
    public class TalkThread implements Runnable {
        Channel ch = null;
        public TalkThread(Channel _ch) {
            ch = _ch;
        }
        @Override
        public void run() {
            startTalk(ch);
        }
    }

    /**
     * Opens two-way audio with a second login, separate from the playback login. It queries the
     * talk formats, sets the speak mode, starts the talk session with AudioTalkCallback and opens
     * local audio via OpenTalkAudio. Returns 1 on success and also for a null channel or a failed
     * login (the latter reported to the listener), and 0 when a later step fails. bTalking and
     * lTalkHandle are set only on success.
     */
    public int startTalk(Channel ch) {
        if (null == ch) {
            return 1;
        }
        NET_DEVICEINFO m_stDeviceInfo = new NET_DEVICEINFO();
        Integer err = new Integer(0);
        //连接设备
        ch.talkLoginHandle = INetSDK.LoginEx(ch.ip, ch.port, ch.username, ch.password, 20, null, m_stDeviceInfo, err);
        if (ch.talkLoginHandle  == 0) {
            Log.i("dssdk","rtv connect2 failed! err = " + err.toString());
            notifyListener(1, -1, null);
            return 1;
        }
        Log.i("dssdk","rtv connect2 ....!");

        if (INetSDK.QueryDevState(ch.talkLoginHandle, 9, m_TalkFormatList, 4000))
        {
            Log.i("dssdk","**** m_TalkFormatList len = " + String.valueOf(m_TalkFormatList.nSupportNum));

            // The sample rate is forced to 16000 whatever the device reports, matching the rate
            // code 4 that packAudioFrame writes into each frame.
            m_TalkFormatList.type[0].dwSampleRate = 16000;
            SDKDEV_TALKDECODE_INFO t = m_TalkFormatList.type[0];

            Log.i("dssdk","talk_start : query device state, talk etype=" + String.valueOf(t.encodeType)
                    + ", nBit=" + String.valueOf(t.nAudioBit)
                    + ", nRate=" + String.valueOf(t.dwSampleRate)
                    + ", nPeriod=" + String.valueOf(t.nPacketPeriod));
        }
        else
        {
            return 0;
        }

        NET_SPEAK_PARAM m_nSpeakParam = new NET_SPEAK_PARAM();
        m_nSpeakParam.nSpeakerChannel = 0;
        m_nSpeakParam.nMode = 0;
        boolean b = INetSDK.SetDeviceMode(ch.talkLoginHandle, 7, m_nSpeakParam);
        if(!b)
            return 0;

        Log.i("dssdk","talk_start : set device mode ok");

        AudioTalkCallback audioTalkCallback = new AudioTalkCallback();
        ch.talkHandle = INetSDK.StartTalkEx(ch.talkLoginHandle, audioTalkCallback);
        if(0 != ch.talkHandle)
        {
            // A failed local audio start stops the talk session, but the talk login stays until
            // stopTalk.
            b = OpenTalkAudio();
            if(!b)
            {
                INetSDK.StopTalkEx( ch.talkHandle );
                ch.talkHandle = 0;
                Log.i("dssdk","talk_start : StartAudioRecord failed!");
            }
            else
            {
                bTalking = true;
                lTalkHandle = ch.talkHandle;
                Log.i("dssdk","talk_start : complete ok!");
                return 1;
            }
        }
        else
        {
            Log.i("dssdk","talk_start : Open talk failed!");
        }
        return 0;
    }

    /**
     * Closes the stream if it was opened, releases the port, then frees the slot. Call this after
     * stopRealPlay.
     */
    public int releaseView(SurfaceView surfaceView) {
        android.util.Log.w("dssdk", "ds.rtc enter");
        int result = 0;
        if (!initialized) {
            Log.e("dssdk", "not init !");
        } else {
            if (null == surfaceView) {
                Log.e("dssdk", "null surfaceView");
            } else {
                // A nonzero state means loginAndPlay opened a stream on this port, so it is
                // stopped and closed before the port is released; otherwise only the port taken by
                // bindView is released.
                PlayPort port = PlayPortPool.findPortByView(surfaceView);
                if (port.state != 0) {
                    IPlaySDK.PLAYStop(port.port);
                    IPlaySDK.PLAYCloseStream(port.port);
                    IPlaySDK.PLAYReleasePort(port.port);
                    Log.i("dssdk", String.format("rtv_view, port = %d, SurfaceHolder = %s", port.port, surfaceView.getHolder()));
                    port.state = 0;
                } else {
                    IPlaySDK.PLAYReleasePort(port.port);
                }
                // Clearing port and view frees the pool entry and makes the surface callbacks skip
                // this port.
                port.port = 0;
                port.view = null;
                Log.i("dssdk", String.format("play info size = %d", PlayPortPool.countOpenPorts()));
                result = 1;
            }
        }
        android.util.Log.w("dssdk", "ds.rtc exit: " + result);
        return result;
    }

    /**
     * Starts TalkThread for the channel of this view, or the first free channel, and returns 1 as
     * soon as the thread starts, before the talk is set up. Returns 0 before init, for a null view
     * or when no channel is found. Talk failures show only in the log, or as event 1 from
     * notifyListener when login fails.
     */
    public int startTalkThread(SurfaceView surfaceView) {
        android.util.Log.d("dssdk", "ds.tst enter");
        int result = 0;
        if (!initialized) {
            Log.i("dssdk","not init !");
        } else {
            if (null == surfaceView) {
                Log.e("dssdk", "null surfaceView");
            } else {
                Channel ch = null;
                for (int i = 0; i < 16; ++i) {
                    if (surfaceView == channels[i].view) {
                        ch = channels[i];
                        break;
                    } else if (ch == null && channels[i].view == null) {
                        ch = channels[i];
                    }
                }
                if (ch != null) {
                    TalkThread talkThread = new TalkThread(ch);

                    ch.talkThread = new Thread(talkThread);
                    ch.talkThread.start();
                    result = 1;
                }
            }
        }
        android.util.Log.d("dssdk", "ds.tst exit: " + result);
        return result;
    }

    /**
     * Tears down talk for the view's channel: waits for TalkThread, closes the recorder and port
     * 99, stops the talk session, clears lTalkHandle and logs out the talk login. Returns 1 once
     * the channel is handled, and 0 before init or for a null view.
     */
    public int stopTalk(SurfaceView surfaceView) {
        android.util.Log.d("dssdk", "ds.tsp enter");
        int result = 0;
        if (!initialized) {
            Log.e("dssdk", "not init !");
        } else {
            if (null == surfaceView) {
                Log.e("dssdk", "null surfaceView");
            } else {
                Channel ch = null;
                for (int i = 0; i < 16; ++i) {
                    if (surfaceView == channels[i].view) {
                        ch = channels[i];
                        break;
                    } else if (ch == null && channels[i].view == null) {
                        ch = channels[i];
                    }
                }
                if (ch != null) {
                    if (ch.talkThread != null) {
                        int cnt = 0;
                        // Waits up to 10 s so teardown does not run while startTalk is still
                        // setting up.
                        while (cnt < 1000 && ch.talkThread.isAlive()) {
                            try {
                                Thread.sleep(10);
                                ++cnt;
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                    boolean b;
                    if(bTalking){
                        // Port 99 is closed only when the recorder closes; otherwise bTalking
                        // stays true.
                        b = IPlaySDK.PLAYCloseAudioRecord() != 0;
                        if(b) {
                            bTalking = false;
                            IPlaySDK.PLAYStop(99);
                            IPlaySDK.PLAYStopSoundShare(99);
                            IPlaySDK.PLAYCloseStream(99);
                        }

                    }
                    if(0 != ch.talkHandle)
                    {
                        if(INetSDK.StopTalkEx(ch.talkHandle))
                        {
                            ch.talkHandle = 0;
                        }
                        // Cleared whatever StopTalkEx returns, so PlayDataCallback stops sending.
                        lTalkHandle = 0;
                        ch.talkHandle = 0;
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) {}
                    }
                    if (ch.talkLoginHandle != 0) {
                        INetSDK.Logout(ch.talkLoginHandle);
                        ch.talkLoginHandle = 0;
                    }
                    ch.talkThread = null;
                    result = 1;
                }
            }
        }
        android.util.Log.d("dssdk", "ds.tsp exit: " + result);
        return result;
    }

    /**
     * State for one slot: connection settings from channelInfo plus SDK handles, where 0 means
     * none; a null view means the slot is free.
     */
    protected class Channel {
        public int index = 0;
        SurfaceView view;
        public int connMode = 0;
        public String ip;
        public int port;
        public String username;
        public String password;
        public int channelNo;
        public int subType;
        public long loginHandle = 0;
        public long realPlayHandle = 0;
        public long talkLoginHandle = 0;
        public long talkHandle = 0;
        public int playPort = 0;
        public Thread playThread = null;
        public Thread talkThread = null;
    }
}
