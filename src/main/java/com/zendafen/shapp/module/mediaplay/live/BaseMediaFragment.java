package com.zendafen.shapp.module.mediaplay.live;

public abstract class BaseMediaFragment extends android.support.v4.app.Fragment {
    public interface OnFragmentReadyListener {
        void onFragmentReady(BaseMediaFragment fragment);
    }
    public boolean handleBackPressed() { return false; }
}
