/*
 * Searches the local network for devices, and on a tap hands the chosen one to the bus gateway add
 * screen. Each onResume sends device.Discover, which replies with an async id "at".
 * handleSearchResult polls that id through AdkBridge.getAsyncResult. Code 13001 means the search
 * is still running: the list is updated when its size changes and the next poll is queued one
 * second later through handler message 13001. Code 0 ends the search with the final list or a
 * failure tip, and any other code stops it with a toast.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.devmanage.adapter.SearchedDevAdapter;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网添加设备
 */
public class SearchDevActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CustomTitleBar titleBar;

    private ImageView backButton;
    private ImageView refreshButton;

    private ListView listView;

    private ProgressBar progressBar;

    private TextView failedTips;

    private SearchedDevAdapter adapter;

    private List<JSONObject> devList = new ArrayList<JSONObject>();
    /**
     * Async id of the running search, as returned by device.Discover; stopSearch resets it to 0.
     */
    private int searchAt = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_search_dev);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_search_dev_title);
        backButton = titleBar.getTitleBarLeft();
        refreshButton = titleBar.getTitleBarRight();

        listView = (ListView) findViewById(R.id.searched_dev_list);

        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.search_dev_progress);
        failedTips = (TextView) findViewById(R.id.search_dev_failed_tips);

        // When a skin is active, the list divider and the refresh icon are taken from it.
        if (SkinManager.getInstance().hasSkin()) {
            listView.setDivider(SkinManager.getInstance().getDrawable(R.drawable.divider_common));
            listView.setDividerHeight(AppUtil.dpToPx(this, 0.5f));

            SkinManager.getInstance().setImageSrc(refreshButton, R.drawable.btn_title_refresh);
        }
    }

    /**
     * 获取异步通知结果
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The message code matches the "still searching" status code, and each message
            // triggers one poll of the current search id.
            if (msg.what == 13001) {
                handleSearchResult(searchAt);
            }
            return false;
        }
    });

    /** Lists the devices found so far. */
    private void showDevices(JSONArray data) {
        // Replaces the shown devices with the reply's full array; the adapter is created on the
        // first call and reused after that.
        devList.clear();

        for (int i = 0; i < data.length(); i++) {
            devList.add(data.optJSONObject(i));
        }
        if (adapter == null) {
            adapter = new SearchedDevAdapter(this, devList);
            listView.setAdapter(adapter);
        } else {
            adapter.setDevices(devList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理异步结果返回
     *
     * @param at 异步id
     */
    private void handleSearchResult(int at) {
        String ret = AdkBridge.getAsyncResult(at);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(ret);
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == 0) {
                    // 返回0表示搜索设备结束
                    stopSearch();

                    progressBar.setVisibility(View.GONE);

                    if (jsonObject.optJSONArray("data") == null
                            || jsonObject.optJSONArray("data").length() == 0) {
                        failedTips.setVisibility(View.VISIBLE);
                    } else {
                        showDevices(jsonObject.optJSONArray("data"));
                    }
                } else if (jsonObject.optInt("code") == 13001) {
                    if (jsonObject.optJSONArray("data") != null) {
                        // The list is redrawn only when nothing is shown yet or the device count
                        // changed. For example, with 2 devices shown and 2 in the new reply,
                        // nothing is redrawn even if the entries differ.
                        if (devList.size() == 0 || (devList.size() != jsonObject.optJSONArray("data").length())) {
                            showDevices(jsonObject.optJSONArray("data"));
                        }
                    }

                    // Polling continues every second until a reply with any code other than 13001
                    // arrives.
                    handler.sendEmptyMessageDelayed(13001, 1000L);
                } else {
                    // Any other code ends polling and reports the error text for that code.
                    stopSearch();

                    String errStr = String.format(getString(R.string.LAN_scan_failed), ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code")));
                    AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed also ends polling.
            stopSearch();
        }
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        // Removing any queued poll first keeps an earlier search from polling alongside the new
        // one.
        handler.removeMessages(13001);

        progressBar.setVisibility(View.VISIBLE);
        failedTips.setVisibility(View.GONE);

        JSONObject root;

        try {
            root = new JSONObject();
            root.put("method", "device.Discover");
            JSONObject params = new JSONObject();
            root.put("params", params);

            String ret = "";

            ret = AdkBridge.sendBrowseRequest(root.toString());
            JSONObject jsonObject;
            jsonObject = new JSONObject(ret);
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == 0) {
                    int resultId = jsonObject.optInt("at");
                    // A zero id starts no polling; otherwise the first poll runs at once.
                    if (resultId != 0) {
                        searchAt = resultId;
                        handleSearchResult(searchAt);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    String errStr = String.format(getString(R.string.LAN_scan_failed), ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code")));
                    AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                String errStr = String.format(getString(R.string.LAN_scan_failed), getString(R.string.data_is_empty));
                AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * 停止搜索
     */
    private void stopSearch() {
        // Clears the id, hides progress and drops queued polls, which ends the polling loop.
        searchAt = 0;
        progressBar.setVisibility(View.GONE);
        handler.removeMessages(13001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Polling stops while hidden. searchAt is kept, but onResume starts a new search anyway.
        handler.removeMessages(13001);

        super.onPause();
    }

    @Override
    protected void onResume() {

        // Every resume, including the first, begins a fresh discovery.
        startSearch();

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == refreshButton) {
            // The visible progress bar marks a search in progress, so refresh is ignored until it
            // is hidden.
            if (progressBar.getVisibility() != View.VISIBLE) {
                startSearch();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            JSONObject obj = devList.get(position);
            if (obj != null) {
                // The selected entry in devList is tagged as a bus gateway before being sent to
                // the add screen.
                obj.put("cata", "GW");
                obj.put("type", "GW_Bus");

                // 总线网关,显示添加设备页面
                Intent intent = new Intent(this, BusGwAddActivity.class);
                intent.putExtra("flag", "discory_add");
                intent.putExtra("data", obj.toString());
                startActivity(intent);

                // This screen closes after the add screen is opened.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
