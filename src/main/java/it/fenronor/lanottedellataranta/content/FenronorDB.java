package it.fenronor.lanottedellataranta.content;

import android.net.Uri;
import android.provider.BaseColumns;

public class FenronorDB {
    /**
     * Must equal the authority the provider is registered under, or CONTENT_URI values built below
     * will not reach FenronorContentProvider.
     */
    public static final String AUTHORITY = "it.fenronor.lanottedellataranta.content.FenronorContentProvider";
    /**
     * FenronorOpenHelper uses this as the database file name, so changing it makes the app open a
     * new, empty database instead of the existing one.
     */
    public static final String DB_NAME = "FenronorDB";
    /**
     * Raising this value makes FenronorOpenHelper.onUpgrade run on devices that already hold
     * version 1, running its scripts and then onCreate again.
     */
    public static final int DB_VERSION = 1;

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private FenronorDB() {}

    /**
     * Columns for the REGIONS table. FenronorContentProvider registers no URI for the "region"
     * path, so this CONTENT_URI gets no match there.
     */
    public static class Region implements BaseColumns {
        public static final String TABLE_NAME = "REGIONS";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String LAT_CENTRE = "lat_centre";
        public static final String LNG_CENTRE = "lng_centre";
        public static final String RADIUS = "radius";
        
        /**
         * These strings follow the Android pattern: vnd.android.cursor.dir for a set of rows and
         * vnd.android.cursor.item for one row.
         */
        public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.region";
        public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.region";

        public static final String PATH = "region";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
        
    }
    
    /**
     * Columns for the POIS table. Many text columns come in pairs with _IT and _EN suffixes. Like
     * REGIONS, its path has no match in FenronorContentProvider.
     */
    public static class PoisList implements BaseColumns {
        //poi
        public static final String TABLE_NAME = "POIS";
        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String DESCRIPTION_IT = "description_it";
        public static final String DESCRIPTION_EN = "description_en";
        public static final String LONG_DESCRIPTION_EN = "long_description_en";
        public static final String LONG_DESCRIPTION_IT= "long_description_it";
        /**
         * Constant names and column names differ in this group: LATITUDE, LONGITUDE and ALTITUDE
         * hold "lat", "lng" and "alt". SQL must therefore use the constant's value, not the Java
         * name.
         */
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        public static final String ALTITUDE = "alt";
        public static final String REGION = "region";
        public static final String PLACE = "place";
        public static final String RELEVANCE = "relevance";
        public static final String CATEGORY = "category";
        public static final String ONLINE = "online";
        public static final String FRUIBILITY_IT = "fruibility_it";
        public static final String FRUIBILITY_EN = "fruibility_en";
        public static final String PICTURE = "picture";
        public static final String BIG = "big";
        /**
         * LAST_UPDATE maps to the column "updated", not "last_update".
         */
        public static final String LAST_UPDATE = "updated";
        public static final String ADDRESS = "address";
        public static final String RATING = "rating";
        public static final String NOTES = "notes";
        
        public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.poislist";
        public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.poislist";

        public static final String PATH = "poislist";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    }
    
    /**
     * Columns for the MMOBJECT table. Its path is also unmatched by FenronorContentProvider.
     */
    public static class MMObject implements BaseColumns {
        public static final String TABLE_NAME = "MMOBJECT";
        public static final String ID = "_id";
        public static final String  TYPE= "type";
        public static final String  URL= "url";
        public static final String  COPYRIGHT= "copyright";
        public static final String  SECTION_ID = "section_id";
        public static final String  POI_ID = "poi_id";
        
        public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mmobject";
        public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mmobject";

        public static final String PATH = "mmobject";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
        
    }
    
    /**
     * Columns for the SECTIONS table. POI_ID holds the same column name, "poi_id", as
     * MMObject.POI_ID.
     */
    public static class Section implements BaseColumns {
        public static final String TABLE_NAME = "SECTIONS";
        public static final String ID = "_id";
        public static final String  TITLE_EN= "title_en";
        public static final String  TITLE_IT= "title_it";
        public static final String  DESCRIPTION_EN= "description_en";
        public static final String  DESCRIPTION_IT= "description_it";
        public static final String  COPYRIGHT_EN= "copyright_en";
        public static final String  COPYRIGHT_IT= "copyright_it";
        public static final String POI_ID = "poi_id"; 
        
        public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.section";
        public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.section";

        public static final String PATH = "section";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
        
    }
    
    /**
     * Columns for the GAMING table, whose rows carry a single TIMESTAMP column.
     */
    public static class Gaming implements BaseColumns {
        public static final String TABLE_NAME = "GAMING";
        public static final String ID = "_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String  INBOUND= "inbound";
        public static final String  CURRENT_USER= "current_user";
        public static final String  USER_INVOLVED = "user_involved";
        public static final String SEEN = "seen";

        public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.gaming";
        public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.gaming";

        public static final String PATH = "gaming";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    }
    
    /**
     * Columns for the CHAT table. It shares INBOUND, CURRENT_USER, USER_INVOLVED and SEEN with
     * Gaming, but has two timestamp columns plus ACCEPTED and DECLINED.
     */
    public static class Chat implements BaseColumns {
        public static final String TABLE_NAME = "CHAT";
        public static final String ID = "_id";
        public static final String TIMESTAMP_CREATE = "timestamp_create";
        public static final String TIMESTAMP_UPDATE = "timestamp_update";
        public static final String  INBOUND= "inbound";
        public static final String  CURRENT_USER= "current_user";
        public static final String  USER_INVOLVED = "user_involved";
        public static final String  ACCEPTED = "accepted";
        public static final String  DECLINED = "declined";
        public static final String SEEN = "seen";
        
        public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.chat";
        public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.chat";

        public static final String PATH = "chat";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    }
    
    /**
     * This is the one table FenronorContentProvider serves. getType returns these MIME types, the
     * CRUD methods use TABLE_NAME and ID, and login writes the USERNAME column.
     */
    public static class UserName implements BaseColumns {
        public static final String TABLE_NAME = "USERNAME";
        public static final String ID =  "_id";
        public static final String USERNAME = "username";
        
        public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.username";
        public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.username";

        /**
         * URI_MATCHER registers this segment for the whole table. A row URI adds "/" and a number
         * after it.
         */
        public static final String PATH = "username";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    }
}
