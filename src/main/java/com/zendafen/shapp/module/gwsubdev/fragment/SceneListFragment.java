/*
 * Shows the scene list of one gateway as a three-column grid and keeps its online flag current
 * while the page is visible. The serial number, serve name and scene list come from the host
 * GwDevicesActivity in onActivityCreated. A pull-to-refresh sends a cache-refresh request and
 * polls its async result through the handler every 250 ms until a final code arrives. Separately,
 * a one-second handler tick reads the gateway state and redraws only when it changed. The
 * lifecycle and visibility callbacks start that tick and stop it, and onStop drops every queued
 * message.
 */
package com.zendafen.shapp.module.gwsubdev.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.GridSpacingDecoration;
import com.zendafen.shapp.module.gwsubdev.GwDevicesActivity;
import com.zendafen.shapp.module.gwsubdev.list.SubDeviceAdapter;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneListFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {



    /**
     * Log tag, also used for the periodic refresh debug line.
     */
    public static final String TAG = "SceneListFragment";

    private View rootView;
    private ImageView noDeviceImage;
    private SwipeRefreshLayout swipeRefresh;
    private SubDeviceAdapter adapter;

    private String serialNumber;
    private String serveName;
    private RecyclerView recyclerView;
    /**
     * Held by reference from the host activity and replaced after each successful refresh;
     * loadState and updateList assume it is set, so onActivityCreated must run before either.
     */
    private List<JSONObject> sceneList;

    /**
     * Async handle returned by the refresh request, kept so the 13001 retry message can poll the
     * same call again.
     */
    private int pendingAt;

    /**
     * Last raw state string read from the bridge; comparing against it lets the periodic tick skip
     * redraws when nothing changed.
     */
    private String lastState = null;
    private boolean stateChanged = false;
    private boolean online = false;


    /**
     * Rebuilds the grid from the given list and pads it so that a short list sits lower in the
     * screen rather than at the very top.
     */
    private void updateList(List<JSONObject> sceneItemList){
        if (sceneItemList.size() <= 0){
            noDeviceImage.setVisibility(View.VISIBLE);
        }else{
            noDeviceImage.setVisibility(View.GONE);
        }

        // Row count is the item count divided by three, rounded up to match the three-column
        // GridLayoutManager: 7 items give 3 rows, 6 give 2.
        int row;
        if (sceneItemList.size() % 3 == 0){
            row = sceneItemList.size() / 3;
        }else{
            row = sceneItemList.size() / 3 + 1;
        }

        // Usable height is the screen height minus 82 dp and the status bar height.
        int contentAreaHeight = AppUtil.getScreenHeight((Context) getActivity())
                - AppUtil.dpToPx(getActivity(), 82.0F)
                - AppUtil.getStatusBarHeight(getActivity());

        // If the rows fit, a third of the leftover height becomes top padding; at 1 px per dp with
        // 600 px usable and 2 rows, 600 > 208, so the top padding is (600 - 200) / 3 = 133 px.
        if (contentAreaHeight > row * AppUtil.dpToPx(getActivity(), 104.0F)){
            int diff = contentAreaHeight - row * AppUtil.dpToPx(getActivity(), 100.0F);
            recyclerView.setPadding(
                    AppUtil.dpToPx(getActivity(),4.0F),
                    diff * 1 / 3,
                    AppUtil.dpToPx(getActivity(),4.0F),
                    0);
        }else{
            recyclerView.setPadding(
                    AppUtil.dpToPx(getActivity(),4.0F),
                    AppUtil.dpToPx(getActivity(),4.0F),
                    AppUtil.dpToPx(getActivity(),4.0F),
                    AppUtil.dpToPx(getActivity(),4.0F));
        }

        // The adapter is created once and then reused, so later calls only swap its data and the
        // online flag.
        if (adapter == null){
            adapter = new SubDeviceAdapter(getActivity(),sceneItemList,online);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setDevices(sceneItemList,online);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取网关状态
     */
    private void loadState(boolean switchPage) {
        // Returns early without touching stateChanged or online when there is no serial number or
        // the scene list is empty.
        if (TextUtils.isEmpty(serialNumber)){
            return;
        }

        if (sceneList.size() <= 0){
            return;
        }

        try{
            //构建json对象
            JSONObject object = new JSONObject();
            object.put("method", "device.GetBaseState");

            JSONObject params = new JSONObject();
            params.put("sn",serialNumber);
            object.put("params", params);

            String state = AdkBridge.readItem(object.toString());
            if (lastState == null || (!TextUtils.equals(state,lastState)) || (!switchPage)){
                stateChanged = true;
                lastState = state;
                JSONObject jsonObject = new JSONObject(state);
                if (jsonObject.optInt("code") == 0){
                    JSONArray array = jsonObject.optJSONArray("data");
                    // The online flag is taken only when data holds exactly one entry; any other
                    // reply keeps the previous value.
                    if (array != null && array.length() == 1){
                        if (array.getJSONObject(0) != null){
                            online = array.getJSONObject(0).optBoolean("online");
                        }
                    }
                }
            }else {
                stateChanged = false;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the async result for handle at: code 0 finishes the refresh, 13001 schedules another
     * poll in 250 ms, and any other code stops the spinner and shows the error text.
     */
    private void fetchScenes(int at){
        String result = AdkBridge.getAsyncResult(at);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null){
                if (jsonObject.optInt("code") == 0){
                    swipeRefresh.setRefreshing(false);
                    handler.removeMessages(13001);
                    // Takes a fresh list reference from the host activity, then forces a state
                    // read so the redraw uses the current online flag.
                    sceneList = ((GwDevicesActivity)getActivity()).getScenes();
                    loadState(false);
                    updateList(sceneList);
                }else if (jsonObject.optInt("code") == 13001){
                    handler.sendEmptyMessageDelayed(13001,250);
                }else{
                    swipeRefresh.setRefreshing(false);
                    handler.removeMessages(13001);
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.refresh_failed),ErrorMessageUtil.getErrorString(getActivity(), jsonObject.optInt("code"))),Toast.LENGTH_LONG);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            swipeRefresh.setRefreshing(false);
            handler.removeMessages(13001);
        }
    }

    /**
     * Message 13001 repeats the scene poll; message 1000 is the one-second state tick, which
     * reschedules itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 13001){
                fetchScenes(pendingAt);
            }else if (msg.what == 1000){
                Log.d(TAG,"定时刷新情景模式状态");
                loadState(true);
                if (stateChanged) {
                    updateList(sceneList);
                }
                // Removing before sending keeps at most one tick in the queue even if a start call
                // also posted one.
                handler.removeMessages(1000);
                handler.sendEmptyMessageDelayed(1000,1000);
            }
            return false;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates through the skin manager's inflater so skinned resources apply to this layout.
        rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_gw_scene,container,false);

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container_gw_scene_list);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        recyclerView = (RecyclerView)rootView.findViewById(R.id.gw_scene_recyclerview);

        // 使用GridView布局管理器

        GridLayoutManager manager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(manager);

        // 创建自定义的ItemDecoration
        GridSpacingDecoration itemDecoration;

        // With a skin, the click-region drawable comes from the skin; otherwise the decoration
        // gets the plain resource id.
        if (SkinManager.getInstance().hasSkin()){
            itemDecoration = new GridSpacingDecoration(getActivity(),
                    AppUtil.dpToPx(getActivity(), 4.0F),AppUtil.dpToPx(getActivity(), 4.0F),
                    SkinManager.getInstance().getDrawable(R.drawable.click_region_h));
        }else{
            itemDecoration = new GridSpacingDecoration(getActivity(),
                    AppUtil.dpToPx(getActivity(), 4.0F),AppUtil.dpToPx(getActivity(), 4.0F),
                    R.drawable.click_region_h);
        }
        // 把自定义的ItemDecoration设置进RecyclerView中
        recyclerView.addItemDecoration(itemDecoration);

        noDeviceImage = (ImageView)rootView.findViewById(R.id.gw_scene_no_dev_img);

        return rootView;
    }

    /**
     * With showRefreshBar true, asks the bridge to refresh the cached sub-list and polls the async
     * result; with false, only rereads the state and redraws from the current list.
     */
    public void refresh(boolean showRefreshBar){

        if (showRefreshBar){
            try {
                JSONObject object = new JSONObject();
                object.put("method","device.FleshCacheSubList");

                JSONObject innerObject = new JSONObject();
                innerObject.put("serve",serveName);
                innerObject.put("sn",serialNumber);

                object.put("params",innerObject);
                String result = AdkBridge.sendBrowseRequest(object.toString());
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null){
                    // A zero code with a zero handle means there is nothing to poll, so the
                    // spinner stops without a toast.
                    if (jsonObject.optInt("code") == 0 && jsonObject.optInt("at") != 0){
                        pendingAt = jsonObject.optInt("at");
                        fetchScenes(pendingAt);
                    }else{
                        swipeRefresh.setRefreshing(false);
                        if (jsonObject.optInt("code") != 0){
                            AppUtil.showToast(getActivity(), String.format(getString(R.string.refresh_failed),ErrorMessageUtil.getErrorString(getActivity(), jsonObject.optInt("code"))),Toast.LENGTH_LONG);
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                swipeRefresh.setRefreshing(false);
            }
        }else{
            loadState(false);
            Log.d(TAG,"sceneItemList.size() == "+sceneList.size());
            updateList(sceneList);
        }
    }

    /**
     * The host must be a GwDevicesActivity, since all three values are read through that cast.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        serialNumber = ((GwDevicesActivity)getActivity()).getSn();
        serveName = ((GwDevicesActivity)getActivity()).getServe();
        sceneList = ((GwDevicesActivity)getActivity()).getScenes();
    }

    // Starts the periodic state refresh when the flag is false, stops it otherwise
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden){
            //To resume
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000,1000);
        }else{
            //To stop
            handler.removeMessages(1000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Starts the periodic state refresh when the flag is true, stops it otherwise
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser){
            //To resume
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000,1000);
        }else{
            //To stop
            handler.removeMessages(1000);
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Redraws from local data first, then starts the tick only when the fragment is the visible
     * page.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh(false);
        //if the current fragment is seen
        if (getUserVisibleHint()){
            //To resume
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000,1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the tick is removed here; a pending scene poll can still run until onStop.
        handler.removeMessages(1000);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears both the tick and any queued 13001 polls.
        handler.removeCallbacksAndMessages(null);
    }
}
