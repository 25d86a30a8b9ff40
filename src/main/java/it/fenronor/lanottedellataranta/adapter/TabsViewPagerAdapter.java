/*
 * Serves pager pages from two parallel lists, one of fragments and one of titles, which addFrag
 * fills together so index i gives both the page and its title. The page count is the number of
 * fragments added so far, so pages must be added before the pager reads them. The tab view methods
 * inflate a custom tab layout showing the title at a position. setCustomTitle returns the title in
 * white followed by a single highlighted character.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

import java.util.ArrayList;
import java.util.List;

public class TabsViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The two lists change only in addFrag, which keeps them the same length and aligned by index.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * Used only to inflate tab views.
     */
    private Context context;

    public TabsViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public View getTabView(int position) {
        // A new view is inflated on each call with no parent, so the caller must attach it.
        View v = View.inflate(context, R.layout.custom_sub_tab_view, null);
        TextView tv = v.findViewById(R.id.subTabCustomText);
        tv.setText(mFragmentTitleList.get(position));
        return v;
    }

    public View getTabViewWithTag(int position, String tag) {
        View v = View.inflate(context, R.layout.custom_sub_tab_view, null);
        TextView tv = v.findViewById(R.id.subTabCustomText);
        TextView notificationTexview = v.findViewById(R.id.subTabNotification);
        //Hide notification label
        notificationTexview.setVisibility(View.GONE);
        tv.setText(mFragmentTitleList.get(position));
        // The given tag is stored on the view so the tab can be found by that string later.
        v.setTag(tag);
        return v;
    }

    public CharSequence setCustomTitle(int position){

        // Builds new styled text and leaves the stored title unchanged.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String label = mFragmentTitleList.get(position);

        SpannableString labelWhite = new SpannableString(label);
        labelWhite.setSpan(new ForegroundColorSpan(Color.WHITE), 0, label.length(), 0);
        builder.append(labelWhite);

        // The badge is the same constant whatever the position, shown in white on a yellow
        // background right after the title.
        String notification = "1";
        SpannableString labelNotification = new SpannableString(notification);
        labelNotification.setSpan(new ForegroundColorSpan(Color.WHITE), 0, notification.length(), 0);
        labelNotification.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, notification.length(), 0);
        builder.append(labelNotification);

        return builder;
    }

    /**
     * Appends to the end, so a page's position equals the number of earlier calls. Duplicates are
     * not checked.
     */
    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    public Fragment getFrag(int position){
        // Returns the same fragment as getItem for the same position.
        return mFragmentList.get(position);
    }



}
