/*
 * Runs the screen for an incoming transferred call. It reads the intent's "data" JSON for a
 * gateway serial, a device id and a video endpoint, rings with a 30-second countdown, and plays
 * live video through VideoHelper into an RTVView. Each play state goes through handlePlayState,
 * which polls every 100 ms while loading and enables the answer button only once video plays.
 * Answering stretches the countdown to two minutes. On timerHandler, message 1 ticks the countdown
 * each second and message 1000 closes the screen. The connected flag is shared by answer, hang-up,
 * onPause and clearScreenFlags, and every clearScreenFlags call finishes the activity.
 */
package com.zendafen.shapp.module.wakeable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.base.WakeableActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.mediaplay.adapter.UserListAdapter;
import com.zendafen.ui.rtv.RTVView;
import com.tormetix.rnadk.AdkBridge;
import com.tormetix.rnadk.VideoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every button; it dispatches by comparing the clicked view with the
 * stored widget fields.
 */
public class CallTransferActivity extends WakeableActivity implements View.OnClickListener
{
	private String gatewaySn;
	private JSONObject intentJson;
	/**
	 * Set from the intent's "id" with -1 as the default, and the click and resume paths treat -1
	 * as "no device".
	 */
	private int deviceId;
	private RTVView videoView;
	private FrameLayout videoContainer;
	protected LinearLayout loadingLayout;
	protected LinearLayout playPressedLayout;
	protected TextView playPressedText;
	private TextView noVideoFlagText;
	private ImageView noVideoImage;
	/**
	 * Device entry from device.GetList whose "sn" matches gatewaySn. It is kept between lookups,
	 * and a failed lookup returns it unchanged.
	 */
	private JSONObject gatewayInfo;
	private FrameLayout fullVideoFlag;
	private FrameLayout fullDetailLayout;
	private TextView fullVideoText;
	private TextView moreUsersText;
	private ImageView closeDetailButton;
	private GridView userGridView;
	private UserListAdapter userAdapter;
	private TextView titleText;
	private TextView descText;
	private Button answerButton;
	private Button unlockButton;
	private Button hangupButton;
	private TextView timerText;
	private CustomTitleBar titleBar;
	private ImageView leftButton;
	/**
	 * Countdown shown in timerText: 30 while ringing, 120 after a successful answer.
	 */
	private int remainingSeconds = 30;
	private Handler timerHandler;
	/**
	 * Filled from the player's state description when play state 12016 arrives, then shown in
	 * userGridView.
	 */
	private List<JSONObject> onlineUserList = new ArrayList<>();
	/**
	 * Used by onRestart to ring again only when the restart comes within 500 ms of onCreate.
	 */
	private long openTimeMillis = 0;
	/**
	 * Becomes true only after answerCall returns 0, and gates the hang-up call.
	 */
	private boolean connected = false;
	private boolean playing = false;
	private String videoIp;
	/**
	 * The port -1 and channel 1 stay in place when the intent's "ext" object lacks "port" or
	 * "chan".
	 */
	private int videoPort = -1;
	private int videoChannel = 1;
	private final static String TAG = "CallTransferActivity";

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static CallTransferActivity instance = null;

	/**
	 * Builds {"method":"device.Control","params":{sn,did,"cata":"Call",act,params?}} and writes it
	 * through AdkBridge.writeItem. A reply "code" of 0 gives the success toast; any other code
	 * gives the failed toast with its error text. optInt yields 0 when "code" is absent, so such a
	 * reply also counts as success. A JSONException is only printed, with no toast.
	 */
	private void sendDeviceControl(String act, JSONObject params) {
		try {
			JSONObject intentParam = new JSONObject();
			intentParam.put("method", "device.Control");
			JSONObject ctlParam = new JSONObject();
			ctlParam.put("sn", gatewaySn);
			ctlParam.put("did", deviceId);
			ctlParam.put("cata", "Call");
			ctlParam.put("act", act);
			if (params != null) {
				ctlParam.put("params", params);
			}
			intentParam.put("params", ctlParam);

			String initString = AdkBridge.writeItem(intentParam.toString());
			JSONObject retJson = new JSONObject(initString);
			if (retJson == null)
				return;

			int code = retJson.optInt("code");
			String message;
			if (code == 0)
				message = getString(R.string.operate_success);
			else
				message = String.format(getString(R.string.operate_failed),
						ErrorMessageUtil.getErrorString(this, code));
			AppUtil.showToast(this, message, Toast.LENGTH_SHORT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the flag already matches. Only a true-to-false change calls hangUpCall, so
	 * repeated calls from onPause, clearScreenFlags and onDestroy hang up at most once per
	 * answered call.
	 */
	private void updateConnected(boolean connected) {
		if (this.connected == connected)
			return;

		if (!connected) { // 挂断
			VideoHelper.hangUpCall(videoView, gatewaySn, deviceId);
		}
		this.connected = connected;
	}

	/**
	 * Requests all devices and scans "data" for the first entry whose "sn" equals gwSN, storing it
	 * in gatewayInfo. A nonzero code, an empty or missing "data" array, or no match returns the
	 * field's current value, which is null on the first lookup.
	 */
	private JSONObject fetchGatewayInfo(final String gwSN) {
		JSONObject retJson = new JSONObject();
		try {
			JSONObject intentParam = new JSONObject();
			intentParam.put("method", "device.GetList");
			JSONObject ctlParam = new JSONObject();
			ctlParam.put("serve", "all");
			intentParam.put("params", ctlParam);

			String initString = AdkBridge.sendBrowseRequest(intentParam.toString());
			retJson = new JSONObject(initString);
			int code = retJson.optInt("code");
			if (code != 0) {
				Log.e(TAG, ErrorMessageUtil.getErrorString(this, code));
				AppUtil.showToast(this,
						String.format(getString(R.string.get_gw_failed),
								ErrorMessageUtil.getErrorString(this, code)),
						Toast.LENGTH_LONG);
				return gatewayInfo;
			}

			JSONArray jArray = retJson.optJSONArray("data");
			if (jArray == null || jArray.length() <= 0)
				return gatewayInfo;

			for (int i = 0; i < jArray.length(); i++) {
				if (jArray.optJSONObject(i) == null)
					continue;
				if (TextUtils.equals(jArray.optJSONObject(i).optString("sn"), gwSN)) {
					gatewayInfo = jArray.optJSONObject(i); // 找到对应的网关数据
					break;
				}
			}
		} catch (JSONException e) {
			AppUtil.showToast(this, getString(R.string.abnormal_data_processing), Toast.LENGTH_LONG);
			e.printStackTrace();
		}

		return gatewayInfo;
	}

	/**
	 * Formats e.g. 7 as "00:07" and 125 as "02:05" (minute 2, second 5). Values of an hour or more
	 * give an empty string.
	 */
	private String formatDuration(int durationSeconds) {
		String duration = "";
		if (durationSeconds < 60) {
			duration = "00:" + (durationSeconds < 10 ? "0" : "") + durationSeconds;
		} else if (durationSeconds < 60 * 60) {
			int minute = durationSeconds / 60;
			int second = durationSeconds % 60;
			duration = (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
		}
		return duration;
	}

	/**
	 * Clears the flag without calling hangUpCall; the hang-up button uses it after hangUpCall has
	 * already succeeded.
	 */
	private void resetConnected() {
		this.connected = false;
	}

	/**
	 * For a "gLevel" of 3 the shown level is "G30". A missing key gives optInt's 0, so "G00".
	 */
	private void updateGatewayLevel() {
		if (gatewayInfo != null) {
			int glevel = gatewayInfo.optInt("gLevel");
			String showLevel = "G" + glevel + "0";
			fullVideoText.setText(String.format(getString(R.string.tips_remote_video_resource_full),
					showLevel));
		}
	}

	/**
	 * The return value of startVideoByIp is treated as a play state, so a 0 starts the polling
	 * loop in handlePlayState.
	 */
	private void startVideo() {
		Log.d(TAG, "startVideo() --" + gatewaySn + "," + videoIp + ","
				+ videoPort );
		handlePlayState(VideoHelper.startVideoByIp(videoView, gatewaySn, videoIp,
				videoPort, videoChannel));
	}

	/**
	 * Restarts the 30-second countdown. Any pending tick is removed first so only one per-second
	 * chain runs, and a close message is queued to fire after 30 s.
	 */
	@Override
	public void startAlarm(int soundType, String sound, int loopCount) {
		super.startAlarm(soundType, sound, loopCount);
		remainingSeconds = 30;
		timerText.setText(formatDuration(remainingSeconds));
		timerHandler.removeMessages(1);
		timerHandler.sendEmptyMessageDelayed(1, 1000);
		timerHandler.sendEmptyMessageDelayed(1000, 30 * 1000);
	}

	/**
	 * The answer button is disabled before answerCall so repeated taps cannot send it twice.
	 */
	@Override
	public void onClick(View view) {
		if (view == answerButton) { // 接听
			stopAlarm();
			answerButton.setEnabled(false); // 禁止连续点击
			if (videoView != null
					&& !TextUtils.isEmpty(gatewaySn)
					&& deviceId != -1) {
				int hret = VideoHelper.answerCall(videoView, gatewaySn, deviceId);
				if (hret == 0) {
					updateConnected(true);
					answerButton.setEnabled(false);
					answerButton.setText(getString(R.string.calling));
					// After a successful answer the 30-second close is swapped for a 2-minute one,
					// and the display restarts at "02:00".
					timerHandler.removeMessages(1000);
					timerHandler.sendEmptyMessageDelayed(1000, 2 * 60 * 1000);
					remainingSeconds = 2 * 60;
					timerText.setText(formatDuration(remainingSeconds));
					timerHandler.removeMessages(1);
					timerHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					answerButton.setEnabled(true);
					AppUtil.showToast(this,
							String.format(getString(R.string.operate_failed),
									ErrorMessageUtil.getErrorString(this, hret)),
							Toast.LENGTH_SHORT);
				}
			}
		} else if (view == unlockButton) { // 开锁
			// Stops ringing and sends the "unlock" action with no extra params.
			stopAlarm();
			if (!TextUtils.isEmpty(gatewaySn) && deviceId != -1)
				sendDeviceControl("unlock", null);
		} else if (view == hangupButton) { // 挂断
			if (videoView != null
					&& !TextUtils.isEmpty(gatewaySn)
					&& deviceId != -1) {
				// hangUpCall is sent only for an answered call. On success resetConnected clears
				// the flag, so the clearScreenFlags call below does not hang up a second time.
				if (isConnected()) {
					int hret = VideoHelper.hangUpCall(videoView, gatewaySn, deviceId);
					if(hret != 0) {
						AppUtil.showToast(this,
								String.format(getString(R.string.operate_failed),
										ErrorMessageUtil.getErrorString(this, hret)),
								Toast.LENGTH_SHORT);
					} else {
						resetConnected();
					}
				}
			}
		} else if (view == fullVideoFlag) {
			// Returning here skips the shared back/hang-up handling at the end.
			return;
		} else if (view == moreUsersText) { // 显示用户列表
			// The adapter is created on first open and reused after that with the current list. An
			// empty list still opens the detail panel.
			if (onlineUserList.size() > 0) {
				if (userAdapter == null) {
					userAdapter = new UserListAdapter(CallTransferActivity.this, onlineUserList);
					userGridView.setAdapter(userAdapter);
				} else {
					userAdapter.setItems(onlineUserList);
					userAdapter.notifyDataSetChanged();
				}
			}
			fullVideoFlag.setVisibility(View.GONE);
			fullDetailLayout.setVisibility(View.VISIBLE);
		} else if (view == closeDetailButton) { // 关闭用户列表
			fullDetailLayout.setVisibility(View.GONE);
			fullVideoFlag.setVisibility(View.VISIBLE);
		} else if (view == playPressedText) { // 重新播放
			startVideo();
		}
		// The title-bar back button and hang-up both stop ringing and end the screen, whether or
		// not a call was answered.
		if (view == leftButton || view == hangupButton) { // 返回
			stopAlarm();
			clearScreenFlags();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_call_transfer);
		instance = this;
		// Message 1000 closes the screen. Message 1 ticks and reschedules itself only while
		// remainingSeconds is above 0, so the chain stops at "00:00".
		if (timerHandler == null) {
			timerHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 1000) {
						clearScreenFlags();
					}
					if (msg.what == 1 && remainingSeconds > 0) {
						remainingSeconds--;
						timerText.setText(formatDuration(remainingSeconds));
						timerHandler.removeMessages(1);
						timerHandler.sendEmptyMessageDelayed(1, 1000);
					}

					return false;
				}
			});
		}
		titleBar = (CustomTitleBar) findViewById(R.id.activity_call_transfer_title);
		leftButton = titleBar.getTitleBarLeft();
		leftButton.setOnClickListener(this);
		titleText = titleBar.getTitleBarTitle();
		titleText.setText(getString(R.string.call_transfer));

		videoContainer = (FrameLayout) findViewById(R.id.call_transfer_rtv_flyt);
		videoView = (RTVView) findViewById(R.id.call_transfer_rtvview);
		loadingLayout = (LinearLayout) findViewById(R.id.call_transfer_video_loading_lyt);
		playPressedLayout = (LinearLayout) findViewById(R.id.call_transfer_video_play_pressed_lyt);
		playPressedText = (TextView) findViewById(R.id.call_transfer_video_play_pressed);
		playPressedText.setOnClickListener(this);
		noVideoFlagText = (TextView) findViewById(R.id.call_transfer_no_video_right_flag);
		noVideoImage = (ImageView) findViewById(R.id.no_video_img);

		descText = (TextView) findViewById(R.id.call_desc);
		answerButton = (Button) findViewById(R.id.btn_answer);
		answerButton.setOnClickListener(this);
		answerButton.setEnabled(false);
		unlockButton = (Button) findViewById(R.id.btn_unlock);
		unlockButton.setOnClickListener(this);
		hangupButton = (Button) findViewById(R.id.btn_hangup);
		hangupButton.setOnClickListener(this);
		timerText = (TextView) findViewById(R.id.chronometer_call);
		fullVideoFlag = (FrameLayout) findViewById(R.id.call_transfer_video_full_flag);
		fullVideoText = (TextView) findViewById(R.id.call_transfer_video_full_text);
		moreUsersText = (TextView) findViewById(R.id.call_transfer_indicate_more);
		fullDetailLayout = (FrameLayout) findViewById(R.id.call_transfer_video_full_detail_lyt);
		closeDetailButton = (ImageView) findViewById(R.id.call_transfer_img_detail_close);
		userGridView = (GridView) findViewById(R.id.call_transfer_user_gridlist);

		fullVideoFlag.setOnClickListener(this);
		closeDetailButton.setOnClickListener(this);
		moreUsersText.setOnClickListener(this);

		// Sizes the video container to 16:9 using integer maths. In portrait a 1080-px width gives
		// a height of 607. In landscape the width becomes the screen height when the leftover
		// height (height minus 9/16 of it) exceeds 110 dp. Otherwise the width is (height - 110
		// dp) * 16 / 9, which leaves 110 dp below the video.
		final LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) videoContainer
				.getLayoutParams();
		int screenWidth = AppUtil.getScreenWidth(this);
		int screenHeight = AppUtil.getScreenHeight(this);
		if (screenWidth > screenHeight) {
			if ((screenHeight - screenHeight * 9 / 16) > AppUtil.dpToPx(this, 110.0F)) {
				screenWidth = screenHeight;
			} else {
				screenWidth = (screenHeight - AppUtil.dpToPx(this, 110.0F)) * 16 / 9;
			}
		}
		lparams.width = screenWidth;
		lparams.height = screenWidth * 9 / 16;
		lparams.setMargins(0, 0, 0, 0);
		videoContainer.setLayoutParams(lparams);

		// Expected shape: {"ums":{"params":{"sn","id","ext":{"ip","port","chan"}}},"description"}.
		// If "data" is missing or unparsable, gatewaySn stays null and onResume shows the no-video
		// image.
		String content = getIntent().getStringExtra("data");
		Log.d(TAG, String.valueOf(content));
		if (!TextUtils.isEmpty(content)) {
			try {
				intentJson = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (intentJson != null && intentJson.optJSONObject("ums") != null
				&& intentJson.optJSONObject("ums").optJSONObject("params") != null) {
			JSONObject paramsJson = intentJson.optJSONObject("ums").optJSONObject("params");
			gatewaySn = paramsJson.optString("sn");
			deviceId = paramsJson.optInt("id", -1);
			gatewayInfo = fetchGatewayInfo(gatewaySn);
			if (paramsJson != null) {
				JSONObject extJson = paramsJson.optJSONObject("ext");
				if (extJson != null) {
					videoIp = extJson.optString("ip");
					videoPort = extJson.optInt("port", -1);
					videoChannel = extJson.optInt("chan", 1);
				}
			}
			descText.setText(intentJson.optString("description"));
		}
		// Ringing starts only after timerText and timerHandler exist, because startAlarm uses
		// both.
		startAlarm(0, null, 1);

		openTimeMillis = System.currentTimeMillis();
	}

	/**
	 * clearScreenFlags hangs up and stops video here as well. Both handlers are then emptied so no
	 * pending tick or poll touches views after destroy.
	 */
	protected void onDestroy() {
		instance = null;
		super.onDestroy();

		clearScreenFlags();

		// 清除Handler消息
		timerHandler.removeCallbacksAndMessages(null);
		playStateHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Back and power end the call screen before the default key handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_POWER) {
			clearScreenFlags();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving the foreground hangs up any answered call and stops video. onResume starts video
	 * again.
	 */
	protected void onPause() {
		updateConnected(false);
		if (videoView != null)
			VideoHelper.stopVideo(videoView);
		super.onPause();
	}

	/**
	 * A restart at 300 ms after creation rings again; one at 600 ms does not.
	 */
	protected void onRestart() {
		Log.d(TAG, TAG + "---onRestart()");
		super.onRestart();
		long now = System.currentTimeMillis();
		if (now - openTimeMillis <= 500) {
			startAlarm(0, null, 1); // 重新响铃
		}
	}

	protected void onResume() {
		// Video needs a serial, a device id other than -1 and an IP. Without them only the
		// no-video image shows.
		if (TextUtils.isEmpty(gatewaySn) || deviceId == -1 || TextUtils.isEmpty(videoIp) ) {
			noVideoImage.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			Log.d(TAG, "gwSN ==" + gatewaySn
					+ ", devId ==" + deviceId);
		} else {
			noVideoFlagText.setVisibility(View.GONE);
			noVideoImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			startVideo();
		}
		super.onResume();
	}

	/**
	 * Message code for the play-state poll.
	 */
	private static int PLAY_STATE_MESSAGE = 3;

	/**
	 * Reads the view's current play state and feeds it back into handlePlayState, which forms a
	 * loop while the state stays 0.
	 */
	private Handler playStateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == PLAY_STATE_MESSAGE) {
				int state = videoView.getPlayState();
				handlePlayState(state);
			}
			return false;
		}
	});

	/**
	 * Every call first hides the overlays, disables answering and drops keep-screen-on. Only state
	 * 1 re-enables answering, so a call cannot be answered before video plays.
	 */
	public void handlePlayState(int playState) {
		noVideoImage.setVisibility(View.GONE);
		fullVideoFlag.setVisibility(View.GONE);
		fullDetailLayout.setVisibility(View.GONE);

		answerButton.setEnabled(false);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (playState == 0) { // 加载摄像头
			// 播放器正在加载摄像头数据
			showLoading(getString(R.string.common_loading));
			// Removing before sending keeps exactly one pending poll, 100 ms out.
			playStateHandler.removeMessages(PLAY_STATE_MESSAGE);
			playStateHandler.sendEmptyMessageDelayed(PLAY_STATE_MESSAGE, 100);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (playState == 1) { // 播放成功
			playing = true;
			playStateHandler.removeMessages(PLAY_STATE_MESSAGE);
			hideLoading();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			answerButton.setEnabled(true);
			answerButton.setText(getString(R.string.answer));
		} else if (playState == 12016) { // 视频资源已经满
			hideLoading();
			playPressedLayout.setVisibility(View.GONE);
			fullVideoFlag.setVisibility(View.VISIBLE);
			updateGatewayLevel();
			String playState2 = videoView.getPlayStateDesc();
			if (playState2 != null) {
				onlineUserList.clear();
				try {
					JSONObject playStateJson = new JSONObject(playState2);
					if (playStateJson != null && playStateJson.optJSONArray("onlineUsers") != null) {
						for (int i = 0; i < playStateJson.optJSONArray("onlineUsers").length(); i++) {
							onlineUserList.add(playStateJson.optJSONArray("onlineUsers")
									.optJSONObject(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (playState == 2) {
			// State 2 stops polling and video, then shows the generic playback-failure hint.
			playStateHandler.removeMessages(PLAY_STATE_MESSAGE);
			VideoHelper.stopVideo(videoView);
			showPlayError(R.string.video_play_fail);
		} else {
			// These two codes show the no-video image with no error hint.
			if (playState == 13020 || playState == 13031) { // 无视频
				noVideoImage.setVisibility(View.VISIBLE);
				playPressedLayout.setVisibility(View.GONE);
				hideLoading();
			} else {
				playStateHandler.removeMessages(PLAY_STATE_MESSAGE);
				// Any other state is mapped to a string resource through ErrorMessageUtil and
				// shown as an error.
				int errResId = ErrorMessageUtil.getErrorStringResId(this, playState);
				showPlayError(errResId);
			}
		}

		videoView.getPlayStateDesc();
	}

	/**
	 * errorCode is a string resource id. When it is positive and the view reports a nonzero failed
	 * code, that code is appended in brackets, e.g. "text[5]". A non-positive id shows the
	 * tap-to-play prompt, and tapping it calls startVideo again.
	 */
	public void showPlayError(int errorCode) {
		hideLoading();
		VideoHelper.stopVideo(videoView);
		playing = false;
		if (playStateHandler != null) {
			playStateHandler.post(new Runnable() {
				@Override
				public void run() {
					if (errorCode > 0) {
						int failedCode = 0;
						if (videoView != null) {
							failedCode = videoView.getPlayFailedCode();
						}
						if (failedCode == 0) {
							showPlayHintRes(errorCode);
						} else {
							showPlayHint(getString(errorCode) + "[" + failedCode + "]");
						}
					} else {
						playPressedLayout.setVisibility(View.VISIBLE);
						playPressedText.setText(getString(R.string.click_to_play));
					}
				}
			});
		}
	}

	protected void showLoading(String loadingTip) {
		// Posted rather than applied directly, so it is ordered with hideLoading's post on the
		// same handler. The hint is hidden at once.
		playStateHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
		playPressedLayout.setVisibility(View.GONE);
	}

	protected void showPlayHint(String text) {
		playPressedLayout.setVisibility(View.VISIBLE);
		playPressedText.setText(text);
	}

	protected void showPlayHintRes(int resId) {
		playPressedLayout.setVisibility(View.VISIBLE);
		playPressedText.setText(resId);
	}

	protected void hideLoading() {
		// Posting keeps this after any showLoading post still queued, so the spinner ends hidden.
		playStateHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Ends the screen: runs the parent's handling, hangs up an answered call, stops video, cancels
	 * the countdown and close messages, then finishes. Every path that calls it, onDestroy
	 * included, closes the activity.
	 */
	@Override
	public void clearScreenFlags()
	{
		super.clearScreenFlags();
		updateConnected(false);
		if (videoView != null) {
			VideoHelper.stopVideo(videoView);
		}
		
		if (timerHandler != null) {
			timerHandler.removeMessages(1);
			timerHandler.removeMessages(1000);
		}
		
		this.finish();
		Log.d(TAG, "releaseAll0()--before:finish()");
	}
}
