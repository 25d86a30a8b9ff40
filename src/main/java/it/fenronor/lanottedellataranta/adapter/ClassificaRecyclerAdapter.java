/*
 * Feeds a RecyclerView with a ranking screen built from one flat list of Ranking items. Position 0
 * is a podium row, positions 1 and (size + 1) / 2 are section titles, and every other position is
 * a ranking row. getItemViewType picks the type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder casts the holder back and hands it to a bind method. Title rows take their
 * text from the username of the Ranking at that position. The podium reads list entries 2, 3 and
 * 4, which are also shown as the first three ranking rows.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.viewholder.ClassificaViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.PodioViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.TitleClassificaViewHolder;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Ranking;

import java.util.List;

public class ClassificaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_PODIO = 0;
    public static final int VIEW_TYPE_RANKING = 1;
    public static final int VIEW_TYPE_TITLE = 2;

    /**
     * Avatar loader taken from the shared image cache singleton and passed to every avatar view
     * this adapter binds.
     */
    private ImageLoader mImageLoader =
            ImageCacheMemoryManager.getInstance().getImageLoader();

    private Context mContext;

    private List<Ranking> mRankingList;

    public ClassificaRecyclerAdapter(List<Ranking> rankingList, Context context) {
        this.mRankingList = rankingList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_PODIO) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_podio, parent, false);
            holder = new PodioViewHolder(view);
        } else if (viewType == VIEW_TYPE_RANKING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_classifica, parent, false);
            holder = new ClassificaViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_title_classifica, parent, false);
            holder = new TitleClassificaViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Fetched for every view type. The podium branch ignores it and reads the whole list
        // instead.
        final Ranking currentRanking = mRankingList.get(position);

        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_PODIO) {
            bindPodio((PodioViewHolder)holder, mRankingList);
        } else if (viewType == VIEW_TYPE_RANKING) {
            // substract the position of the Team Title to get the right position in the list
            if (position > (mRankingList.size() + 1) / 2) {
                // Rows after the middle title restart their numbering at 1. For example, with 11
                // items the middle title sits at (11 + 1) / 2 = 6, so position 8 shows 8 - 6 = 2.
                // The middle position itself is a title and never reaches this branch.
                bindRanking((ClassificaViewHolder)holder, currentRanking, (position - (((mRankingList.size() + 1) / 2))));
            } else {
                // Rows in the first section skip only the title at position 1, so position 2 shows
                // rank 1 and position 3 shows rank 2.
                bindRanking((ClassificaViewHolder)holder, currentRanking, (position - 1));
            }
        } else if (viewType == VIEW_TYPE_TITLE) {
            bindtitleClassifica((TitleClassificaViewHolder) holder, currentRanking);
        }

    }

    @Override
    public int getItemCount() {
        return mRankingList.size();
    }

    private void bindRanking(final ClassificaViewHolder holder,
                             final Ranking currentRanking,
                             int position) {
        holder.userImg.setDefaultImageResId(R.drawable.avatar_placeholder);
        holder.userImg.setErrorImageResId(R.drawable.avatar_placeholder);
        holder.userImg.setImageUrl(
                SocialManager.getUserAvatarURLSmall(currentRanking.getUsername()), mImageLoader);

        // display the "..." if the users doesn't reserved its username to the dataBase
        if (currentRanking.getUsername() == null) {
            holder.username.setText("...");
            // INVISIBLE keeps the points slot in the layout, so rows with and without a username
            // stay aligned. The score text is still set below.
            holder.points.setVisibility(View.INVISIBLE);
        } else {
            holder.points.setVisibility(View.VISIBLE);
            holder.username.setText(currentRanking.getUsername());
        }
        holder.points.setText(String.valueOf(currentRanking.getScore()));
        // Appends a degree sign as an ordinal mark, so rank 2 becomes "2°".
        holder.position.setText(String.valueOf(position).concat("\u00b0"));

        // The avatar tap is only added for a verified user. It is never added on the user's own
        // row or on a row without a username, and a recycled holder loses the one it had.
        if (UserManager.isUserVerified() && currentRanking.getUsername() != null &&
                !currentRanking.getUsername().equals(ParseUser.getCurrentUser().getUsername())) {
            holder.userImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialManager.viewDiaryByUsername(mContext, currentRanking.getUsername());
                }
            });
        } else {
            holder.userImg.setOnClickListener(null);
        }
    }

    private void bindtitleClassifica(TitleClassificaViewHolder holder, Ranking currentRanking) {
        holder.titleClassifica.setText(currentRanking.getUsername());

    }

    /**
     * Reads fixed indices 2 to 4, so the list needs at least five entries or get throws
     * IndexOutOfBoundsException.
     */
    private void bindPodio(PodioViewHolder holder, List<Ranking> mRankingList) {
        holder.namePodio1.setText(mRankingList.get(2).getUsername());
        holder.punteggioPodio1.setText(String.valueOf(mRankingList.get(2).getScore()));
        holder.namePodio2.setText(mRankingList.get(3).getUsername());
        holder.punteggioPodio2.setText(String.valueOf(mRankingList.get(3).getScore()));
        holder.namePodio3.setText(mRankingList.get(4).getUsername());
        holder.punteggioPodio3.setText(String.valueOf(mRankingList.get(4).getScore()));

    }

    @Override
    public int getItemViewType(int position) {
        int returnViewType = VIEW_TYPE_RANKING;

        int sizeList = mRankingList.size();

        // With 7 items, the types are: podium at 0; titles at 1 and at (7 + 1) / 2 = 4; ranking
        // rows at 2, 3, 5 and 6.
        if (position == 0) {

            returnViewType = VIEW_TYPE_PODIO;

        } else if (position == 1 || position == (sizeList + 1) / 2) {

            returnViewType = VIEW_TYPE_TITLE;

        } else {
            returnViewType = VIEW_TYPE_RANKING;
        }
        return returnViewType;
    }
}
