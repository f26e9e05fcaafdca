/*
 * Supplies the pages of the tabbed main screen, each position mapped to a fixed fragment and a
 * fixed title string, while the page count comes from the caller. Positions 0 to 2 are the only
 * ones handled, so tabCount is expected to be at most 3.
 */
package com.valrorio.installer.activities.sitelist;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.settings.SettingsFragment;

public class MainPageAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final int tabCount;

    MainPageAdapter(FragmentManager manager, Context context, int tabCount){
        super(manager);
        this.context = context;
        this.tabCount = tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int[] tabTitles={R.string.all, R.string.nearby, R.string.favorites};
        return context.getResources().getString(tabTitles[position]);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0: return ListFragment.newInstance(0);
            // The middle tab passes 2 to newInstance, not its own position 1, so the argument is
            // not the tab index.
            case 1: return ListFragment.newInstance(2);
            case 2: return SettingsFragment.newInstance();
        }
        Log.i("Invalid", "MainPageAdapter");
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
