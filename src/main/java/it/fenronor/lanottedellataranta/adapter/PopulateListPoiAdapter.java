/*
 * Feeds a RecyclerView with a fixed header row at position 0, followed by one card per Poi in
 * poiList, so adapter position p shows list entry p-1. The header layout is inflated but never
 * bound. Cards show address, place, category, rating, thumbnail, a check-in marker for verified
 * users, and a distance only when gpsActive is set. A tap counter shared by all cards opens
 * POIDetailActivity only on odd-numbered taps. A long press scrolls the title as a marquee until
 * the finger lifts, tracked by the adapter-wide isCardLongPressed flag.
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
import it.fenronor.lanottedellataranta.adapter.viewholder.PoiHeaderViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.PoiViewHolder;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Poi;

import java.text.DecimalFormat;
import java.util.List;

public class PopulateListPoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getPoiItem then counts it as empty, so only the header is shown.
     */
    public List<Poi> poiList;
    protected Context context;
    protected boolean mItemClickPoi;
    protected boolean gpsActive;

    private static final String CATEGORY_FESTIVAL = "5";

    /**
     * View types returned by getItemViewType: 1 for the header at position 0, 2 for every card.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Counts taps on all cards since the adapter was created; it is not reset per card or per
     * bind.
     */
    private int clickItem = 0;

    boolean clickText = false;

    boolean isCardLongPressed = false;

    /**
     * The Boolean arguments are unboxed into primitive fields, so null arguments throw a
     * NullPointerException.
     */
    public PopulateListPoiAdapter(Boolean itemClickPoi, Boolean gpsActive, List<Poi> poiList, Context context) {
        this.poiList = poiList;
        this.context = context;
        this.mItemClickPoi = itemClickPoi;
        this.gpsActive = gpsActive;
    }

    @Override
    public int getItemCount() {
        // There is always at least one row: a null or empty list gives 1 (header only), and three
        // POIs give 4.
        return getPoiItem() +1;  //Add Header in List
    }

    private int getPoiItem() {
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_HEADER){
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_detail_header, parent, false);
            holder = new PoiHeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_detail_list, parent, false);
            holder = new PoiViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Header rows get nothing bound. Card rows shift back by one for the header: position 1
        // shows poiList.get(0) and position 3 shows poiList.get(2).
        if (!isHeaderPosition(position)){
            Poi currentPoi = poiList.get(position-1);
            bindPoiForGuida((PoiViewHolder) holder, currentPoi);
        }


    }


    private void bindPoiForGuida(final PoiViewHolder holder, final Poi currentPoi){
        holder.vIndirizzo.setText(currentPoi.getAddress());
        holder.vPaese.setText(currentPoi.getPlace());
        // The category string is found by resource name, e.g. "category_3"; a missing resource
        // gives id 0 and getString throws Resources.NotFoundException.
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


        // Visibility is set in both branches because recycled holders would otherwise keep the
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

        // The placeholder covers both loading and failure; the thumbnail URL is the picture name
        // plus "_th.jpg".
        holder.vImage.setDefaultImageResId(R.drawable.img_lista_placeholder);
        holder.vImage.setImageUrl("http://www.poi-media.example:10280/media/images/poi_pictures/"+currentPoi.getPicture()+"_th.jpg",holder.mImageLoader);
        holder.vImage.setErrorImageResId(R.drawable.img_lista_placeholder);
        holder.location.setLatitude(currentPoi.getLat());
        holder.location.setLongitude(currentPoi.getLng());

        double distanceEx =currentPoi.getDistance();

        // The distance is treated as metres and shown in km: 1500 becomes "1.50Km", with the
        // default locale's decimal separator.
        DecimalFormat df = new DecimalFormat("0.00");

        if(gpsActive){
            holder.vdistanceText.setText(df.format((distanceEx)/1000)+"Km");
        } else {
            holder.vdistanceText.setVisibility(RelativeLayout.INVISIBLE);
            holder.vImageWalk.setVisibility(RelativeLayout.INVISIBLE);
        }


        holder.mCardView.setSoundEffectsEnabled(false);
        holder.mCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps 1, 3, 5… open the detail screen and taps 2, 4… do nothing. Because the
                // counter is shared, a tap on any card moves it, so which card opens depends on
                // every earlier tap.
                clickItem = clickItem +1;
                if(clickItem % 2 == 1){
                    Intent poiDetail = new Intent(v.getContext(), POIDetailActivity.class);
                    poiDetail.putExtra("poi_detail",currentPoi.getId());
                    v.getContext().startActivity(poiDetail);
                    mItemClickPoi = true;
                }
            }

        });
        holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A marquee scrolls only while the TextView is selected. Returning true keeps the
                // long press from also counting as a click.
                holder.vTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.vTitle.setSelected(true);
                isCardLongPressed = true;
                return true;
            }
        });

        holder.mCardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event goes to the card's own onTouchEvent here. Returning false below means
                // the framework then also passes it to onTouchEvent.
                v.onTouchEvent(event);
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


}
