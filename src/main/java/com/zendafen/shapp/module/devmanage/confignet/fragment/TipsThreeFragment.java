/*
 * Last tips page before configuration starts. It inflates its layout and swaps in the
 * network-cable image and text when linkMode is 2. Its next button opens the next configuration
 * activity, passing values read from the hosting AddDevStep1TipsActivity, and then finishes that
 * host. Which activity it opens depends on linkMode, in the same way the pager decides between two
 * and three pages.
 */
package com.zendafen.shapp.module.devmanage.confignet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.module.devmanage.confignet.AddDevStep1NetConfigTimerActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevStep1TipsActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevStep2YunConfigTimerActivity;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;

public class TipsThreeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "TipsThreeFragment";
    private View rootView;
    private ImageView tipImage;
    private TextView tipText;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.lyt_fragment_tips_3, container,false);

        tipImage = (ImageView)rootView.findViewById(R.id.fragment_add_dev_tips_3_img);
        tipText = (TextView)rootView.findViewById(R.id.fragment_add_dev_tips_3_text);
        nextButton = (Button) rootView.findViewById(R.id.add_dev_tips_next_btn);
        // This fragment registers itself only on nextButton, which is why onClick checks that
        // view.
        nextButton.setOnClickListener(this);

        // For any other linkMode the image and text defined in lyt_fragment_tips_3 stay as they
        // are.
        if(MipcaActivityCapture.linkMode==2){ // net cable
            tipImage.setImageResource(R.drawable.adddevice_netsetting_networkcable);
            tipText.setText(getString(R.string.sure_device_plugged_net_cable));
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean menuVisible) {
        super.onHiddenChanged(menuVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v==nextButton){
            Intent intent = null;
            // linkMode 2 is the same value the adapter treats as network cable, so that flow goes
            // to the Yun timer screen with only SN and RC. Every other mode also needs the Wi-Fi
            // SSID and password.
            if(MipcaActivityCapture.linkMode==2){  // Yun
                intent = new Intent(getActivity(), AddDevStep2YunConfigTimerActivity.class);
                // The cast requires the host to be AddDevStep1TipsActivity; any other host throws
                // ClassCastException on click.
                intent.putExtra("SN", ((AddDevStep1TipsActivity)getActivity()).serialNumber);
                intent.putExtra("RC", ((AddDevStep1TipsActivity)getActivity()).rcCode);
            }else{
                intent = new Intent(getActivity(), AddDevStep1NetConfigTimerActivity.class);
                intent.putExtra("SN", ((AddDevStep1TipsActivity)getActivity()).serialNumber);
                intent.putExtra("RC", ((AddDevStep1TipsActivity)getActivity()).rcCode);
                intent.putExtra("SSID", ((AddDevStep1TipsActivity)getActivity()).ssid);
                intent.putExtra("WiFiPwd", ((AddDevStep1TipsActivity)getActivity()).wifiPassword);
            }

            startActivity(intent);
            // Finishing the host removes the tips screen, so going back from the next screen does
            // not return to these tips.
            getActivity().finish();
        }
    }
}
