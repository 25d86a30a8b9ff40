/*
 * Inflates a container layout and, on the first view creation only, puts a SocialFragment into it
 * through the child fragment manager. The field outlives view destruction, so later onCreateView
 * calls skip creating another child.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.SocialRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SocialFragment;

/**
 * Festival sub-tab: a SocialFragment of section 1, the festival card followed by the staff
 * account's posts, shown to everyone.
 */
public class SubTabFestival extends Fragment {

    private SocialFragment mSocialFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_festival, container, false);
        if (mSocialFragment == null) {
            createNewSocialFragment();
        }
        return v;
    }

    private void createNewSocialFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Asks for the news section; null, 0 and createdAt fill the remaining parameters of
        // newInstance.
        mSocialFragment = SocialFragment.newInstance(SocialRecyclerAdapter.SECTION_NEWS, null, 0, "createdAt");
        // replace rather than add, so any fragment already in the container is swapped out.
        ft.replace(R.id.fragmentFestivalContainer, mSocialFragment);
        ft.commit();
    }
}
