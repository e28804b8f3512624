/*
 * Backs a RecyclerView list of alarm zones grouped under gateway header rows, where each item is a
 * JSONObject with "itemType", "gw", "zone" and "baseState". Tapping an off zone switch arms the
 * zone at once, while tapping an on switch first checks a password: a cached or prompted security
 * password for Wi-Fi gateways, or a per-serial admin password for other gateways. The check goes
 * through AdkBridge.writeItem as device.ModifyAdminPass. A reply with an "at" token is followed by
 * handleVerifyResponse, which re-posts a 13001 message to the hosting activity's handler 250 ms
 * later while the result is not ready. Once accepted, the password is cached and controlZone sends
 * device.Control with act "disarm" before asking the activity to refresh. The context must be an
 * AlarmZoneControlListActivity, since dialogs, handler messages, tracking and refreshes all cast
 * it.
 */
package com.zendafen.shapp.module.service.alarmzone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.module.service.AlarmZoneControlListActivity;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the click listener for every zone switch, and it finds the tapped row
 * through the position tag written during binding.
 */
public class AlarmZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "AlarmZoneAdapter";
    private Context context;
    /**
     * While true, onClick drops every switch tap before looking at any item.
     */
    public boolean busy = false;
    /**
     * Security password last read from the cache or typed into the dialog; cacheVerifiedPassword
     * stores it once a Wi-Fi gateway accepts it.
     */
    private String securityPwd = "";
    /**
     * Admin password last read from the per-serial cache or typed into the dialog; cached again by
     * serial after the gateway accepts it.
     */
    private String adminPwd = "";
    /**
     * Async result id taken from the "at" field of a ModifyAdminPass reply; 0 means nothing is
     * pending, and resetState puts it back to 0.
     */
    public int verifyToken = 0;
    private List<JSONObject> items;
    /**
     * Sent as the "admin" field of ModifyAdminPass, and cached with the password, only when the
     * user is not the gateway's admin.
     */
    private String adminAccount = "";

    public AlarmZoneAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an item whose "itemType" is exactly "GW" becomes a gateway header (type 1); a null
        // item or any other value becomes a zone row (type 2).
        JSONObject itemData = items.get(position);
        if (itemData != null && TextUtils.equals(itemData.optString("itemType"), "GW"))
            return 1;
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View label = LayoutInflater.from(context).inflate(R.layout.lyt_list_armzone_single_label, parent, false);
            GwViewHolder holder = new GwViewHolder(label);
            // Skin colours are set once when the holder is created, not on each bind, so a
            // recycled holder keeps them across rebinds.
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground((View) holder.nameText, R.drawable.common_list_menu_bg_nor);
                SkinManager.getInstance().setTextColor(holder.nameText, R.color.common_list_menu_text);
            }
            return holder;
        }
        View extra = LayoutInflater.from(context).inflate(R.layout.lyt_list_armzone_single, parent, false);
        ZoneViewHolder holder = new ZoneViewHolder(extra);
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setViewBackground(holder.zoneLayout, R.drawable.common_list_menu_bg_disable);
            SkinManager.getInstance().setTextColor(holder.nameText, R.color.common_list_menu_text);
            SkinManager.getInstance().setTextColor(holder.stateText, R.color.common_list_menu_desc);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        JSONObject itemData = items.get(position);
        if (itemData == null)
            return;
        // Both row kinds read from the "gw" object, so an item without it is not bound at all,
        // header or zone.
        JSONObject gwItem = itemData.optJSONObject("gw");
        if (gwItem == null)
            return;
        if (1 == getItemViewType(position)) {
            GwViewHolder holder = (GwViewHolder) viewHolder;
            holder.nameText.setText(gwItem.optString("name"));
        } else {
            JSONObject zoneItem = itemData.optJSONObject("zone");
            if (zoneItem == null)
                return;
            ZoneViewHolder holder = (ZoneViewHolder) viewHolder;
            // The position tag is set before the baseState check, so a zone row that lacks state
            // can still be tapped, and onClick then finds no baseState and stops.
            holder.switchImage.setOnClickListener(this);
            holder.switchImage.setTag(R.string.view_data_tag, position);
            holder.nameText.setText(zoneItem.optString("name"));

            JSONObject baseState = itemData.optJSONObject("baseState");
            if (baseState == null)
                return;
            // A "baseState" whose "on" is true shows the switch on with the armed label; a false
            // or missing "on" shows it off with the disarmed label.
            if (baseState.optBoolean("on")) {
                if (SkinManager.getInstance().hasSkin()) {
                    SkinManager.getInstance().setImageSrc(holder.switchImage, R.drawable.switch_on);
                } else {
                    holder.switchImage.setImageResource(R.drawable.switch_on);
                }
                // This "arm"/"disarm" tag records what the switch shows; onClick decides from the
                // item's baseState, not from this tag.
                holder.switchImage.setTag(R.string.view_tag, "arm");
                holder.stateText.setText(context.getString(R.string.state_arm_in));
            } else {
                if (SkinManager.getInstance().hasSkin()) {
                    SkinManager.getInstance().setImageSrc(holder.switchImage, R.drawable.switch_off);
                } else {
                    holder.switchImage.setImageResource(R.drawable.switch_off);
                }
                holder.switchImage.setTag(R.string.view_tag, "disarm");
                holder.stateText.setText(context.getString(R.string.state_disarm));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Only swaps the list reference; the caller has to notify the adapter for the rows to redraw.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    /**
     * Keeps the password just verified: a Wi-Fi gateway's security password, or the admin
     * password (with the account when this user is not the admin) of any other gateway.
     */
    private void cacheVerifiedPassword(JSONObject gw) {
        if(gw.optString("type").equals("GW_Wifi")) {
            AppUtil.setCachedValue(securityPwd);
        } else {
            // A non-admin user's password is cached together with the account, matching the
            // "admin" field modifyAdminPass adds for such users.
            if (!gw.optBoolean("admin"))
                AppUtil.cacheAdminInfo(gw.optString("sn"), adminAccount, adminPwd);
            else
                AppUtil.cacheAdminPassword(gw.optString("sn"), adminPwd);
        }
    }

    /**
     * Fetches the async result for the id passed as account and acts on its code: 0 caches the
     * password and disarms, 13001 re-posts a delayed message, 13024 reopens the password prompt,
     * and any other code reports the error. Every outcome except 13001 calls resetState first,
     * including a reply that fails to parse.
     */
    public void handleVerifyResponse(JSONObject gwJsonObj, int account) {
        String adkResult = AdkBridge.getAsyncResult(account);
        JSONObject response;
        try {
            response = new JSONObject(adkResult);
            if (response != null) {
                if (response.optInt("code") == 0) {
                    // Cleared before disarming, so the loading dialog and any queued 13001 message
                    // are gone before controlZone sends its command.
                    resetState();
                    JSONObject info = gwJsonObj.optJSONObject("gw");
                    if (info != null) {
                        cacheVerifiedPassword(info);
                        // Passing true makes controlZone send act "disarm", the only action
                        // onClick guards with a password.
                        controlZone(gwJsonObj, true);
                    }
                } else {
                    if (response.optInt("code") == 13001) {
                        // result not ready yet: ask again after a short delay
                        Message msg = new Message();
                        // The item rides along as msg.obj; resetState drops any such queued
                        // message by removing what 13001, so no delayed message outlives a
                        // finished attempt.
                        msg.what = 13001;
                        msg.obj = gwJsonObj;
                        ((AlarmZoneControlListActivity) context).handler.sendMessageDelayed(msg, 250);
                    } else if (response.optInt("code") == 13024) {
                        resetState();

                        JSONObject info = gwJsonObj.optJSONObject("gw");
                        if (info != null) {
                            if(info.optString("type").equals("GW_Wifi")) {
                                showSecurityPwdDialog(gwJsonObj);
                            } else {
                                showAdminPwdDialog(gwJsonObj);
                            }
                        } else {
                            showAdminPwdDialog(gwJsonObj);
                        }
                        AppUtil.showToast(context, context.getString(R.string.admin_pwd_error), Toast.LENGTH_LONG);
                    } else {
                        resetState();
                        AppUtil.showToast(context, String.format(context.getString(R.string.check_admin_pwd_failed),
                                ErrorMessageUtil.getErrorString(context, response.optInt("code"))), Toast.LENGTH_LONG);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON still clears the dialogs, the token and any queued
            // message.
            resetState();
        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id only names the same item while the list is unchanged.
        return position;
    }

    /**
     * Ends one verification attempt: closes the progress and loading dialogs, untracks the
     * activity, zeroes verifyToken and drops any queued 13001 message.
     */
    public void resetState() {
        ((AlarmZoneControlListActivity) context).dismissProgressDialog();
        // Pairs with the ActivityTracker.addActivity call made when a password dialog opens.
        ActivityTracker.removeActivity((AlarmZoneControlListActivity) context);
        verifyToken = 0;
        ((AlarmZoneControlListActivity) context).handler.removeMessages(13001);
        ((AlarmZoneControlListActivity) context).dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        if (busy)
            return;
        // Reads the position stored by onBindViewHolder; it is checked against the current size
        // because setItems can replace the list after the row was bound.
        int position = (Integer) v.getTag(R.string.view_data_tag);
        if (position >= 0) {
            if (position >= items.size())
                return;
            JSONObject itemData = items.get(position);
            if (itemData == null)
                return;
            JSONObject baseState = itemData.optJSONObject("baseState");
            if (baseState == null)
                return;
            boolean baseOn = baseState.optBoolean("on");
            // A switch that is off is armed straight away, since controlZone with false sends act
            // "arm"; only turning an armed zone off goes through a password check.
            if (!baseOn) {
                controlZone(itemData, baseOn);
                return;
            }
            JSONObject gw = itemData.optJSONObject("gw");
            if (gw == null)
                return;
            // Wi-Fi gateways use one cached security password whatever their serial; other
            // gateways look up an admin password by "sn".
            if(gw.optString("type").equals("GW_Wifi")) {
                securityPwd = AppUtil.getCachedValue();
                if (TextUtils.isEmpty(securityPwd)) {
                    showSecurityPwdDialog(itemData);
                } else {
                    modifyAdminPass(itemData, securityPwd);
                }
            } else {
                // Read before the permission check, so a non-admin user on a non-Wi-Fi gateway is
                // refused here even when a password is cached.
                adminPwd = AppUtil.getAdminPassword(gw.optString("sn"));
                if (!gw.optBoolean("admin")) {
                    AppUtil.showToast(context, context.getString(R.string.no_permission), Toast.LENGTH_SHORT);
                } else {
                    // An empty cache opens the prompt; a cached value is still sent to the gateway
                    // for checking before the zone is disarmed.
                    if (TextUtils.isEmpty(adminPwd)) {
                        showAdminPwdDialog(itemData);
                    } else {
                        modifyAdminPass(itemData, adminPwd);
                    }
                }
            }
        }
    }

    /**
     * Prompts for a numeric security password and, on confirm, checks it through modifyAdminPass.
     * The activity is added to ActivityTracker while the dialog is open, and each way out removes
     * it again.
     */
    private void showSecurityPwdDialog(final JSONObject itemData) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // Outside touches do not close it, so the only exits are the two buttons and Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm_with_edit, null));
        View view = dialog.getContentView();
        ((TextView) view.findViewById(R.id.dialog_edit_title)).setText(
                String.format(context.getString(R.string.security_pwd)));
        ((TextView) view.findViewById(R.id.dialog_edit_content)).setText(context.getString(R.string.input_set_security_pwd));
        final ClearEditText input = (ClearEditText) view.findViewById(R.id.dialog_edit_edittext);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(context.getString(R.string.security_pwd));
        TextView positive = (TextView) view.findViewById(R.id.dialog_edit_positive);
        TextView negative = (TextView) view.findViewById(R.id.dialog_edit_negative);
        ActivityTracker.addActivity((AlarmZoneControlListActivity) context);
        dialog.setPositiveButton(positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = input.getText().toString();
                // An empty entry keeps the dialog open and only shows a toast.
                if (!TextUtils.isEmpty(sn)) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity((AlarmZoneControlListActivity) context);
                    // Kept in the field so cacheVerifiedPassword can store it after the gateway
                    // accepts it.
                    securityPwd = sn;
                    modifyAdminPass(itemData, securityPwd);
                } else {
                    AppUtil.showToast(context, context.getString(R.string.input_correct_security_pwd), Toast.LENGTH_LONG);
                }
            }
        });

        dialog.setNegativeButton(negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityTracker.removeActivity((AlarmZoneControlListActivity) context);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and untracks the activity, then returns false so the
                // key event is not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity((AlarmZoneControlListActivity) context);
                }
                return false;
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the security prompt, but the typed value becomes adminPwd, which is cached by
     * the gateway serial once accepted.
     */
    private void showAdminPwdDialog(final JSONObject itemData) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm_with_edit, null));
        View view = dialog.getContentView();
        ((TextView) view.findViewById(R.id.dialog_edit_title)).setText(
                String.format(context.getString(R.string.admin_pwd)));
        ((TextView) view.findViewById(R.id.dialog_edit_content)).setText(context.getString(R.string.input_admin_pwd));
        final ClearEditText input = (ClearEditText) view.findViewById(R.id.dialog_edit_edittext);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(context.getString(R.string.admin_pwd));
        TextView positive = (TextView) view.findViewById(R.id.dialog_edit_positive);
        TextView negative = (TextView) view.findViewById(R.id.dialog_edit_negative);
        ActivityTracker.addActivity((AlarmZoneControlListActivity) context);
        dialog.setPositiveButton(positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = input.getText().toString();
                // An empty entry leaves the dialog open and repeats the input prompt as a toast.
                if (!TextUtils.isEmpty(sn)) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity((AlarmZoneControlListActivity) context);
                    adminPwd = sn;
                    modifyAdminPass(itemData, adminPwd);
                } else {
                    AppUtil.showToast(context, context.getString(R.string.input_admin_pwd), Toast.LENGTH_LONG);
                }
            }
        });

        dialog.setNegativeButton(negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityTracker.removeActivity((AlarmZoneControlListActivity) context);
            }
        });
        // Back dismisses the dialog and untracks the activity, then returns false so the key event
        // is not consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityTracker.removeActivity((AlarmZoneControlListActivity) context);
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Sends one device.Control command for the zone through AdkBridge.writeItem, which returns the
     * reply directly. On code 0 it asks the activity to refresh the zones, and any other code
     * shows a toast with the mapped error text.
     */
    private void controlZone(JSONObject itemData, boolean disarmed) {
        // A missing item, gateway or zone ends the call with no request and no message to the
        // user.
        if (itemData == null)
            return;
        JSONObject gwInfo = itemData.optJSONObject("gw");
        if (gwInfo == null)
            return;
        JSONObject zoneInfo = itemData.optJSONObject("zone");
        if (zoneInfo == null)
            return;

        try {
            JSONObject jsonObject = new JSONObject();
            // For a zone with did 5 and cata "x" on gateway "S1" being disarmed, the request
            // carries {"sn":"S1","did":5,"cata":"x","act":"disarm"} under "params".
            jsonObject.put("method", "device.Control");

            JSONObject params = new JSONObject();
            params.put("sn", gwInfo.optString("sn"));
            // optInt yields 0 when "did" is absent, so such a zone is still sent, with did 0.
            params.put("did", zoneInfo.optInt("did"));
            params.put("cata", zoneInfo.optString("cata"));
            params.put("act", disarmed ? "disarm" : "arm");
            params.put("params", null);
            jsonObject.put("params", params);

            String resultStr = AdkBridge.writeItem(jsonObject.toString());
            JSONObject resultObject = new JSONObject(resultStr);
            if (resultObject == null)
                return;
            int code = resultObject.optInt("code");
            if (code == 0) {
                ((AlarmZoneControlListActivity) context).refreshZones(false);
            } else {
                AppUtil.showToast(context, String.format(context.getString(R.string.control_failed),
                        ErrorMessageUtil.getErrorString(context, code)), Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged: no toast and no refresh.
            e.printStackTrace();
        }
    }

    /**
     * Checks a password with the gateway by requesting an admin password change to the same value,
     * since both adminPass and newPass are newPass. A zero code either gives an "at" token to
     * follow up or means the password was accepted; 13024 reopens the prompt, and other codes are
     * reported.
     */
    private void modifyAdminPass(JSONObject itemData, String newPass) {
        try {
            JSONObject gw = itemData.optJSONObject("gw");
            if (gw == null)
                return;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.ModifyAdminPass");
            JSONObject params = new JSONObject();
            params.put("sn", gw.optString("sn"));
            // Only a non-admin user sends the "admin" account field.
            if (!gw.optBoolean("admin"))
                params.put("admin", adminAccount);
            params.put("adminPass", newPass);
            params.put("newPass", newPass);
            jsonObject.put("params", params);
            String adkResult = AdkBridge.writeItem(jsonObject.toString());
            JSONObject response = new JSONObject(adkResult);
            if (response != null) {
                if (response.optInt("code") == 0) {
                    // a non-zero "at" means the result has to be fetched separately
                    if (response.optInt("at") != 0) {
                        // The token goes into verifyToken so resetState can clear it, and the
                        // loading dialog is made cancelable while the result is fetched.
                        verifyToken = response.optInt("at");
                        ((AlarmZoneControlListActivity) context).showLoadingDialog();
                        ((AlarmZoneControlListActivity) context).setLoadingCancelable(true);
                        // The first fetch happens at once; a 13001 reply there defers the next
                        // fetch to the activity's handler.
                        handleVerifyResponse(itemData, verifyToken);
                    } else {
                        // With no token the reply is final, so the password is cached and the zone
                        // is disarmed directly.
                        cacheVerifiedPassword(gw);
                        controlZone(itemData, true);
                    }
                } else if (response.optInt("code") == 13024) {
                    if(gw.optString("type").equals("GW_Wifi")) {
                        showSecurityPwdDialog(itemData);
                    } else {
                        showAdminPwdDialog(itemData);
                    }
                    AppUtil.showToast(context, context.getString(R.string.admin_pwd_error), Toast.LENGTH_LONG);
                } else {
                    AppUtil.showToast(context, String.format(context.getString(R.string.check_admin_pwd_failed),
                                    ErrorMessageUtil.getErrorString(context, response.optInt("code"))),
                            Toast.LENGTH_LONG);
                }
            } else {
                AppUtil.showToast(context, String.format(context.getString(R.string.check_admin_pwd_failed),
                        context.getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            // A JSON failure is logged and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Views of one zone row; switchImage carries both the position tag and the arm/disarm tag set
     * in onBindViewHolder.
     */
    public class ZoneViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView stateText;
        public ImageView switchImage;
        public RelativeLayout zoneLayout;

        public ZoneViewHolder(View view) {
            super(view);
            zoneLayout = (RelativeLayout) view.findViewById(R.id.alarm_zone_single_lyt);
            nameText = (TextView) view.findViewById(R.id.arm_name);
            stateText = (TextView) view.findViewById(R.id.arm_state);
            switchImage = (ImageView) view.findViewById(R.id.arm_img);
        }
    }

    /**
     * Holds just the gateway name label of a header row.
     */
    public class GwViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public GwViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.alarm_zone_gw_name);
        }
    }
}
