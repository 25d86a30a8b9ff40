/*
 * Holds a profile header row: a network avatar, a status text and three badge slots, each slot
 * being an image plus a name text. All are resolved by id from the view handed to the constructor.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import it.fenronor.lanottedellataranta.R;

public class ProfileDiaryViewHolder extends RecyclerView.ViewHolder{


    public NetworkImageView userProfileImg;

    public TextView userMessageStatus;

    public ImageView firstBadge;

    public ImageView secondBadge;

    public ImageView thirdBadge;

    public TextView nameFirstBadge;

    public TextView nameSecondBadge;

    public TextView nameThirdBadge;

    public ProfileDiaryViewHolder(View profileDiaryView) {

        super(profileDiaryView);

        userProfileImg  = profileDiaryView.findViewById(R.id.userProfileImg);
        userMessageStatus = profileDiaryView.findViewById(R.id.userDescription);

        // The slots are fixed fields rather than a list, so at most three badges can be shown.
        // Because RecyclerView reuses holders, a slot left unfilled on one bind still shows what
        // an earlier bind put there unless it is cleared.
        firstBadge = profileDiaryView.findViewById(R.id.gamingFirstBadge);
        secondBadge = profileDiaryView.findViewById(R.id.gamingSecondBadge);
        thirdBadge = profileDiaryView.findViewById(R.id.gamingThirdBadge);
        nameFirstBadge = profileDiaryView.findViewById(R.id.gamingFirstBadgeName);
        nameSecondBadge = profileDiaryView.findViewById(R.id.gamingSecondBadgeName);
        nameThirdBadge = profileDiaryView.findViewById(R.id.gamingThirdBadgeName);
    }
}
