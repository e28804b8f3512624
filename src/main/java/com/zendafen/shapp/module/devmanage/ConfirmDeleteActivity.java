/*
 * Bottom-docked, dimmed confirmation sheet that unbinds the device passed as JSON in the "data"
 * extra. Delete sends a "device.UnBind" request with the device's "sn" through
 * AdkBridge.deleteItem. A reply with code 0 and "at" 0 is an immediate success. A non-zero "at" is
 * a handle polled with AdkBridge.getAsyncResult every 250 ms through the handler until the result
 * is no longer 13001. Success toasts, sets result 1000 and finishes; failures toast and call
 * resetState, leaving the sheet open; cancel or any unconsumed touch finishes.
 */
package com.zendafen.shapp.module.devmanage;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmDeleteActivity extends BaseActivity implements View.OnClickListener
{
    private static final String LOG_TAG = ConfirmDeleteActivity.class.getSimpleName();

    /**
     * item层
     */
    private LinearLayout itemLayout;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 描述
     */
    private TextView descView;
    /**
     * 删除
     */
    private TextView deleteButton;
    /**
     * 取消
     */
    private TextView cancelButton;

    /**
     * Parsed from the "data" extra in onStart, and only its "sn" is read. While it is null,
     * onClick ignores every button, including cancel.
     */
    private JSONObject deviceInfo;
    /**
     * Async handle taken from the reply's "at". Non-zero means a poll is in progress; resetState
     * sets it back to 0.
     */
    private int retryTime;

    /**
     * Message 13001 re-runs the poll after the 250 ms delay.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 13001:
                    // A message already dispatched after resetState finds retryTime at 0 and does
                    // nothing, so no poll runs after the outcome is known.
                    if (retryTime != 0)
                    {
                        checkDeleteResult(retryTime);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The translucent format, the 0.3 dim amount and FLAG_DIM_BEHIND let the screen underneath
        // show through, darkened, around the sheet.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.lyt_activity_delete_confirm);

        this.itemLayout = (LinearLayout)findViewById(R.id.confirm_delete_item_lyt);
        this.itemLayout.setOnClickListener(this);

        this.titleView = (TextView)findViewById(R.id.confirm_delete_title);
        this.descView = (TextView)findViewById(R.id.confirm_delete_desc);
        this.deleteButton = (TextView)findViewById(R.id.confirm_delete_delete);
        this.cancelButton = (TextView)findViewById(R.id.confirm_delete_cancel);

        this.deleteButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        // Gravity BOTTOM, full screen width and zero decor padding make the window span the bottom
        // edge from side to side.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = AppUtil.getScreenWidth(getBaseContext());
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // 设置窗口系统属性
        getWindow().setAttributes(params);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // With an empty extra or invalid JSON, deviceInfo keeps its previous value, which is null
        // on first start, and the buttons stay inert.
        String deviceStr = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(deviceStr))
        {
            return;
        }
        try
        {
            this.deviceInfo = new JSONObject(deviceStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Any touch no view consumes closes the sheet without setting a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        finish();
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // itemLayout is registered as a listener but matches no branch. Being clickable, it
        // absorbs taps inside the sheet so they do not reach onTouchEvent and close it.
        if(this.deviceInfo == null)
        {
            return;
        }
        
        if(v == this.deleteButton)
        {// 删除菜单按钮
            try
            {
                JSONObject jsonObject = new JSONObject();
                // Request shape, e.g. {"method":"device.UnBind","params":{"sn":"..."}}; a missing
                // "sn" is sent as an empty string by optString.
                jsonObject.put("method", "device.UnBind");
                JSONObject params = new JSONObject();
                params.put("sn", this.deviceInfo.optString("sn"));
                jsonObject.put("params", params);
                // Called synchronously on the UI thread, and its string reply is parsed at once.
                String result = AdkBridge.deleteItem(jsonObject.toString());
                JSONObject resultObj = new JSONObject(result);
                if(resultObj != null)
                {
                    if(resultObj.optInt("code") == 0)
                    {
                        // Example: {"code":0,"at":7} starts polling getAsyncResult(7), while
                        // {"code":0,"at":0} takes the immediate-success branch.
                        this.retryTime = resultObj.optInt("at");
                        if(retryTime != 0)
                        {
                            // The dialog shows before the first poll, which runs at once and may
                            // already end it; later polls are spaced 250 ms apart through the handler.
                            showLoadingDialog();
                            checkDeleteResult(retryTime);
                            return;
                        }
                        else
                        {
                            AppUtil.showToast(this, getString(R.string.del_success), Toast.LENGTH_LONG);
                            setResult(1000);
                            finish();
                            return;
                        }
                    }
                    else
                    {
                        // A non-zero code shows the mapped error text and keeps the sheet open, so
                        // the user can retry or cancel.
                        AppUtil.showToast(this, String.format(getString(R.string.del_failed), ErrorMessageUtil.getErrorString(this, resultObj.optInt("code"))), Toast.LENGTH_LONG);
                    }
                }
                else
                {
                    AppUtil.showToast(this, String.format(getString(R.string.del_failed), getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                // Reached when the reply cannot be parsed as JSON, or when building the request
                // fails.
                AppUtil.showToast(this, String.format(getString(R.string.del_failed), getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
                return;
            }
            return;
        }
        
        if(v == this.cancelButton)
        {// 取消删除菜单按钮
            finish();
            return;
        }
    }
    
    /**
     * The parameter carries the same value as the retryTime field. Reply codes: 0 means done,
     * 13001 means not ready, -1 means failed with optional details in "data", and anything else
     * also means failure. Every outcome except 13001 calls resetState.
     */
    private void checkDeleteResult(int retryTime)
    {
        String retryRequestResult = AdkBridge.getAsyncResult(retryTime);
        try
        {
            JSONObject retryResultObj = new JSONObject(retryRequestResult);
            if(retryResultObj != null)
            {
                if(retryResultObj.optInt("code") == 0)
                {
                    resetState();
                    AppUtil.showToast(this, getString(R.string.del_success), Toast.LENGTH_LONG);
                    setResult(1000);
                    finish();
                    return;
                }
                else if(retryResultObj.optInt("code") == 13001)
                {// 结果未就绪，稍后再查
                    // Schedules the next poll. Nothing bounds the number of retries other than a
                    // reply code other than 13001 or a JSON failure.
                    this.handler.sendEmptyMessageDelayed(13001, 250L);
                    return;
                }
                else if (retryResultObj.optInt("code") == -1)
                {
                    resetState();
                    JSONObject data = retryResultObj.optJSONObject("data");
                    if(data != null)
                    {
                        AppUtil.showToast(this, String.format(getString(R.string.del_failed), ErrorMessageUtil.getErrorStringByName(this, data.optString("code"))), Toast.LENGTH_LONG);
                    }
                    else
                    {
                        AppUtil.showToast(this, String.format(getString(R.string.del_failed), ErrorMessageUtil.getErrorString(this, retryResultObj.optInt("code"))), Toast.LENGTH_LONG);
                    }
                    return;
                }
                else
                {
                    // Unknown codes are reported through the numeric error map before the state is
                    // cleared.
                    AppUtil.showToast(this, String.format(getString(R.string.del_failed), ErrorMessageUtil.getErrorString(this, retryResultObj.optInt("code"))), Toast.LENGTH_LONG);
                    resetState();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AppUtil.showToast(this, String.format(getString(R.string.del_failed), getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
            resetState();
            return;
        }
        
    }
    
    /**
     * Zeroing retryTime stops an already-dispatched message from polling, and removeMessages drops
     * any that are still queued, so no late poll can toast or finish again.
     */
    private void resetState()
    {
        this.retryTime = 0;        
        dismissLoadingDialog();
        this.handler.removeMessages(13001);
    }
    
}
