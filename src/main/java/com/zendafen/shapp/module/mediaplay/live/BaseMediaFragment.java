package com.zendafen.shapp.module.mediaplay.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.customview.ProgressDialog;
import com.zendafen.shapp.util.AppUtil;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

/**
 * Base of the video pages MediaPlayActivity shows. It holds the video window and its overlays
 * (the loading text and the tap-to-play prompt), the cloud play window LiveMonitorFragment drives,
 * and the screen orientation: the window is resized on each rotation, and back in landscape
 * returns to portrait. The hosting activity learns through OnFragmentReadyListener which page is
 * showing, so back presses reach it.
 */
public abstract class BaseMediaFragment extends Fragment {

    /**
     * Implemented by the hosting activity; any other host is not told.
     */
    public interface OnFragmentReadyListener {
        void onFragmentReady(BaseMediaFragment fragment);
    }

    public enum ScreenOrientation {
        isPortRait, isLandScape
    }

    /** The orientation the page last asked for or saw. */
    protected ScreenOrientation screenOrientation = ScreenOrientation.isPortRait;

    /** The page's root view, set once it is created. */
    protected View contentView;
    /** The video window, resized to 16:9 across the width in portrait and to the full screen in landscape. */
    protected ViewGroup liveWindow;
    protected LinearLayout loadingLayout;
    protected LinearLayout playPressedLayout;
    protected TextView playPressedText;
    protected ProgressDialog loadingDialog;

    /** Posts to the main thread; null once the page is destroyed, so late player events are dropped. */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    protected LCOpenSDK_PlayWindow player = new LCOpenSDK_PlayWindow();
    protected LCOpenSDK_EventListener playerListener;

    private OnFragmentReadyListener readyListener;
    /**
     * UNDEFINED until the view exists, then the orientation seen at that point.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentReadyListener) {
            readyListener = (OnFragmentReadyListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        // Recorded here so a configuration change only counts when the orientation really differs.
        lastOrientation = getResources().getConfiguration().orientation;
        screenOrientation = lastOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenOrientation.isLandScape : ScreenOrientation.isPortRait;
        if (readyListener != null) {
            // Called after contentView is set, so the host can use the page at once.
            readyListener.onFragmentReady(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Pending posts are removed before the handler is dropped; code that posts later must
            // check it for null.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        readyListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other configuration changes arrive here too; only a new orientation resizes the window.
        if (newConfig.orientation != lastOrientation) {
            lastOrientation = newConfig.orientation;
            onOrientationChanged(newConfig);
        }
    }

    /**
     * Called once per rotation. Subclasses switch their menus after calling this. For example, a
     * 1080 px wide portrait screen at density 3 gives a 1074 x 604 window with 1 dp margins.
     */
    protected void onOrientationChanged(Configuration newConfig) {
        screenOrientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenOrientation.isLandScape : ScreenOrientation.isPortRait;
        // The state is updated even when there is no window or activity to resize.
        if (liveWindow == null || getActivity() == null) {
            return;
        }
        // The window's parent must give margin layout params, or this cast fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) liveWindow.getLayoutParams();
        if (screenOrientation == ScreenOrientation.isLandScape) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.width = AppUtil.getScreenWidth(getActivity()) - AppUtil.dpToPx(getActivity(), 2);
            // Multiplying before dividing truncates once, as in 1074 * 9 / 16 = 604.
            lp.height = lp.width * 9 / 16;
            int margin = AppUtil.dpToPx(getActivity(), 1);
            lp.setMargins(margin, margin, margin, margin);
        }
        liveWindow.setLayoutParams(lp);
    }

    /**
     * In landscape a back press returns to portrait and is consumed; in portrait it is left to the
     * activity.
     */
    public boolean handleBackPressed() {
        if (screenOrientation == ScreenOrientation.isLandScape && getActivity() != null) {
            // Set before the rotation arrives; onConfigurationChanged still resizes when it does.
            // The portrait request stays until something asks for another orientation.
            screenOrientation = ScreenOrientation.isPortRait;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    /**
     * Video is playing: the overlays go and the screen stays on.
     */
    protected void showPlayingView() {
        hideLoading();
        if (playPressedLayout != null) {
            playPressedLayout.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            // Kept on until hidePlayingView clears it.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Video stopped: the screen may turn off again.
     */
    protected void hidePlayingView() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Shows the loading overlay with message in its text, and hides the prompt.
     */
    protected void showLoadingMessage(String message) {
        if (playPressedLayout != null) {
            playPressedLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            // Only a TextView first child gets the message; otherwise just the overlay shows.
            if (loadingLayout.getChildAt(0) instanceof TextView) {
                ((TextView) loadingLayout.getChildAt(0)).setText(message);
            }
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A page with a progress text (loadingDialog) shows the tip there, else in the loading
     * overlay.
     */
    protected void showLoadingTip(int tipStringId) {
        if (loadingDialog != null) {
            if (playPressedLayout != null) {
                playPressedLayout.setVisibility(View.GONE);
            }
            // This path leaves the loading overlay as it is.
            loadingDialog.setStart(getString(tipStringId));
        } else {
            showLoadingMessage(getString(tipStringId));
        }
    }

    protected void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text in the prompt over the video; a tap on it starts the video again.
     */
    protected void showErrorMessage(String message) {
        hideLoading();
        if (playPressedLayout != null) {
            // Subclasses that set playPressedLayout must set playPressedText too.
            playPressedText.setText(message);
            playPressedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A stop with a reason: the string resource shows in the prompt.
     */
    protected void showStatus(int tipStringId) {
        showErrorMessage(getString(tipStringId));
    }

    /**
     * The error in a dialog; the prompt under it offers to play again.
     */
    protected void showErrorDialog(int errorStringId) {
        // The prompt is set first so that after the dialog closes a tap plays again.
        showErrorMessage(getString(R.string.click_to_play));
        new AlertDialog.Builder(getActivity())
                .setMessage(errorStringId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected void showErrorToast(int errorStringId) {
        AppUtil.showToast(getActivity(), getString(errorStringId), Toast.LENGTH_SHORT);
    }

    protected void showMessage(String message) {
        AppUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT);
    }
}
