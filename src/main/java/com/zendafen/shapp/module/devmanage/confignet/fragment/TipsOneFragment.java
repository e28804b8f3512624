package com.zendafen.shapp.module.devmanage.confignet.fragment;

import android.os.Bundle;
import android.support.v4.app.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendafen.shapp.R;

/**
 * First tip page; it only inflates a fixed layout and has no per-mode content.
 */
public class TipsOneFragment extends i implements View.OnClickListener{

    private static final String TAG = "a";
    private View rootView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.lyt_fragment_tips_1, container,false);

        return rootView;
    }

    @Override
    public void d(boolean menuVisible) {
        super.d(menuVisible);
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void u() {
        super.u();
    }

    @Override
    public void onClick(View v) {
    }
}
