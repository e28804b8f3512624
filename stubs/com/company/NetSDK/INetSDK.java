// Stands for the device SDK (com.company.NetSDK.INetSDK) and the devices it reaches: logs in against a table of devices, streams generated frames, takes talk audio.
package com.company.NetSDK;

import android.util.Log;

import standin.StandIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class INetSDK {
	private static final String TAG = "INetSDK";
	/** One frame every 40 ms (25 per second). */
	private static final int FRAME_MS = 40;
	/** A device ends a stream or a talk after this many frames (10 minutes) and drops the connection. */
	private static final int MAX_FRAMES = 15000;
	/** QueryDevState: the audio formats a device talks in (SDKDEV_TALKFORMAT_LIST). */
	private static final int DEVSTATE_TALK_ECTYPE = 9;
	/** SetDeviceMode: the talk's speaker (NET_SPEAK_PARAM). */
	private static final int DEVMODE_SPEAK = 7;

	/** A device the stand-in answers for at ip:port, with its account and channels. */
	private static final class Device {
		final String serial;
		final String ip;
		final int port;
		final String user;
		final String password;
		final int channels;

		Device(String serial, String ip, int port, String user, String password, int channels) {
			this.serial = serial;
			this.ip = ip;
			this.port = port;
			this.user = user;
			this.password = password;
			this.channels = channels;
		}
	}

	private static final class Session {
		long handle;
		Device device;
	}

	/** A live stream or a talk: a device thread that sends frames until stopped. */
	private static final class Link {
		long handle;
		Session session;
		int channel;
		int streamType;
		volatile CB_fRealDataCallBackEx dataCallback;
		volatile CB_pfAudioDataCallBack audioCallback;
		volatile boolean running = true;
		Thread thread;
	}

	private static final Object lock = new Object();
	private static final List<Device> devices = new ArrayList<>();
	private static final Map<Long, Session> sessions = new HashMap<>();
	private static final Map<Long, Link> links = new HashMap<>();
	private static long nextHandle = 1;
	private static boolean initialized;
	private static CB_fDisConnect disconnectCallback;

	static {
		// Only these two entries answer a login; the real SDK reaches whatever device is at
		// ip:port over the network.
		devices.add(new Device("LOCALNVR0001", "127.0.0.1", 37777, "admin", "admin", 4));
		devices.add(new Device("LOCALIPC0001", "127.0.0.1", 37778, "admin", "admin123", 1));
	}

	private static Device findDevice(String ip, int port) {
		for (Device device : devices) {
			if (device.ip.equals(ip) && device.port == port) {
				return device;
			}
		}
		return null;
	}

	public static boolean Init(CB_fDisConnect cbDisConnect) {
		synchronized (lock) {
			initialized = true;
			disconnectCallback = cbDisConnect;
			return true;
		}
	}

	/** The stand-in's devices answer at once: no wait or retry to set. */
	public static void SetConnectTime(int waitTime, int tryTimes) {
	}

	/**
	 * The param is ignored here; the real SDK applies these network waits.
	 */
	public static void SetNetworkParam(NET_PARAM param) {
	}

	/**
	 * Returns a login handle, or 0 when the SDK is not initialised, nothing answers at ip:port,
	 * or the user or password is wrong.
	 */
	public static long LoginEx(String ip, int port, String user, String password, int specCap, Object capParam,
							   NET_DEVICEINFO deviceInfo, Integer error) {
		synchronized (lock) {
			Device device = findDevice(ip, port);
			if (!initialized || device == null) {
				Log.w(TAG, "login " + ip + ":" + port + ": no device answers");
				return 0;
			}
			if (!device.user.equals(user) || !device.password.equals(password)) {
				Log.w(TAG, "login " + ip + ":" + port + ": wrong user or password");
				return 0;
			}
			Session session = new Session();
			session.handle = nextHandle++;
			session.device = device;
			sessions.put(session.handle, session);
			if (deviceInfo != null) {
				byte[] serial = device.serial.getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(serial, 0, deviceInfo.sSerialNumber, 0, Math.min(serial.length, deviceInfo.sSerialNumber.length));
				deviceInfo.byChanNum = (byte) device.channels;
			}
			return session.handle;
		}
	}

	/** Ends the login with its streams and talks. */
	public static boolean Logout(long loginHandle) {
		List<Link> ended = new ArrayList<>();
		synchronized (lock) {
			if (sessions.remove(loginHandle) == null) {
				return false;
			}
			for (Link link : new ArrayList<>(links.values())) {
				if (link.session.handle == loginHandle) {
					links.remove(link.handle);
					ended.add(link);
				}
			}
		}
		for (Link link : ended) {
			stop(link);
		}
		return true;
	}

	/** Opens a live stream of a channel (0-based); its frames go to the callback set next. */
	public static long RealPlayEx(long loginHandle, int channel, int streamType) {
		synchronized (lock) {
			Session session = sessions.get(loginHandle);
			if (session == null || channel < 0 || channel >= session.device.channels) {
				return 0;
			}
			Link link = newLink(session);
			link.channel = channel;
			link.streamType = streamType;
			return start(link, "stream");
		}
	}

	public static boolean SetRealDataCallBackEx(long realHandle, CB_fRealDataCallBackEx callback, int flag) {
		synchronized (lock) {
			Link link = links.get(realHandle);
			if (link == null || link.audioCallback != null) {
				return false;
			}
			link.dataCallback = callback;
			return true;
		}
	}

	public static boolean StopRealPlayEx(long realHandle) {
		return end(realHandle);
	}

	/**
	 * Only the talk format type is answered, at once and without waitTime; the real SDK answers
	 * many state types.
	 */
	public static boolean QueryDevState(long loginHandle, int type, Object buffer, int waitTime) {
		synchronized (lock) {
			if (!sessions.containsKey(loginHandle) || type != DEVSTATE_TALK_ECTYPE || !(buffer instanceof SDKDEV_TALKFORMAT_LIST)) {
				return false;
			}
			SDKDEV_TALKFORMAT_LIST list = (SDKDEV_TALKFORMAT_LIST) buffer;
			// PCM 16 bit and G.711a 8 bit, both at 8000 Hz in 25 ms packets.
			list.nSupportNum = 2;
			setFormat(list.type[0], 1, 16);
			setFormat(list.type[1], 2, 8);
			return true;
		}
	}

	private static void setFormat(SDKDEV_TALKDECODE_INFO info, int encodeType, int bits) {
		info.encodeType = encodeType;
		info.nAudioBit = bits;
		info.dwSampleRate = 8000;
		info.nPacketPeriod = 25;
	}

	/**
	 * Only the speak mode is taken, and its channel is only checked, not applied; the real SDK
	 * sets many modes.
	 */
	public static boolean SetDeviceMode(long loginHandle, int type, Object param) {
		synchronized (lock) {
			Session session = sessions.get(loginHandle);
			if (session == null || type != DEVMODE_SPEAK || !(param instanceof NET_SPEAK_PARAM)) {
				return false;
			}
			NET_SPEAK_PARAM speak = (NET_SPEAK_PARAM) param;
			return speak.nSpeakerChannel >= 0 && speak.nSpeakerChannel < session.device.channels;
		}
	}

	/** Opens a talk; a device talks with one client at a time. Its audio goes to callback. */
	public static long StartTalkEx(long loginHandle, CB_pfAudioDataCallBack callback) {
		synchronized (lock) {
			Session session = sessions.get(loginHandle);
			if (session == null || callback == null) {
				return 0;
			}
			for (Link other : links.values()) {
				if (other.audioCallback != null && other.session.device == session.device) {
					return 0;
				}
			}
			Link link = newLink(session);
			link.audioCallback = callback;
			return start(link, "talk");
		}
	}

	public static boolean StopTalkEx(long talkHandle) {
		return end(talkHandle);
	}

	/** The device takes DHAV audio frames; returns the bytes taken, or -1 for no talk or a bad frame. */
	public static long TalkSendData(long talkHandle, byte[] data) {
		Link link;
		synchronized (lock) {
			link = links.get(talkHandle);
		}
		if (link == null || link.audioCallback == null || data == null || data.length < 44
				|| data[0] != 'D' || data[1] != 'H' || data[2] != 'A' || data[3] != 'V'
				|| data[data.length - 8] != 'd' || data[data.length - 5] != 'v') {
			return -1;
		}
		return data.length;
	}

	private static Link newLink(Session session) {
		Link link = new Link();
		link.handle = nextHandle++;
		link.session = session;
		links.put(link.handle, link);
		return link;
	}

	/** Starts the device's thread of the link; answers its handle. */
	private static long start(final Link link, String kind) {
		link.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				stream(link);
			}
		}, "NetSDK-" + kind + "-" + link.handle);
		link.thread.setDaemon(true);
		link.thread.start();
		return link.handle;
	}

	private static boolean end(long handle) {
		Link link;
		synchronized (lock) {
			link = links.remove(handle);
		}
		if (link == null) {
			return false;
		}
		stop(link);
		return true;
	}

	/** Stops the device thread; no callback comes after this returns (unless called from that thread). */
	private static void stop(Link link) {
		link.running = false;
		StandIn.stop(link.thread);
	}

	/** The device's side of a stream or a talk: sends frames until stopped or MAX_FRAMES. */
	private static void stream(Link link) {
		int seq = 0;
		for (int i = 0; link.running && i < MAX_FRAMES; i++) {
			CB_fRealDataCallBackEx data = link.dataCallback;
			CB_pfAudioDataCallBack audio = link.audioCallback;
			if (data != null) {
				byte[] frame = videoFrame(link, seq++);
				data.invoke(link.handle, 0, frame, frame.length, 0);
				if (i % 5 == 0) {
					frame = audioFrame(link.channel, seq++, 320);
					data.invoke(link.handle, 0, frame, frame.length, 0);
				}
			} else if (audio != null) {
				audio.invoke(link.handle, audioFrame(0, seq++, 640), (byte) 1);
			}
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (link.running) {
			// The device closes the connection after the bound.
			CB_fDisConnect callback;
			synchronized (lock) {
				links.remove(link.handle);
				sessions.remove(link.session.handle);
				callback = disconnectCallback;
			}
			if (callback != null) {
				callback.invoke(link.session.handle, link.session.device.ip, link.session.device.port);
			}
		}
	}

	/** A picture of width x height grey levels, a gradient moving with seq; main stream 64x36, sub stream 32x18. */
	private static byte[] videoFrame(Link link, int seq) {
		int width = link.streamType == 0 ? 64 : 32;
		int height = width * 9 / 16;
		byte[] ext = {(byte) 0x80, (byte) width, (byte) height, 25};
		return dhav(seq % 25 == 0 ? 0xFD : 0xFC, link.channel, seq, ext, StandIn.picture(width, height, seq));
	}

	/** 16-bit PCM at 16000 Hz of a 1 kHz tone. */
	private static byte[] audioFrame(int channel, int seq, int size) {
		byte[] pcm = new byte[size];
		for (int i = 0; i < size / 2; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 1000 * (seq * size / 2 + i) / 16000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		byte[] ext = {(byte) 0x83, 1, 16, 4};
		return dhav(0xF0, channel, seq, ext, pcm);
	}

	/** A DHAV frame: 36-byte header (magic, type, channel, seq, length, time, ext), payload, 8-byte tail. */
	private static byte[] dhav(int type, int channel, int seq, byte[] ext, byte[] payload) {
		int length = 36 + payload.length + 8;
		byte[] f = new byte[length];
		f[0] = 'D';
		f[1] = 'H';
		f[2] = 'A';
		f[3] = 'V';
		f[4] = (byte) type;
		f[5] = (byte) channel;
		putInt(f, 8, seq);
		putInt(f, 12, length);
		putInt(f, 16, seq * FRAME_MS / 1000);
		f[20] = (byte) (seq * FRAME_MS);
		f[21] = (byte) ((seq * FRAME_MS) >> 8);
		f[22] = 12;
		for (int i = 0; i < 23; i++) {
			f[23] += f[i];
		}
		System.arraycopy(ext, 0, f, 24, ext.length);
		System.arraycopy(payload, 0, f, 36, payload.length);
		f[length - 8] = 'd';
		f[length - 7] = 'h';
		f[length - 6] = 'a';
		f[length - 5] = 'v';
		putInt(f, length - 4, length);
		return f;
	}

	private static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}
}
