/*
 * Shows a grid of four fixed service tiles, followed by extra tiles taken from a remote list, and
 * opens a screen for whichever tile is tapped. refresh() rebuilds the fixed items, binds or
 * updates the adapter, and then asks AdkBridge for "service.GetTPList". If that reply carries a
 * nonzero "at", the handle is kept in retryAt and loadTpList reads the result through
 * AdkBridge.getAsyncResult, re-polling via the handler every 250 ms while the code is 13001. Both
 * paths keep only entries whose "iForce" is 1, in forceItems, which the adapter shows after the
 * fixed tiles and onItemClick indexes past them. cancelRetry ends polling on success, on error and
 * when the view is destroyed.
 */
package com.zendafen.shapp.module.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.callback.OnActionListener;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.module.main.homedev.ServiceGridAdapter;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;
import com.zendafen.shapp.module.service.AlarmZoneControlListActivity;
import com.zendafen.shapp.module.service.TechHelpActivity;
import com.zendafen.shapp.module.user.HttpsWebActivity;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnActionListener {

    private static String TAG = "ServiceFragment";
    private GridView serviceGrid;
    private ServiceGridAdapter adapter;
    private View netWarningView;
    private SharedPreferences preferences;
    /**
     * Parallel to titles: buildItems pairs iconIds[i] with titles[i], so both arrays must keep the
     * same length and order.
     */
    private int[] iconIds;
    /**
     * Remote entries with iForce == 1, shown after the fixed tiles; the same list object is handed
     * to the adapter and is cleared and refilled on each successful reply.
     */
    private ArrayList<JSONObject> forceItems = new ArrayList<>();
    private String[] titles = null;
    /**
     * Rebuilt by every refresh and null before the first one; onItemClick uses its size to split
     * fixed positions from remote ones.
     */
    private ArrayList<ServiceItem> items;
    /**
     * Handle from the reply's "at" field, reused by every scheduled poll until cancelRetry runs.
     */
    private int retryAt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflating through SkinManager's inflater lets skinned resources apply to this layout.
        View view = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_service, container, false);
        serviceGrid = (GridView) view.findViewById(R.id.service_grid);
        netWarningView = view.findViewById(R.id.service_net_warning_view);
        netWarningView.setOnClickListener(this);
        preferences = getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);
        iconIds = new int[]{R.drawable.service_tech_help,
                R.drawable.service_zone,
                R.drawable.service_video,
                R.drawable.service_home_healthy
        };
        // The tile order here fixes the grid order, and onItemClick picks a destination by
        // comparing against these same strings, not by position.
        titles = new String[]{
                getString(R.string.tech_service),
                getString(R.string.arm_disarm_zone),
                getString(R.string.video_take_care),
                getString(R.string.family_health)};

        return view;
    }

    @Override
    public void onAction() {

    }

    @Override
    public void onResume() {
        // Refreshes the grid and re-requests the extra service list each time this runs while isHidden()
        // is false.
        if (! isHidden()) {
            onAction();
            refresh();
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set here rather than in onCreateView; serviceGrid already exists because the view was
        // created first.
        serviceGrid.setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // The framework passes true when the fragment becomes hidden, so this branch runs when the
        // fragment is shown again.
        if (! isVisibleToUser) {
            onAction();
            refresh();
        }
        super.onHiddenChanged(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Drops queued poll messages so the handler does not call loadTpList after this view is
        // gone.
        cancelRetry();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == serviceGrid) {
            // Fixed tiles are matched by their localized title text; a tile whose title matches
            // none of the three branches starts nothing.
            if (position >= 0 && position < items.size()) {
                ServiceItem info = items.get(position);
                if (info != null) {
                    if (info.getTitle().equals(getString(R.string.arm_disarm_zone))) {
                        Intent intent = new Intent(getActivity(), AlarmZoneControlListActivity.class);
                        startActivity(intent);
                    } else if (info.getTitle().equals(getString(R.string.tech_service))) {
                        Intent intent = new Intent(getActivity(), TechHelpActivity.class);
                        startActivity(intent);
                    } else if (info.getTitle().equals(getString(R.string.video_take_care))) {
                        Intent intent = new Intent(getActivity(), MediaPlayActivity.class);
                        startActivity(intent);
                    }
                }
            }
            // Positions past the fixed tiles index forceItems at position - items.size(): with 4
            // fixed tiles, position 5 opens forceItems.get(1), passing its sServiceContent as
            // "url" and its sServiceName as "title".
            if (position > items.size() - 1 && forceItems != null) {
                JSONObject info = forceItems.get(position - items.size());
                Intent intent = new Intent(getActivity(), HttpsWebActivity.class);
                intent.putExtra("url", info.optString("sServiceContent"));
                intent.putExtra("title", info.optString("sServiceName"));
                startActivity(intent);

            }
        }
    }

    /**
     * Sends {"method":"service.GetTPList","params":{}} and acts on the reply at once: a nonzero
     * code shows a toast, a nonzero "at" hands off to polling, and otherwise the inline "data"
     * array is filtered into forceItems.
     */
    private void fetchTpList() {
        try {
            JSONObject request = new JSONObject();
            request.put("method", "service.GetTPList");
            request.put("params", new JSONObject());
            String result = AdkBridge.sendBrowseRequest(request.toString());
            JSONObject response = new JSONObject(result);
            if (response == null) {
                AppUtil.showToast(
                        getActivity(),
                        String.format(
                                getString(R.string.get_token_failed),
                                getString(R.string.data_is_empty)),
                        Toast.LENGTH_LONG);
                return;
            }
            // Error codes are turned into readable text by ErrorMessageUtil and shown through the
            // get_token_failed format.
            if (response.optInt("code") != 0) {
                AppUtil.showToast(
                        getActivity(),
                        String.format(
                                getString(R.string.get_token_failed),
                                ErrorMessageUtil.getErrorString(getActivity(), response.optInt("code"))),
                        Toast.LENGTH_LONG);
                return;
            }
            // A nonzero "at" means no data is read from this reply; the handle is stored first
            // because later polls reread retryAt, not this local value.
            if (response.optInt("at") != 0) {
                retryAt = response.optInt("at");
                loadTpList(retryAt);
                return;
            }
            if (response.optJSONArray("data") != null) {
                // Clearing before refilling keeps repeated refreshes from duplicating entries;
                // array slots that are not objects, or that have iForce other than 1, are skipped.
                forceItems.clear();
                for (int i = 0; i < response.optJSONArray("data").length(); i++) {
                    if (response.optJSONArray("data").optJSONObject(i) != null && response.optJSONArray("data").optJSONObject(i).optInt("iForce") == 1) {
                        forceItems.add(response.optJSONArray("data").optJSONObject(i));
                    }
                }
                if (adapter != null) {
                    adapter.setItems(items, forceItems);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the result for handle at once; code 13001 schedules another read, any other nonzero
     * code or a parse failure stops polling, and code 0 replaces forceItems from "data".
     */
    private void loadTpList(int at) {
        String result = AdkBridge.getAsyncResult(at);
        try {
            JSONObject response = new JSONObject(result);
            if (response != null) {
                if (response.optInt("code") != 0) {
                    // result not ready yet, poll again shortly
                    if (response.optInt("code") == 13001) {
                        // The handler maps message 13001 back to loadTpList(retryAt), so this
                        // repeats every 250 ms for as long as the code stays 13001.
                        handler.sendEmptyMessageDelayed(13001, 250);
                        return;
                    }
                    // Any other error ends polling and is only logged, so forceItems keeps its
                    // previous contents.
                    cancelRetry();
                    Log.d(TAG, String.format(
                            getString(R.string.get_tp_list_failed),
                            ErrorMessageUtil.getErrorString(getActivity(), response.optInt("code"))));
                    return;
                }
                // Success clears any queued poll before the data is applied, so no later poll
                // overwrites this result.
                cancelRetry();

                if (response.optJSONArray("data") != null) {
                    forceItems.clear();
                    for (int i = 0; i < response.optJSONArray("data").length(); i++) {
                        if (response.optJSONArray("data").optJSONObject(i) != null && response.optJSONArray("data").optJSONObject(i).optInt("iForce") == 1) {
                            forceItems.add(response.optJSONArray("data").optJSONObject(i));
                        }
                    }
                    if (adapter != null) {
                        adapter.setItems(items, forceItems);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed also ends polling.
            cancelRetry();
        }
    }

    /**
     * Order matters: items is rebuilt first so the adapter and onItemClick see the current list;
     * the adapter is created once and reused afterwards, and the remote fetch runs last.
     */
    public void refresh() {
        // 构建数据
        items = buildItems();

        if (adapter == null) {
            adapter = new ServiceGridAdapter(getActivity(), items, forceItems);
            serviceGrid.setAdapter(adapter);
        } else {
            adapter.setItems(items, forceItems);
            adapter.notifyDataSetChanged();

        }
        // Runs after binding, so the fixed tiles are shown even when the remote request fails.
        fetchTpList();

    }

    /**
     * Removes only queued 13001 messages; other message types are unaffected.
     */
    private void cancelRetry() {
        handler.removeMessages(13001);
    }

    /**
     * Built without an explicit Looper, so it is bound to the looper of the thread that creates
     * the fragment; returning false passes the message on to Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //数据加载
                case 13001:
                    loadTpList(retryAt);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Creates one item per title, storing its position, its title and the icon at the same index.
     */
    private ArrayList<ServiceItem> buildItems() {
        ArrayList<ServiceItem> list = new ArrayList<ServiceFragment.ServiceItem>();
        for (int i = 0; i < titles.length; i++) {
            ServiceItem item = new ServiceItem();
            item.setIndex(i);
            item.setTitle(titles[i]);
            item.setIconId(iconIds[i]);
            list.add(item);
        }
        return list;
    }

    /**
     * Holds one fixed tile's position, title and icon; the title is also the key onItemClick
     * matches.
     */
    public class ServiceItem {
        private int index;
        private String title;
        private int iconId;
        public int getIconId() {
            return iconId;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getTitle() {
            return title;
        }
        public void setIconId(int iconId) {
            this.iconId = iconId;
        }
    }
}
