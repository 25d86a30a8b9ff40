/*
 * Caches the views of one list card (title, address, place, category, rating, distance, tag,
 * several images and the card itself) and prepares helpers used while binding it. Besides the
 * lookups, the constructor takes the Volley ImageLoader from ImageCacheDiskManager, sets the title
 * to end-ellipsize and loads a Typeface from the fontawesome.ttf asset. Two Location objects with
 * provider "network" are created with each holder.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.graphics.Typeface;
import android.location.Location;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;

public class PoiViewHolder extends RecyclerView.ViewHolder {

    public TextView vIndirizzo;
    public TextView vTextCategoria;
    public TextView votoLista;
    public TextView vPaese;
    public TextView vTitle;
    public RatingBar ratingLista;
    public ImageLoader mImageLoader;
    public ImageView vImageWalk;
    public TextView vdistanceText;
    public NetworkImageView vImage;
    public TextView vTag;
    public ImageView mArImage;
    public ImageView mCheckImage;
    public CardView mCardView;
    public TextView viconLocation;
    public Typeface fontfamily;
    /**
     * Both Location objects are allocated once per holder, not per bind. Values set while binding
     * one item stay in them until they are overwritten for the next item shown in this recycled
     * holder.
     */
    public Location location = new Location("network");
    public Location myLocation = new Location("network");



    public PoiViewHolder(View v) {
        super(v);

        vIndirizzo = v.findViewById(R.id.textIndirizzo);
        vTextCategoria = v.findViewById(R.id.textCategoria);
        votoLista  = v.findViewById(R.id.textVotoRatingLista);
        vPaese = v.findViewById(R.id.textPlace);
        vTitle = v.findViewById(R.id.textTitle);
        ratingLista = v.findViewById(R.id.ratingBarLista);
        // The loader is taken from ImageCacheDiskManager.getInstance() rather than built here, so
        // each holder uses whatever loader that manager supplies.
        mImageLoader = ImageCacheDiskManager.getInstance().getImageLoader();
        vImageWalk = v.findViewById(R.id.imageWalk);
        vdistanceText = v.findViewById(R.id.textDistance);
        viconLocation = v.findViewById(R.id.textIconLocation);
        // vImage is a Volley NetworkImageView, so its picture is loaded by giving it a URL
        // together with an ImageLoader such as mImageLoader when the row is bound.
        vImage = v.findViewById(R.id.imageView6);
        vTag = v.findViewById(R.id.tagList);
        mArImage = v.findViewById(R.id.imageArlist);
        mCheckImage = v.findViewById(R.id.imageCheck);
        mCardView = v.findViewById(R.id.card_view);

        vTitle.setEllipsize(TextUtils.TruncateAt.END); // truncate long titles with an ellipsis



        // The font is loaded in the constructor, so every later bind of this holder can apply
        // fontfamily without touching the assets again.
        fontfamily = Typeface.createFromAsset(v.getContext().getAssets(), "fontawesome.ttf");

    }

}
