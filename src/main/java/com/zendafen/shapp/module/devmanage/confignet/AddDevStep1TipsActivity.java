/*
 * Shows the add-device tips as pages in a ViewPager backed by TipsPagerAdapter, with up to three
 * progress dots that showStep keeps in step with the selected page. The static
 * MipcaActivityCapture.linkMode sets the layout: mode 2 hides the third dot and, from the second
 * page on, the whole dot row. The title-bar button switches modes by starting a new screen. The
 * intent extras SN, RC, SSID and WiFiPwd are copied into public fields on create.
 */
package com.zendafen.shapp.module.devmanage.confignet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.base.BaseFragmentActivity;
import com.zendafen.shapp.customview.CustomRightTvTitleBar;
import com.zendafen.shapp.module.devmanage.confignet.adapter.TipsPagerAdapter;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;

public class AddDevStep1TipsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CustomRightTvTitleBar titleBar;
    private ImageView backButton;
    private TextView rightButton;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private ImageView point1;
    private ImageView point2;
    private ImageView point3;

    private TipsPagerAdapter pagerAdapter;
    public String serialNumber;
    public String rcCode;
    public String ssid;
    public String wifiPassword;

    /**
     * Page 0 fills the first dot and page 1 fills the first two, with the third dot left empty.
     * Page 2 hides the dot row and returns before point3 is touched, and any other position
     * returns without changes.
     */
    private void showStep(int position){
        if(viewPager!=null){
            viewPager.setCurrentItem(position);
        }
        switch (position){
            case 0:
                pointLayout.setVisibility(View.VISIBLE);
                point1.setImageResource(R.drawable.adddevice_process_full);
                point2.setImageResource(R.drawable.adddevice_process_empty);
                break;
            case 1:
                // In wired mode the dots are hidden from the second page on.
                if(MipcaActivityCapture.linkMode==2){
                    pointLayout.setVisibility(View.GONE);
                }else{
                    pointLayout.setVisibility(View.VISIBLE);
                }
                point1.setImageResource(R.drawable.adddevice_process_full);
                point2.setImageResource(R.drawable.adddevice_process_full);
                break;
            case 2:
                pointLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        point3.setImageResource(R.drawable.adddevice_process_empty);
    }

    @Override
    public void onClick(View view) {
        if(view==backButton){
            finish();
        }else if(view==rightButton){
            // Same mode toggle as the timer screen: 1 becomes 2 and a new instance of this screen
            // opens for wired mode; any other value becomes 1 and the Wi-Fi entry screen opens.
            // Only SN and RC are forwarded, not SSID or password.
            if(MipcaActivityCapture.linkMode==1){
                MipcaActivityCapture.linkMode = 2;
                Intent intent = new Intent(this, AddDevStep1TipsActivity.class);
                intent.putExtra("SN", serialNumber);
                intent.putExtra("RC", rcCode);
                startActivity(intent);
            }else{
                MipcaActivityCapture.linkMode = 1;
                Intent intent = new Intent(this, AddDevStep1NetConfigActivity.class);
                intent.putExtra("SN", serialNumber);
                intent.putExtra("RC", rcCode);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_add_dev_step1_tips);

        ActivityStack.getInstance().addActivity(this);

        titleBar = (CustomRightTvTitleBar) findViewById(R.id.activity_add_dev_step1_tips_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        rightButton = titleBar.getTitleBarRight();
        rightButton.setOnClickListener(this);

        // Mode 0 offers no switch. Mode 1 labels the button for wired adding, and any other mode
        // labels it for Wi-Fi adding.
        if(MipcaActivityCapture.linkMode==0){
            rightButton.setVisibility(View.GONE);
        }else{
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(getString(MipcaActivityCapture.linkMode==1?R.string.wired_add:R.string.wifi_add));
        }

        viewPager = (ViewPager) findViewById(R.id.add_dev_step1_tips_viewpager);
        pointLayout = (LinearLayout) findViewById(R.id.add_dev_step1_tips_point_lyt);
        point1 = (ImageView) findViewById(R.id.add_dev_step1_tips_point1);
        point2 = (ImageView) findViewById(R.id.add_dev_step1_tips_point2);
        point3 = (ImageView) findViewById(R.id.add_dev_step1_tips_point3);

        serialNumber = getIntent().getStringExtra("SN");
        rcCode = getIntent().getStringExtra("RC");
        ssid = getIntent().getStringExtra("SSID");
        wifiPassword = getIntent().getStringExtra("WiFiPwd");

        Log.d(AddDevStep1TipsActivity.class.getSimpleName(),"SN = "+serialNumber+",RC = "+rcCode+"SSID = "+ssid+", WiFiPwd = "+"***");

        // Wired mode shows only two dots.
        if(MipcaActivityCapture.linkMode==2){
            point3.setVisibility(View.GONE);
        }

        pagerAdapter = new TipsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The page listener is attached afterwards, so the dots for the first page are set here
        // directly.
        showStep(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showStep(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
