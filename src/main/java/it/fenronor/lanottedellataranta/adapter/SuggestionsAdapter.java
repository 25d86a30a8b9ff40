/*
 * Binds rows of a search cursor to the platform two-line list item, with the POI title on the
 * first line and the address and place on the second.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.content.dao.PoiLocalCursorFactory;

/**
 * Suggestions of the map SearchView: one row per POI of the full-text search cursor, with its
 * title and its address and place.
 */
public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor cursor) {
        // The false flag turns off auto-requery, so the adapter only shows the cursor it is
        // handed.
        super(context, cursor, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cast needs the cursor to be a LocalDataCursor, and any other Cursor throws
        // ClassCastException here. Address Via Roma 1 and place Lecce are joined as "Via Roma 1,
        // Lecce".
        PoiLocalCursorFactory.LocalDataCursor poi = (PoiLocalCursorFactory.LocalDataCursor) cursor;
        ((TextView) view.findViewById(android.R.id.text1)).setText(poi.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(poi.getAddress() + ", " + poi.getPlace());
    }
}
