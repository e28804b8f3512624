// Stands for the play SDK (com.company.PlaySDK.IPlaySDK): ports that buffer and decode DHAV streams, and a microphone that captures generated audio.
package com.company.PlaySDK;

import android.view.SurfaceView;

import standin.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ports run from 0 to MAX_PORT - 1. A caller may use any port below FIRST_FREE_PORT directly;
 * PLAYGetFreePort hands out the others. Calls answer 1 for success and 0 for failure.
 */
public class IPlaySDK {
	private static final int MAX_PORT = 512;
	private static final int FIRST_FREE_PORT = 100;
	/** The microphone stops after this many captures (10 minutes of 32 ms packets). */
	private static final int MAX_CAPTURES = 18750;

	private static final class Port {
		int bufferSize;
		int buffered;
		final List<byte[]> pending = new ArrayList<>();
		boolean playing;
		boolean paused;
		int videoFrames;
	}

	private static final Object lock = new Object();
	private static final Map<Integer, Port> streams = new HashMap<>();
	private static final Set<Integer> taken = new HashSet<>();
	private static final Map<Integer, SurfaceView> surfaces = new HashMap<>();
	private static volatile Thread recorder;

	public static int PLAYGetFreePort() {
		synchronized (lock) {
			for (int port = FIRST_FREE_PORT; port < MAX_PORT; port++) {
				if (!taken.contains(port) && !streams.containsKey(port)) {
					taken.add(port);
					return port;
				}
			}
			return -1;
		}
	}

	public static int PLAYReleasePort(int port) {
		synchronized (lock) {
			return taken.remove(port) ? 1 : 0;
		}
	}

	public static int InitSurface(int port, SurfaceView view) {
		synchronized (lock) {
			surfaces.put(port, view);
			return 1;
		}
	}

	public static int UinitSurface(int port) {
		synchronized (lock) {
			return surfaces.remove(port) != null ? 1 : 0;
		}
	}

	/** Opens a stream with a buffer of bufferSize bytes; fails for a bad or already open port. */
	public static int PLAYOpenStream(int port, byte[] fileHead, int headLength, int bufferSize) {
		synchronized (lock) {
			if (port < 0 || port >= MAX_PORT || streams.containsKey(port) || bufferSize <= 0) {
				return 0;
			}
			Port p = new Port();
			p.bufferSize = bufferSize;
			streams.put(port, p);
			return 1;
		}
	}

	/** Closes the stream and frees its port. */
	public static int PLAYCloseStream(int port) {
		synchronized (lock) {
			taken.remove(port);
			return streams.remove(port) != null ? 1 : 0;
		}
	}

	/** Starts decoding onto view (a null view plays sound only). */
	public static int PLAYPlay(int port, SurfaceView view) {
		synchronized (lock) {
			Port p = streams.get(port);
			if (p == null) {
				return 0;
			}
			// The view is not used, and frames are counted but never drawn, where the play SDK
			// renders onto it.
			p.playing = true;
			decodePending(p);
			return 1;
		}
	}

	public static int PLAYStop(int port) {
		synchronized (lock) {
			Port p = streams.get(port);
			if (p == null) {
				return 0;
			}
			p.playing = false;
			clear(p);
			return 1;
		}
	}

	/** pause 1 holds decoding (data stays in the buffer), 0 goes on. */
	public static int PLAYPause(int port, short pause) {
		synchronized (lock) {
			Port p = streams.get(port);
			if (p == null) {
				return 0;
			}
			p.paused = pause != 0;
			decodePending(p);
			return 1;
		}
	}

	/** Takes stream data; fails when the port is not open or its buffer is full. */
	public static int PLAYInputData(int port, byte[] data, int size) {
		synchronized (lock) {
			Port p = streams.get(port);
			if (p == null || data == null || size <= 0 || size > data.length || p.buffered + size > p.bufferSize) {
				return 0;
			}
			byte[] copy = new byte[size];
			System.arraycopy(data, 0, copy, 0, size);
			p.pending.add(copy);
			p.buffered += size;
			decodePending(p);
			return 1;
		}
	}

	public static int PLAYResetBuffer(int port, int bufferType) {
		synchronized (lock) {
			Port p = streams.get(port);
			if (p == null) {
				return 0;
			}
			// The bufferType is ignored here, and the whole buffer is emptied.
			clear(p);
			return 1;
		}
	}

	/** Refresh, clean screen and sound share show nothing here: they only need the port open. */
	public static int PLAYRefreshPlay(int port) {
		synchronized (lock) {
			return streams.containsKey(port) ? 1 : 0;
		}
	}

	public static int PLAYCleanScreen(int port, float red, float green, float blue, float alpha, int regionNum) {
		return PLAYRefreshPlay(port);
	}

	public static int PLAYPlaySoundShare(int port) {
		return PLAYRefreshPlay(port);
	}

	public static int PLAYStopSoundShare(int port) {
		return PLAYRefreshPlay(port);
	}

	/** Video frames the port has decoded since it was opened. */
	public static int PLAYGetPlayedFrames(int port) {
		synchronized (lock) {
			Port p = streams.get(port);
			return p == null ? 0 : p.videoFrames;
		}
	}

	/**
	 * Opens the microphone: every length bytes of bits-bit mono audio at sampleRate go to
	 * callback from the capture thread. Only one capture runs at a time.
	 */
	public static int PLAYOpenAudioRecord(final IPlaySDKCallBack.pCallFunction callback, final int bits,
										  final int sampleRate, final int length, final long userData) {
		synchronized (lock) {
			if (recorder != null || callback == null || (bits != 8 && bits != 16) || sampleRate <= 0 || length <= 0) {
				return 0;
			}
			final long periodMs = Math.max(1, length * 1000L / (bits / 8) / sampleRate);
			recorder = new Thread(new Runnable() {
				@Override
				public void run() {
					int samples = 0;
					for (int i = 0; i < MAX_CAPTURES && recorder == Thread.currentThread(); i++) {
						byte[] data = new byte[length];
						for (int k = 0; k < length / (bits / 8); k++, samples++) {
							// A 440 Hz tone takes the place of the microphone the play SDK records
							// from.
							double v = Math.sin(2 * Math.PI * 440 * samples / sampleRate);
							if (bits == 8) {
								data[k] = (byte) (v * 60);
							} else {
								short s = (short) (v * 6000);
								data[2 * k] = (byte) s;
								data[2 * k + 1] = (byte) (s >> 8);
							}
						}
						callback.invoke(data, length, userData);
						try {
							Thread.sleep(periodMs);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "PlaySDK-record");
			recorder.setDaemon(true);
			recorder.start();
			return 1;
		}
	}

	/** Closes the microphone; no capture comes after this returns (unless called from the capture thread). */
	public static int PLAYCloseAudioRecord() {
		Thread t;
		synchronized (lock) {
			t = recorder;
			recorder = null;
		}
		if (t == null) {
			return 0;
		}
		StandIn.stop(t);
		return 1;
	}

	private static void clear(Port p) {
		p.pending.clear();
		p.buffered = 0;
	}

	/** Decodes the buffered DHAV frames while the port plays and is not paused. */
	private static void decodePending(Port p) {
		if (!p.playing || p.paused) {
			return;
		}
		// Frames are only counted here, then dropped with the buffer, where the play SDK decodes
		// them into picture and sound.
		for (byte[] data : p.pending) {
			int offset = 0;
			while (offset + 44 <= data.length && data[offset] == 'D' && data[offset + 1] == 'H'
					&& data[offset + 2] == 'A' && data[offset + 3] == 'V') {
				int type = data[offset + 4] & 0xff;
				int length = (data[offset + 12] & 0xff) | (data[offset + 13] & 0xff) << 8
						| (data[offset + 14] & 0xff) << 16 | (data[offset + 15] & 0xff) << 24;
				if (length < 44 || offset + length > data.length) {
					break;
				}
				if (type != 0xF0 && (data[offset + 24] & 0xff) == 0x80) {
					p.videoFrames++;
				}
				offset += length;
			}
		}
		clear(p);
	}
}
