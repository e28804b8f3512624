/*
 * Builds and shows a two-column grid of device rows on the home screen, using JSON requests sent
 * through AdkBridge. onCreate() fetches the node list and flattens each node into a header row
 * followed by body, room or channel rows. onResume() then fills in state and binds the adapter.
 * While the fragment is visible, a Handler polls device.GetBaseState every second and redraws only
 * when the raw reply string differs from the last one. Pull-to-refresh starts
 * device.FleshCacheList, polls getAsyncResult every 250 ms with the returned timestamp until it
 * finishes, then rebuilds the rows. devItems, lastState/stateChanged and the static flags are
 * shared across these paths, all on the Handler's thread.
 */
package com.zendafen.shapp.module.main.fragment;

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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.callback.OnActionListener;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.listener.OnItemLongClickListener;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.main.homedev.HomeDevAdapter;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, OnActionListener
{
    private static final String TAG = "HomeFragment";

    private RecyclerView devRecycler;
    /**
     * Created on the first updateAdapter() call and reused afterwards through setItems(), so only
     * one adapter is ever bound to devRecycler.
     */
    private HomeDevAdapter adapter;
    private View rootView;

    /**
     * Set from outside to ask for a rebuild of the row list on the next call to onResume(). onResume() clears it
     * after rebuilding.
     */
    public static boolean devListDirty = false;
    /**
     * Set true once device.FleshCacheList returns a nonzero timestamp, and cleared by
     * stopRefresh() when the async poll ends or the view is destroyed.
     */
    public static boolean syncInProgress = false;

    //开启异步同步后返回的时间戳
    private int serverTimestamp;

    //设备列表（已封装的设备）
    private List<JSONObject> devItems = new ArrayList<>();

    /**
     * Column count of the grid; getSpanSize() gives room and channel rows 1 span and every other
     * row 2, so with the value 2 two gwRoom rows share a line while headers and bodies take the
     * full width.
     */
    public static int spanCount = 2;

    //异步同步状态变更控制 如果每次都从服务器同步数据 界面就会频繁刷新，所以加了状态变更的控制
    private String lastState = null;
    /**
     * Written by refreshDeviceStates() and read and reset by the INTERVAL_COUNT branch of handler,
     * so it only ever reflects the most recent poll.
     */
    private boolean stateChanged = false;

    //view
    private ImageView noDevImage;

    private SwipeRefreshLayout swipeRefresh;

    private View netWarningView;
    private TextView netWarningDesc;

    /**
     * Lets buildDevItems() return silently the first time it sees code 13006; it is never reset in
     * this class, so any later 13006 shows the failure toast.
     */
    private int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated through SkinManager's inflater rather than the inflater passed
        // in.
        rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_home, container, false);

        devRecycler = (RecyclerView) rootView.findViewById(R.id.fragment_common_dev_recyclerview);
        netWarningView = rootView.findViewById(R.id.commons_net_warning_view);
        netWarningView.setOnClickListener(this);
        netWarningDesc = (TextView) rootView.findViewById(R.id.net_warning_desc);
        devRecycler.setHasFixedSize(true);

        //设置列表的网格排列方式
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        devRecycler.setLayoutManager(manager);
        // The lookup reads the devItems field at layout time, so after devItems is reassigned and
        // the adapter is notified, spans follow the new list.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (devItems.get(position).opt("itemType").equals("gwRoom") || devItems.get(position).opt("itemType").equals("IPCChannel"))
                    return 1;
                return 2;
            }
        });

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_common_dev_list);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user pull always takes the synchronous path, which starts a server-side sync
                // rather than just re-reading states.
                refreshDevices(true);
            }
        });

        noDevImage = (ImageView) rootView.findViewById(R.id.fragment_common_no_dev_img);

        //滚动距离必须超过touchSlop，才认为是滑动
        int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        // touchSlop is only logged; no scroll handling here uses it.
        Log.d(TAG, "touchSlop == " + touchSlop);

        return rootView;
    }

    //获取dev标签
    private String getDevTypes(JSONObject sub)
    {
        // Returns the distinct channel categories of a sub tree joined by commas, with AlarmZone
        // skipped and HVAC refined by its type, plus a trailing IPC if any ipcs exist. For
        // example, channels Light, HVAC with type containing AirCondition, Light and AlarmZone,
        // plus one ipc, give "Light,AirCondition,IPC".
        String devTypes = "";
        if (sub != null)
        {
            try
            {
                JSONArray chAdvArray = sub.optJSONArray("channels");
                if (chAdvArray != null && chAdvArray.length() > 0)
                {
                    for (int j = 0; j < chAdvArray.length(); j++)
                    {
                        JSONObject chAdvObj = chAdvArray.getJSONObject(j);

                        String cata = chAdvObj.optString("cata");
                        if (!TextUtils.equals(cata, "AlarmZone"))
                        {
                            // The type is checked in the order AirCondition, FreshWind,
                            // GroundHeater and the first match wins; an HVAC channel matching none
                            // stays "HVAC".
                            if (TextUtils.equals("HVAC", cata))
                            {
                                String type = chAdvObj.optString("type");
                                if (!TextUtils.isEmpty(type))
                                {
                                    if (type.contains("AirCondition"))
                                    {
                                        cata = "AirCondition";
                                    } else if (type.contains("FreshWind"))
                                    {
                                        cata = "FreshWind";
                                    } else if (type.contains("GroundHeater"))
                                    {
                                        cata = "GroundHeater";
                                    }
                                }
                            }

                            // A category is skipped when the accumulated string already contains
                            // it as text, which keeps the list free of repeats.
                            if (!TextUtils.isEmpty(cata) && !devTypes.contains(cata))
                            {
                                devTypes += cata + ",";
                            }
                        }
                    }

                    if (devTypes.length() > 0)
                    {
                        // Drops the trailing comma left by the loop, so "Light,Curtain," becomes
                        // "Light,Curtain".
                        devTypes = devTypes.substring(0, devTypes.length() - 1);
                    }
                }

                // IPC is added once no matter how many ipcs there are, and this check runs even
                // when channels is missing or empty.
                JSONArray ipcAdvArray = sub.optJSONArray("ipcs");
                if (ipcAdvArray != null && ipcAdvArray.length() > 0)
                {
                    if (devTypes.length() > 0)
                    {
                        devTypes += ",IPC";
                    } else
                    {
                        devTypes = "IPC";
                    }
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return devTypes;
    }

    //获取dev标签
    private String getDevTypesForPos(int posId, JSONObject sub)
    {
        // Same tagging as getDevTypes(), but only channels and ipcs whose posId equals the given
        // room id count. optInt() returns 0 for a missing posId, so entries without one fall under
        // a room with id 0.
        String devTypes = "";
        if (sub != null)
        {
            try
            {
                JSONArray chAdvArray = sub.optJSONArray("channels");
                if (chAdvArray != null && chAdvArray.length() > 0)
                {
                    for (int j = 0; j < chAdvArray.length(); j++)
                    {
                        JSONObject chAdvObj = chAdvArray.getJSONObject(j);
                        if (chAdvObj != null && chAdvObj.optInt("posId") == posId)
                        {
                            String cata = chAdvObj.optString("cata");
                            if (!TextUtils.equals(cata, "AlarmZone"))
                            {
                                if (TextUtils.equals("HVAC", cata))
                                {
                                    String type = chAdvObj.optString("type");
                                    if (!TextUtils.isEmpty(type))
                                    {
                                        if (type.contains("AirCondition"))
                                        {
                                            cata = "AirCondition";
                                        } else if (type.contains("FreshWind"))
                                        {
                                            cata = "FreshWind";
                                        } else if (type.contains("GroundHeater"))
                                        {
                                            cata = "GroundHeater";
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(cata) && !devTypes.contains(cata))
                                {
                                    devTypes += cata + ",";
                                }
                            }
                        }
                    }

                    if (devTypes.length() > 0)
                    {
                        devTypes = devTypes.substring(0, devTypes.length() - 1);
                    }
                }

                JSONArray ipcAdvArray = sub.optJSONArray("ipcs");
                if (ipcAdvArray != null && ipcAdvArray.length() > 0)
                {
                    for (int j = 0; j < ipcAdvArray.length(); j++)
                    {
                        JSONObject ipcAdvObj = ipcAdvArray.getJSONObject(j);
                        if (ipcAdvObj != null && ipcAdvObj.optInt("posId") == posId)
                        {
                            if (devTypes.length() > 0)
                            {
                                devTypes += ",IPC";
                            } else
                            {
                                devTypes = "IPC";
                            }
                            // Stops after the first ipc in this room, so IPC appears at most once
                            // per room.
                            break;
                        }
                    }
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return devTypes;
    }

    /**
     * 下拉更新设备
     */
    private void refreshDevices(boolean isSynchronous)
    {
        // true comes from a user pull and starts an async server sync; false only re-reads device
        // states and redraws the existing rows.
        if (isSynchronous)
        {
            //开启设备同步
            try
            {
                JSONObject auReqJson = new JSONObject();
                auReqJson.put("method", "device.FleshCacheList");
                JSONObject paramJson = new JSONObject();
                paramJson.put("serve", "all");
                auReqJson.put("params", paramJson);

                // The reply comes back as a string from the bridge; new JSONObject() throws
                // JSONException on text that is not an object, which lands in the catch below and
                // stops the spinner.
                String auRespJsonStr = AdkBridge.sendBrowseRequest(auReqJson.toString());
                JSONObject resultJson = new JSONObject(auRespJsonStr);
                if (resultJson == null)
                {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                // Both conditions must hold to start polling. For example, a reply of code 0 with
                // at 57 stores 57 and calls refreshWithTimestamp(57) at once, and later polls
                // reuse serverTimestamp through handler.
                if (resultJson.optInt("code") == 0 && resultJson.optInt("at") != 0)
                {
                    serverTimestamp = resultJson.optInt("at");
                    syncInProgress = true;

                    //节点开启异步同步成功
                    refreshWithTimestamp(serverTimestamp);


                } else
                {
                    // The spinner stops on every failure, but the toast appears only for a nonzero
                    // code, so code 0 with at 0 ends without a message.
                    swipeRefresh.setRefreshing(false);
                    //节点设备异步同步失败
                    if (resultJson.optInt("code") != 0)
                    {
                        AppUtil.showToast(getActivity(), String.format(getString(R.string.refresh_failed),
                                ErrorMessageUtil.getErrorString(getActivity(), resultJson.optInt("code"))), Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                swipeRefresh.setRefreshing(false);
            }

        } else
        {
            // The non-sync path keeps the current rows, forces a state read and rebinds;
            // onResume() uses it to show the rows built in onCreate().
            swipeRefresh.setRefreshing(false);
            //刷新当前设备状态
            refreshDeviceStates(true);
            updateAdapter();
        }
    }

    /**
     * 通过node与sub层构建设备数据
     */
    private List<JSONObject> buildDevItems()
    {
        // Produces the row list: for each node from device.GetList, one header row, then rows
        // built from that node's device.GetSubList data. For example, a GW node with rooms shown
        // and 3 rooms yields gwHeader plus 3 gwRoom rows with roomIndex 0, 1, 2 and roomNum 3. An
        // IPC node with 4 channels and isShowSub true yields IPCHeader plus 4 IPCChannel rows.
        List<JSONObject> listItems = new ArrayList<>();
        JSONObject auReqJsonParams = new JSONObject();
        try
        {
            auReqJsonParams.put("method", "device.GetList");
            JSONObject paramJson = new JSONObject();
            paramJson.put("serve", "all");
            auReqJsonParams.put("params", paramJson);

            String auRespJsonStr = AdkBridge.sendBrowseRequest(auReqJsonParams.toString());
            JSONObject auRespJson = new JSONObject(auRespJsonStr);
            int retCode = auRespJson.optInt("code");

            if (retCode == 0)
            {
                JSONArray dataArray = auRespJson.optJSONArray("data");
                for (int i = 0; dataArray != null && i < dataArray.length(); i++)
                {
                    JSONObject node = dataArray.optJSONObject(i);
                    if (null != node)
                    {
                        JSONObject devJson = new JSONObject();
                        // Any node whose cata is not GW is handled as an IPC node.
                        if (TextUtils.equals(node.optString("cata"), "GW"))
                        {
                            devJson.put("itemType", "gwHeader");
                        } else
                        {
                            devJson.put("itemType", "IPCHeader");
                        }
                        // Header and body rows hold the same node object under "data", so the
                        // channelNum added to the node further down is visible through the header
                        // row too.
                        devJson.put("data", node);

                        listItems.add(devJson);

                        //获取sub级内容
                        JSONObject auReqSubJsonParams = new JSONObject();
                        auReqSubJsonParams.put("method", "device.GetSubList");
                        JSONObject subParamJson = new JSONObject();
                        subParamJson.put("serve", node.optString("serve"));
                        subParamJson.put("sn", node.optString("sn"));
                        auReqSubJsonParams.put("params", subParamJson);

                        // One GetSubList request is sent per node, so building the list costs one
                        // request plus one per node.
                        String subRespJsonStr = AdkBridge.sendBrowseRequest(auReqSubJsonParams.toString());
                        JSONObject subRespJson = new JSONObject(subRespJsonStr);
                        if (null == subRespJson) continue;
                        JSONObject devItemJson;

                        //获取sub后 创建body
                        if (subRespJson.optInt("code") == 0 && subRespJson.optJSONObject("data") != null)
                        {
                            JSONObject sub = subRespJson.optJSONObject("data");
                            String devTypes = getDevTypes(sub);

                            if (TextUtils.equals(node.optString("cata"), "GW"))
                            {
                                //GW_Wifi 不显示房间
                                if (TextUtils.equals(node.optString("type"), "GW_Wifi"))
                                {
                                    devItemJson = new JSONObject();
                                    devItemJson.put("itemType", "gwBody");
                                    devItemJson.put("subDevTypes", devTypes);
                                    devItemJson.put("data", node);
                                    listItems.add(devItemJson);

                                }else
                                {
                                    //showRooms的键为   用户名_gatewaysn_showRooms
                                    boolean showRooms = PreferenceUtil.getBoolean(PreferenceUtil.getString("UserName", null) + "_" + node.optString("sn") + "_showRooms", false);

                                    JSONArray rooms = sub.optJSONArray("rooms");

                                    // Room rows are used only when the per-user, per-gateway flag
                                    // is set and the gateway has rooms; otherwise a single gwBody
                                    // row carries the tags for the whole gateway.
                                    if (showRooms && rooms != null && rooms.length() > 0)
                                    {
                                        //GW 房间列表
                                        for (int p = 0; p < rooms.length(); p++)
                                        {
                                            // Each room's id is matched against channel and ipc
                                            // posId, so each room row carries only its own device
                                            // tags.
                                            devTypes = getDevTypesForPos(rooms.getJSONObject(p).optInt("id"), sub);

                                            devItemJson = new JSONObject();
                                            devItemJson.put("roomIndex", p);
                                            devItemJson.put("roomNum", rooms.length());
                                            devItemJson.put("itemType", "gwRoom");
                                            devItemJson.put("roomDevTypes", devTypes);
                                            devItemJson.put("data", node);
                                            devItemJson.put("roomData", rooms.getJSONObject(p));
                                            listItems.add(devItemJson);
                                        }

                                    } else
                                    {
                                        //GW
                                        devItemJson = new JSONObject();
                                        devItemJson.put("itemType", "gwBody");
                                        devItemJson.put("subDevTypes", devTypes);
                                        devItemJson.put("data", node);
                                        listItems.add(devItemJson);
                                    }
                                }

                            } else
                            {
                                //IPC
                                boolean isShowSub = PreferenceUtil.getBoolean("isShowSub_" + node.optString("sn"), true);

                                JSONArray chAdvArray = sub.optJSONArray("channels");
                                if (chAdvArray != null)
                                    node.put("channelNum", chAdvArray.length());

                                // A single-channel IPC, or one with no channels array, always
                                // stays one IPCBody row.
                                if (chAdvArray != null && chAdvArray.length() > 1 && isShowSub)
                                {
                                    //IPC
                                    for (int k = 0; k < chAdvArray.length(); k++)
                                    {
                                        devItemJson = new JSONObject();
                                        devItemJson.put("channelIndex", k);
                                        devItemJson.put("channelNum", chAdvArray.length());
                                        devItemJson.put("itemType", "IPCChannel");
                                        devItemJson.put("data", node);
                                        devItemJson.put("channelData", chAdvArray.getJSONObject(k));

                                        listItems.add(devItemJson);
                                    }
                                } else
                                {
                                    devItemJson = new JSONObject();
                                    devItemJson.put("itemType", "IPCBody");
                                    devItemJson.put("data", node);
                                    listItems.add(devItemJson);
                                }
                            }

                        } else
                        {
                            if (node == null) continue;

                            // When GetSubList fails or has no data, the node still gets a plain
                            // body row with no type tags, so it stays on screen.
                            devItemJson = new JSONObject();
                            if (TextUtils.equals(node.optString("cata"), "GW"))
                            {
                                devItemJson.put("itemType", "gwBody");
                            } else
                            {
                                devItemJson.put("itemType", "IPCBody");
                            }
                            devItemJson.put("data", node);
                            listItems.add(devItemJson);
                        }
                    }
                }

            } else
            {
                // On the first 13006 the method returns the empty list without a toast; the
                // request is not re-sent here.
                if (retCode == 13006 && retryCount == 0)
                {
                    retryCount++;
                    return listItems;
                }

                AppUtil.showToast(getActivity(), String.format(
                        getString(R.string.get_dev_list_failed),
                        ErrorMessageUtil.getErrorString(getActivity(), retCode)), Toast.LENGTH_LONG);
            }

        } catch (JSONException e)
        {
            // On a JSON error, the rows collected before the failure are still returned.
            AppUtil.showToast(getActivity(), getString(R.string.abnormal_data_processing), Toast.LENGTH_LONG);
            e.printStackTrace();
        }

        return listItems;
    }

    private void stopRefresh()
    {
        swipeRefresh.setRefreshing(false);
        syncInProgress = false;
        // Removing pending TIMESTAMP_WHAT messages ends the getAsyncResult polling loop; without
        // this, the 250 ms reschedules would keep going.
        handler.removeMessages(TIMESTAMP_WHAT);
    }

    private void onItemClicked(View view, int position)
    {
        if (position < 0) return;
        if (position >= devItems.size()) return;
        if (devItems.get(position) == null) return;
    }

    /**
     * 多次询问,判断常规功能的值的是否有变化
     */
    private void refreshDeviceStates(boolean isReqEncrypt)
    {
        // Nothing is fetched while there are no rows, so the first poll after an empty build does
        // not set lastState.
        if (devItems.size() <= 0) return;

        String stateStr;
        try
        {
            JSONObject reqJson = new JSONObject();
            reqJson.put("method", "device.GetBaseState");
            JSONObject paramJson = new JSONObject();
            paramJson.put("sn", "all");
            // force is true after a user refresh or a finished sync, and false for the
            // once-per-second poll.
            paramJson.put("force", isReqEncrypt);
            reqJson.put("params", paramJson);

            stateStr = reqJson.toString();

            Log.d(TAG, "stateStr == " + lastState);

            String resultJsonStr = AdkBridge.readItem(stateStr);
            Log.d(TAG, "resultJsonStr == " + resultJsonStr);

            // The whole raw reply string is compared, so any change in any device's state counts
            // as a change; the first call always does.
            if (lastState == null || !TextUtils.equals(lastState, resultJsonStr))
            {
                stateChanged = true;
                lastState = resultJsonStr;
            } else
            {
                stateChanged = false;
            }
            Log.d(TAG, "isChanged = " + stateChanged);

            JSONObject resultJson = new JSONObject(resultJsonStr);
            if (resultJson.optInt("code") == 0)
            {
                JSONArray dataArray = resultJson.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0)
                {
                    for (int i = 0; i < dataArray.length(); i++)
                    {
                        if (dataArray.getJSONObject(i) == null) continue;
                        for (int k = 0; k < devItems.size(); k++)
                        {
                            // Rows are matched by sn. One node can own several rows (its header
                            // plus body, room or channel rows), all with the same sn.
                            if (devItems.get(k) != null && devItems.get(k).optJSONObject("data") != null && TextUtils.equals(devItems.get(k).optJSONObject("data").optString("sn"), dataArray.getJSONObject(i).optString("sn")))
                            {
                                // For GW nodes, the "sub" part is removed and only the first
                                // matching row, which is the header since buildDevItems() adds it
                                // first, gets devState. For IPC nodes, every matching row receives
                                // the same state object.
                                if (TextUtils.equals(devItems.get(k).optJSONObject("data").optString("cata"), "GW"))
                                {
                                    dataArray.getJSONObject(i).remove("sub");
                                    devItems.get(k).put("devState", dataArray.getJSONObject(i));
                                    break;
                                }

                                devItems.get(k).put("devState", dataArray.getJSONObject(i));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    //适配器更新
    private void updateAdapter()
    {
        // The placeholder image shows only when the list has no rows.
        noDevImage.setVisibility(devItems.size() <= 0 ? View.VISIBLE : View.GONE);

        if (adapter == null)
        {
            // The adapter receives the current devItems reference; after buildDevItems() replaces
            // the list, the else branch passes the new list with setItems().
            adapter = new HomeDevAdapter(getActivity(), devItems);
            devRecycler.setAdapter(adapter);
            adapter.setRoomLongClickListener(new OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int position)
                {
                    // Long presses on rows go to the public onItemClick(View, int).
                    HomeFragment.this.onItemClick(view, position);
                }
            });
            adapter.setRoomClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps are refused with a short toast while the pull-to-refresh spinner is
                    // showing, so no row is opened during a sync.
                    if (swipeRefresh.isRefreshing())
                    {
                        AppUtil.showToast(getContext(), "正在同步，请稍候", Toast.LENGTH_SHORT);
                    } else
                    {
                        onItemClicked(view, position);
                    }
                }
            });
        } else
        {
            adapter.setItems(devItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Rows are built before any view exists; they are first shown when onResume() calls
        // refreshDevices(false), which creates the adapter.
        devItems = buildDevItems();
    }

    // 暂无处理
    public void onItemClick(View view, int position)
    {
    }

    @Override
    public void onAction()
    {
        // Returns early if called before onCreateView() has found the warning view.
        if (netWarningView == null) return;
        if (NetworkUtils.isNetworkAvailable(getContext()))
        {
            netWarningView.setVisibility(View.GONE);
        } else
        {
            netWarningView.setVisibility(View.VISIBLE);
            netWarningDesc.setText(getString(R.string.net_link_fail));

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if (!hidden)
        {
            onAction();

            // Removing before sending keeps a single polling chain when the fragment is shown
            // again; the first poll runs 1 s later.
            handler.removeMessages(INTERVAL_COUNT);
            handler.sendEmptyMessageDelayed(INTERVAL_COUNT, 1000);
            Log.d(TAG, "onHiddenChanged()" + hidden + "------------");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onClick(View v)
    {
        // The cast assumes the host activity is MainActivity.
        if (v == netWarningView)
        {
            ((MainActivity) getActivity()).checkSettings();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        onAction();

        // A resume during a pull-to-refresh sync leaves the rows alone, so the async poll's
        // rebuild is not raced.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) return;

        // The dirty flag is consumed only here, so a rebuild waits until the next resume outside a
        // sync.
        if (devListDirty)
        {
            devItems = buildDevItems();
            devListDirty = false;
        }

        refreshDevices(false);

        // Polling starts here only when the fragment is visible; a hidden fragment starts it from
        // onHiddenChanged(false).
        if (!isHidden())
        {
            handler.removeMessages(INTERVAL_COUNT);
            handler.sendEmptyMessageDelayed(INTERVAL_COUNT, 1000);
        }


    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Only the state poll stops; a pending TIMESTAMP_WHAT poll keeps running until
        // stopRefresh() ends it.
        handler.removeMessages(INTERVAL_COUNT);
    }

    @Override
    public void onDestroyView()
    {
        // Clears the spinner and any pending sync poll before the views go away.
        stopRefresh();
        super.onDestroyView();
    }

    /**
     * Created with the fragment, so messages run on the thread that created it. It drives both the
     * state poll (INTERVAL_COUNT) and the sync poll (TIMESTAMP_WHAT).
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == TIMESTAMP_WHAT)
            {
                refreshWithTimestamp(serverTimestamp);

            } else if (msg.what == INTERVAL_COUNT)
            {
                refreshDeviceStates(false);

                // Redrawing only on change means a poll with an identical reply leaves the grid
                // untouched.
                if (stateChanged) //有必要 不然界面会频繁刷新
                {
                    updateAdapter();
                    stateChanged = false;
                }
                // The handler re-posts itself every INTERVAL_TIME ms until it is removed in onPause() or
                // reset in onHiddenChanged(false).
                handler.sendEmptyMessageDelayed(INTERVAL_COUNT, INTERVAL_TIME);
            }
            // Returning false lets Handler's own handleMessage() run after this callback.
            return false;
        }
    });
    /**
     * These are message "what" codes; TIMESTAMP_WHAT sharing its value with the still-running
     * result code below does not link the two.
     */
    private static final int TIMESTAMP_WHAT = 13001;
    private static final int INTERVAL_COUNT = 1000;
    private static final int INTERVAL_TIME = 1000;//单位为毫秒

    private void refreshWithTimestamp(int timestamp)
    {
        // Uses the timestamp returned by device.FleshCacheList to read that sync's progress.
        String timeStampResultStr = AdkBridge.getAsyncResult(timestamp);
        try
        {
            JSONObject audioJsonResultParams = new JSONObject(timeStampResultStr);
            if (audioJsonResultParams != null)
            {
                int code = audioJsonResultParams.optInt("code");

                //结束标致
                if (code == 0)
                {
                    // On completion, polling stops first, then the rows are rebuilt, states are
                    // forced and the grid is rebound, in that order, since refreshDeviceStates()
                    // fills the newly built rows.
                    stopRefresh();
                    devItems = buildDevItems();
                    //重新同步设备状态
                    refreshDeviceStates(true);
                    //刷新适配器
                    updateAdapter();

                } else if (code == 13001)
                {
                    // Code 13001 re-checks after 250 ms; a sync that answers 13001 four times
                    // therefore finishes about 1 s after the first check.
                    handler.sendEmptyMessageDelayed(TIMESTAMP_WHAT, 250);

                } else
                {
                    // Any other code ends the sync and shows the error text for that code.
                    stopRefresh();
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.refresh_failed),
                            ErrorMessageUtil.getErrorString(getActivity(), audioJsonResultParams.optInt("code"))), Toast.LENGTH_LONG);
                }

            } else
            {
                stopRefresh();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            stopRefresh();
        }


    }
}
