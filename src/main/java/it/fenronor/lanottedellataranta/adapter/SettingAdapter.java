/*
 * Backs a settings list in which every row shows a text and an icon taken from two parallel arrays
 * at the row's index. The username row and the logout row are then adjusted to the login state
 * that UserManager reports. When the user is verified, the username row loads that user's avatar
 * through the shared image loader and shows the username. Otherwise it shows a login label. The
 * logout row shows its icon and title only for a logged-in, verified user.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.util.toolboxrest.CircularNetworkImageView;

public class SettingAdapter extends ArrayAdapter<String> {
    /**
     * Row indices into the arrays given to the constructor. The arrays must list items in this
     * order, or the username and logout handling lands on the wrong row.
     */
    public static final int USERNAME_POSITION = 0;
    public static final int GUIDE_POSITION = 1;
    public static final int TERM_POSITION = 2;
    public static final int PRIVACY_POSITION = 3;
    public static final int SHARE_POSITION = 4;
    public static final int RINGRAZIAMENTI_POSITION = 5;
    public static final int PROJECTFOLK_POSITION = 6;
    public static final int CONTACT_POSITION = 7;
    public static final int LOGOUT_POSITION = 8;
    private final Activity context;
    private final String[] settingtextArray;
    /**
     * Drawable resource IDs parallel to settingtextArray: entry i is the icon for row i, so it
     * needs at least as many entries as there are rows.
     */
    private final Integer[] imageSetting;
    /**
     * Image loader taken from the shared cache singleton; used only to fetch the avatar on the
     * username row.
     */
    private ImageLoader mImageLoader = ImageCacheMemoryManager.getInstance().getImageLoader();

    public SettingAdapter(Activity context, String[] settingtextArray, Integer[] imageId) {
        super(context, R.layout.list_single_setting, settingtextArray);
        this.context = context;
        this.settingtextArray = settingtextArray;
        this.imageSetting = imageId;

    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call, so every visibility change below starts from the
        // layout's defaults, with nothing carried over from another row.
        View rowView = inflater.inflate(R.layout.list_single_setting, null, true);
        TextView txtTitle = rowView.findViewById(R.id.txt);
        CircularNetworkImageView imageView = rowView.findViewById(R.id.imgSetting);

        txtTitle.setText(settingtextArray[position]);
        // The static icon is set first; on the username row of a verified user it acts only until
        // the avatar URL below takes over.
        imageView.setImageResource(imageSetting[position]);

        switch (position) {
            case USERNAME_POSITION: {
                if(UserManager.isUserVerified())
                {
                    // The avatar URL is built from the current user's username, and the
                    // placeholder covers both loading and failure.
                    imageView.setImageUrl(
                            SocialManager.getUserAvatarURLSmall(ParseUser.getCurrentUser().getUsername()),
                            mImageLoader);
                    imageView.setDefaultImageResId(R.drawable.avatar_placeholder);
                    imageView.setErrorImageResId(R.drawable.avatar_placeholder);
                    txtTitle.setText(ParseUser.getCurrentUser().getUsername());
                }
                else{
                    // Users who are not verified see the login label instead of a name.
                    txtTitle.setText(context.getResources().getString(R.string.login_lbl));
                    imageView.setDefaultImageResId(R.drawable.avatar_placeholder);
                }
                break;
            }
            case LOGOUT_POSITION: {
                // Hidden by default and shown again only for a logged-in verified user. A
                // logged-in unverified user gets a logout row with neither icon nor title.
                imageView.setVisibility(View.GONE);
                if (UserManager.isUserLogged()){
                    if(UserManager.isUserVerified())
                    {
                        imageView.setVisibility(View.VISIBLE);
                        txtTitle.setVisibility(View.VISIBLE);
                    }
                    else{
                        txtTitle.setVisibility(View.GONE);
                    }
                }
                else{
                    txtTitle.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }


        return rowView;
    }

}
