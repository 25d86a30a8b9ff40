/*
 * Binds a list of Poi objects to cards in a RecyclerView. Each card shows the address, place,
 * localized category, title, rating, icon glyphs, a thumbnail and a check-in marker. Tapping a
 * card opens POIDetailActivity with the POI id. A long press makes the title scroll as a marquee
 * until the finger lifts. The long-click and touch listeners coordinate this through the adapter's
 * isCardLongPressed flag.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.UserPoiActions;
import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.adapter.viewholder.PoiViewHolder;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Poi;

import java.util.List;

public class PopulateListFestivalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<Poi> poiList;

    boolean clickText = false;
    /**
     * Set by the long-click listener and cleared by the touch listener. It is one field on the
     * adapter, shared by every card rather than held per holder.
     */
    boolean isCardLongPressed = false;

    public PopulateListFestivalAdapter(List<Poi> poiList, Context context) {
        this.poiList = poiList;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return poiList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.poi_detail_list, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Poi currentPoi = poiList.get(position);

        bindPoiForGuida((PoiViewHolder)holder, currentPoi);
    }

    private void bindPoiForGuida(final PoiViewHolder holder, final Poi currentPoi) {


        holder.vIndirizzo.setText(currentPoi.getAddress());
        holder.vPaese.setText(currentPoi.getPlace());
        String category = "category_".concat(currentPoi.getCategory());
        // Looks up a string resource named after the category, so a category "food" resolves to
        // category_food. getIdentifier returns 0 when no such resource exists, and getString(0)
        // then throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(category, "string", context.getPackageName());
        holder.vTextCategoria.setText(context.getResources().getString(id));
        holder.vTitle.setText(currentPoi.getTitle());

        // The tag and location icons are single characters drawn with the holder's icon font, so
        // the typeface must be set for them to render as icons.
        holder.vTag.setTypeface(holder.fontfamily);
        holder.vTag.setText("\uf02b");
        holder.ratingLista.setRating(currentPoi.getRating());
        holder.votoLista.setText(String.valueOf(currentPoi.getRating()));
        holder.viconLocation.setTypeface(holder.fontfamily);
        holder.viconLocation.setText("\uf041");

        if (currentPoi.getBig()) {
            holder.mArImage.setVisibility(View.VISIBLE);
        } else {
            holder.mArImage.setVisibility(View.INVISIBLE);
        }

        // The check-in marker is only updated for a logged and verified user. In any other case
        // its visibility is left as it was.
        if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
            if (UserPoiActions.getCheckInStatusForPoi(currentPoi.getId())) {
                holder.mCheckImage.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckImage.setVisibility(View.INVISIBLE);
            }
        }


        holder.vImage.setDefaultImageResId(R.drawable.img_lista_placeholder);
        // The thumbnail URL is the picture name followed by "_th.jpg", so a picture "abc" loads
        // abc_th.jpg from the media path.
        holder.vImage.setImageUrl("http://www.poi-media.example:10280/media/images/poi_pictures/" + currentPoi.getPicture()+"_th.jpg",
                holder.mImageLoader);
        holder.vImage.setErrorImageResId(R.drawable.img_lista_placeholder);
        // The holder's location receives the POI coordinates. The walk icon and distance text are
        // hidden in this list.
        holder.location.setLatitude(currentPoi.getLat());
        holder.location.setLongitude(currentPoi.getLng());
        holder.vImageWalk.setVisibility(View.INVISIBLE);
        holder.vdistanceText.setVisibility(View.INVISIBLE);


        holder.mCardView.setSoundEffectsEnabled(false);


        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent poiDetail = new Intent(v.getContext(), POIDetailActivity.class);
                poiDetail.putExtra("poi_detail", currentPoi.getId());
                v.getContext().startActivity(poiDetail);

            }
        });

        holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                holder.vTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.vTitle.setSelected(true);
                isCardLongPressed = true;
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                return true;
            }
        });

        holder.mCardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Restores end ellipsis and stops the marquee once the finger lifts after a long
                // press. Returning false lets the card still receive click and long-click
                // handling.
                if (event.getAction() == MotionEvent.ACTION_UP && isCardLongPressed) {
                    holder.vTitle.setSelected(false);
                    holder.vTitle.setEllipsize(TextUtils.TruncateAt.END);
                    isCardLongPressed = false;
                }

                return false;
            }
        });
    }
}
