/*
 * Shows the inbox as a paged, pull-to-refresh list of JSON message objects fetched through
 * AdkBridge, and lets the user mark messages read or delete them. A list load takes two steps:
 * requestMsgList submits a msg.GetList request and keeps the returned 'at' value in serverTime,
 * then loadMsgPage polls for that result, retrying through the handler until it is ready. The
 * offset, msgs, requesting and refreshByUser fields are shared by both steps. They decide whether
 * a page replaces or extends the list, and whether the swipe spinner or a loading dialog is shown.
 * Edit mode is entered from the title popup menu and swaps the activity's bottom bar for a select,
 * delete and mark-read menu. Delete and mark-read requests return their reply directly and are
 * then applied to the local list.
 */
package com.zendafen.shapp.module.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.callback.OnActionListener;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.LoadingDialog;
import com.zendafen.shapp.module.info.MsgDetailActivity;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.main.homedev.InfoAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inbox page for displaying all received messages
 */
public class MessageListFragment extends Fragment implements View.OnClickListener, OnActionListener,
        OnItemClickListener {

    public static final String logTag = "MessageListFragment";
    /**
     * Consumed once by onResume or onHiddenChanged: while set, the next visibility change clears
     * it instead of reloading the list. Being static, it is shared by every instance and can be
     * set before this fragment resumes.
     */
    public static boolean skipNextRefresh = false;
    private View rootView;
    /**
     * Created on the first successful page, so handlers that may run before any page has loaded
     * check it for null.
     */
    private InfoAdapter adapter;
    /**
     * Created once in showPopupMenu and dismissed on pause and when the fragment is hidden.
     */
    private PopupWindow titlePopup;
    private RelativeLayout bottomMenu;
    private RecyclerView msgList;
    private LinearLayoutManager layoutManager;
    private ImageView noMsgHint;
    
    private LinearLayout newMsgIndicator;
    private TextView newMsgText;
    private ImageView newMsgClose;

    private TextView popupEditItem;
    private TextView popupDeleteItem;
    private TextView popupHandleAllItem;

    private SwipyRefreshLayout refreshLayout;
    /**
     * Holds the 'at' value from the last accepted msg.GetList reply. It is the handle passed to
     * AdkBridge.getAsyncResult when polling, and to cancelAsyncCall when the fragment is hidden.
     */
    private int serverTime;
    /**
     * True from the moment a list request is accepted until its page arrives or fails. onStart
     * uses it to resume polling, and the mark-read button does nothing while it is set.
     */
    private boolean requesting = false;
    private boolean pendingRead = false;
    /**
     * Set by the swipe gestures so the reply is shown with the layout's spinner; when false, a
     * LoadingDialog is shown instead. finishRefresh clears it.
     */
    private boolean refreshByUser = false;
    protected final int pageSize = 20;
    /**
     * Start index of the page being loaded. Zero means a reload that replaces msgs, and any other
     * value appends. After each successful page it becomes msgs.size(), e.g. 20 after a first full
     * page.
     */
    private int offset = 0;
    /**
     * The adapter receives this same list reference. The adapter's selected states are read by the
     * same indices, so each change here is followed by setData and a notify call.
     */
    private List<JSONObject> msgs = new ArrayList<JSONObject>();

    /**
     * While true, rows show selection controls, swipe refresh is disabled, item taps do not open
     * details and visibility changes do not reload.
     */
    private boolean editMode = false;
    /**
     * Mirrors the select-all button; it flips on each tap and is reset when edit mode is left.
     */
    private boolean allSelected = false;
    /**
     * Counts calls to showNewMsgIndicator since the indicator was last closed or the list
     * reloaded.
     */
    private int newMsgCount = 0;
    private TextView deleteButton;
    private TextView setReadButton;
    private LoadingDialog loadingDialog;

    private View netWarningView;
    private TextView netWarningDesc;

    private ImageView titleMoreButton;
    private TextView selectAllButton;
    /**
     * True between onStop and onStart; showLoading and dismissLoading leave the dialog untouched
     * while it is set.
     */
    private boolean stopped = false;

    // polls the pending list request again while its result is not ready (code 13001)
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 13001:
                loadMsgPage(serverTime);
                break;
            default:
                break;
            }
            return false;
        }
    });

    public MessageListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_info, vg, false);

        // 顶部菜单
        titleMoreButton = ((MainActivity) getActivity()).titleMoreImage;
        // The title 'more' button belongs to MainActivity and is reused here. Installing this
        // fragment as its listener routes its clicks to onClick, where it opens the menu or leaves
        // edit mode.
        titleMoreButton.setOnClickListener(this);

        netWarningView = rootView.findViewById(R.id.net_warning_lyt);
        netWarningDesc = (TextView) rootView.findViewById(R.id.net_warning_desc);
        netWarningView.setOnClickListener(this);
        
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_container_info_list);
        msgList = (RecyclerView) rootView.findViewById(R.id.info_list);
        // Vertical and not reversed, so position 0 is the top, where loadMsgPage scrolls after a
        // reload.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        msgList.setLayoutManager(layoutManager);
        msgList.setHasFixedSize(true);

        noMsgHint = (ImageView) rootView.findViewById(R.id.no_msg_img);
        newMsgIndicator = (LinearLayout) rootView.findViewById(R.id.indicate_new_msg_lyt);
        newMsgText = (TextView) rootView.findViewById(R.id.indicate_new_msg_content);
        newMsgText.setOnClickListener(this);
        newMsgClose = (ImageView) rootView.findViewById(R.id.indicate_new_msg_close);
        newMsgClose.setOnClickListener(this);
        
        bottomMenu = (RelativeLayout) rootView.findViewById(R.id.bottom_menu_lyt);

        selectAllButton = (TextView) rootView.findViewById(R.id.info_chose_all);
        selectAllButton.setOnClickListener(this);
        deleteButton = (TextView) rootView.findViewById(R.id.info_delete);
        deleteButton.setOnClickListener(this);
        setReadButton = (TextView) rootView.findViewById(R.id.info_set_has_read);
        setReadButton.setOnClickListener(this);

        // Swiping down from the top reloads from offset zero, and pulling up at the bottom loads
        // the next page from msgs.size(). Both set refreshByUser first so the request shows the
        // swipe spinner rather than the loading dialog.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshByUser = true;
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    refreshByUser = true;
                    loadMore();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending skip is consumed here without reloading. Otherwise the list reloads on each
        // resume, unless the user is editing a selection or the fragment is hidden.
        if (skipNextRefresh) {
            skipNextRefresh = false;
        } else if (!editMode && !isHidden()) {
            reloadList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the popup is closed and the outstanding async list call is cancelled by its
        // handle. When shown again, the same skip-or-reload rule as onResume applies, except that
        // isHidden is not consulted.
        if (hidden) {
            if (titlePopup != null && titlePopup.isShowing()) {
                titlePopup.dismiss();
            }
            AdkBridge.cancelAsyncCall(serverTime);
        } else {
            if (skipNextRefresh) {
                skipNextRefresh = false;
            } else {
                if (!editMode) {
                    reloadList();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        // onStop removed all queued retry messages, so a request still marked in flight resumes by
        // polling its result at once.
        if (requesting) {
            handler.sendEmptyMessage(13001);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (titlePopup != null && titlePopup.isShowing()) {
            titlePopup.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // stop show loading dialog
        stopped = true;

        // remove pending operations
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view. Most branches return. Only two fall through to the
        // reloadList call at the end: leaving edit mode through the title button, and tapping the
        // new-message text.
        if (view == netWarningView) {
            ((MainActivity) getActivity()).checkSettings();
            return;
        } else if (view == titleMoreButton) {
            // Outside edit mode the title button opens the popup menu. Inside it, the button acts
            // as the save control, and the steps below undo what the popup's edit item did:
            // restore the icon, clear the selection, re-enable swipe refresh and swap the bottom
            // menu back for the activity's bottom bar.
            if (!editMode) {
                showPopupMenu(getActivity(), titleMoreButton);
                return;
            }
            editMode = false;
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(titleMoreButton,
                        R.drawable.btn_title_more);
            } else {
                titleMoreButton
                        .setImageResource(R.drawable.btn_title_more);
            }
            if (adapter != null) {
                adapter.setEditMode(editMode);
                if (!editMode) {
                    allSelected = false;
                    selectAllButton.setText(getString(R.string.select_all));
                    adapter.setAllSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
            refreshLayout.setEnabled(!editMode);
            ((MainActivity) getActivity()).setBottomBarVisible(!editMode);
            bottomMenu.setVisibility(editMode ? View.VISIBLE : View.GONE);
        } else if (view == selectAllButton) {
            // Each tap flips the state. The adapter is given the new value and redrawn, and the
            // button text names the action the next tap would take.
            if (allSelected) {
                allSelected = false;
                selectAllButton.setText(getString(R.string.select_all));
            } else {
                allSelected = true;
                selectAllButton
                        .setText(getString(R.string.cancel_select_all));
            }
            if (adapter != null) {
                adapter.setAllSelected(allSelected);
                adapter.notifyDataSetChanged();
            }
            return;
        } else if (view == deleteButton) {
            if (adapter == null) {
                return;
            }
            // Deletion proceeds only when at least one selected state is true. The confirmation
            // dialog then collects the selected rows again by the same indices.
            boolean hasSelection = false;
            if (adapter.getSelectedStates() == null) {
                return;
            }
            for (int i = 0, isize = adapter.getSelectedStates().size(); i < isize; i++) {
                if (adapter.getSelectedStates().get(i)) {
                    hasSelection = true;
                    break;
                }
            }
            if (!hasSelection) {
                AppUtil.showToast(getActivity(),
                        getString(R.string.select_msg_to_delete), Toast.LENGTH_SHORT);
                return;
            }
            showDeleteConfirm(false);
            return;
        } else if (view == setReadButton) {
            // Ignored while a list page is loading. Selection is read by position, so the
            // adapter's selected states need at least msgs.size() entries. For example, states
            // [false, true, false] send only the second message's mid.
            if (pendingRead) {
                return;
            }
            if (requesting) {
                return;
            }
            ArrayList<JSONObject> selectedMsgs = new ArrayList<JSONObject>();
            JSONArray mids = new JSONArray();
            for (int i = 0; i < msgs.size(); i++) {
                if (adapter.getSelectedStates().get(i)) {
                    selectedMsgs.add(msgs.get(i));
                    mids.put(msgs.get(i).optString("mid"));
                }
            }
            if (selectedMsgs.size() <= 0) {
                AppUtil.showToast(getActivity(),
                        getString(R.string.select_msg_to_modify), Toast.LENGTH_SHORT);
                return;
            }
            // setRead sends the ids and sets the local 'read' flags, then MainActivity is told the
            // selection changed.
            setRead(mids, true);
            ((MainActivity) getActivity()).onSelectionChanged();
            return;
        } else if (view == newMsgClose) {
            // Closing the indicator only forgets the count. The text branch below also hides the
            // indicator, then falls through so the list is reloaded.
            newMsgCount = 0;
            newMsgIndicator.setVisibility(View.GONE);
            return;
        } else if (view == newMsgText) {
            newMsgCount = 0;
            newMsgIndicator.setVisibility(View.GONE);
            Log.d(logTag, "onClick()-- newMsgText : refreshData()");
            
        // for swipe to delete single message
        }else if(view.getTag(R.string.view_tag).toString().equals("rightMenu")) {
            // Swipe menu views carry their row position in a tag. A position outside msgs is
            // ignored, e.g. 7 in a list of 5.
            int pos = (int) view.getTag(R.string.view_data_tag);
            if (pos < 0 || pos >= msgs.size()) {
                return;
            }
            JSONArray mids = new JSONArray();
            mids.put(msgs.get(pos).optString("mid"));
            deleteOne(pos, mids);
            return;
        } else {
            return;
        }
        // Reached only after leaving edit mode or tapping the new-message text; it reloads from
        // offset zero.
        reloadList();
    }

    public void showPopupMenu(Context context, View anchor) {
        LayoutInflater inflater = SkinManager.getInstance().getLayoutInflater();
        // The popup content is inflated with the application context's inflater. When a skin is
        // active, its text colour and icons are then applied to the three items.
        inflater = LayoutInflater.from(context.getApplicationContext());
        View vg = inflater.inflate(R.layout.lyt_popup_info_title, null);
        
        popupEditItem = (TextView) vg.findViewById(R.id.popup_info_title_edit);
        popupDeleteItem = (TextView) vg.findViewById(R.id.popup_info_title_delete);
        popupHandleAllItem = (TextView) vg.findViewById(R.id.popup_info_title_handle_all);
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setTextColor(popupEditItem,
                    R.color.title_popup_menu_text_color);
            SkinManager.getInstance().setTextColor(popupDeleteItem,
                    R.color.title_popup_menu_text_color);
            SkinManager.getInstance().setTextColor(popupHandleAllItem,
                    R.color.title_popup_menu_text_color);
            AppUtil.setLeftDrawable(SkinManager
                    .getInstance().getDrawable(R.drawable.common_icon_rename_small),
                    popupEditItem);
            AppUtil.setLeftDrawable(SkinManager
                    .getInstance().getDrawable(R.drawable.common_icon_trash),
                    popupDeleteItem);
            AppUtil.setLeftDrawable(SkinManager
                    .getInstance().getDrawable(R.drawable.icon_message_openletter),
                    popupHandleAllItem);
        }
        // The PopupWindow is built once and reused. Its size, background, outside-touch dismissal,
        // focus and content view are set only at creation.
        if (titlePopup == null) {
            titlePopup = new PopupWindow(context);
            titlePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            titlePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            if (SkinManager.getInstance().hasSkin()) {
                titlePopup
                        .setBackgroundDrawable(SkinManager.getInstance()
                                .getDrawable(R.drawable.title_right_popup_window_bg));
            } else {
                titlePopup
                        .setBackgroundDrawable(context
                                .getResources()
                                .getDrawable(
                                        R.drawable.title_right_popup_window_bg));
            }
            titlePopup.setOutsideTouchable(true);
            titlePopup.setFocusable(true);
            titlePopup.setContentView(vg);
        }

        // The popup is placed from the window's top-left: x is the screen width minus 173 dp, and
        // y is 46 dp below the anchor's top. On a 1080 px wide screen where dpToPx gives 519 for
        // 173 dp, x is 561.
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        titlePopup.showAtLocation(anchor, Gravity.TOP | Gravity.START,
                AppUtil.getScreenWidth(context)
                        - AppUtil.dpToPx(context, 173.0f),
                location[1] + AppUtil.dpToPx(context, 46.0f));
        // Entering edit mode: the title button becomes a save icon and the new-message indicator
        // is hidden. The adapter shows selection controls, swipe refresh is disabled, and
        // MainActivity's bottom bar is replaced by this fragment's bottom menu.
        popupEditItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                editMode = true;
                if (SkinManager.getInstance().hasSkin()) {
                    SkinManager.getInstance().setImageSrc(titleMoreButton,
                            R.drawable.btn_title_save);
                } else {
                    titleMoreButton
                            .setImageResource(R.drawable.btn_title_save);
                }
                newMsgIndicator.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setEditMode(editMode);
                    if (!editMode) {
                        allSelected = false;
                        selectAllButton
                                .setText(getString(R.string.select_all));
                        adapter.setAllSelected(false);
                    }
                    adapter.notifyDataSetChanged();

                }
                refreshLayout.setEnabled(!editMode);
                ((MainActivity) getActivity()).setBottomBarVisible(!editMode);
                bottomMenu.setVisibility(editMode ? View.VISIBLE : View.GONE);
            }
        });
        popupDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                showDeleteConfirm(true);
            }
        });
        // Marks every message read. setRead with null mids sends no mid list and sets 'read' to 1
        // on every local message. The toast below is shown whatever the reply was.
        popupHandleAllItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                setRead(null, true);
                AppUtil.showToast(getActivity(),
                        getString(R.string.all_msg_have_been_read), Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Shows a bottom confirmation dialog for one of two modes. With deleteAll, the confirm text
     * changes, and confirming deletes everything and then reloads. Otherwise, confirming gathers
     * the rows selected at that moment and removes only those locally once the delete succeeds.
     */
    private void showDeleteConfirm(final boolean deleteAll) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        // Zero padding and MATCH_PARENT width and height make the dialog window fill the screen,
        // over the transparent background set above.
        WindowManager.LayoutParams params = window.getAttributes();
        params.horizontalMargin = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.setContentView(SkinManager.getInstance().getLayoutInflater()
                .inflate(R.layout.lyt_bottom_dialog_confirm_delete, null));
        View view = dialog.getContentView();
        TextView dialogConfirmBtn = (TextView) view
                .findViewById(R.id.bottom_dialog_confirm_delete);
        if (deleteAll) {
            dialogConfirmBtn
                    .setText(getString(R.string.del_all_msg));
        }
        TextView dialogCancelBtn = (TextView) view
                .findViewById(R.id.bottom_dialog_confirm_cancel);
        dialog.setPositiveButton(dialogConfirmBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (deleteAll) {
                    deleteMsgs(null, null, true);
                } else {
                    // Rows are collected by index into msgs when the user confirms. The very
                    // objects held in msgs are passed on, so removeAll in deleteMsgs can find
                    // them.
                    ArrayList<JSONObject> delList = new ArrayList<JSONObject>();
                    JSONArray delMids = new JSONArray();
                    for (int i = 0; i < msgs.size(); i++) {
                        if (adapter.getSelectedStates().get(i)) {
                            delList.add(msgs.get(i));
                            delMids.put(msgs.get(i).optString("mid"));
                        }
                    }
                    deleteMsgs(delMids, delList, false);
                }
            }
        });
        dialog.setNegativeButton(dialogCancelBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(View view, int pos) {
        // In edit mode item clicks do nothing here. Otherwise the tapped message is marked read,
        // locally and remotely, before the detail page opens with its mid as the 'data' extra.
        if (!editMode) {
            Intent intent = new Intent(getActivity(), MsgDetailActivity.class);
            JSONObject msg = msgs.get(pos);
            JSONArray mids = new JSONArray();
            mids.put(msg.optString("mid"));
            setRead(mids, true);
            intent.putExtra("data", msg.optString("mid"));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Starts a fresh load from offset zero, and also clears the new-message count and hides the
     * indicator.
     */
    private void reloadList() {
        newMsgCount = 0;
        newMsgIndicator.setVisibility(View.GONE);
        offset = 0;
        requestMsgList(offset, MessageListFragment.this.pageSize);
    }

    /**
     * Requests the page after the last loaded message, e.g. offset 40 when two full pages of 20
     * are loaded.
     */
    private void loadMore() {
        offset = msgs.size();
        requestMsgList(offset, MessageListFragment.this.pageSize);
    }

    /**
     * Used on failure paths. It stops the swipe spinner, re-enables both swipe directions and
     * clears requesting. It then shows the empty hint and disables the title button if msgs is
     * empty, or the reverse otherwise.
     */
    private void updateEmptyView() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        requesting = false;
        if (msgs.size() <= 0) {
            noMsgHint.setVisibility(View.VISIBLE);
            titleMoreButton.setEnabled(false);
        } else {
            noMsgHint.setVisibility(View.GONE);
            titleMoreButton.setEnabled(true);
        }
    }

    /**
     * Step one of a list load. The parameter offset is what gets sent, while loadMsgPage later
     * reads the field, which reloadList and loadMore set to the same value first. A reply with a
     * nonzero code or an 'at' of zero ends the load at once, with a toast only for a nonzero code.
     */
    private void requestMsgList(int offset, int count) {
        Log.d(logTag, "sendGetMsgListReq()");
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "msg.GetList");
            JSONObject params = new JSONObject();
            params.put("count", count);
            params.put("offset", offset);
            obj.put("params", params);
            // A reload with the default page size sends
            // {"method":"msg.GetList","params":{"count":20,"offset":0}}.
            String result = AdkBridge.sendBrowseRequest(obj.toString());
            JSONObject object = new JSONObject(result);
            if (object == null) {
                updateEmptyView();
                return;
            }
            if ((object.optInt("code") != 0)
                    || (object.optInt("at") == 0)) {
                updateEmptyView();
                if (object.optInt("code") != 0) {
                    AppUtil.showToast(getActivity(),
                            String.format(
                                    getString(R.string.get_msg_list_failed),
                                    ErrorMessageUtil
                                            .getErrorString(
                                                    getActivity(),
                                                    object.optInt("code"))),
                            Toast.LENGTH_LONG);
                }
                return;
            }
            // From here the load counts as in flight until finishRefresh. The indicator shown
            // depends on whether the user swiped.
            requesting = true;
            if (refreshByUser) {
                refreshLayout.setRefreshing(true);
            } else {
                showLoading();
            }
            Log.d(logTag,
                    "sendReq() -- swipyRefreshLayout.setRefreshing(true)");
            this.serverTime = object.optInt("at");
            // The first poll runs immediately; if its result is not ready, loadMsgPage schedules
            // the later polls itself.
            loadMsgPage(serverTime);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            updateEmptyView();
        }
    }

    private void loadMsgPage(int sequence) {
        // Step two: fetches the async result for the handle. Code 0 delivers a page, code 13001
        // schedules another attempt 250 ms later, and any other code ends the load with a toast. A
        // JSON parse failure also ends it.
        String result = AdkBridge.getAsyncResult(sequence);
        try {
            JSONObject object = new JSONObject(result);
            if (object != null) {
                if (object.optInt("code") == 0) {
                    finishRefresh();
                    JSONArray array = object.optJSONArray("data");
                    ArrayList<JSONObject> newList = new ArrayList<JSONObject>();
                    if ((array != null) && (array.length() > 0)) {
                        for (int i = 0, isize = array.length(); i < isize; i++) {
                            newList.add(array.optJSONObject(i));
                        }
                    }
                    // With offset zero the page replaces msgs, and the empty hint and title button
                    // follow whether the page has entries. With a nonzero offset, an empty page
                    // means the end was reached: a toast is shown, and msgs and offset stay
                    // unchanged.
                    if (offset == 0) {
                        if (newList.size() <= 0) {
                            noMsgHint.setVisibility(View.VISIBLE);
                            titleMoreButton.setEnabled(false);
                        } else {
                            noMsgHint.setVisibility(View.GONE);
                            titleMoreButton.setEnabled(true);
                        }
                        msgs.clear();
                    } else {
                        if (newList.size() <= 0) {
                            AppUtil.showToast(getActivity(),
                                    getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    msgs.addAll(newList);
                    // The first page creates the adapter and binds this fragment for item clicks
                    // and swipe menus; later pages hand it the same list and redraw every row.
                    if (msgList != null) {
                        if (adapter == null) {
                            adapter = new InfoAdapter(getActivity(), msgs);
                            adapter.setItemClickListener(this);
                            adapter.setSwipeListener(this);
                            msgList.setAdapter(adapter);
                        } else {
                            adapter.setData(msgs);
                            adapter.notifyDataSetChanged();
                        }
                        // After a reload with at least one message the list jumps back to the top;
                        // appended pages keep the scroll position.
                        if ((offset == 0) && (msgs.size() > 0)) {
                            msgList.scrollToPosition(0);
                        }
                    }
                    // For example, 20 after a full first page, then 35 if the second page held 15
                    // messages.
                    offset = msgs.size();
                } else if (object.optInt("code") == 13001) {
                    // Any queued retry is removed first, so at most one poll is pending.
                    // requesting stays true, so onStart can resume polling if onStop cleared the
                    // queue.
                    handler.removeMessages(13001);
                    handler.sendEmptyMessageDelayed(13001, 250);
                } else {
                    finishRefresh();
                    AppUtil.showToast(
                            getActivity(),
                            String.format(
                                    getString(R.string.refresh_failed),
                                    ErrorMessageUtil
                                            .getErrorString(
                                                    getActivity(),
                                                    object.optInt("code"))), Toast.LENGTH_LONG);
                }
            } else {
                finishRefresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishRefresh();
        }
    }

    /**
     * Ends a list load with whichever indicator was used. It also drops any queued poll, so a late
     * retry cannot run after the result has been handled.
     */
    private void finishRefresh() {
        requesting = false;
        if (refreshByUser) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            refreshByUser = false;
        } else {
            dismissLoading();
        }
        handler.removeMessages(13001);
    }

    private void deleteMsgs(JSONArray mids, ArrayList<JSONObject> pending,
            boolean reload) {
        // Sends msg.DelLocal for mids and applies the reply. With reload, the list is fetched
        // again from offset zero; otherwise the rows in pending are removed from msgs and the
        // adapter is redrawn. A null mids leaves 'mid' out of params, because JSONObject.put with
        // a null value removes the key.
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "msg.DelLocal");
            JSONObject params = new JSONObject();
            params.put("mid", mids);
            obj.put("params", params);
            String result = AdkBridge.deleteItem(obj.toString());
            JSONObject object = new JSONObject(result);
            if (object == null) {
                AppUtil.showToast(
                        getActivity(),
                        String.format(getString(R.string.del_failed),
                                getString(R.string.data_is_empty)),
                        Toast.LENGTH_LONG);
                return;
            }
            if (object.optInt("code") == 0) {
                if (reload) {
                    reloadList();
                } else {
                    msgs.removeAll(pending);
                    if (adapter != null) {
                        adapter.setData(msgs);
                        adapter.notifyDataSetChanged();
                    }
                }
                ((MainActivity) getActivity()).onSelectionChanged();
                AppUtil.showToast(getActivity(),
                        getString(R.string.del_success), Toast.LENGTH_SHORT);
                return;
            }
            // Failure path: resets the refresh state through updateEmptyView, then shows the error
            // text for the reply's code.
            updateEmptyView();
            if (object.optInt("code") == 0) {
                return;
            }
            AppUtil.showToast(
                    getActivity(),
                    String.format(
                            getString(R.string.del_failed),
                            ErrorMessageUtil.getErrorString(
                                    getActivity(), object.optInt("code"))),
                    Toast.LENGTH_LONG);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(
                    getActivity(),
                    String.format(getString(R.string.del_failed),
                                    getString(R.string.abnormal_data_processing)),
                    Toast.LENGTH_LONG);
        }
    }

    // delete a single message from its swipe menu
    private void deleteOne(int position, JSONArray mids) {
        // The row at position is removed only after a reply with code 0. notifyItemRemoved
        // animates the removal, and notifyItemRangeChanged rebinds the rows that moved up. For
        // example, deleting position 2 of 5 leaves 4 rows and rebinds positions 2 and 3. Removing
        // the last message triggers a reload.
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "msg.DelLocal");
            JSONObject params = new JSONObject();
            params.put("mid", mids);
            obj.put("params", params);
            String result = AdkBridge.deleteItem(obj.toString());

            JSONObject object = new JSONObject(result);
            if (object == null) {
                AppUtil.showToast(
                        getActivity(),
                        String.format(getString(R.string.del_failed),
                                getString(R.string.data_is_empty)),
                        Toast.LENGTH_LONG);
                return;
            }
            if (object.optInt("code") == 0) {
                msgs.remove(position);
                adapter.setData(msgs);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(
                        position, msgs.size() - position);
                if (msgs.size() == 0) {
                    reloadList();
                }
                ((MainActivity) getActivity()).onSelectionChanged();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(
                    getActivity(),
                    String.format(getString(R.string.del_failed),
                            getString(R.string.abnormal_data_processing)),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Marks messages as read; a null array marks all of them.
     * @param mids message ids
     * @param refresh whether to update the local list afterwards
     */
    private void setRead(JSONArray mids, boolean refresh) {
        // Sends msg.ConfirmRead; with null mids 'mid' is left out, since put with null removes the
        // key. On success with refresh, local 'read' flags become 1: for every message when mids
        // is null, otherwise for those whose mid appears in mids and are not already read. For
        // example, mids ["a"] over unread messages a and b changes only a.
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "msg.ConfirmRead");
            JSONObject params = new JSONObject();
            params.put("mid", mids);
            obj.put("params", params);
            String result = AdkBridge.writeItem(obj.toString());
            JSONObject object = new JSONObject(result);
            if (object == null) {
                AppUtil.showToast(
                        getActivity(),
                        String.format(getString(R.string.set_as_read_failed),
                                getString(R.string.data_is_empty)),
                        Toast.LENGTH_LONG);
                return;
            }
            if (object.optInt("code") == 0) {
                if (refresh) {
                    for (int i = 0, isize = msgs.size(); i < isize; i++) {
                        JSONObject obj2 = msgs.get(i);
                        if (mids != null) {
                            boolean inSet = false;
                            // A linear scan per message, so marking k ids across n messages takes
                            // up to n times k comparisons.
                            for (int j = 0, jsize = mids.length(); j < jsize; j++) {
                                if ((obj2 != null)
                                        && TextUtils.equals(
                                                mids.optString(j), obj2.optString("mid"))
                                        && obj2.optInt("read") != 1) {
                                    inSet = true;
                                    break;
                                }
                            }
                            if (!inSet) {
                                continue;
                            }
                        }
                        obj2.put("read", 1);
                    }
                    if (adapter != null) {
                        adapter.setData(msgs);
                        adapter.notifyDataSetChanged();
                    }
                    ((MainActivity) getActivity()).onSelectionChanged();
                }
                return;
            }
            // Failure path: resets refresh state through updateEmptyView, then shows the error
            // text for the reply's code.
            updateEmptyView();
            if (object.optInt("code") == 0) {
                return;
            }
            AppUtil.showToast(
                    getActivity(),
                    String.format(
                            getString(R.string.set_as_read_failed),
                            ErrorMessageUtil.getErrorString(
                                    getActivity(), object.optInt("code"))),
                    Toast.LENGTH_LONG);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(
                    getActivity(),
                    getString(R.string.abnormal_data_processing),
                    Toast.LENGTH_LONG);
        }
    }

    public void showLoading() {
        // Creates the dialog on first use, and shows it only while the fragment is not stopped.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!this.stopped && (loadingDialog != null)) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Dismisses only a showing dialog. After onStop, a showing dialog is left as it is.
        if ((loadingDialog != null) && !this.stopped
                && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called from outside this class once per new message. The count grows by one and is formatted
     * into the indicator text, e.g. a third call shows 3. In edit mode the text is updated but the
     * indicator stays hidden.
     */
    public void showNewMsgIndicator() {
        Log.d(logTag, "refresh() --- ");
        newMsgCount++;
        newMsgText.setText(String.format(getString(R.string.indicate_new_msg), newMsgCount));
        if (!editMode) {
            newMsgIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAction() {
        // Updates the network warning from current connectivity. Before onCreateView has run, the
        // views are null and the call does nothing.
        if (netWarningView == null) {
            return;
        }
        boolean isConnected = NetworkUtils.isNetworkAvailable(getContext());
        if (isConnected) {
            netWarningView.setVisibility(View.GONE);
        } else {
            netWarningView.setVisibility(View.VISIBLE);
            netWarningDesc.setText(getString(R.string.net_link_fail));
        }
    }

}
