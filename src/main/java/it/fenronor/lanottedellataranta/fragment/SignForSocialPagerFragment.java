package it.fenronor.lanottedellataranta.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;

/**
 * Class used to show a fragment with a title and a description, will be
 * used inside a viewpager.
 */

public class SignForSocialPagerFragment extends Fragment {

    private int mPosition;
    private String[] mTitleArray, mDescriptionArray;

    private ImageView mImage;
    private TextView mTitle, mDescription;

    /**
     * Create an instance of the fragment with the selected position of
     * our view pager
     * @param position selected position of the viewpager
     * @return the instance of the created fragment
     */
    public static final SignForSocialPagerFragment newInstance(int position) {
        // The position goes through the arguments bundle so it survives recreation of the fragment
        // by the system.
        SignForSocialPagerFragment signPagerFragment = new SignForSocialPagerFragment();
        Bundle args = new Bundle();
        args.putInt("pagerPosition", position);
        signPagerFragment.setArguments(args);
        return signPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the position we passed from the parent activity
        mPosition = getArguments().getInt("pagerPosition", 0);
        // get the title and description string array
        mTitleArray = getResources().getStringArray(R.array.title_sign_for_social_array);
        mDescriptionArray = getResources().getStringArray(R.array.description_sign_for_social_array);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_for_social_pager, container, false);

        // create the reference for the elements of XML
        mImage = v.findViewById(R.id.signPagerImg);
        mTitle = v.findViewById(R.id.signPagerTitle);
        mDescription = v.findViewById(R.id.signPagerDescription);

        // select image from position we got in the newInstance
        switch (mPosition) {
            case SignForSocialActivity.SIGN_DSS:
                mImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.direction));
                break;

            case SignForSocialActivity.SIGN_FESTIVAL:
                mImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.social_sign_post));
                break;

            case SignForSocialActivity.SIGN_SOCIAL:
                mImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.social_sign_diary_tour));
                break;

            case SignForSocialActivity.SIGN_CONTEST:
                mImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.concorso_sign_classifica));
                break;

            case SignForSocialActivity.SIGN_REGISTRATION:
                mImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.social_sign_post));
                break;
        }
        // set title and description from string array
        mTitle.setText(mTitleArray[mPosition]);
        mDescription.setText(mDescriptionArray[mPosition]);
        return v;
    }
}
