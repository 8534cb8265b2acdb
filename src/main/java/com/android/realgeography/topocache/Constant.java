/*
 * Gathers the app's shared constants: SQLite database, table and column names, bundle and
 * fragment-tag keys, map scale limits and the starting extent, geocoding settings, download status
 * codes and tile-estimate values. Fragments read cursor columns and arguments through these names,
 * so a key changed here must still match wherever the same value is written.
 */
package com.android.realgeography.topocache;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.SpatialReferences;

import java.util.Arrays;
import java.util.List;

public class Constant {

    public static final String DB_NAME = "topo.db";
    public static final int DB_VERSION = 7;
    public static final String DB_TABLE_NAME_BOOKMARK = "map_bookmark";
    public static final String DB_TABLE_NAME_DOWNLOAD = "map_download";
    /**
     * CursorAdapter-based lists such as SimpleCursorAdapter need a column with exactly this name,
     * and the list fragments also read the row id through it.
     */
    public static final String KEY_DB_COLUMN_ID = "_id";
    public static final String KEY_DB_COLUMN_NAME = "name";
    public static final String KEY_DB_COLUMN_LAT = "lat";
    public static final String KEY_DB_COLUMN_LNG = "lng";
    public static final String KEY_DB_COLUMN_FILE_PATH = "file_path";
    public static final String KEY_DB_COLUMN_FILE_SIZE = "file_size";
    public static final String KEY_DB_COLUMN_EXTENT = "extent";
    public static final String KEY_DB_COLUMN_DATE = "download_date";
    public static final String KEY_DB_COLUMN_DATE_STAMP = "date_stamp";

    public static final int MAP_ZOOM_DELAY = 1000;

    public static final String KEY_TPK_PATH = "TPK_PATH";
    public static final String KEY_TPK_MAP_NAME = "TPK_MAP_NAME";
    public static final String KEY_TPK_EXTENT = "TPK_EXTENT";
    public static final String KEY_MAP_EXTENT_LAST = "LAST_MAP_EXTENT";

    public static final String KEY_MAP_TYPE = "MAP_TYPE";

    /**
     * Scales here are scale denominators, so a larger number is a wider view: SCALE_MIN is the
     * farthest-out limit and SCALE_MAX the closest-in.
     */
    public static final double SCALE_MIN = 591657527.592;
    public static final double SCALE_MAX = 564.248588;
    /**
     * Downloads are offered only below this scale: MapDownloadAreaFragment enables its button for
     * 1,000,000 and disables it for 1,500,000 or 2,000,000.
     */
    public static final double SCALE_MAX_DOWNLOAD = 1500000;
    public static final double SCALE_ZOOM_THRESHOLD = 40000;
    public static final double SCALE_ZOOM_LOCATION = 36111.909643; // default zoom for user's location

    /**
     * Envelope arguments are xMin, yMin, xMax, yMax in Web Mercator meters.
     */
    public static final Envelope MAP_EXTENT_INIT = new Envelope(-15150000.0, 3246000.0, -7323000.0, 6265000.0,
            SpatialReferences.getWebMercator());

    public static final float STREAM_GAUGE_OPACITY = 0.8f;
    public static final double STREAM_GAUGE_SCALE_MIN = 10000000;

    public static final String GEOCODE_COUNTRY_CODE = "US";
    public static final String GEOCODE_LABEL = "LongLabel";
    public static final String GEOCODE_COLUMN_ADDRESS = "address";

    public static final String KEY_SEARCH_TITLE = "title";
    public static final String KEY_SEARCH_LAT = "lat";
    public static final String KEY_SEARCH_LNG = "lng";
    public static final String KEY_SEARCH_LATLNG = "latlng";

    public static final String KEY_DOWNLOAD_PATH = "tpkpath";
    public static final String KEY_DOWNLOAD_EXTENT = "extent";
    public static final String KEY_DOWNLOAD_NAME = "name";
    /**
     * MapDownloadAreaFragment reads the size estimate as a string and the scale as a double under
     * these two keys; a missing scale reads as 0.0, which leaves downloading enabled.
     */
    public static final String KEY_DOWNLOAD_SIZE_ESTIMATE = "DOWNLOAD_FILESIZE_ESTIMATE";
    public static final String KEY_DOWNLOAD_SCALE = "DOWNLOAD_SCALE";
    public static final String KEY_DOWNLOAD_RECEIVER = "receiver";

    public static final String KEY_COPYRIGHT = "cr";

    public static final String TAG_BOOKMARK_LIST_FRAGMENT = "BOOKMARK_LIST_FRAGMENT";
    public static final String TAG_DOWNLOAD_LIST_FRAGMENT = "DOWNLOAD_LIST_FRAGMENT";
    public static final String TAG_DOWNLOAD_AREA_FRAGMENT = "DOWNLOAD_AREA_FRAGMENT";
    public static final String TAG_DOWNLOAD_SERVICE = "MapDownloadService";

    public static final String NOTIFICATION_CHANNEL_ID = "TOPO_MAPS_NOTIFICATION_CHANNEL";

    public static final int DOWNLOAD_STATUS_RUNNING = 0;
    public static final int DOWNLOAD_STATUS_FINISHED = 1;
    public static final int DOWNLOAD_STATUS_ERROR = 2;

    // Estimate download size per one tile = 45KB
    public static final long DOWNLOAD_TILE_SIZE_BYTES = 45000;

    /**
     * Level-of-detail numbers 0 through 15, sixteen entries; Arrays.asList gives a fixed-size
     * list, so add or remove throws UnsupportedOperationException. A tile count times the per-tile
     * byte size gives bytes, so 1,000 tiles come to 45,000,000.
     */
    public static final List<Integer> DOWNLOAD_TILE_LODS = Arrays.asList(new Integer[]{
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15
    });

}
