package it.fenronor.lanottedellataranta.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.LoginActivity;
import it.fenronor.lanottedellataranta.activity.RegistrationActivity;

/**
 * Class used to show a fragment with a title and a description, will be
 * used inside a viewpager. It contains also a button for sign the user
 * for using the social section
 */

public class SignForSocialFragment extends Fragment {

    private int mImageDrawable;
    private int mStringTitle, mStringDescription;

    private ImageView mSignPagerImg;
    private TextView mSignPagerTitle, mSignPagerDescription;

    private Button mRegisterBtn, mLoginBtn;

    /**
     * Create an instance of the fragment with the values of the
     * image, title and description string
     * @param intDrawable image of the register fragment
     * @param intStringTitle string id of the title of the fragment
     * @param intStringDescription string id of the description of the fragment
     * @return the instance of the created fragment
     */
    public static SignForSocialFragment newInstance(int intDrawable, int intStringTitle, int intStringDescription) {
        // Values travel in the arguments bundle so they are restored when the system recreates the
        // fragment through its empty constructor. The keys must match those read in
        // getArgumentsFromBundle.
        SignForSocialFragment signPagerFragment = new SignForSocialFragment();
        Bundle args = new Bundle();
        args.putInt("signImage", intDrawable);
        args.putInt("signTitle", intStringTitle);
        args.putInt("signDescription", intStringDescription);
        signPagerFragment.setArguments(args);
        return signPagerFragment;
    }

    /**
     * The lifecycle overrides in this class only call through to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_for_social, container, false);
        // Arguments are read before the views that use them are filled, and again each time the
        // view is recreated.
        getArgumentsFromBundle();
        // create the reference for the elements of XML
        mSignPagerImg = v.findViewById(R.id.signPagerImg);
        mSignPagerImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), mImageDrawable));
        mSignPagerTitle = v.findViewById(R.id.signPagerTitle);
        mSignPagerTitle.setText(getResources().getString(mStringTitle));
        mSignPagerDescription = v.findViewById(R.id.signPagerDescription);
        mSignPagerDescription.setText(getResources().getString(mStringDescription));
        mRegisterBtn = v.findViewById(R.id.registerBtn);
        mLoginBtn = v.findViewById(R.id.loginBtn);
        // set onclick listeners for the button of register and login
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons only start an activity and do not wait for a result.
                startActivity(new Intent(getActivity(), RegistrationActivity.class));
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        return v;
    }

    /**
     * Private method used to get from the bundle passed  from the newInstance
     * method the image, title and description
     */
    private void getArgumentsFromBundle() {
        // The fallback 0 is not a valid resource id, so getDrawable and getString would throw for
        // a fragment not built through newInstance.
        mImageDrawable = getArguments().getInt("signImage", 0);
        mStringTitle = getArguments().getInt("signTitle", 0);
        mStringDescription = getArguments().getInt("signDescription", 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
