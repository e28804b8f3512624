/*
 * Shows one gateway's scenes and sub-devices on a two-page ViewPager, where page 0 is scenes and
 * page 1 is devices, with two radio buttons kept in step with the selected page. onCreate wires up
 * the views and the pager adapter and then calls parseIntent. parseIntent reads the JSON string
 * "extra": "data" holds the gateway's name, sn and serve, and an itemType of "gwRoom" with
 * "roomData" narrows the view to one room and picks the start page. getScenes and getSubDevices
 * each send a "device.GetSubList" request through AdkBridge on the calling thread. They wrap each
 * matching entry with the gateway SN.
 */
package com.zendafen.shapp.module.gwsubdev;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseFragmentActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.gwsubdev.list.GwPagerAdapter;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GwDevicesActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Holds the most recently created activity; it is null before onCreate and after onDestroy.
     */
    public static GwDevicesActivity instance = null;
    private String tag = GwDevicesActivity.class.getSimpleName();
    private CustomTitleBar titleBar;
    private ImageView leftButton;
    private TextView titleText;

    private ImageView bgImage;
    private RadioButton sceneRadio;
    private RadioButton deviceRadio;
    private ViewPager viewPager;

    /**
     * Stays null when "extra" is missing, empty or not valid JSON, and then both getScenes and
     * getSubDevices return empty lists.
     */
    private JSONObject extraJson;
    //从extra中取出的这些值需要传递下去给子界面
    private JSONObject data;
    /**
     * sn and serve stay null when "data" is absent; optString gives "" for missing keys.
     */
    private String sn;
    private String serve;

    /**
     * Writes to titleText, viewPager and the radios, so it must run after onCreate has found those
     * views and set the adapter.
     */
    private void parseIntent(){
        String extra = getIntent().getStringExtra("extra");
        if(TextUtils.isEmpty(extra)){
            return;
        }
        try {
            // Malformed text throws JSONException before the assignment, so extraJson keeps its
            // previous value.
            extraJson = new JSONObject(extra);
            if(extraJson!=null){
                JSONObject gwData = extraJson.optJSONObject("data");
                if(gwData!=null){
                    this.data = gwData;
                    titleText.setText(gwData.optString("name"));
                    sn = gwData.optString("sn");
                    serve = gwData.optString("serve");
                }
                // A room title replaces the gateway name set just above, so the order of these two
                // steps decides which title is shown.
                if(TextUtils.equals(extraJson.optString("itemType"), "gwRoom")){
                    //房间列表点进来的
                    JSONObject roomData = extraJson.optJSONObject("roomData");
                    if(roomData!=null){
                        titleText.setText(roomData.optString("name"));
                        // optInt returns 0 when "id" is missing, so a room without an id opens on
                        // the device page.
                        if(roomData.optInt("id")==9999){
                            //是全屋情景
                            viewPager.setCurrentItem(0);
                            sceneRadio.setChecked(true);
                            deviceRadio.setChecked(false);
                        }else{
                            //是房间
                            viewPager.setCurrentItem(1);
                            sceneRadio.setChecked(false);
                            deviceRadio.setChecked(true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume; currently does nothing.
     */
    public void refresh(){
    }

    public JSONObject getData(){
        return data;
    }

    public String getSn(){
        return sn;
    }

    public String getServe(){
        return serve;
    }

    /**
     * 返回数据结构是{"gwSN":网关SN,"scene":情景}
     */
    public List<JSONObject> getScenes(){
        // Returns an empty list when there is no extra or gateway data, when the request fails, or
        // when the response has no scenes.
        List<JSONObject> scenes = new ArrayList<>();
        if(extraJson!=null){
            try{
                JSONObject gwData = extraJson.optJSONObject("data");
                if(gwData==null){
                    return scenes;
                }
                JSONObject gwObject = new JSONObject();
                // The request is {"method":"device.GetSubList","params":{"sn":...,"serve":...}},
                // and the response is parsed as a JSON object.
                gwObject.put("method", "device.GetSubList");

                JSONObject params = new JSONObject();
                params.put("sn", gwData.optString("sn"));
                params.put("serve", gwData.optString("serve"));
                gwObject.put("params", params);

                String result = AdkBridge.sendBrowseRequest(gwObject.toString());

                // A response that is not valid JSON throws JSONException, which is caught below,
                // so the list comes back empty.
                JSONObject res = new JSONObject(result);
                // optInt gives 0 when "code" is absent, so a response without a code is treated as
                // success.
                if(res.optInt("code")==0){
                    if(res.optJSONObject("data")!=null){
                        JSONObject data = res.optJSONObject("data");
                        JSONArray scenesArray = null;


                        // In room mode, only scenes whose posId equals the room id are kept. For
                        // example, room id 3 keeps scenes with posId 3; a scene with no posId
                        // reads as 0 and only matches a room with id 0.
                        if(TextUtils.equals(extraJson.optString("itemType"), "gwRoom")){
                            JSONObject roomData = extraJson.optJSONObject("roomData");
                            if(roomData!=null){
                                if(data!=null){
                                    scenesArray = data.optJSONArray("scenes");
                                    if(scenesArray!=null&&scenesArray.length()>0){
                                        for(int i=0; i<scenesArray.length(); i++){
                                            //房间的posID和情景的posID一样
                                            if(roomData.optInt("id")==scenesArray.getJSONObject(i).optInt("posId")){
                                                JSONObject j = new JSONObject();
                                                j.put("gwSN", gwData==null?"":gwData.optString("sn"));
                                                // getJSONObject throws if an element is not an
                                                // object. That ends the loop, and the scenes added
                                                // before it are still returned.
                                                j.put("scene", scenesArray.getJSONObject(i));
                                                scenes.add(j);
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            // Outside room mode, every scene is returned in the order of the
                            // response.
                            if(data!=null){
                                scenesArray = data.optJSONArray("scenes");
                                if(scenesArray!=null&&scenesArray.length()>0){
                                    for(int i=0; i<scenesArray.length(); i++){
                                        JSONObject j = new JSONObject();
                                        j.put("gwSN", gwData==null?"":gwData.optString("sn"));
                                        j.put("scene", scenesArray.getJSONObject(i));
                                        scenes.add(j);
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scenes;
    }

    /**
     * 数据结构是{"gwSN":网关SN,"subDev":子设备}
     */
    public List<JSONObject> getSubDevices(){
        // Same request and success test as getScenes, but it collects "channels" and then "ipcs",
        // so in the result the channel entries come before the cameras.
        List<JSONObject> devices = new ArrayList<>();
        if(extraJson!=null){
            // Unlike getScenes, this gateway lookup runs before the try block.
            JSONObject gwData = extraJson.optJSONObject("data");
            if(gwData==null){
                return devices;
            }
            try{
                JSONObject gwObject = new JSONObject();
                gwObject.put("method", "device.GetSubList");

                JSONObject params = new JSONObject();
                params.put("sn", gwData.optString("sn"));
                params.put("serve", gwData.optString("serve"));
                gwObject.put("params", params);

                String result = AdkBridge.sendBrowseRequest(gwObject.toString());

                JSONObject res = new JSONObject(result);
                if(res.optInt("code")==0){
                    if(res.optJSONObject("data")!=null){
                        JSONObject data = res.optJSONObject("data");
                        JSONArray channels = null;
                        JSONArray subDevsArray = null;


                        if(TextUtils.equals(extraJson.optString("itemType"), "gwRoom")){
                            JSONObject roomData = extraJson.optJSONObject("roomData");
                            if(roomData!=null){
                                if(data!=null){
                                    channels = data.optJSONArray("channels");
                                    if(channels!=null&&channels.length()>0){
                                        for(int i=0; i<channels.length(); i++){
                                            //房间的posID和子设备的posID一样
                                            if(channels.optJSONObject(i)!=null){
                                                if(roomData.optInt("id")==channels.optJSONObject(i).optInt("posId")){
                                                    // Channels whose cata is "AlarmZone" are left out in
                                                    // both room and whole-gateway mode; cameras are
                                                    // never filtered by cata.
                                                    if(!TextUtils.equals(channels.optJSONObject(i).optString("cata"), "AlarmZone")){
                                                        JSONObject j = new JSONObject();
                                                        j.put("gwSN", gwData==null?"":gwData.optString("sn"));
                                                        j.put("subDev", channels.optJSONObject(i));
                                                        devices.add(j);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Cameras are matched to the room by the same posId rule as
                                    // the channels.
                                    JSONArray ipcs = data.optJSONArray("ipcs");
                                    if(ipcs!=null&&ipcs.length()>0){
                                        for(int i=0; i<ipcs.length(); i++){
                                            //房间的posID和摄像头的posID一样
                                            if(ipcs.optJSONObject(i)!=null){
                                                if(roomData.optInt("id")==ipcs.optJSONObject(i).optInt("posId")){
                                                    JSONObject j = new JSONObject();
                                                    j.put("gwSN", gwData==null?"":gwData.optString("sn"));
                                                    j.put("subDev", ipcs.optJSONObject(i));
                                                    devices.add(j);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            // Outside room mode, every channel except alarm zones and every camera
                            // that is an object is kept.
                            if(data!=null){
                                channels = data.optJSONArray("channels");
                                if(channels!=null&&channels.length()>0){
                                    subDevsArray = new JSONArray();
                                    for(int i=0; i<channels.length(); i++){
                                        if(channels.optJSONObject(i)!=null){
                                            if(!TextUtils.equals(channels.optJSONObject(i).optString("cata"), "AlarmZone")){
                                                JSONObject j = new JSONObject();
                                                j.put("gwSN", gwData==null?"":gwData.optString("sn"));
                                                j.put("subDev", channels.optJSONObject(i));
                                                devices.add(j);
                                            }
                                        }
                                    }
                                }
                                JSONArray ipcs = data.optJSONArray("ipcs");
                                if(ipcs!=null&&ipcs.length()>0){
                                    for(int i=0; i<ipcs.length(); i++){
                                        if(ipcs.optJSONObject(i)!=null){
                                            JSONObject j = new JSONObject();
                                            j.put("gwSN", gwData==null?"":gwData.optString("sn"));
                                            j.put("subDev", ipcs.optJSONObject(i));
                                            devices.add(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each returned entry is logged at warning level, including entries kept before a
        // JSONException.
        for(int i=0; i<devices.size(); i++){
            Log.w(tag, devices.get(i).toString());
        }
        return devices;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if(v==leftButton){
            finish();
        }else if(v==sceneRadio){
            // The other radio is cleared by hand below, so the pair stays exclusive whether or not
            // the layout groups them. A click that leaves this radio unchecked changes nothing.
            if(!sceneRadio.isChecked()){
                return;
            }
            viewPager.setCurrentItem(0);
            deviceRadio.setChecked(false);
        }else if(v==deviceRadio){
            if(!deviceRadio.isChecked()){
                return;
            }
            viewPager.setCurrentItem(1);
            sceneRadio.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.lyt_activity_gw_devices);
        titleBar = (CustomTitleBar) findViewById(R.id.activity_gw_device_title);
        leftButton = titleBar.getTitleBarLeft();
        leftButton.setOnClickListener(this);
        titleText = titleBar.getTitleBarTitle();

        bgImage = (ImageView) findViewById(R.id.gw_devices_bg);
        // bgImage sends clicks to onClick, but no branch there matches it, so a tap does nothing.
        bgImage.setOnClickListener(this);
        bgImage.setOnLongClickListener(this);

        sceneRadio = (RadioButton) findViewById(R.id.gw_devices_menu_scene);
        deviceRadio = (RadioButton) findViewById(R.id.gw_devices_menu_device);
        sceneRadio.setOnClickListener(this);
        deviceRadio.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.gw_devices_viewpager);
        // Keeps pages within two of the current one alive, so switching between pages 0 and 1 does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        GwPagerAdapter pagerAdapter=new GwPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                viewPager.setCurrentItem(arg0);
                // Page 0 is scenes; any other index checks the device radio.
                if(arg0==0){
                    sceneRadio.setChecked(true);
                    deviceRadio.setChecked(false);
                }else{
                    sceneRadio.setChecked(false);
                    deviceRadio.setChecked(true);
                }
            }
        });

        // Runs last because it needs titleText, the radios and the adapted pager.
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep a destroyed activity.
        instance = null;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so nothing else handles it.
        if(v==bgImage||v==viewPager){
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh runs on every resume, including the first one after onCreate.
        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
