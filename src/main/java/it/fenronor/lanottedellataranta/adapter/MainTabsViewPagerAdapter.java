/*
 * Backs a ViewPager with fragments registered through addFrag, each paired with an icon resource
 * kept in a parallel list. The pager reads pages by position from the fragment list, and
 * getTabView builds the matching tab's view from the icon at the same index.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import it.fenronor.lanottedellataranta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: one fragment and one icon each, in the order they are added.
 */
public class MainTabsViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<Integer> mFragmentIconList = new ArrayList<>();
    private final Context mContext;

    public MainTabsViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    /**
     * Both lists grow together, so index i in one always matches index i in the other. Add every
     * tab before the pager asks for pages.
     */
    public void addFrag(Fragment fragment, int iconResId) {
        mFragmentList.add(fragment);
        mFragmentIconList.add(iconResId);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * The custom tab view: the tab's icon only.
     */
    public View getTabView(int position) {
        // Inflated without a parent; the caller attaches the view to its tab.
        View v = View.inflate(mContext, R.layout.main_tab_view, null);
        ImageView icon = v.findViewById(R.id.mainTabIcon);
        icon.setImageResource(mFragmentIconList.get(position));
        return v;
    }
}
