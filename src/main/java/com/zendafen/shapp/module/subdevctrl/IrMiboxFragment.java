/*
 * Presents an infrared remote pad for a sub-device and sends one key command per button press
 * through AdkBridge. onCreateView sets this fragment as every button's click listener. The five
 * direction views also get a tag naming their direction and a touch listener. onActivityCreated
 * then reads the gateway and sub-device JSON that each command needs from the host activity.
 * onClick maps a view id to a key string, sendKeyCommand wraps the key in a device.Control request
 * and toasts a message for the reply code, and onTouch highlights the pressed direction on the pad
 * background.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ir mibox
 */
public class IrMiboxFragment extends android.support.v4.app.Fragment implements
        View.OnClickListener, View.OnTouchListener {
    /** json网关信息 */
    private JSONObject gatewayInfo;
    /** json子设备信息 */
    private JSONObject subDevInfo;
    /** 关闭 */
    private ImageView closeView;
    /** 设备名称 */
    private TextView deviceNameText;
    /** 电源 */
    private ImageView powerView;
    /** 电视电源 */
    private ImageView tvPowerView;
    /** 静音 */
    private ImageView muteView;
    /** 音量减 */
    private ImageView volumeMinusView;
    /** 音量加 */
    private ImageView volumePlusView;
    /** home */
    private ImageView homeView;
    /** 后退 */
    private ImageView backwardView;
    /** 菜单 */
    private ImageView menuView;
    /** 左 */
    private View dirLeftView;
    /** 上 */
    private View dirUpView;
    /** 右 */
    private View dirRightView;
    /** 下 */
    private View dirDownView;
    /** 确定 */
    private View dirOkView;
    
    /**
     * The background behind the direction pad; switchBackground swaps its drawable to highlight
     * the pressed direction and to restore the plain look.
     */
    private RelativeLayout dirBackgroundLayout;

    /**
     * Inflates with SkinManager's inflater and hides the device image area. The tag each direction
     * view stores under R.string.view_data_tag is what switchBackground reads to choose the
     * highlight.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View contentView = SkinManager.getInstance().getLayoutInflater()
        		.inflate(R.layout.lyt_fragment_ctrl_ir_mibox, container, false);

        closeView = (ImageView) contentView.findViewById(R.id.close_imageview);
        deviceNameText = (TextView) contentView.findViewById(R.id.dev_fragment_devname);
        closeView.setOnClickListener(this);
        
        RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.dev_img_lyt);
        imageLayout.setVisibility(View.GONE);

        dirBackgroundLayout = (RelativeLayout) contentView.findViewById(R.id.stu_dir_bg);
        powerView = (ImageView) contentView.findViewById(R.id.stu_power);
        powerView.setOnClickListener(this);

        tvPowerView = (ImageView) contentView.findViewById(R.id.stu_tv_power);
        tvPowerView.setOnClickListener(this);

        muteView = (ImageView) contentView.findViewById(R.id.stu_mute);
        muteView.setOnClickListener(this);

        volumeMinusView = (ImageView) contentView.findViewById(R.id.stu_volume_m);
        volumeMinusView.setOnClickListener(this);

        volumePlusView = (ImageView) contentView.findViewById(R.id.stu_volume_p);
        volumePlusView.setOnClickListener(this);

        homeView = (ImageView) contentView.findViewById(R.id.stu_home);
        homeView.setOnClickListener(this);

        backwardView = (ImageView) contentView.findViewById(R.id.stu_backward);
        backwardView.setOnClickListener(this);

        menuView = (ImageView) contentView.findViewById(R.id.stu_menu);
        menuView.setOnClickListener(this);

        dirLeftView = contentView.findViewById(R.id.stu_dir_left);
        // This tag is a string that getDirectionBackground matches, and it equals the key onClick
        // sends for this view.
        dirLeftView.setTag(R.string.view_data_tag, "Left");
        dirLeftView.setOnClickListener(this);
        dirLeftView.setOnTouchListener(this);

        dirRightView = contentView.findViewById(R.id.stu_dir_right);
        dirRightView.setTag(R.string.view_data_tag, "Right");
        dirRightView.setOnClickListener(this);
        dirRightView.setOnTouchListener(this);

        dirUpView = contentView.findViewById(R.id.stu_dir_up);
        dirUpView.setTag(R.string.view_data_tag, "Up");
        dirUpView.setOnClickListener(this);
        dirUpView.setOnTouchListener(this);

        dirDownView = contentView.findViewById(R.id.stu_dir_down);
        dirDownView.setTag(R.string.view_data_tag, "Down");
        dirDownView.setOnClickListener(this);
        dirDownView.setOnTouchListener(this);

        dirOkView = contentView.findViewById(R.id.stu_dir_ok);
        // The OK view is tagged Forward; that string both selects dir_bg_ok and is the key this
        // view sends.
        dirOkView.setTag(R.string.view_data_tag, "Forward");
        dirOkView.setOnClickListener(this);
        dirOkView.setOnTouchListener(this);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an ActivityDeviceFragementWrapper or this cast fails. Null device data
        // leaves both JSON fields null, so sendKeyCommand does nothing.
        ActivityDeviceFragementWrapper activity = (ActivityDeviceFragementWrapper) getActivity();
        gatewayInfo = activity.getDeviceData();

        if (null != gatewayInfo) {
            subDevInfo = gatewayInfo
                    .optJSONObject("subDev");
        }

        if (null != subDevInfo) {
            deviceNameText.setText(subDevInfo
                    .optString("name"));
        }
    }

    /**
     * Sends a single remote key as a device.Control request with act rctrl. The device is named by
     * sn, did and cata, and the key is nested as params.key. Every reply that parses gets a toast:
     * control_success for code 0, the bare error text for 12022, and the error text inside
     * control_failed for any other code. A reply that is not JSON throws JSONException, which is
     * only printed.
     */
    private void sendKeyCommand(String key) {
        if(null == gatewayInfo) return;
        if(null == subDevInfo) return;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method","device.Control");

            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.put("sn", gatewayInfo.optString("gwSN"));
            paramJsonObject.put("did", subDevInfo.optInt("did"));
            paramJsonObject.put("cata", subDevInfo.optString("cata"));
            paramJsonObject.put("act", "rctrl");

            JSONObject keyJson = new JSONObject();
            keyJson.put("key",key);

            paramJsonObject.put("params", keyJson);
            jsonObject.put("params",paramJsonObject);

            String result = AdkBridge.writeItem(jsonObject.toString());
            JSONObject resultJson = new JSONObject(result);
            if(resultJson != null){
                int code = resultJson.optInt("code");
                    AppUtil.showToast(getActivity(),
                    		code == 0 ? getString(R.string.control_success) : 
                    		code == 12022 ? ErrorMessageUtil.getErrorString(getActivity(), code) :
                            String.format(getString(R.string.control_failed),
                            ErrorMessageUtil.getErrorString(getActivity(), code)), 
                            Toast.LENGTH_SHORT);

            } else {
                AppUtil.showToast(getActivity(),String.format(getString(R.string.control_failed),
                        getString(R.string.data_is_empty)), Toast.LENGTH_SHORT);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        String key = "";
        // Each listed view id maps to one fixed key string; an id not listed sends nothing.
        switch (v.getId()) {
            case R.id.close_imageview:
                getActivity().finish();
                break;
            case R.id.stu_power:
                key = "STUSwitch";
                sendKeyCommand(key);
                break;
            case R.id.stu_tv_power:
                key = "TVSwitch";
                sendKeyCommand(key);
                break;
            case R.id.stu_mute:
                key = "Mute";
                sendKeyCommand(key);
                break;
            case R.id.stu_volume_m:
                key = "Volume-";
                sendKeyCommand(key);
                break;
            case R.id.stu_volume_p:
                key = "Volume+";
                sendKeyCommand(key);
                break;
            case R.id.stu_home:
                key = "Home";
                sendKeyCommand(key);
                break;
            case R.id.stu_backward:
                key = "Backward";
                sendKeyCommand(key);
                break;
            case R.id.stu_menu:
                key = "Menu";
                sendKeyCommand(key);
                break;
            case R.id.stu_dir_left:
                key = "Left";
                sendKeyCommand(key);
                break;
            case R.id.stu_dir_right:
                key = "Right";
                sendKeyCommand(key);
                break;
            case R.id.stu_dir_up:
                key = "Up";
                sendKeyCommand(key);
                break;
            case R.id.stu_dir_down:
                key = "Down";
                sendKeyCommand(key);
                break;
            case R.id.stu_dir_ok:
                key = "Forward";
                sendKeyCommand(key);
                break;
            default:;
        }
    }

    /** 方向背景画 */
    private static int getDirectionBackground(String dir) {
        if (dir == null) {
            return R.drawable.dir_bg;
        }
        if ("Up".equals(dir)) {
            return R.drawable.dir_bg_up;
        }
        else if ("Left".equals(dir)) {
            return R.drawable.dir_bg_left;
        }
        else if ("Forward".equals(dir)) {
            return R.drawable.dir_bg_ok;
        }
        else if ("Right".equals(dir)) {
            return R.drawable.dir_bg_right;
        }
        else if ("Down".equals(dir)) {
            return R.drawable.dir_bg_down;
        }
        return 0;
    }

    /** 画面切换 */
    protected void switchBackground(View dir) {
        // A null view stands for the release and gives a null name, which brings back the plain
        // background. A non-null view must carry the direction tag.
        String data = dir != null ? dir.getTag(R.string.view_data_tag).toString() : null;
        int resId = getDirectionBackground(data);
        // 0 is not a valid resource id, so here it marks an unmatched tag; the background then
        // stays as it is and only an error is logged.
        if (resId > 0) {
        	if(SkinManager.getInstance().hasSkin()) {
        		SkinManager.getInstance().setViewBackground(dirBackgroundLayout, resId);
        	} else {
        		dirBackgroundLayout.setBackgroundResource(resId);
        	}
        }
        else {
            Log.e("FragmentDeviceIRCMibox", "switchBg(): null resId");
        }
    }

    /**
     * On ACTION_DOWN a TextView gets its direction highlight and false is returned; any other view
     * type gets no highlight. On ACTION_UP performClick runs onClick, which sends the key, and the
     * pressed state is cleared. Other actions, such as move or cancel, return false and leave the
     * background as it is.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean downed = event.getAction() == MotionEvent.ACTION_DOWN;
        if (downed) {
            if (!(v instanceof TextView)) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
            v.setPressed(false);
            // With v null, switchBackground falls back to the plain dir_bg drawable.
            v = null;
        } else {
            return false;
        }
        switchBackground(v);
        // The release is consumed here so the framework does not fire a second click; the press
        // still reaches the normal handling.
        return !downed;
    }

}
