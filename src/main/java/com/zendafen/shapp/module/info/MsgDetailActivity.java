/*
 * Shows the title, description and time of one message whose id arrives in the intent extra
 * "data". requestDetail sends msg.GetDetail through the bridge and gets an async handle.
 * showDetail then reads that handle, polling again every 250 ms through the handler while the code
 * is 13001, and fills the views on success. Leaving through the title-bar button or the back key
 * sets MessageListFragment.skipNextRefresh first, and onDestroy cancels the async call and clears
 * queued polls.
 */
package com.zendafen.shapp.module.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.main.fragment.MessageListFragment;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MsgDetailActivity";

    private CustomTitleBar titleBar;

    private ImageView leftButton = null;
    private TextView titleText = null;
    private TextView timeText = null;
    private TextView contentText = null;

    private int code = 0;
    /**
     * Handle of the detail request, reused by each retry poll and cancelled in onDestroy.
     */
    private int pendingAt;

    private JSONObject detail;

    /**
     * Polls the async result: a non-zero code other than 13001 ends polling with an error toast,
     * and code 0 ends polling and shows the data.
     */
    private void showDetail(int at){
        String result = AdkBridge.getAsyncResult(at);

        try{
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                if (jsonObject.optInt("code") != 0) {
                    if (jsonObject.optInt("code") == 13001){
                        handler.sendEmptyMessageDelayed(13001,250);
                    }else{
                        handler.removeMessages(13001);
                        AppUtil.showToast(this, String.format(getString(R.string.get_msg_detail_failed),ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code"))),Toast.LENGTH_LONG);
                    }
                } else {
                    handler.removeMessages(13001);
                    detail = jsonObject.optJSONObject("data");
                    if (detail != null) {
                        titleText.setText(detail.optString("title"));
                        contentText.setText(detail.optString("description"));

                        // The time sits in a JSON string under "ums", so it is parsed separately;
                        // its params.time is in seconds and is multiplied by 1000 for the
                        // formatter, so 1 becomes 1000 ms.
                        String ums = detail.optString("ums");
                        JSONObject jsonObject2 = new JSONObject(ums);
                        if (jsonObject2 != null) {
                            if (jsonObject2.optJSONObject("params") != null) {
                                long unixTime = jsonObject2.optJSONObject("params").optLong("time", 0);
                                // A missing or non-positive time leaves the time view as laid out.
                                if (unixTime > 0) {
                                    String timeString = AppUtil.formatDate("yyyy-MM-dd HH:mm:ss",unixTime * 1000) ;
                                    timeText.setText(timeString);
                                }
                            }
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            handler.removeMessages(13001);
        }
    }

    /**
     * Sends the detail request for the given message id and starts polling when the reply carries
     * a non-zero handle.
     */
    private void requestDetail(String guid){
        try{
            JSONObject object = new JSONObject();
            object.put("method","msg.GetDetail");

            JSONObject params = new JSONObject();
            params.put("mid",guid);
            object.put("params",params);

            String result = AdkBridge.sendBrowseRequest(object.toString());
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == 0 && jsonObject.optInt("at") != 0) {
                    pendingAt = jsonObject.optInt("at");
                    showDetail(pendingAt);
                } else {
                    // Code 0 without a handle shows nothing and no toast.
                    if (jsonObject.optInt("code") == 0){

                    }else{
                        AppUtil.showToast(this, String.format(getString(R.string.get_msg_detail_failed),ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code"))),Toast.LENGTH_LONG);
                    }
                }
            }else{
                AppUtil.showToast(this, String.format(getString(R.string.get_msg_detail_failed),getString(R.string.data_is_empty)),Toast.LENGTH_LONG);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Only the retry message is handled; it repeats the poll on the stored handle.
            if (msg.what == 13001){
                showDetail(pendingAt);
            }

            return false;
        }
    });

    @Override
    public void onClick(View v) {
        if (v == leftButton){
            MessageListFragment.skipNextRefresh = true;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_activity_msg_detail);

        titleBar = (CustomTitleBar)findViewById(R.id.activity_msg_detail_title);
        leftButton = titleBar.getTitleBarLeft();
        leftButton.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.msg_detail_title);
        timeText = (TextView)findViewById(R.id.msg_detail_time);
        contentText = (TextView)findViewById(R.id.msg_detail_content);

        // The message id arrives under the "data" extra; without it no request is sent and the
        // views keep their layout text.
        code = getIntent().getIntExtra("code",0);
        String guid = getIntent().getStringExtra("data");

        if (!TextUtils.isEmpty(guid)){
            requestDetail(guid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the outstanding async call before queued polls are dropped, so no retry runs
        // after the activity is gone.
        AdkBridge.cancelAsyncCall(pendingAt);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the flag and finishes, but still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            MessageListFragment.skipNextRefresh = true;
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
