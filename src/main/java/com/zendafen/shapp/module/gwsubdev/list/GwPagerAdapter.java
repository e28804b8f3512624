/*
 * Supplies the ViewPager's pages. Position 0 gets a new SceneListFragment, and every other
 * position gets a GwDeviceFragment whose "arg" argument is pageKeys at that position.
 */
package com.zendafen.shapp.module.gwsubdev.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zendafen.shapp.module.gwsubdev.fragment.GwDeviceFragment;
import com.zendafen.shapp.module.gwsubdev.fragment.SceneListFragment;

//界面维护，分页器
public class GwPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount follows this public, non-final array, so changing it changes the page count; index
     * 0's key is never passed as an argument.
     */
    public static String[] pageKeys = new String[]{"scene", "device"};

    /**
     * @param fm The Fragment manager this adapter will use.
     */
    public GwPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new SceneListFragment();
        } else {
            GwDeviceFragment fragment = new GwDeviceFragment();
            Bundle b = new Bundle();
            b.putString("arg", pageKeys[position]);
            fragment.setArguments(b);
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return pageKeys.length;
    }
}
