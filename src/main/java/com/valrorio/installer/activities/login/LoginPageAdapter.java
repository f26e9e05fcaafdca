/*
 * Supplies the login screen's two tab pages: sign-up at position 0 and sign-in at position 1, with
 * titles taken from string resources in the same order. getCount reports tabCount, so it is
 * expected to be at most two.
 */
package com.valrorio.installer.activities.login;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrorio.installer.R;

public class LoginPageAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final int tabCount;

    LoginPageAdapter(FragmentManager fm, Context context, int tabCount) {
        super(fm);
        this.context = context;
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                // Each fragment gets the tab count as text, e.g. 2 gives "2 Fragment".
                return SignUpFragment.newInstance(String.format("%s Fragment", tabCount));
            case 1:
                return SignInFragment.newInstance(String.format("%s Fragment", tabCount));
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int[] tabTitles = new int[]{R.string.sign_up, R.string.sign_in};

        return context.getResources().getString(tabTitles[position]);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
