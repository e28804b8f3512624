/*
 * Middle tips page, which the adapter only shows when linkMode is not 2. It picks its instruction
 * text, image and link visibility from linkMode when the view is created. Mode 0 gets the
 * press-key, green-light instructions with the link hidden. Any other value that reaches this page
 * gets the text pointing to the manual, with the link shown.
 */
package com.zendafen.shapp.module.devmanage.confignet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;

public class TipsTwoFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "TipsTwoFragment";
    private View rootView;
    private ImageView tipImage;
    private TextView tipText;
    private TextView linkText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.lyt_fragment_tips_2, container,false);

        tipImage = (ImageView)rootView.findViewById(R.id.fragment_add_dev_tips_2_img);
        tipText = (TextView)rootView.findViewById(R.id.fragment_add_dev_tips_2_text);
        linkText = (TextView)rootView.findViewById(R.id.fragment_add_dev_tips_2_link);

        // Any other value, for example 1, takes the else branch.
        if(MipcaActivityCapture.linkMode==0){
            tipText.setText(getString(R.string.tips_press_key_to_green_light_flashes));
            // GONE also removes the link from the layout, so it leaves no empty space under the
            // text.
            linkText.setVisibility(View.GONE);
            tipImage.setImageResource(R.drawable.adddevice_netsetting_match);
        }else{
            tipText.setText(getString(R.string.refer_manual_for_device_pairing));
            linkText.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.drawable.adddevice_step1_commondevice);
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
    }
}
