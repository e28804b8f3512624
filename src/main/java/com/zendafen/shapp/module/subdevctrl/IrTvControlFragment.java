/*
 * Shows a remote-control panel for an infrared TV attached to a gateway device and turns button
 * presses into control requests. onCreateView makes this fragment the click listener of every
 * button, and also the touch listener of the five direction keys, which it tags with their key
 * names; onActivityCreated then reads the device JSON from the host activity. A click maps the
 * view id to a key name, and sendRemoteKey posts that key through AdkBridge and reports the result
 * as a toast. Touches on the direction keys swap the background of the direction pad to show which
 * key is held.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************
 *
 * This class is the Fragment for the IR TV sub device.
 *
 *
 ************************************************************************************/
public class IrTvControlFragment extends Fragment implements
        View.OnClickListener, View.OnTouchListener {

    // All the Views
    private ImageView closeButton;

    private ImageView stuPowerButton;
    private ImageView tvPowerButton;
    private ImageView muteButton;
    private ImageView homeButton;
    private ImageView backwardButton;
    /**
     * Direction views are plain Views. The tag set on each in onCreateView drives the pad
     * background, while onClick identifies them by id.
     */
    private View dirUpView;
    private View dirDownView;
    private View dirLeftView;
    private View dirRightView;
    private View dirOkView;

    /**
     * Tapping switchNumText hides or shows this keypad, and onClick uses its isShown() state to
     * decide which way to toggle.
     */
    private LinearLayout numKeypadLayout;
    private ImageView numButton0;
    private ImageView numButton1;
    private ImageView numButton2;
    private ImageView numButton3;
    private ImageView numButton4;
    private ImageView numButton5;
    private ImageView numButton6;
    private ImageView numButton7;
    private ImageView numButton8;
    private ImageView numButton9;
    private ImageView deleteButton;
    private ImageView enterButton;
    /**
     * Container whose background image switchBg swaps to highlight the pressed direction key.
     */
    private RelativeLayout dirBgLayout;

    private TextView devNameText;
    private TextView switchNumText;

    /**
     * Parent device JSON from the host activity; its gwSN becomes the request's sn. It stays null
     * until onActivityCreated runs.
     */
    private JSONObject devInfo = null;

    /**
     * The subDev object nested in devInfo. It supplies the displayed name and the did and cata of
     * each request, and sendRemoteKey does nothing while it is null.
     */
    private JSONObject subDevInfo = null;

    /**
     * Maps a direction key's tag to its highlighted background. A null tag picks the default
     * background, and an unknown tag returns 0, which switchBg treats as "no change".
     */
    private static int dirBgResIdFor(String tag){   // background picture for the pressed direction key
        int resId = 0;

        if(tag == null) {   // switch to default bg
            resId = R.drawable.dir_bg_tv;
        } else if("Channel+".equals(tag)) {
            resId = R.drawable.dir_bg_up_tv;
        } else if("Volume-".equals(tag)) {
            resId = R.drawable.dir_bg_left_tv;
            // Forward means "ok" button in the background.
        } else if("Forward".equals(tag)) {
            resId = R.drawable.dir_bg_ok_tv;
        } else if("Volume+".equals(tag)) {
            resId = R.drawable.dir_bg_right_tv;
        } else if("Channel-".equals(tag)) {
            resId = R.drawable.dir_bg_down_tv;
        }

        return resId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating through SkinManager's inflater applies its handling to this layout.
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View inflatedView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_ir_tv,
                container, false);

        this.closeButton = (ImageView) inflatedView.findViewById(R.id.close_imageview);
        this.devNameText = (TextView) inflatedView.findViewById(R.id.dev_fragment_devname);
        this.closeButton.setOnClickListener(this);

        RelativeLayout imgLayout = (RelativeLayout) inflatedView.findViewById(R.id.dev_img_lyt);
        // The device image block is hidden for this panel.
        imgLayout.setVisibility(View.GONE);

        dirBgLayout = (RelativeLayout) inflatedView.findViewById(R.id.tv_dir_bg);

        stuPowerButton = (ImageView) inflatedView.findViewById(R.id.tv_stu_power);
        stuPowerButton.setOnClickListener(this);
        tvPowerButton = (ImageView) inflatedView.findViewById(R.id.tv_tv_power);
        tvPowerButton.setOnClickListener(this);
        muteButton = (ImageView) inflatedView.findViewById(R.id.tv_mute);
        muteButton.setOnClickListener(this);

        homeButton = (ImageView) inflatedView.findViewById(R.id.tv_home);
        homeButton.setOnClickListener(this);
        backwardButton = (ImageView) inflatedView.findViewById(R.id.tv_backward);
        backwardButton.setOnClickListener(this);

        dirLeftView = inflatedView.findViewById(R.id.tv_dir_left);
        // switchBg reads this tag back through dirBgResIdFor, so it must match one of the names
        // there or the pad keeps its old background. onClick sets the key name for the same view
        // separately, by id.
        dirLeftView.setTag(R.string.view_data_tag, "Volume-");   // key name is also a tag in this case.
        dirLeftView.setOnClickListener(this);
        dirLeftView.setOnTouchListener(this);
        dirRightView = inflatedView.findViewById(R.id.tv_dir_right);
        dirRightView.setTag(R.string.view_data_tag, "Volume+");
        dirRightView.setOnClickListener(this);
        dirRightView.setOnTouchListener(this);
        dirUpView = inflatedView.findViewById(R.id.tv_dir_up);
        dirUpView.setTag(R.string.view_data_tag, "Channel+");
        dirUpView.setOnClickListener(this);
        dirUpView.setOnTouchListener(this);
        dirDownView = inflatedView.findViewById(R.id.tv_dir_down);
        dirDownView.setTag(R.string.view_data_tag, "Channel-");
        dirDownView.setOnClickListener(this);
        dirDownView.setOnTouchListener(this);
        dirOkView = inflatedView.findViewById(R.id.tv_dir_ok);
        dirOkView.setTag(R.string.view_data_tag, "Forward");
        dirOkView.setOnClickListener(this);
        dirOkView.setOnTouchListener(this);

        numKeypadLayout = (LinearLayout) inflatedView.findViewById(R.id.btn_num_lyt);
        numButton0 = (ImageView) inflatedView.findViewById(R.id.tv_num_0);
        numButton0.setOnClickListener(this);
        numButton1 = (ImageView) inflatedView.findViewById(R.id.tv_num_1);
        numButton1.setOnClickListener(this);
        numButton2 = (ImageView) inflatedView.findViewById(R.id.tv_num_2);
        numButton2.setOnClickListener(this);
        numButton3 = (ImageView) inflatedView.findViewById(R.id.tv_num_3);
        numButton3.setOnClickListener(this);
        numButton4 = (ImageView) inflatedView.findViewById(R.id.tv_num_4);
        numButton4.setOnClickListener(this);
        numButton5 = (ImageView) inflatedView.findViewById(R.id.tv_num_5);
        numButton5.setOnClickListener(this);
        numButton6 = (ImageView) inflatedView.findViewById(R.id.tv_num_6);
        numButton6.setOnClickListener(this);
        numButton7 = (ImageView) inflatedView.findViewById(R.id.tv_num_7);
        numButton7.setOnClickListener(this);
        numButton8 = (ImageView) inflatedView.findViewById(R.id.tv_num_8);
        numButton8.setOnClickListener(this);
        numButton9 = (ImageView) inflatedView.findViewById(R.id.tv_num_9);
        numButton9.setOnClickListener(this);

        deleteButton = (ImageView) inflatedView.findViewById(R.id.tv_del);
        deleteButton.setOnClickListener(this);
        enterButton = (ImageView) inflatedView.findViewById(R.id.tv_enter);
        enterButton.setOnClickListener(this);

        switchNumText = (TextView) inflatedView.findViewById(R.id.text_switch_num_show);
        // Clicking this text toggles the numeric keypad rather than sending a key.
        switchNumText.setOnClickListener(this);

        return inflatedView;
    }

    protected void switchBg(View v) {
        String btnKey = null;
        if(v != null) {
            // Any non-null view reaching here must carry the view_data_tag set in onCreateView.
            btnKey = v.getTag(R.string.view_data_tag).toString();
        }
        // A null view maps to the default pad background, which is how a finger release resets the
        // highlight.
        int resId = dirBgResIdFor(btnKey);
        if(resId > 0) {
            // With an active skin, the background is set through SkinManager instead of directly
            // on the layout.
            if(SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(dirBgLayout, resId);
            }else{
                dirBgLayout.setBackgroundResource(resId);
            }
        }else{
            // Reached for a tag that dirBgResIdFor does not know, which leaves the current
            // background in place.
            Log.e("FragmentDeviceIRCTV", "switchBg(): null resId");
        }
    }

    /*-----------------------------------------------------------------------------
     *
     *   This method will be called after onCreateView().
     *
     *-----------------------------------------------------------------------------*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement DeviceDataProvider, or this cast throws
        // ClassCastException.
        devInfo = ((DeviceDataProvider)getActivity()).getDeviceData();

        if(devInfo != null) {
            // optJSONObject returns null when subDev is missing or is not an object, and that
            // later makes sendRemoteKey return early.
            subDevInfo = devInfo.optJSONObject("subDev"); //get sub device info from its parent device
        }

        if(subDevInfo != null) {
            devNameText.setText(subDevInfo.optString("name"));
        }

    }
    /*---------------------  Override Methods for onClick  ------------------------*/
    @Override
    public void onClick(View v) {
        String key = null;
        // Each key name here is the string sent to the device. For direction keys it must agree
        // with the tag given in onCreateView so that the highlight and the sent key match.
        switch(v.getId()) {
            case R.id.close_imageview:
                // Closing ends the whole host activity, not only this fragment, and sends nothing.
                getActivity().finish();
                return;
            case R.id.tv_stu_power:
                key = "STUSwitch";
                break;
            case R.id.tv_tv_power:
                key = "TVSwitch";
                break;
            case R.id.tv_mute:
                key = "Mute";
                break;
            case R.id.tv_home:
                key = "Home";
                break;
            case R.id.tv_dir_left:
                key = "Volume-";
                break;
            case R.id.tv_dir_up:
                key = "Channel+";
                break;
            case R.id.tv_dir_right:
                key = "Volume+";
                break;
            case R.id.tv_dir_down:
                key = "Channel-";
                break;
            case R.id.tv_dir_ok:
                key = "Forward";
                break;
            case R.id.tv_num_0:
                key = "Num0";
                break;
            case R.id.tv_num_1:
                key = "Num1";
                break;
            case R.id.tv_num_2:
                key = "Num2";
                break;
            case R.id.tv_num_3:
                key = "Num3";
                break;
            case R.id.tv_num_4:
                key = "Num4";
                break;
            case R.id.tv_num_5:
                key = "Num5";
                break;
            case R.id.tv_num_6:
                key = "Num6";
                break;
            case R.id.tv_num_7:
                key = "Num7";
                break;
            case R.id.tv_num_8:
                key = "Num8";
                break;
            case R.id.tv_num_9:
                key = "Num9";
                break;
            case R.id.tv_del:
                key = "Delete";
                break;
            case R.id.tv_enter:
                key = "Enter";
                break;
            case R.id.text_switch_num_show:
                // isShown also requires all ancestors to be visible, so a keypad inside a hidden
                // parent counts as hidden and this tap makes it VISIBLE.
                if(numKeypadLayout.isShown()) {
                    numKeypadLayout.setVisibility(View.GONE);
                    switchNumText.setText(getActivity().getString(R.string.show_numeric_keypad));
                } else {
                    numKeypadLayout.setVisibility(View.VISIBLE);
                    switchNumText.setText(getActivity().getString(R.string.hide_numeric_keypad));
                }
                return;
            // Ids with no case return here, so no request is built for them.
            default:
                return;
        }

        // Reached only with a non-null key, since every case that does not set one returns
        // earlier.
        sendRemoteKey(key);
    }

    /**
     * Highlights a direction key on press and restores the default background on release.
     * A release performs the click here and is consumed. Other events are left to the view's own
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View switchView = null;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only TextView direction views get the highlight. Any other view type is left to its
            // own touch handling, with no background change.
            if (v instanceof TextView) {
                switchView = v;
            } else {
                return false;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP) {
            // Returning true below keeps the view's own handler from seeing the release, so the
            // click and the pressed-state reset happen here; performClick runs onClick, which
            // sends the key. Example: lifting off the up key calls onClick with tv_dir_up, sends
            // Channel+, then restores dir_bg_tv.
            v.performClick();
            v.setPressed(false);
            // Only the down branch sets switchView, so it is null here and this restores the
            // default pad background.
            switchBg(switchView);
            return true;
        }else{
            return false;
        }
        switchBg(switchView);
        // Returning false after the highlight lets the view's own onTouchEvent still receive the
        // down event.
        return false;
    }
    /*----------------------  End Override on Click ------------------------------*/

    private void sendRemoteKey(String key) {
        // Both info objects come from onActivityCreated. A click before it runs, or on a device
        // without subDev, is dropped without any feedback.
        if(devInfo == null) {
            return;
        }

        if(subDevInfo == null) {
            return;
        }
        //build control json params
        JSONObject request = new JSONObject();
        // Builds {method: device.Control, params: {sn, did, cata, act: rctrl, params: {key}}}; for
        // the up key the innermost object is {"key":"Channel+"}. optInt gives 0 and optString
        // gives an empty string when a field is absent.
        try {
            request.put("method", "device.Control");
            JSONObject paramsIn = new JSONObject();
            paramsIn.put("sn", devInfo.optString("gwSN"));
            paramsIn.put("did", subDevInfo.optInt("did"));
            paramsIn.put("cata", subDevInfo.optString("cata"));
            paramsIn.put("act", "rctrl");

            JSONObject act = new JSONObject();
            act.put("key", key);
            paramsIn.put("params", act);

            request.put("params", paramsIn);
            //send  Control  request
            String response = AdkBridge.writeItem(request.toString());

            // The reply string is parsed as a JSON object. Text that is not a JSON object makes
            // the constructor throw a JSONException, which the catch below handles.
            JSONObject resObj = new JSONObject(response);
            if(resObj == null) {
                AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed),
                        getString(R.string.data_is_empty)),
                        Toast.LENGTH_SHORT);
                return;
            }

            // optInt yields 0 when code is absent, so a reply without a code is reported as
            // success.
            int retCode = resObj.optInt("code");
            if(retCode == 0) {
                AppUtil.showToast(getActivity(), getString(R.string.control_success),
                        Toast.LENGTH_SHORT);
            } else if (retCode != 12022){
                // Any nonzero code except 12022 is shown inside the control_failed format,
                // together with its mapped error text.
                AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed),
                        ErrorMessageUtil.getErrorString(getActivity(), retCode)),
                        Toast.LENGTH_SHORT);
            }else{

                // Code 12022 shows only its mapped error text, without the control_failed wrapper.
                AppUtil.showToast(getActivity(),  ErrorMessageUtil.getErrorString(getActivity(),
                        retCode),
                        Toast.LENGTH_SHORT);
            }

        } catch (JSONException e) {
            // A JSON error only prints a stack trace, and the user sees no toast.
            e.printStackTrace();
        }
    }

}
