/*
 * First tips page: it inflates lyt_fragment_tips_1 and reads no arguments. Its lifecycle overrides
 * and its click handler add nothing to the base Fragment behaviour.
 */
package com.zendafen.shapp.module.devmanage.confignet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendafen.shapp.R;

public class TipsOneFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "TipsOneFragment";
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself, and attaching it here as well would add it twice.
        rootView=inflater.inflate(R.layout.lyt_fragment_tips_1, container,false);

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
