package it.fenronor.lanottedellataranta.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;

/**
 * Fragment to show the slide show of the current point of interest
 * will controlled by a pager.
 */

public class SlideshowPagerFragment extends Fragment {

    private String mFilenameImage;
    private String mCopyright;
    private NetworkImageView mImage;
    private TextView mCopyrightText;

    /**
     * The loader comes from a shared singleton, so every slide uses the same loader.
     */
    private ImageLoader mImageLoader = ImageCacheDiskManager.getInstance().getImageLoader();

    /**
     * Create an instance of the fragment with the selected image and
     * copyright string
     * @param imageFilename selected image of the pager
     * @param copyrightPage copyright text for the current image
     * @return the instance of the created fragment
     */
    public static final SlideshowPagerFragment newInstance(String imageFilename, String copyrightPage) {
        SlideshowPagerFragment slideshowFragment = new SlideshowPagerFragment();
        Bundle args = new Bundle();
        args.putString("slideshowImage", imageFilename);
        args.putString("slideshowCopyright", copyrightPage);
        slideshowFragment.setArguments(args);
        return slideshowFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the filename of the image and copyright of the image
        mFilenameImage = getArguments().getString("slideshowImage");
        mCopyright = getArguments().getString("slideshowCopyright");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slideshow_pager, container, false);
        mImage = v.findViewById(R.id.slideshowImage);
        mCopyrightText = v.findViewById(R.id.slideshowCopyright);

        // The same placeholder is shown while the image loads and when loading fails.
        mImage.setDefaultImageResId(R.drawable.social_placeholder);
        mImage.setErrorImageResId(R.drawable.social_placeholder);
        // The filename is passed without an extension, and ".jpg" is appended to build the image
        // address.
        mImage.setImageUrl("http://media.example:10280/media/images/poi_pictures/" + mFilenameImage + ".jpg", mImageLoader);
        mCopyrightText.setText(mCopyright);
        return v;
    }
}
