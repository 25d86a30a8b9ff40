/*
 * Feeds a RecyclerView of a user's contest results from a list of Risultati whose row kinds are
 * fixed by position. Row 0 is the personal summary, rows 1 and 14 are headings, rows 2 to 13 are
 * score lines, and every row from 15 on is a badge, so the list must be ordered to match.
 * getItemViewType maps position to kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and calls one bind method per kind. The avatar loads through
 * the Volley ImageLoader taken from ImageCacheMemoryManager. Badge images and texts are resolved
 * by resource names built from each entry's score.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.viewholder.PersonalBadgeViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.PersonalGamingViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.PersonalRisultatiViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.TitleClassificaViewHolder;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.model.Risultati;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RisultatiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds produced by getItemViewType; each maps to one layout and one view-holder class in
     * onCreateViewHolder.
     */
    public static final int VIEW_TYPE_PERSONAL = 0;
    public static final int VIEW_TYPE_TITLE = 1;
    public static final int VIEW_TYPE_BADGE = 2;
    public static final int VIEW_TYPE_RISULTATI = 3;

    /**
     * Fetched from the singleton when the adapter is constructed and used for every avatar
     * request.
     */
    private ImageLoader mImageLoader = ImageCacheMemoryManager.getInstance().getImageLoader();

    private List<Risultati> mRisultatiList;
    private Context mContext;

    public RisultatiRecyclerAdapter(List<Risultati> risultatiList, Context context){
        mRisultatiList = risultatiList;
        this.mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_PERSONAL) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_gaming_data, parent, false);
            holder = new PersonalGamingViewHolder(itemView);

        } else if (viewType == VIEW_TYPE_TITLE){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_classifica, parent, false);
            holder = new TitleClassificaViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_RISULTATI){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_risultati_personal, parent, false);
            holder = new PersonalRisultatiViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_risultati_badge, parent, false);
            holder = new PersonalBadgeViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Risultati currentRisultati = mRisultatiList.get(position);
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_PERSONAL) {
            // A ParseException is only printed. The labels already set stay filled, but the
            // update-date label is left as it was for this bind.
            try {
                bindPersonal((PersonalGamingViewHolder) holder, currentRisultati);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (viewType == VIEW_TYPE_TITLE){
            bindTitle((TitleClassificaViewHolder) holder, currentRisultati);
        } else if (viewType == VIEW_TYPE_RISULTATI){
            bindRisultati((PersonalRisultatiViewHolder) holder, currentRisultati, position);
        } else if (viewType == VIEW_TYPE_BADGE){
            bindBadge((PersonalBadgeViewHolder) holder, currentRisultati);
        }
    }

    /**
     * The score field is used as the badge number. For score 7, an unlocked badge uses drawable
     * badge_7 and a locked one uses badge_7_blocked. Both use the strings badge_7,
     * badge_descrption_7 and badge_point_7, and a missing string makes getString throw
     * Resources.NotFoundException.
     */
    private void bindBadge(PersonalBadgeViewHolder holder, Risultati currentRisultati) {

        if(currentRisultati.isSbloccato()){

            String nameImg = "badge_".concat(String.valueOf(currentRisultati.getScore()));
            int resourceImg = mContext.getResources().getIdentifier(nameImg, "drawable", mContext.getPackageName());

            holder.imageBadge.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), resourceImg));
            // The added marker is set in both branches, visible only for unlocked badges, so
            // recycled holders never keep another badge's state.
            holder.imageAdded.setVisibility(LinearLayout.VISIBLE);

            String valueName = "badge_".concat(String.valueOf(currentRisultati.getScore()));
            int categoryStringId = mContext.getResources().getIdentifier(valueName, "string", mContext.getPackageName());
            holder.textBadgeName.setText(mContext.getString(categoryStringId));

            // The resource name prefixes here must match the resource files exactly as spelled,
            // because lookup is by name.
            valueName = "badge_descrption_".concat(String.valueOf(currentRisultati.getScore()));
            categoryStringId = mContext.getResources().getIdentifier(valueName, "string", mContext.getPackageName());
            holder.textBadgeDescription.setText(mContext.getString(categoryStringId));

            valueName = "badge_point_".concat(String.valueOf(currentRisultati.getScore()));
            categoryStringId = mContext.getResources().getIdentifier(valueName, "string", mContext.getPackageName());
            holder.textPoint.setText(mContext.getString(categoryStringId));

        } else {

            String nameImg = "badge_".concat(String.valueOf(currentRisultati.getScore()))+"_blocked";
            int resourceImg = mContext.getResources().getIdentifier(nameImg, "drawable", mContext.getPackageName());

            holder.imageBadge.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), resourceImg));
            holder.imageAdded.setVisibility(LinearLayout.INVISIBLE);

            String valueName = "badge_".concat(String.valueOf(currentRisultati.getScore()));
            int categoryStringId = mContext.getResources().getIdentifier(valueName, "string", mContext.getPackageName());
            holder.textBadgeName.setText(mContext.getString(categoryStringId));

            valueName = "badge_descrption_".concat(String.valueOf(currentRisultati.getScore()));
            categoryStringId = mContext.getResources().getIdentifier(valueName, "string", mContext.getPackageName());
            holder.textBadgeDescription.setText(mContext.getString(categoryStringId));

            valueName = "badge_point_".concat(String.valueOf(currentRisultati.getScore()));
            categoryStringId = mContext.getResources().getIdentifier(valueName, "string", mContext.getPackageName());
            holder.textPoint.setText(mContext.getString(categoryStringId));
        }
    }

    /**
     * Colour depends only on position: rows 12 and 13 show their score in redDark and all other
     * score rows in green.
     */
    private void bindRisultati(PersonalRisultatiViewHolder holder, Risultati currentRisultati,int position) {

        if(position == 12 || position == 13){
            holder.punteggio.setTextColor(mContext.getResources().getColor(R.color.redDark));
        } else {
            holder.punteggio.setTextColor(mContext.getResources().getColor(R.color.green));
        }
        holder.punteggio.setText(String.valueOf(currentRisultati.getScore()));
        holder.label.setText(currentRisultati.getName());
    }

    private void bindTitle(TitleClassificaViewHolder holder, Risultati currentRisultati) {

        holder.titleClassifica.setText(currentRisultati.getName());
    }

    private void bindPersonal(PersonalGamingViewHolder holder, Risultati currentRisultati) throws ParseException {

        holder.userImg.setDefaultImageResId(R.drawable.avatar_placeholder);
        holder.userImg.setErrorImageResId(R.drawable.avatar_placeholder);
        // The avatar URL is derived from the user name stored in the entry; placeholders cover
        // loading and errors.
        holder.userImg.setImageUrl(SocialManager.getUserAvatarURLSmall(currentRisultati.getName()), mImageLoader);
        holder.username.setText(currentRisultati.getName());
        holder.point.setText(String.valueOf(currentRisultati.getScore()));

        // A position of -1 means not ranked and shows a localized text instead of the number; the
        // overall position below follows the same rule.
        if(currentRisultati.getDailyReplacement() == -1){
            holder.dailyPosition.setText(mContext.getString(R.string.string_concorso_non_classificato));
        } else {
            holder.dailyPosition.setText(String.valueOf(currentRisultati.getDailyReplacement()));
        }

        if(currentRisultati.getOverallReplacement() == -1){
            holder.overallPosition.setText(mContext.getString(R.string.string_concorso_non_classificato));
        } else {
            holder.overallPosition.setText(String.valueOf(currentRisultati.getOverallReplacement()));
        }

        // The stored value is in seconds and is scaled to milliseconds; the 1000L makes the
        // multiplication use long arithmetic so large second counts do not overflow int.
        Date updateDate = new Date(currentRisultati.getDateReplacement() * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Formatting and then parsing back drops the time of day, so the Calendar starts at local
        // midnight of that day before one day is added. A timestamp on day D is therefore shown as
        // D plus one.
        String dateText = sdf.format(updateDate);

        Calendar c = Calendar.getInstance();
        c.setTime(sdf.parse(dateText));
        c.add(Calendar.DATE, 1);  // number of days to add
        // The label is the localized prefix, a space, and the next-day date in dd/MM/yyyy form.
        dateText = mContext.getString(R.string.string_concorso_aggiornamento) + " " + sdf.format(c.getTime());

        holder.dataAggiornamento.setText(dateText);

    }

    @Override
    public int getItemCount() {
        return mRisultatiList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Worked example for a 20-entry list: 0 is personal, 1 and 14 are headings, 2 to 13 are
        // score rows, and 15 to 19 are badges. Any position past 14 becomes a badge however long
        // the list is.
        int rowType = 0;

        if(position == 0) {
            rowType = VIEW_TYPE_PERSONAL;
        } else if (position == 1 || position == 14) {
            rowType = VIEW_TYPE_TITLE;
        } else if (position >1 && position < 14){
            rowType = VIEW_TYPE_RISULTATI;
        } else {
            rowType = VIEW_TYPE_BADGE;
        }
        return rowType;
    }
}
