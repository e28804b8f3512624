/*
 * Builds the pages of the add-device tips pager, and the page set depends on the static
 * MipcaActivityCapture.linkMode. When linkMode is 2 there are two pages: TipsOneFragment, then
 * TipsThreeFragment. Any other value gives three pages: TipsOneFragment, TipsTwoFragment and
 * TipsThreeFragment. getCount and getItem both read linkMode on each call, so if it changes while
 * the adapter is in use, the count and the pages can disagree.
 */
package com.zendafen.shapp.module.devmanage.confignet.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zendafen.shapp.module.devmanage.confignet.fragment.TipsOneFragment;
import com.zendafen.shapp.module.devmanage.confignet.fragment.TipsThreeFragment;
import com.zendafen.shapp.module.devmanage.confignet.fragment.TipsTwoFragment;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;

public class TipsPagerAdapter extends FragmentPagerAdapter {

    /**
     * One label per page in the three-page case, and the count is one less when linkMode is 2. The
     * label at the page's position goes to TipsThreeFragment as "arg", for example "tip2" at
     * position 1 in cable mode and "tip3" at position 2 otherwise.
     */
    public static String[] tips = {
            "tip1",
            "tip2",
            "tip3"
    };

    public TipsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Creates the fragment for the given page.

        if(MipcaActivityCapture.linkMode==2){  // net cable
            // getCount returns 2 in this mode, so default is only reached for position 1.
            switch (position){
                case 0:
                    return new TipsOneFragment();
                default:
                    TipsThreeFragment fragment = new TipsThreeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("arg", tips[position]);
                    fragment.setArguments(bundle);
                    return fragment;
            }
        }else{
            switch (position){
                case 0:
                    return new TipsOneFragment();
                case 1:
                    if(MipcaActivityCapture.linkMode!=2)
                        return new TipsTwoFragment();
                    return null;
                // Only position 2 reaches this branch, since getCount returns 3 here.
                default:
                    TipsThreeFragment fragment = new TipsThreeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("arg", tips[position]);
                    fragment.setArguments(bundle);
                    return fragment;
            }
        }
    }

    @Override
    public int getCount() {
        if(MipcaActivityCapture.linkMode==2) // net cable
            return tips.length-1;
        return tips.length;
    }
}
