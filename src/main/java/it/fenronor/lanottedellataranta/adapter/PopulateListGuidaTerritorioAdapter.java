/*
 * Feeds a RecyclerView from one flat list of Poi objects, showing each entry whose id is 0 as a
 * section heading and every other entry as a point-of-interest card. getItemViewType picks the row
 * kind from the id, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends
 * the row to the heading or card bind method. Cards read login and check-in state from UserManager
 * and UserPoiActions, and show a distance only when the gpsActive flag given to the constructor is
 * set. Tapping a card opens POIDetailActivity with the POI id. A long press scrolls the title
 * until the finger lifts, tracked through the adapter-wide isCardLongPressed flag.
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
import android.widget.RelativeLayout;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.UserPoiActions;
import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.adapter.viewholder.PoiViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.TitleViewHolder;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Poi;

import java.text.DecimalFormat;
import java.util.List;

public class PopulateListGuidaTerritorioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds compared in onCreateViewHolder and onBindViewHolder; getItemViewType returns
     * VIEW_TYPE_TITLE only for a Poi whose id is 0.
     */
    public static final int VIEW_TYPE_POI = 0;
    public static final int VIEW_TYPE_TITLE = 1;
    protected List<Poi> poiList;
    protected Context context;
    protected boolean mItemClickPoi;
    protected boolean gpsActive;

    private static final String CATEGORY_FESTIVAL = "5";

    boolean clickText = false;

    /**
     * One flag for the whole adapter, not one per card: the long-click listener sets it and the
     * touch listener clears it on ACTION_UP.
     */
    boolean isCardLongPressed = false;

    /**
     * The Boolean arguments are unboxed into primitive fields, so passing null throws a
     * NullPointerException here.
     */
    public PopulateListGuidaTerritorioAdapter(Boolean itemClickPoi, Boolean gpsActive,List<Poi> poiList, Context context) {
        this.poiList = poiList;
        this.context = context;
        this.mItemClickPoi = itemClickPoi;
        this.gpsActive = gpsActive;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;



        // Se l'ItemView non è il titolo
        if (viewType == VIEW_TYPE_POI){
            // attachToRoot is false because RecyclerView adds the row view itself; passing parent
            // still lets the layout's params be resolved against it.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_detail_list, parent, false);
            holder = new PoiViewHolder(itemView);

        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_guida_territorio, parent, false);
            holder = new TitleViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Headings live in poiList itself, so the adapter position indexes the list directly with
        // no offset.
        final Poi currentPoi = poiList.get(position);
        int viewType = getItemViewType(position);

        if(viewType == VIEW_TYPE_POI){
            // The cast holds because onCreateViewHolder built this holder for the same view type.
            bindPoiForGuida((PoiViewHolder) holder, currentPoi);
        } else {
            bindtitleForGuida((TitleViewHolder) holder, currentPoi);
        }

    }


    private void bindPoiForGuida(final PoiViewHolder holder, final Poi currentPoi){
        holder.vIndirizzo.setText(currentPoi.getAddress());
        holder.vPaese.setText(currentPoi.getPlace());
        // The category string is found by resource name, e.g. category "3" looks up
        // R.string.category_3; if no such resource exists getIdentifier returns 0 and getString
        // throws Resources.NotFoundException.
        String valueName = "category_".concat(currentPoi.getCategory());
        int categoryStringId = context.getResources().getIdentifier(valueName, "string", context.getPackageName());
        holder.vTextCategoria.setText(context.getResources().getString(categoryStringId));
        holder.vTitle.setText(currentPoi.getTitle());
        holder.vTag.setTypeface(holder.fontfamily);
        holder.vTag.setText("\uf02b");
        holder.ratingLista.setRating(currentPoi.getRating());
        holder.votoLista.setText(String.valueOf(currentPoi.getRating()));
        holder.viconLocation.setText("\uf041");
        holder.viconLocation.setTypeface(holder.fontfamily);


        // Both branches set visibility because holders are recycled, so a card must not keep the
        // previous POI's state.
        if(currentPoi.getBig()){
            holder.mArImage.setVisibility(RelativeLayout.VISIBLE);
        } else {
            holder.mArImage.setVisibility(RelativeLayout.INVISIBLE);
        }

        // The check-in marker is only updated for a logged-in, verified user, and is visible when
        // that user has checked in at this POI id.
        if(UserManager.isUserLogged() && UserManager.isUserVerified()){
            if(UserPoiActions.getCheckInStatusForPoi(currentPoi.getId())){
                holder.mCheckImage.setVisibility(RelativeLayout.VISIBLE);
            } else {
                holder.mCheckImage.setVisibility(RelativeLayout.INVISIBLE);
            }
        }

        // The placeholder shows while the thumbnail loads and again if loading fails; the URL is
        // the picture name with "_th.jpg" appended.
        holder.vImage.setDefaultImageResId(R.drawable.img_lista_placeholder);
        holder.vImage.setImageUrl("http://www.poi-media.example:10280/media/images/poi_pictures/"+currentPoi.getPicture()+"_th.jpg",holder.mImageLoader);
        holder.vImage.setErrorImageResId(R.drawable.img_lista_placeholder);
        holder.location.setLatitude(currentPoi.getLat());
        holder.location.setLongitude(currentPoi.getLng());

        double distanceEx =currentPoi.getDistance();

        // The distance is treated as metres and shown in km with two decimals: 2500 becomes
        // "2.50Km". DecimalFormat uses the default locale's symbols, so an Italian locale prints
        // "2,50Km".
        DecimalFormat df = new DecimalFormat("0.00");

        if(gpsActive){
            holder.vdistanceText.setText(df.format((distanceEx)/1000)+"Km");
        } else {
            // gpsActive is fixed for the adapter, so every card hides both its distance text and
            // its walking icon together.
            holder.vdistanceText.setVisibility(RelativeLayout.INVISIBLE);
            holder.vImageWalk.setVisibility(RelativeLayout.INVISIBLE);
        }


        holder.mCardView.setSoundEffectsEnabled(false);
        // Listeners are attached again on every bind so that they capture the Poi and holder
        // currently shown in this recycled view.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    Intent poiDetail = new Intent(v.getContext(), POIDetailActivity.class);
                    poiDetail.putExtra("poi_detail",currentPoi.getId());
                    v.getContext().startActivity(poiDetail);
                    mItemClickPoi = true;
            }

        });
        holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A marquee only scrolls while the TextView is selected. Returning true consumes
                // the long press, so the click listener does not also fire.
                holder.vTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.vTitle.setSelected(true);
                isCardLongPressed = true;
                return true;
            }
        });

        holder.mCardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // False is returned, so click and long-click handling stay with the view itself.
                // This listener only watches for the finger lifting.
                // Lifting the finger after a long press stops the marquee and returns the title to
                // end ellipsis.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if(isCardLongPressed){
                        holder.vTitle.setSelected(false);
                        holder.vTitle.setEllipsize(TextUtils.TruncateAt.END);
                        isCardLongPressed = false;
                    }

                }
                return false;
            }
        });
    }


    /**
     * A heading row shows only the Poi title; none of its other fields are used.
     */
    private void bindtitleForGuida(TitleViewHolder holder,final Poi currentPoi ){
        holder.titleGuida.setText(currentPoi.getTitle());
    }


    @Override
    public int getItemCount() {
        // The count includes the heading entries, since they are elements of poiList.
        return poiList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Poi currentPoi = poiList.get(position);
        if(currentPoi.getId()!= 0) {
            return VIEW_TYPE_POI;
        } else {
            return VIEW_TYPE_TITLE;
        }
    }
}
