package com.android.realgeography.topocache;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.DrawStatus;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SymbolStyle;
import com.esri.arcgisruntime.symbology.SymbolStyleSearchParameters;
import com.esri.arcgisruntime.symbology.SymbolStyleSearchResult;
import com.esri.arcgisruntime.symbology.UniqueValueRenderer;
import com.esri.arcgisruntime.tasks.geocode.GeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.GeocodeResult;
import com.esri.arcgisruntime.tasks.geocode.LocatorTask;
import com.esri.arcgisruntime.tasks.geocode.SuggestParameters;
import com.esri.arcgisruntime.tasks.geocode.SuggestResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Hosts the map view and coordinates basemap switching, offline TPK maps, geocoding search, GPS,
 * stream gauges and bookmarks. It implements the listeners that its fragments and the download
 * result receiver call back into.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, MapBookmarkListFragment.MapBookmarkListener, MapDownloadListFragment.MapDownloadListener,
        MapDownloadAreaFragment.MapDownloadAreaListener, MapDownloadAreaFragment.MapDownloadServiceListener, MapDownloadResultReceiver.MapDownloadReceiver,
        MapSearchResultsFragment.MapBookmarkSaveListener, StreamGaugeDataFragment.StreamGaugeDataFragmentListener {

    /**
     * Constant names are saved to preferences by name() and read back with valueOf, so they act as
     * persisted keys.
     */
    public enum MapType {WORLD_TOPO, USA_TOPO, SATELLITE, USA_TOPO_OFFLINE}       //Maps available for use in the app.
    private static String TAG_LOG = "MyApp";           //Tag used in logging.

    private SharedPreferences mSharedPreferences = null;              //Saves user preferences.
    private Toast mToast = null;                                      //Notifies the user about an app event with a toast message.
    private MapView mMapView = null;
    private Envelope mLastMapExtent = null;                           //When loading a map, try to load the previous extent.
    private MapType mMapType = MapType.WORLD_TOPO;                    //Default map shown to the user on app launch.
    private boolean mMapActive = false;                               //True if the map is active and loaded.
    private String mTpkMapName = "";                                  //The TPK map name.
    private String mTpkPath = "";                                     //The TPK file name.
    private String mTpkExtent = "";                                   //The TPK map extent.
    private TileCache mTileCacheOffline = null;                       //Offline map as TileCache for MapView.
    private Callout mCallout;

    private int requestLocationCode = 1;                              //Gps location permissions.
    private String[] reqLocationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private DrawerLayout mDrawerLayout;                               //The navigation drawer.
    private ActionBarDrawerToggle mDrawerToggle;                      //Provides the hamburger icon.
    private SlidingUpPanelLayout mSlidingUpPanelLayout;               //Provides a view for the geocoding output.

    private FloatingActionButton mButtonGps = null;                   //Displayed on the map to enable the GPS.
    private LocationManager mLocationManager = null;                  //Provides access to the system location services.
    private boolean mGpsStarted = false;                              //Turn GPS on and off.
    private boolean mLocationNotificationSent = false;                //If location out of bounds message sent to user.
    private FloatingActionButton mButtonRotate = null;                //Displayed on the map to reset rotation to due north.

    private GeocodeParameters mGeocodeParameters;                     //Geocodes an address to a persistent location.
    private SuggestParameters mSuggestParameters;                     //Autocomplete address for the search bar.
    private LocatorTask mLocatorTask;                                 //Used by the search to geocode a search term.
    private GraphicsOverlay mGraphicsOverlay;                         //Used to display graphics on the map view.
    private MapDownloadResultReceiver mMapDownloadResultReceiver;     //Used to send commands to the background tile download service.
    private FloatingActionButton mButtonLayers = null;                //Displayed on the map to enable stream gauges.
    private FeatureLayer mStreamGaugeFeatureLayer = null;             //Displays stream gauge features on the map.
    private ServiceFeatureTable mServiceFeatureTable = null;          //Features for a stream gauge layer.
    private boolean mShowStreamGaugeToast = false;
    private MapDownloadAreaFragment mMapDownloadAreaFragment = null;  //Fragment used to pick the map download area.
    private Intent mDownloadIntent = null;                            //Intent used to pass messages to the tile download service.

    private SearchManager mSearchManager = null;                      //Search for locations using geocoding.
    private SearchView mSearchView = null;
    private MenuItem mSearchMenuItem = null;
    private MapSearchResultsFragment mMapSearchResultsFragment = null;
    private boolean mShowPanel = false;                               //For checking about panel state.

    /**
     * Used to create all user interface elements and check for device capabilities.
     *
     * @param savedInstanceState An instance of the application after an orientation change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before any view is inflated.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        // Preferences are read before initMap so mMapType, the last extent and the TPK fields are
        // restored for the first map load.
        readSharedPrefs();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The license is set before any layer or locator is created in this method.
        ArcGISRuntimeEnvironment.setLicense(getString(R.string.arcgis_license_key));
        final ProgressBar progressBar = findViewById(R.id.pbMapLoading);
        progressBar.setVisibility(View.VISIBLE);
        mMapView = findViewById(R.id.mapView);
        mMapView.setAttributionTextVisible(false);

        //Map is loaded and visible.
        mMapView.addLayerViewStateChangedListener(layerViewStateChangedEvent -> {
            // Only the first status in the set is examined, by its string form. Every ACTIVE event
            // re-runs configSearch, so search stays disabled while an offline map is shown.
            if (layerViewStateChangedEvent.getLayerViewStatus().iterator().next().toString().equals("ACTIVE")) {
                progressBar.setVisibility(View.GONE);
                mMapActive = true;
                configSearch();
            } else {
                mMapActive = false;
            }
        });

        //Map scale has changed. Less than 1:10M, enable stream gauges.
        mMapView.addMapScaleChangedListener(mapScaleChangedEvent -> {
            // Smaller scale numbers are more zoomed in. For example, 1:5,000,000 enables the
            // drawer item and 1:20,000,000 disables it. The 1E7 bound matches the gauge layer's
            // min scale and the check in addStreamGaugeLayer.
            if (mapScaleChangedEvent.getSource().getMapScale() < Constant.STREAM_GAUGE_SCALE_MIN) {
                enableNavigationDrawerItem(R.id.stream_gauges, true);
            } else {
                enableNavigationDrawerItem(R.id.stream_gauges, false);
            }
        });

        // Keeps the reset-rotation button's icon in step with the map's rotation.
        mMapView.addMapRotationChangedListener(mapRotationChangedEvent -> updateRotationIcon());
        // Long press drops a pin; single tap selects a stream gauge.
        mMapView.setOnTouchListener(new MapOnTouchListener(getApplicationContext(), mMapView));

        //When drawing completes, restore the panel state and update the download size estimate.
        mMapView.addDrawStatusChangedListener(drawStatusChangedEvent -> {
            // Runs after every completed draw, so the panel state is reasserted from mShowPanel
            // each time. A panel change made elsewhere without updating mShowPanel is undone on
            // the next redraw.
            if (drawStatusChangedEvent.getDrawStatus() == DrawStatus.COMPLETED) {
                if (mShowPanel) {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                // The tag must match the one used when the fragment is added in
                // showDownloadAreaDialog. The estimate may be null for an invalid extent.
                mMapDownloadAreaFragment = (MapDownloadAreaFragment) getSupportFragmentManager().findFragmentByTag(Constant.TAG_DOWNLOAD_AREA_FRAGMENT);
                if (mMapDownloadAreaFragment != null && mMapDownloadAreaFragment.isVisible()) {
                    String fileSizeText = estimateDownloadSize(Util.getMapExtent(mMapView));
                    mMapDownloadAreaFragment.update(fileSizeText, mMapView.getMapScale());
                }
            }
        });

        // Called after the listeners above are registered, so the first ACTIVE state and scale
        // change of the initial map are observed.
        initMap();  //Initializes the map.

        //Search and geocode.
        mLocatorTask = new LocatorTask(getString(R.string.url_geocode_service));
        // One overlay is reused for every pin. clearMapGraphics detaches it from the map view and
        // empties it.
        mGraphicsOverlay = new GraphicsOverlay();

        mButtonGps = findViewById(R.id.buttonGps);
        mButtonGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDeviceGps();
            }
        });

        mButtonRotate = findViewById(R.id.buttonRotate);
        mButtonRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMapRotation();
            }
        });

        mButtonLayers = findViewById(R.id.buttonLayers);
        mButtonLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStreamGaugeLayer();
            }
        });

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Registration happens only here. If location permission is missing, the
            // SecurityException is caught and this listener is never added later in the activity's
            // life.
            mLocationManager.addGpsStatusListener(new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:   //When GPS gets started
                            mGpsStarted = true;
                            startMapGps();
                            break;

                        case GpsStatus.GPS_EVENT_STOPPED:   //When GPS gets stopped
                            mGpsStarted = false;
                            stopMapGps();
                            break;
                    }
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        mSlidingUpPanelLayout = findViewById(R.id.sliding_layout);
        // Dragging is disabled, so the panel only changes state through the code paths that set
        // it.
        mSlidingUpPanelLayout.setTouchEnabled(false);   //Close the map search panel

        //Close the drawer and go back when user clicks menu icon.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the drawer indicator is disabled, the toolbar arrow routes here, which
                // pops the top back-stack fragment.
                onBackPressed();
            }
        });

        //When the fragment back stack changes, if it's not 0, ensure the back button is displayed; if it's 0, ensure the navigation drawer icon is displayed
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Every fragment added with addToBackStack (download area, download list,
                // bookmarks, about) locks the drawer closed and swaps the hamburger for the back
                // arrow until the stack is empty again.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    //Disable navigation drawer icon.
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    //Show back button.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mDrawerToggle.syncState();
                } else {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    mDrawerToggle.syncState();
                }
            }
        });

        //Write the stream guage styles file to internal storage so it can be read.
        writeFileToInternalStorage("streamgauges.stylx");

        //Initialize the Android Notification system.
        createNotificationChannel();
    }

    /**
     * Actions to perform when user presses back button.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Pops the top back-stack fragment if there is one; otherwise the activity finishes.
            super.onBackPressed();
        }
    }

    /**
     * Hides the up button when the user navigates up.
     *
     * @return Always true.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Only hides the arrow and doesn't pop anything; popping goes through the toolbar
        // navigation listener set in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        return true;
    }

    /**
     * Configure the search bar.
     *
     * @param menu The toolbar menu.
     * @return Returns true so the menu will be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        //Get the search manager and view and config.
        mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchMenuItem = menu.findItem(R.id.Search);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();
        mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);    //Do not expand by default
        initSearch();   //Init the search

        //Clear search text and collapse the widget.
        ImageView closeIcon = mSearchView.findViewById(R.id.search_close_btn);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text without submitting (false), so onQueryTextChange sees an empty
                // string and hides the panel and map graphics.
                mSearchView.setQuery("", false);
                mSearchView.clearFocus();
                mSearchMenuItem.collapseActionView();
            }
        });

        return true;
    }

    /**
     * Handle navigation menu clicked item events.
     *
     * @param item The menu item that was clicked.
     * @return Returns to previous fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        if (item.getItemId() == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handle navigation drawer clicked item events.
     *
     * @param item The navigation drawer item that was clicked.
     * @return Returns true for success.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.basemap_topo:
                changeBasemap(MapType.USA_TOPO);
                break;
            case R.id.basemap_street:
                changeBasemap(MapType.WORLD_TOPO);
                break;
            case R.id.basemap_satellite:
                changeBasemap(MapType.SATELLITE);
                break;
            case R.id.basemap_topo_offline:
                zoomToOfflineExtent();
                break;
            case R.id.download_topo:
                initMapDownload();
                break;
            case R.id.offline_maps:
                showDownloadList();
                break;
            case R.id.stream_gauges:
                toggleStreamGaugeLayer();
                break;
            case R.id.bookmarks:
                showBookmarkList();
                break;
            case R.id.gps_location:
                setMapGpsNavMode(LocationDisplay.AutoPanMode.RECENTER);
                break;
            case R.id.gps_compass:
                setMapGpsNavMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);
                break;
            case R.id.gps_off:
                setMapGpsNavMode(LocationDisplay.AutoPanMode.OFF);
                // The pan mode is set to OFF while the display is still started, because
                // setMapGpsNavMode does nothing once it is stopped.
                stopMapGps();
                break;
            case R.id.misc_send_email:
                sendFeedbackEmail();
                break;
            case R.id.misc_copyright:
                showCopyrights();
                break;
            case R.id.misc_rate:
                rateApp();
                break;
            case R.id.misc_topo_symbols:
                openWebPage(getString(R.string.url_topo_symbols));
                break;
            default:
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, including unknown ids.
        drawer.closeDrawer(GravityCompat.START);
        // False leaves the checked row alone: the basemap loaders check the row of the map shown.
        return false;
    }

    /**
     * Pause the mapView when the main activity is no longer visible.
     */
    @Override
    protected void onPause() {
        mMapView.pause();
        super.onPause();
        // Preferences are written only once a map has become active, so a launch that never
        // finished loading keeps the previously saved extent.
        if (mMapView != null && mMapActive) {
            writeSharedPrefs();
        }
    }

    /**
     * Resume the mapView if more info activity opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.resume();
        if (!mGpsStarted) {
            showFAB();
        }
    }

    /**
     * Shutdown mapView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is disposed after super.onDestroy. The activity must not touch mMapView
        // afterwards.
        mMapView.dispose();

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all of this app's notifications, including an ongoing download progress
        // notification.
        mgr.cancelAll();
    }

    /**
     * Initialize and load the map to show when app launches.
     */
    private void initMap() {
        // loadTpk can fall back by setting USA_TOPO and calling initMap again. The second pass
        // takes the online branch, so the recursion stops after one step.
        if (mMapType == MapType.USA_TOPO_OFFLINE) {             //Use the offline map if the user selected it.
            if (Util.isMapExtentValid(mLastMapExtent)) {                // Show the offline map at the previously saved extent.
                loadTpk(mLastMapExtent, true);                      //If downloaded map removed from directory, regular basemap displayed instead
            } else {                                                        //Show the offline map at the download extent.
                loadTpk(Util.getMapExtentFromString(mTpkExtent), false);   //If downloaded map removed from directory, regular basemap displayed instead
            }
        } else {                                                //Use the online basemap.
            // A saved extent wins over the default Constant.MAP_EXTENT_INIT.
            if (Util.isMapExtentValid(mLastMapExtent)) {                // Show the map at the previously saved extent.
                loadBasemap(mMapType, mLastMapExtent);
            } else {                                                        //Show the map at the default extent.
                loadBasemap(mMapType, Constant.MAP_EXTENT_INIT);
            }
        }
    }

    /**
     * Load a TPK from local storage for display in a MapView.
     *
     * @param extent Takes the map extent of the saved downloaded map and displays map at that extent.
     * @param zoom   True if passed map extent should be zoomed to.
     */
    private void loadTpk(Envelope extent, boolean zoom) {
        // Without the storage permission this requests it and returns. Nothing is loaded, and the
        // permission result handler doesn't retry.
        if (!hasWriteExternalStoragePermissions()) return;
        // Handles a TPK file deleted from storage since it was chosen or saved in preferences.
        if (!Util.isFileValid(mTpkPath)) {     //Check if the file has been deleted from the phone storage.
            // The toast appears only once a map has been active, so a missing file found during
            // launch falls back silently.
            if (mMapActive)
                showToast(getString(R.string.download_not_found), Toast.LENGTH_LONG);
            // The type is switched before initMap, which is what makes initMap load the online
            // topo map instead of retrying this method.
            mMapType = MapType.USA_TOPO;    //Change the map type to topo map when no TPK file exists at the mMapType path.
            initMap();  //Loads the user's topo map of preference.
        } else {
            //Disable the GPS if enabled
            if (mGpsStarted)
                setMapGpsNavMode(LocationDisplay.AutoPanMode.OFF);

            // Show the offline map topo map.
            mTileCacheOffline = new TileCache(mTpkPath);                          //load the offline map.
            final ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer(mTileCacheOffline);          //add the offline map to the layer.
            // The layer and the map use the same scale bounds. In ArcGIS, min scale is the
            // zoomed-out limit and max scale the zoomed-in limit.
            tiledLayer.setMinScale(Constant.SCALE_MIN);
            tiledLayer.setMaxScale(Constant.SCALE_MAX);

            final Basemap basemap = new Basemap(tiledLayer);                      //add the offline map to the base map.
            final ArcGISMap map = new ArcGISMap(basemap);                         //create a new map with the base map.
            map.setMinScale(Constant.SCALE_MIN);
            map.setMaxScale(Constant.SCALE_MAX);

            //If the user is at the download extent, show the user their last extent; otherwise show the download extent.
            Envelope mapE = Util.getMapExtent(mMapView);
            // At first launch there is no valid current extent, so the download extent is used.
            if (Util.isMapExtentValid(mapE)) {
                Point pMapCenter = mMapView.getVisibleArea().getExtent().getCenter();    //Current center of the map.
                // Only the map center is tested. A view that merely overlaps the download area
                // without containing its center jumps to the download extent.
                if (GeometryEngine.contains(extent, pMapCenter)) {      //If the user is within the download extent, show the last position.
                    map.setInitialViewpoint(new Viewpoint(mapE));
                } else {                                                            //If the user outside the download extent, show the download extent.
                    map.setInitialViewpoint(new Viewpoint(extent));
                }
            } else {
                map.setInitialViewpoint(new Viewpoint(extent));
            }

            mMapView.setMap(map);  //display the offline map in the map view.

            // The zoom runs 1000 ms later and only if the map is active by then. If the new map
            // hasn't reached ACTIVE within that second, no zoom happens.
            if (zoom) zoomToExtentDelayed(extent, Constant.MAP_ZOOM_DELAY);

            updateNavigationDrawerOfflineBasemap(true, mTpkMapName);
            // Set only on the success path. The caller's preference for offline is kept in
            // mMapType only when the file loaded.
            mMapType = MapType.USA_TOPO_OFFLINE;
        }
    }

    /**
     * Change the TPK map that is displayed on the map view.
     *
     * @param extent The extent of the TPM map to zoom to.
     */
    private void changeTpk(final Envelope extent) {
        // With no map in the view, this falls back to loadTpk, which builds a new map.
        if (mMapView.getMap() == null) {   //If there is not a map displayed, then display one.
            loadTpk(extent, false);     //Load a TPK from local storage for display in a MapView.
            return;
        } else {                            //If there is a map displayed, 'change' it with the downloaded TPK map.
            if (!hasWriteExternalStoragePermissions()) return;
            // Unlike loadTpk, a missing file only shows the toast and leaves the current basemap
            // and type unchanged.
            if (!Util.isFileValid(mTpkPath)) {     //Check if the file has been deleted from the phone storage.
                if (mMapActive)
                    showToast(getString(R.string.download_not_found), Toast.LENGTH_LONG);
                return;
            } else {
                //Disable the GPS if enabled.
                if (mGpsStarted)
                    setMapGpsNavMode(LocationDisplay.AutoPanMode.OFF);

                // Show the offline map topo map.
                mTileCacheOffline = new TileCache(mTpkPath);                          //load the offline map.
                final ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer(mTileCacheOffline);          //add the offline map to the layer.
                tiledLayer.setMinScale(Constant.SCALE_MIN);
                tiledLayer.setMaxScale(Constant.SCALE_MAX);
                final Basemap basemap = new Basemap(tiledLayer);                      //add the offline map to the base map.
                final ArcGISMap map = mMapView.getMap();                              //get the map currently being displayed.

                //If the users current extent inside the download extent, do not zoom; otherwise show the download extent.
                Envelope mapE = Util.getMapExtent(mMapView);
                if (Util.isMapExtentValid(mapE)) {
                    Point pMapCenter = mMapView.getVisibleArea().getExtent().getCenter();    //Current center of the map.
                    if (!GeometryEngine.contains(extent, pMapCenter)) {      //If the user is outside the download extent, show the download extent.
                        mMapView.setViewpointGeometryAsync(extent);
                    }
                } else {    //If the user has not moved anywhere on the map, show the download extent.
                    mMapView.setViewpointGeometryAsync(extent);
                }
                // Replaces only the basemap of the existing ArcGISMap, so operational layers such
                // as the stream gauge layer stay in place.
                map.setBasemap(basemap);                                              //add the offline map to the map.
                updateNavigationDrawerOfflineBasemap(true, mTpkMapName);
                mMapType = MapType.USA_TOPO_OFFLINE;
            }
        }
    }

    /**
     * Load a map in a MapView.
     *
     * @param basemapType Type of map to load.
     * @param mExtent     The last location the user viewed in the map.
     */
    private void loadBasemap(MapType basemapType, final Envelope mExtent) {
        // When offline or before the map view exists, the current map is left unchanged and the
        // spinner is hidden.
        if (!Util.isNetworkAvailable(getApplicationContext()) || mMapView == null) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
            hideProgress();
            return;
        }

        // Callers pass only the three online types; USA_TOPO_OFFLINE has no case in this switch.
        ArcGISTiledLayer tiledLayer = null;

        //Choose a map
        switch (basemapType) {
            case WORLD_TOPO:
                tiledLayer = new ArcGISTiledLayer(getString(R.string.url_map_world_topo));
                checkNavigationDrawerItem(R.id.basemap_street);
                break;
            case USA_TOPO:
                tiledLayer = new ArcGISTiledLayer(getString(R.string.url_map_usa_topo));
                checkNavigationDrawerItem(R.id.basemap_topo);
                break;
            case SATELLITE:
                tiledLayer = new ArcGISTiledLayer(getString(R.string.url_map_world_imagery));
                checkNavigationDrawerItem(R.id.basemap_satellite);
                break;
        }

        //Configure map.
        tiledLayer.setMinScale(Constant.SCALE_MIN);
        tiledLayer.setMaxScale(Constant.SCALE_MAX);
        Basemap basemap = new Basemap(tiledLayer);
        ArcGISMap map = new ArcGISMap(basemap);
        map.setMinScale(Constant.SCALE_MIN);
        map.setMaxScale(Constant.SCALE_MAX);

        //Zoom to the end users last map position.
        try {
            // The passed extent takes priority, then the saved extent. If neither is valid, the
            // map opens at its own default viewpoint.
            if (Util.isMapExtentValid(mExtent)) {
                map.setInitialViewpoint(new Viewpoint(mExtent));
            } else if (Util.isMapExtentValid(mLastMapExtent)) {
                map.setInitialViewpoint(new Viewpoint(mLastMapExtent));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mMapView.setMap(map);

        //Disable the offline basemap menu and remove map name and extent.
        updateNavigationDrawerOfflineBasemap(false, "");
        // Clearing the TPK fields ties them to offline mode. Code that reads mTpkExtent first
        // checks for USA_TOPO_OFFLINE or is reachable only from the offline drawer item, which is
        // hidden just above.
        mTileCacheOffline = null;   //Set the TPK Tilecache map to null so the user does not accidentally edit or reference the wrong TPK.
        mTpkExtent = null;
        mTpkPath = null;
        mTpkMapName = null;
        mMapType = basemapType;
    }

    /**
     * Load a map in a MapView.
     *
     * @param basemapType Type of map to load.
     */
    private void changeBasemap(MapType basemapType) {
        if (!Util.isNetworkAvailable(getApplicationContext()) || mMapView == null) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
            return;
        }

        // The same rule applies: only the three online types are passed.
        ArcGISTiledLayer tiledLayer = null;

        //Choose a map
        switch (basemapType) {
            case WORLD_TOPO:
                tiledLayer = new ArcGISTiledLayer(getString(R.string.url_map_world_topo));
                checkNavigationDrawerItem(R.id.basemap_street);
                break;
            case USA_TOPO:
                tiledLayer = new ArcGISTiledLayer(getString(R.string.url_map_usa_topo));
                checkNavigationDrawerItem(R.id.basemap_topo);
                break;
            case SATELLITE:
                tiledLayer = new ArcGISTiledLayer(getString(R.string.url_map_world_imagery));
                checkNavigationDrawerItem(R.id.basemap_satellite);
                break;
        }

        tiledLayer.setMinScale(Constant.SCALE_MIN);
        tiledLayer.setMaxScale(Constant.SCALE_MAX);

        final Basemap basemap = new Basemap(tiledLayer);
        // Keeps the current ArcGISMap and its operational layers. It requires a map to already be
        // set in the view.
        final ArcGISMap map = mMapView.getMap();
        map.setMinScale(Constant.SCALE_MIN);
        map.setMaxScale(Constant.SCALE_MAX);

        map.setBasemap(basemap);

        //Disable the offline basemap menu and remove map name and extent.
        updateNavigationDrawerOfflineBasemap(false, "");
        mTileCacheOffline = null;   //Set the TPK Tilecache map to null so the user does not accidentally edit or reference the wrong TPK.
        mTpkExtent = null;
        mTpkPath = null;
        mTpkMapName = null;
        mMapType = basemapType;
    }

    //---------- Search Methods ----------//
    //Display a search box for performing address searches.
    private void initSearch() {
        //Match the top results in the USA.
        mGeocodeParameters = new GeocodeParameters();
        mGeocodeParameters.setCountryCode(Constant.GEOCODE_COUNTRY_CODE);                    //Restrict the search to the USA.
        // The asterisk requests every attribute, which showResultsInPanel needs in order to read
        // "LongLabel".
        mGeocodeParameters.getResultAttributeNames().add("*");      //Display all fields returned from the search.

        //Limit the number of advanced_search results.
        mGeocodeParameters.setMaxResults(1);

        mSuggestParameters = new SuggestParameters();
        mSuggestParameters.setCountryCode(Constant.GEOCODE_COUNTRY_CODE);                //Restrict the search to the USA.
        mSuggestParameters.setMaxResults(5);                    //Set the maximum number of address suggestions.

        //Set the query listener for SearchView
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override   //Submit text field for autocomplete results
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets SearchView run its default submit handling instead of
                // treating the query as consumed.
                if (!Util.isNetworkAvailable(getApplicationContext())) {
                    showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                    return false;
                }

                geocodeAddress(s);
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Check if network is enabled
                if (Util.isNetworkAvailable(getApplicationContext())) {
                    // Suggestions are requested only when online. The empty-text check below runs
                    // regardless, so clearing the search also works offline.
                    getSuggestions(s);
                }

                //If the search text is empty, hide the panel and clear all map graphics.
                if (TextUtils.isEmpty(s)) {
                    // An empty query hides the panel and removes the pin through clearMapGraphics.
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    clearMapGraphics();
                }

                return true;
            }
        });

        // Set the click listener for SearchView Auto complete
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override    //Handle auto complete suggestion clicks
            public boolean onSuggestionClick(int position) {
                if (Util.isNetworkAvailable(getApplicationContext())) {
                    // Get the selected row
                    MatrixCursor selectedView = (MatrixCursor) mSearchView.getSuggestionsAdapter().getItem(position);
                    // "address" must match the column name created in getSuggestions.
                    int indexColumnSuggestion = selectedView.getColumnIndex(Constant.GEOCODE_COLUMN_ADDRESS);
                    String suggestion = selectedView.getString(indexColumnSuggestion);
                    selectedView.close();

                    // Submitting (true) routes the chosen suggestion through onQueryTextSubmit and
                    // on to geocoding.
                    mSearchView.setQuery(suggestion, true);
                    return true;
                } else {
                    showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                    hideProgress();
                    return false;
                }
            }
        });

        // Turns the GPS off when search opens so auto-pan doesn't move the map away from the
        // result. Returning false lets the item expand normally.
        mSearchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setMapGpsNavMode(LocationDisplay.AutoPanMode.OFF);
                stopMapGps();
                return false;
            }
        });
    }

    protected void getSuggestions(final String address) {
        // Blank or whitespace-only text sends no request, so the previous suggestions adapter
        // stays attached.
        if (!address.trim().isEmpty()) {
            final ListenableFuture<List<SuggestResult>> suggestionsFuture = mLocatorTask.suggestAsync(address, mSuggestParameters);
            suggestionsFuture.addDoneListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        // CursorAdapter requires a column named "_id". Rows are numbered from 0 in
                        // result order.
                        String[] columns = {Constant.KEY_DB_COLUMN_ID, Constant.GEOCODE_COLUMN_ADDRESS};
                        MatrixCursor cursor = new MatrixCursor(columns);
                        List<SuggestResult> results = suggestionsFuture.get();
                        int key = 0;
                        for (SuggestResult result : results) {
                            Object[] values = {key, result.getLabel()};
                            cursor.addRow(values);
                            key++;
                        }

                        //set adapter for suggestion list
                        String[] from = {Constant.GEOCODE_COLUMN_ADDRESS};
                        int[] to = {R.id.search_suggestion_item_name};
                        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.item_search_suggestion, cursor, from, to, 0);
                        mSearchView.setSuggestionsAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    private void geocodeAddress(final String address) {
        if (address != null) {
            // The listener is added before loadAsync so the search runs whether the locator
            // finishes loading now or is already loaded.
            mLocatorTask.addDoneLoadingListener(new Runnable() {
                @Override
                public void run() {
                    if (mLocatorTask.getLoadStatus() == LoadStatus.LOADED) {
                        // Call geocode method passing address and parameters
                        final ListenableFuture<List<GeocodeResult>> geocodeResultListenableFuture = mLocatorTask.geocodeAsync(address, mGeocodeParameters);
                        geocodeResultListenableFuture.addDoneListener(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<GeocodeResult> geocodeResultList = geocodeResultListenableFuture.get();
                                    // No match shows a snackbar with the searched text appended.
                                    // An error from get() shows that the search failed.
                                    if (geocodeResultList.size() > 0) {
                                        displaySearchResult(geocodeResultList.get(0));  // Display the first search result on the map.
                                    } else {
                                        showSnackbar(getString(R.string.geocode_not_found) + address);
                                    }
                                } catch (InterruptedException | ExecutionException e) {
                                    showSnackbar(getString(R.string.geocode_error));
                                }
                            }
                        });
                    } else {
                        // A failed load is only retried here; this query is not sent again by this
                        // listener.
                        mLocatorTask.retryLoadAsync();  // If the locator is not loaded, try to load again.
                    }
                }
            });
            mLocatorTask.loadAsync();
        }
    }

    /*  If geocode results are found, show results on map and in search panel.  */
    private void displaySearchResult(GeocodeResult geocodeResult) {
        if (geocodeResult != null) {
            //Get the pin marker symbol to display on map
            PictureMarkerSymbol markerSymbol = getPointSymbol();
            // Clearing first keeps at most one pin. clearMapGraphics also detaches the overlay
            // from the view, which is why it is added again below.
            clearMapGraphics();     //Clear graphics on the map
            //Create pin marker using the address attributes.
            Point resultPoint = (Point) GeometryEngine.project(geocodeResult.getDisplayLocation(), SpatialReferences.getWebMercator());
            Graphic resultLocGraphic = new Graphic(resultPoint, geocodeResult.getAttributes(), markerSymbol);

            //Draw the marker.
            mGraphicsOverlay.getGraphics().add(resultLocGraphic);
            mMapView.getGraphicsOverlays().add(mGraphicsOverlay);
            zoomToPoint(resultPoint);       //Zoom to pin marker.
            showResultsInPanel(geocodeResult);    //Show address information in panel.
        }
    }

    /*  Show address information in panel.   */
    private void showResultsInPanel(GeocodeResult geocodeResult) {
        mShowPanel = true;
        Bundle bundle = new Bundle();
        //Get a human readable address
        String attributesLongLabel = geocodeResult.getAttributes().get(Constant.GEOCODE_LABEL).toString();
        String address;
        // A blank long label falls back to the result's label.
        if (attributesLongLabel.trim().length() > 0) {
            address = attributesLongLabel;
        } else {
            address = geocodeResult.getLabel();
        }
        bundle.putString(Constant.KEY_SEARCH_TITLE, address);
        //get lat lng for address
        double lat = geocodeResult.getDisplayLocation().getY();     //Get the latitude coordinate from the GeocodeResult object.
        double lng = geocodeResult.getDisplayLocation().getX();     //Get the longitude coordinate from the GeocodeResult object.

        // Coordinates are rounded to 6 decimal places for display.
        bundle.putString(Constant.KEY_SEARCH_LAT, Util.roundNumber(lat, 6));
        bundle.putString(Constant.KEY_SEARCH_LNG, Util.roundNumber(lng, 6));
        bundle.putString(Constant.KEY_SEARCH_LATLNG, Util.getLatLngAsString(lat, lng));

        //Add the map search results fragment.
        mMapSearchResultsFragment = new MapSearchResultsFragment();
        mMapSearchResultsFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace() without addToBackStack, so the back button doesn't remove this panel fragment.
        ft.replace(R.id.sliding_panel, mMapSearchResultsFragment);
        ft.commit();

        //Expand the panel
        int panelHeight = (int) getResources().getDimension(R.dimen.panel_height1);
        // panel_height1 is the search/bookmark panel size; the stream gauge panel uses
        // panel_height2.
        mSlidingUpPanelLayout.setPanelHeight(panelHeight);
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    //Disable and hide the search view
    private void disableSearch() {
        if (mSearchMenuItem != null) {
            mSearchMenuItem.setEnabled(false);
            updateToolbarIcon(mSearchMenuItem, false);
            mSearchMenuItem.collapseActionView();
        }
    }

    //Enable the search view
    private void enableSearch() {
        if (mSearchMenuItem != null) {
            mSearchMenuItem.setEnabled(true);
            updateToolbarIcon(mSearchMenuItem, true);
        }
    }

    //Config search for offline and online mode.
    private void configSearch() {
        if (mMapType == MapType.USA_TOPO_OFFLINE) {
            disableSearch();
        } else {
            enableSearch();
        }
    }

    //Clear the search view input text and close the widget.
    private void clearSearch() {
        if (mSearchMenuItem != null) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            mSearchMenuItem.collapseActionView();
        }
    }

    //Clear graphics on the map.
    private void clearMapGraphics() {
        mShowPanel = false;
        mMapView.getGraphicsOverlays().clear();
        mGraphicsOverlay.getGraphics().clear();
        if (mStreamGaugeFeatureLayer != null) {
            mStreamGaugeFeatureLayer.clearSelection();
        }
    }

    //Map marker indicating a search result or dropped point.
    private PictureMarkerSymbol getPointSymbol() {
        BitmapDrawable pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.star_map_pin);
        PictureMarkerSymbol pinStarBlueSymbol = new PictureMarkerSymbol(pinStarBlueDrawable);
        pinStarBlueSymbol.setOpacity((float) 0.9);
        pinStarBlueSymbol.setOffsetY(19);
        pinStarBlueSymbol.loadAsync();
        return pinStarBlueSymbol;
    }

    //---------- Map Zooming methods. ----------//
    //Zoom the map to a selected graphic.
    private void zoomToPoint(final Point point) {
        if (mMapView != null && Util.isPointValid(point) && mMapActive) {
            //If zoomed out beyond 1:40,000, also zoom in; otherwise only center.
            if (mMapView.getMapScale() > Constant.SCALE_ZOOM_THRESHOLD) {
                // Zooms in only when farther out than 1:40,000. For example, at 1:100,000 it zooms
                // to about 1:36,112; at 1:20,000 it only recenters, so this never zooms out.
                mMapView.setViewpointCenterAsync(point, Constant.SCALE_ZOOM_LOCATION);
            } else {
                mMapView.setViewpointCenterAsync(point);
            }
        }
    }

    //Pan to a point.
    private void panToPoint(final Point point) {
        if (mMapView != null && Util.isPointValid(point) && mMapActive) {
            mMapView.setViewpointCenterAsync(point);
        }
    }

    //Pan the map to indicated geometry after a delay in milliseconds.
    private void zoomToExtentDelayed(final Envelope envelope, int delay) {
        // The task runs on the UI thread, which owns the map view and its fields.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The active check runs when the delay ends, not when it is scheduled.
                        if (mMapView != null && mMapActive) {
                            mMapView.setViewpointGeometryAsync(envelope);
                        }
                    }
                },
                delay
        );
    }

    //Pan the map to the offline extent if the user exits the download area.
    private void zoomToOfflineExtent() {
        // Reached only from the offline drawer item, which is visible only while an offline map is
        // loaded, so mTpkExtent is set here.
        if (mMapView != null && mMapActive) {
            Envelope mapE = Util.getMapExtent(mMapView);
            Envelope dlExtent = Util.getMapExtentFromString(mTpkExtent);        //Gets the map extent that was downloaded.
            if (Util.isMapExtentValid(mapE)) {
                Point pMapCenter = mMapView.getVisibleArea().getExtent().getCenter();    //Current center of the map.
                // Pans only when the center has left the download area; a center inside it leaves
                // the view unchanged.
                if (!GeometryEngine.contains(dlExtent, pMapCenter)) {       //If map center is outside the download extent, pan to the downloaded extent.
                    mMapView.setViewpointGeometryAsync(dlExtent);
                }
            }
        }
    }

    //---------- Methods related to the device GPS. ----------//
    //A button on the map for re-centering the map on the user's current location.
    private void initDeviceGps() {
        // Index 0 is the fine location permission and index 1 the coarse one, matching
        // reqLocationPermissions.
        boolean hasFineLocation = (ContextCompat.checkSelfPermission(this, (reqLocationPermissions[0])) == PackageManager.PERMISSION_GRANTED);
        boolean hasCoarseLocation = (ContextCompat.checkSelfPermission(this, (reqLocationPermissions[1])) == PackageManager.PERMISSION_GRANTED);

        //Request location permission from the user.
        if (!hasFineLocation | !hasCoarseLocation) {
            // Asks for both if either is missing. The result arrives in onRequestPermissionsResult
            // under code 1, which checks only the first grant.
            ActivityCompat.requestPermissions(this, reqLocationPermissions, requestLocationCode);
        } else {
            checkDeviceGpsStatus();
        }
    }

    //Checks if the GPS is enabled and starts the location listener on the map view.
    private void checkDeviceGpsStatus() {
        // With the GPS provider off, only the settings dialog is shown; nothing starts
        // automatically when the user returns.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showDeviceLocationDialog();
        } else {
            //Zoom to the location if it is displayed on the map.
            if (mLocationDisplay != null && mLocationDisplay.isStarted() && mLocationDisplay.getMapLocation() != null) {
                // A second press while tracking recenters on the current fix instead of restarting
                // the display.
                zoomToPoint(mLocationDisplay.getMapLocation());
            } else {    //Start the location listener on the map view.
                // Reached when the display is not started or has no fix yet.
                startMapLocationListener();
            }
        }
    }

    //Location listener that starts the map GPS and notifies user if location is outside the offline map.
    private LocationDisplay mLocationDisplay;

    /**
     * Does nothing until the map is active.
     */
    private void startMapLocationListener() {
        if (mMapView != null && mMapActive) {
            // mLocationDisplay is assigned before startMapGps, which skips starting when it is
            // null.
            mLocationDisplay = mMapView.getLocationDisplay();
            startMapGps();

            showSnackbar(getString(R.string.location_finding));

            // Keeps mGpsStarted in step with the location data source, independent of the system
            // GPS status listener in onCreate.
            mLocationDisplay.addDataSourceStatusChangedListener(new LocationDisplay.DataSourceStatusChangedListener() {
                @Override
                public void onStatusChanged(LocationDisplay.DataSourceStatusChangedEvent dataSourceStatusChangedEvent) {
                    if (dataSourceStatusChangedEvent.isStarted()) {
                        mGpsStarted = true;
                    } else {
                        mGpsStarted = false;
                    }
                }
            });

            mLocationDisplay.addAutoPanModeChangedListener(new LocationDisplay.AutoPanModeChangedListener() {
                @Override
                public void onAutoPanModeChanged(LocationDisplay.AutoPanModeChangedEvent autoPanModeChangedEvent) {
                    // Compass mode hides the reset-rotation button because the map rotates with
                    // the heading. Recenter mode snaps back to north.
                    switch (autoPanModeChangedEvent.getAutoPanMode()) {
                        case RECENTER:
                            showFAB(mButtonRotate);
                            resetMapRotation();
                            break;
                        case COMPASS_NAVIGATION:
                            hideFAB(mButtonRotate);
                            break;
                        case OFF:
                            showFAB(mButtonRotate);
                            break;
                    }
                }
            });

            //Alert user if the map center is outside the offline map.
            mLocationDisplay.addLocationChangedListener(new LocationDisplay.LocationChangedListener() {
                @Override
                public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                    //Offline map
                    if (mMapType == MapType.USA_TOPO_OFFLINE && mMapView != null) {
                        //Get the extent of the downloaded map.
                        Envelope dlExtent = Util.getMapExtentFromString(mTpkExtent);        //Gets the map extent that was downloaded.
                        // The test uses the map center, not the device fix.
                        Point pMapCenter = mMapView.getVisibleArea().getExtent().getCenter();    //Current center of the map.
                        //If the center of the map is outside of the downloaded map, notify the user once.
                        if (!GeometryEngine.contains(dlExtent, pMapCenter) && !mLocationNotificationSent) {
                            // Shown once per offline session. The flag is reset only when a
                            // location update arrives while an online map is shown.
                            showSnackbar(getString(R.string.location_out_of_bounds));
                            mLocationNotificationSent = true;
                        }
                    } else {//Online map.
                        mLocationNotificationSent = false;
                    }
                }
            });
        }
    }

    //The primary dialog that is displayed to instruct user on how to enable phone location services.
    private void showDeviceLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        //Setting Dialog Title
        alertDialog.setTitle(getString(R.string.alert_title_location));

        //Setting Dialog Message
        alertDialog.setMessage(getString(R.string.alert_msg_location));

        //On pressing Settings button
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //Creating message icon
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        //Dialog Show Message
        alertDialog.show();
    }

    //Start map GPS turns on the map GPS and shows the on-map pin in the center of the screen.
    private void startMapGps() {
        // Auto-pan is set to RECENTER before starting, so a new start always follows the user.
        if (mLocationDisplay != null && !mLocationDisplay.isStarted()) {
            mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
            mLocationDisplay.startAsync();
        }
        // Set even when no location display exists yet, for example when the system GPS starts
        // first. The drawer's GPS options follow this flag.
        mGpsStarted = true;
        updateGpsButtonIcon();
        toggleNavigationDrawerItem(R.id.gps_options, true);
    }

    //Stop map GPS turns off the map GPS and hides the on-map pin graphic.
    private void stopMapGps() {
        if (mLocationDisplay != null && mLocationDisplay.isStarted()) {
            mLocationDisplay.stop();
        }
        mGpsStarted = false;
        updateGpsButtonIcon();
        toggleNavigationDrawerItem(R.id.gps_options, false);
    }

    //Displays the GPS icon based on the user's GPS mode preferences.
    private void updateGpsButtonIcon() {
        if (mButtonGps != null) {
            if (mGpsStarted) {
                mButtonGps.setSelected(true);
            } else {
                mButtonGps.setSelected(false);
            }
        }
    }

    //Sets the auto pan mode of the location display.
    private void setMapGpsNavMode(LocationDisplay.AutoPanMode navMode) {
        // Has no effect until the display has been started.
        if (mLocationDisplay != null && mLocationDisplay.isStarted()) {
            mLocationDisplay.setAutoPanMode(navMode);
            mLocationDisplay.startAsync();
        }
    }

    //---------- Methods related to the compass at the top-right of the map. ----------//
    //Reset the map view to due north (rotation 0 degrees).
    private void resetMapRotation() {
        if (mMapView != null && mMapActive) {
            // The button state is cleared before the async rotation completes; the rotation
            // listener calls updateRotationIcon again afterwards.
            mButtonRotate.setSelected(false);
            rotateFabIcon(mButtonRotate, 0);
            mMapView.setViewpointRotationAsync(0);
        }
    }

    //Update the compass to reflect the map's current rotation (bearing or degrees).
    private void updateRotationIcon() {
        if (mMapView != null && mMapActive) {
            float rotation = (float) mMapView.getMapRotation();
            // Exact comparison with 0: any nonzero rotation marks the button selected.
            if (rotation == 0) {
                mButtonRotate.setSelected(false);
                rotateFabIcon(mButtonRotate, rotation);
            } else {
                mButtonRotate.setSelected(true);
                // The map turns counter-clockwise and a view clockwise, so the icon turns back.
                rotateFabIcon(mButtonRotate, -rotation);
            }
        }
    }

    //Rotates a FAB icon to a new rotation
    private void rotateFabIcon(View view, float rotateTo) {
        //if the last animation was aborted (frame was requested, but never drawn due to
        //view gone, etc, then we could be losing callbacks and be in an "animating" state
        //indefinitely. So let's just always clean up here (see framework View#draw())
        view.clearAnimation();

        //Use ViewCompat, to be sure to have the rotation property.
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(view);
        // withLayer uses a hardware layer only for the duration of the animation.
        animate.rotation(rotateTo);
        animate.withLayer();
        animate.start();
    }

    //---------- Methods related to downloading a map to the phone. ----------//
    //Shows the map download dialog.
    private void showDownloadAreaDialog() {
        if (Util.isNetworkAvailable(getApplicationContext())) {
            //Pass the download size estimate and scale to the map download fragment.
            Bundle bundle = new Bundle();
            String estimate = estimateDownloadSize(Util.getMapExtent(mMapView));
            bundle.putString(Constant.KEY_DOWNLOAD_SIZE_ESTIMATE, estimate);
            bundle.putDouble(Constant.KEY_DOWNLOAD_SCALE, mMapView.getMapScale());
            mMapDownloadAreaFragment = new MapDownloadAreaFragment();
            mMapDownloadAreaFragment.setArguments(bundle);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The tag is looked up by the draw-status listener in onCreate. Adding to the back
            // stack lets back close the fragment and locks the drawer.
            ft.add(R.id.overlay_panel, mMapDownloadAreaFragment, Constant.TAG_DOWNLOAD_AREA_FRAGMENT);  //Display the map download fragment.
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } else {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
        }
    }

    //The primary dialog that is displayed to name and save a downloaded map file.
    private void showDownloadNameDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View mapDownloadNameView = inflater.inflate(R.layout.dialog_map_download_name, null); //Links the XML file to the displayed dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(mapDownloadNameView);

        //Capture changes to edittext.
        final EditText mapName = mapDownloadNameView.findViewById(R.id.map_name);

        //sets button.
        alertDialog
                .setCancelable(false)
                .setPositiveButton(R.string.alert_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String strName = mapName.getText().toString().trim();
                                // The OK button starts enabled before the user types anything, so
                                // empty or blank names are filtered here as well.
                                if (strName.length() > 0) {
                                    startMapDownloadService(strName);
                                }
                            }
                        })
                .setNegativeButton(R.string.alert_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alert = alertDialog.create();

        // show it
        alert.show();

        // Added after show() because AlertDialog.getButton returns null until the dialog has been
        // created.
        mapName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String strName = s.toString().trim();
                if (strName.length() >= 1) {
                    // Whitespace-only text counts as empty because of the trim.
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    //The dialog that is displayed to rename a downloaded map file.
    private void showDownloadRenameDialog(final String fid, String mapName, final String mapPath) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View mapDownloadNameView = inflater.inflate(R.layout.dialog_map_download_rename, null); //Links the XML file to the displayed dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(mapDownloadNameView);

        //Capture changes to edittext.
        final EditText editMapName = mapDownloadNameView.findViewById(R.id.map_download_rename);
        editMapName.setText(mapName);

        //sets button.
        alertDialog
                .setCancelable(false)
                .setPositiveButton(R.string.alert_save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String strName = editMapName.getText().toString().trim();
                                if (strName.length() > 0) {
                                    renameDownload(fid, strName, mapPath);
                                }
                            }
                        })
                .setNegativeButton(R.string.alert_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alert = alertDialog.create();

        // show it
        alert.show();

        // Same rule: the watcher is added after show() so getButton isn't null.
        editMapName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String strName = s.toString().trim();
                if (strName.length() >= 1) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Displays a dialog for confirming if they want to delete a downloaded map.
     *
     * @param fid     The unique id of the downloaded map record in the SQLite database.
     * @param mapPath Path to the downloaded TPK.
     */
    private void showDownloadDeleteDialog(final String fid, final String mapPath) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setMessage(R.string.alert_msg_download_delete).setCancelable(false)
                .setPositiveButton(R.string.alert_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDownload(fid, mapPath);
                            }
                        })
                .setNegativeButton(R.string.alert_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alert = alertDialog.create();

        // show dialog
        alert.show();
    }

    //Add the name, extent, path, file size and date to the sqlite record.
    private void addDownloadToDB(String mapPath, String mapExtent, String mapName) {
        // Only files that exist get a record, so a failed download leaves no row.
        if (Util.isFileValid(mapPath)) {
            SQLiteDbHelper dbHelper = new SQLiteDbHelper(this);
            // Dates are stored as zero-padded month/day/year text, using the device's default
            // locale.
            String currentDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
            String fileSize = Util.getFileSizeFromPath(mapPath, getApplicationContext());
            // "0" is passed as the id value of the new record.
            dbHelper.addMapDownload(new MapDownload("0", mapName, mapExtent, mapPath, fileSize, currentDate));
        }
    }

    /**
     * Gives a new name to the downloaded map.
     *
     * @param fid     Unique ID of the record in the SQLite Database.
     * @param mapName The name the user gave to the downloaded map.
     * @param mapPath Path to the downloaded TPK.
     */
    private void renameDownload(String fid, String mapName, String mapPath) {
        SQLiteDbHelper dbHelper = new SQLiteDbHelper(this);
        int ret = dbHelper.updateMapDownloadName(fid, mapName);

        // The list is refreshed only when at least one row changed.
        if (ret > 0) {
            updateDownloadList();
            // Only a rename of the map shown changes the name the drawer shows for it.
            if (mapPath.equals(mTpkPath))
                mTpkMapName = mapName;
        }
    }

    /**
     * Removes the TPK
     *
     * @param fid     Unique ID of the record in the SQLite Database.
     * @param mapPath Path to the downloaded TPK.
     */
    private void deleteDownload(String fid, String mapPath) {
        //Check if we are trying to delete a file loaded in a map.
        String fNameDelete = Util.getFileName(mapPath);
        String fNameActive = (mTileCacheOffline != null) ? Util.getFileName(mTileCacheOffline.getPath()) : "";
        // Compares file names, not full paths. A match blocks deletion and skips the list refresh.
        if (fNameActive.compareTo(fNameDelete) == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog
                    .setMessage(R.string.alert_msg_download_cant_delete);
            alertDialog.setPositiveButton(R.string.alert_dismiss, null);
            alertDialog.show();
            return;
        } else {    //Remove the downloaded TPK from the phone and database.
            // The file is removed before its database row.
            File file = new File(mapPath);
            file.delete();
            SQLiteDbHelper tempDb = new SQLiteDbHelper(this);
            tempDb.deleteMapDownload(fid);
        }
        updateDownloadList();
    }

    //Displays a list of all downloaded maps form SQLite and in the downloaded maps folder.
    private void showDownloadList() {
        // The folder is reconciled with the database before the list is shown, so records for
        // files removed outside the app disappear.
        if (!hasWriteExternalStoragePermissions()) return;
        //Match the downloaded map files with the database.
        syncMapDownloads();
        //Show the downloads list.
        MapDownloadListFragment mapDownloadListFragment = new MapDownloadListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.overlay_panel, mapDownloadListFragment, Constant.TAG_DOWNLOAD_LIST_FRAGMENT);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    //Refreshes the list of downloaded maps.
    private void updateDownloadList() {
        if (!hasWriteExternalStoragePermissions()) return;
        MapDownloadListFragment mapDownloadListFragment = (MapDownloadListFragment) getSupportFragmentManager().findFragmentByTag(Constant.TAG_DOWNLOAD_LIST_FRAGMENT);
        // Assumes the download list fragment is present under its tag. Rename and delete are
        // started from that fragment.
        mapDownloadListFragment.displayListView();
    }

    //Check permissions and show the download area dialog.
    private void initMapDownload() {
        if (!hasWriteExternalStoragePermissions()) return;
        showDownloadAreaDialog();
    }

    //Start the MapDownloadService.
    private void startMapDownloadService(String mapName) {
        // The download area fragment is popped first; the extent below is read from the map view
        // afterwards.
        onBackPressed();    //Exits the download area fragment.
        showSnackbar(getString(R.string.download_prep));
        // The receiver posts through a Handler created on the calling thread.
        mMapDownloadResultReceiver = new MapDownloadResultReceiver(new Handler());  //Receives messages from the tile download service.
        mMapDownloadResultReceiver.setReceiver(this);

        mDownloadIntent = new Intent(Intent.ACTION_SYNC, null, this,
                MapDownloadService.class);

        //Send passed parameters to the MapDownloadService.
        String extent = Util.getMapExtentAsString(mMapView);
        // The keys "extent", "name" and "receiver" must match what MapDownloadService reads.
        // Results come back with "tpkpath", "extent" and "name".
        mDownloadIntent.putExtra(Constant.KEY_DOWNLOAD_EXTENT, extent);
        mDownloadIntent.putExtra(Constant.KEY_DOWNLOAD_NAME, mapName);

        // Add the result receiver
        mDownloadIntent.putExtra(Constant.KEY_DOWNLOAD_RECEIVER, mMapDownloadResultReceiver);

        //Start the service
        startService(mDownloadIntent);
    }

    /**
     * Sync the TPK map records in the SQLite database with the files in the downloaded maps folder.
     */
    private void syncMapDownloads() {
        List<String> listExists = new ArrayList<>();
        SQLiteDbHelper tempDb = new SQLiteDbHelper(this);

        //Find all TPK files in the offline map directory.
        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.offline_dir_v2));
        // listFiles returns null when the folder is missing, which is treated like an empty
        // folder.
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File tmpFile : listFiles) {
                //Only list TPK map files.
                if (tmpFile.getName().endsWith(".tpk")) {
                    // Only names ending in ".tpk" (case-sensitive) count as downloads.
                    listExists.add(tmpFile.getAbsolutePath());
                }
            }
        }

        //Delete TPK records from the SQLite database that no longer exist.
        if (listExists.size() > 0) {
            // Rows whose paths are not among the files found are deleted.
            String tupleData = Util.formatSqlIn(listExists);
            SQLiteDbHelper dbHelper = new SQLiteDbHelper(this);
            dbHelper.deleteMapDownloadsNotIn(tupleData);
        } else {
            // With no TPK files on disk, every download record is removed.
            tempDb.deleteAllMapDownloads();
        }
    }

    /**
     * Use the passed offline map extent to load local basemap TPK.
     *
     * @param mapName The name the user gave to the downloaded map.
     * @param mapPath The path where the downloaded map is stored.
     * @param mapE    The extent of the downloaded map.
     */
    @Override
    public void onMapDownloadSelect(String mapName, String mapPath, String mapE) {
        //Pass values to the global variables.
        mTpkMapName = mapName;
        // The fields are set before changeTpk, which reads mTpkPath and shows mTpkMapName in the
        // drawer. mTpkExtent is kept for later extent checks.
        mTpkPath = mapPath;
        mTpkExtent = mapE;
        Envelope extent = Util.getMapExtentFromString(mapE);
        changeTpk(extent);
        // Pops the download list fragment after the map has been switched.
        onBackPressed();
    }

    //If the user presses rename button, display rename dialog.
    @Override
    public void onMapDownloadRename(String mapId, String mapName, String mapPath) {
        showDownloadRenameDialog(mapId, mapName, mapPath);
    }

    //If the user presses delete button, display delete confirmation dialog.
    @Override
    public void onMapDownloadDelete(String mapId, String mapPath) {
        if (!hasWriteExternalStoragePermissions()) return;
        showDownloadDeleteDialog(mapId, mapPath);
    }

    /**
     * Ask the user to name the map download if the area is small enough.
     */
    @Override
    public void onInitMapDownloadService() {
        // The view must be zoomed in beyond 1:1,500,000. For example, 1:1,000,000 opens the naming
        // dialog and 1:2,000,000 shows the too-large message.
        if (mMapView.getMapScale() < Constant.SCALE_MAX_DOWNLOAD)
            showDownloadNameDialog();
        else
            showSnackbar(getString(R.string.download_too_large));
    }

    /**
     * Disable the search view when user opens the MapDownloadAreaFragment.
     */
    @Override
    public void onMapDownloadAreaOpen() {
        disableSearch();
    }

    /**
     * Restore the search view for the map shown when user closes the MapDownloadAreaFragment.
     */
    @Override
    public void onMapDownloadAreaClose() {
        configSearch();
    }

    /**
     * 0 = in-progress, 1 = completed, 2 = error
     *
     * The code that receives messages or results from the MapDownloadService.
     *
     * @param resultCode Status code indicating what phase the action is in.
     * @param resultData The message values from the service.
     */
    @Override
    public void onMapDownloadReceiveResult(int resultCode, Bundle resultData) {
        // Unknown result codes are ignored.
        switch (resultCode) {
            case Constant.DOWNLOAD_STATUS_RUNNING:     //The download is in progress.
                // Every status uses notification id 1, so each update replaces the previous one.
                sendNotification(getString(R.string.download_progress), 1, true);  //Display the following text on the notification.
                break;
            case Constant.DOWNLOAD_STATUS_FINISHED:     //The download is complete. Save relevant information to the SQLite database.
                String mapPath = resultData.getString(Constant.KEY_DOWNLOAD_PATH);
                String mapE = resultData.getString(Constant.KEY_DOWNLOAD_EXTENT);
                String mapName = resultData.getString(Constant.KEY_DOWNLOAD_NAME);
                addDownloadToDB(mapPath, mapE, mapName);
                sendNotification(getString(R.string.download_complete), 1, false);
                showSnackbar(getString(R.string.download_complete));
                break;
            case Constant.DOWNLOAD_STATUS_ERROR:     //There was an error downloading the map.
                sendNotification(getString(R.string.download_error), 1, false);
                showSnackbar(getString(R.string.download_error));
                break;
        }
    }

    //Method to convert longitude to Nth OSM tile number.
    private double lng2Tile(double lon, int z) {
        // Column of the square tile grid at zoom z, counted from 0 at longitude -180. For example,
        // lon 0 at z=1 gives floor(180/360 * 2) = 1, and lon -180 gives 0. Longitude must be in
        // degrees.
        return (Math.floor((lon + 180) / 360 * Math.pow(2, z)));
    }

    //Method to convert latitude to Nth OSM tile number.
    private double lat2Tile(double lat, int z) {
        // Row of the square tile grid at zoom z, counted from 0 at the northern edge and growing
        // southward. For example, lat 0 at z=1 gives tan 0 + 1/cos 0 = 1 and log 1 = 0, so the row
        // is floor(1/2 * 2) = 1. Latitude must be in degrees.
        return (Math.floor((1 - Math.log(Math.tan(lat * Math.PI / 180.0) + 1.0 / Math.cos(lat * Math.PI / 180.0)) / Math.PI) / 2 * Math.pow(2, z)));
    }

    /**
     * Method to calculate the number of OSM tiles that are in a bounding box map.
     *
     * @param extent The bounding box extent of a map.
     * @param z      The zoom level of the tile.
     * @return The number of tiles for the given zoom level within the extent.
     */
    private long countTilesAtZoom(Envelope extent, int z) {
        //Determine the maximum and minimum latitude and longitude values.
        double minY;
        double minX;
        double maxY;
        double maxX;

        // Rows grow southward, so the top edge (YMax) gives the smaller row number and the bottom
        // edge (YMin) the larger one.
        minY = lat2Tile(extent.getYMax(), z);  //minimum lat (y)
        minX = lng2Tile(extent.getXMin(), z);   //minimum lng (x)
        maxY = lat2Tile(extent.getYMin(), z);  //maximum lat (y)
        maxX = lng2Tile(extent.getXMax(), z);  //maximum lng (x)

        // Both ends are inclusive, hence the +1. For example, columns 10..12 give 3 and rows 5..6
        // give 2. An extent inside one tile still counts 1 per axis.
        double tilesX = Math.abs(maxX - minX) + 1;  //difference is a number of tiles needed for x axis (horizontal width)
        double tilesY = Math.abs(maxY - minY) + 1;  //difference is a number of tiles needed for y axis (vertical height)

        // For example, 3 columns * 2 rows = 6 tiles. Every level counts at least one tile, so a
        // valid extent never yields zero here.
        return Math.round(tilesX * tilesY);
    }

    /**
     * Counts the tiles in the extent over all download zoom levels.
     *
     * @param extent Envelope of the downloaded map.
     * @return The number of tiles, or 0 if the extent is not valid.
     */
    private long countTilesInExtent(Envelope extent) {
        long tileCount = 0;

        // An invalid extent skips all counting and returns 0, which estimateDownloadSize turns
        // into a null estimate.
        if (Util.isMapExtentValid(extent)) {
            //Transform the map extent to WGS 84 degrees latitude/longitude.
            Envelope extentWgs84 = (Envelope) (GeometryEngine.project(extent, SpatialReferences.getWgs84()));

            //For each zoom/LOD level the user wants to download, count the number of tiles.
            List<Integer> levelsOfDetail = Constant.DOWNLOAD_TILE_LODS;
            for (Integer levelOfDetail : levelsOfDetail) {
                tileCount += countTilesAtZoom(extentWgs84, levelOfDetail);
            }
        }

        return tileCount;
    }

    /**
     * Estimate the size of a ArcGIS downloaded map.
     *
     * @param extent Envelope of the downloaded map.
     * @return Estimated file size string for the downloaded map, or null if there are no tiles.
     */
    private String estimateDownloadSize(Envelope extent) {
        // Stays null unless at least one tile is counted. Callers pass this straight into the
        // fragment arguments and update(), so null reaches the download area fragment.
        String sRetText = null;

        //Approximate size of a single tile in bytes.
        long averageTileSize = Constant.DOWNLOAD_TILE_SIZE_BYTES;

        //Count the number of tiles in a TPK, size of each tile
        long downloadCount = countTilesInExtent(extent);

        if (downloadCount > 0) {
            // Flat 45,000 bytes per tile. For example, 1,000 tiles gives 45,000,000 bytes before
            // Util.getFileSize formats it.
            long fileSize = (downloadCount * averageTileSize);
            sRetText = Util.getFileSize(fileSize, getApplicationContext());
        }

        return sRetText;
    }

    //---------- Methods to add stream gauges. ----------//

    /**
     * Toggle the display of a stream gauge feature layer.
     */
    private void toggleStreamGaugeLayer() {
        if (mMapView != null && mMapActive) {
            if (mStreamGaugeFeatureLayer != null) {  //Remove layer.
                removeStreamGaugeLayer();
            } else {                                //Load layer.
                //Check if network is enabled
                if (Util.isNetworkAvailable(this)) {
                    addStreamGaugeLayer();
                } else {
                    showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Add a feature layer from a REST ArcGIS Map Service.
     */
    private void addStreamGaugeLayer() {
        // Uses the same 1:10M bound as the drawer item and the layer's min scale.
        if (mMapView != null && mMapView.getMapScale() < Constant.STREAM_GAUGE_SCALE_MIN) {  //When less than 1:10M, add stream gauge map service.
            //Add a stream gauge feature server if none have been added.
            if (mStreamGaugeFeatureLayer == null) {
                //Create the service feature table.
                String url = getString(R.string.url_stream_gauges);
                // The table is kept in a field because selectStreamGauge queries it directly.
                mServiceFeatureTable = new ServiceFeatureTable(url);

                //Create a feature layer from the table.
                mStreamGaugeFeatureLayer = new FeatureLayer(mServiceFeatureTable);

                //Use a unique renderer to color stream gauges based on their status.
                UniqueValueRenderer uvr = buildStreamGaugeRenderer();
                // The renderer is returned before the style finishes loading, so its categories
                // and default symbol fill in asynchronously after the layer may already be
                // drawing.
                mStreamGaugeFeatureLayer.setRenderer(uvr);

                mStreamGaugeFeatureLayer.setOpacity(Constant.STREAM_GAUGE_OPACITY);   //Transparency
                // At scales above 1:10M the layer draws nothing even while it is added.
                mStreamGaugeFeatureLayer.setMinScale(Constant.STREAM_GAUGE_SCALE_MIN);        //Display if less than 1:10M

                //Do not show gauges with a status of "out_of_service".
                mStreamGaugeFeatureLayer.setDefinitionExpression("status <> 'out_of_service'");

                // Show load notification.
                showProgress();
                // The spinner is hidden when the layer has loaded or failed to load.
                showSnackbar(getString(R.string.sg_msg_loading));

                mStreamGaugeFeatureLayer.addDoneLoadingListener(() -> {
                    hideProgress();
                });

                // Add the layer to the Map.
                mMapView.getMap().getOperationalLayers().add(mStreamGaugeFeatureLayer);
                // The selected state marks the layers button as on; removeStreamGaugeLayer clears
                // it.
                mButtonLayers.setSelected(true);
            }
        } else {    //Inform user what to do to show stream gauges.
            showSnackbar(getString(R.string.sg_msg_zoom_in_to_load));
        }
    }

    //Remove a stream gauge feature layer.
    private void removeStreamGaugeLayer() {
        // A null field means the layer is not on the map. toggleStreamGaugeLayer relies on this,
        // so the field is cleared after removal.
        if (mStreamGaugeFeatureLayer != null) {  //Remove layer.
            mShowPanel = false;
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);       //Hide the search result panel.
            mStreamGaugeFeatureLayer.clearSelection();                                          //Clear the selection.
            mMapView.getMap().getOperationalLayers().remove(mStreamGaugeFeatureLayer);          //Remove the layer.
            mStreamGaugeFeatureLayer = null;                                                    //Set the layer variable to null.
            mButtonLayers.setSelected(false);                                                   //Update the layer button icon.
        }
    }

    /**
     * Select a feature from a REST map service.
     *
     * @param event Details about the user’s touch and motion event on the MapView.
     */
    private void selectStreamGauge(MotionEvent event) {
        // Taps are ignored while the gauge layer is off.
        if (mStreamGaugeFeatureLayer != null) {
            showProgress(); //Show busy spinner.

            // Get current map, touch point, and the spatial reference.
            ArcGISMap map = mMapView.getMap();
            android.graphics.Point pickPoint = new android.graphics.Point(Math.round(event.getX()), Math.round(event.getY()));    //android.graphics.Point
            Point clickPoint = mMapView.screenToLocation(pickPoint);               //Convert screen position to map position.
            // A tolerance of 10 dp in map units. For example, at 5 map units per dp the search box
            // is 50 units on each side of the tap, 100 by 100 in total.
            double tolerance = 10 * mMapView.getUnitsPerDensityIndependentPixel();  //Use a tolerance of 10 density independent pixels.
            Envelope tapGeometry = new Envelope(clickPoint.getX() - tolerance, clickPoint.getY() - tolerance, clickPoint.getX() + tolerance,
                    clickPoint.getY() + tolerance, map.getSpatialReference());    //Create geometry.

            //Select the tapped feature and show its attributes.
            QueryParameters query = new QueryParameters();
            query.setGeometry(tapGeometry);
            // Only the first feature found is used.
            query.setMaxFeatures(1);

            //Select features from a feature table that matches the query.
            final ListenableFuture<FeatureQueryResult> future = mServiceFeatureTable.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);

            //Call get on the future to get the result.
            future.addDoneListener(() -> {  //listen to query result.
                try {
                    // Clearing happens before get(), so the old pin, selection and search text are
                    // removed even when nothing is found.
                    clearMapGraphics(); //Clear graphics on the map.
                    clearSearch();      //Clear the search field.
                    FeatureQueryResult result = future.get();                           //Get the features from a feature query.
                    Iterator<Feature> features = result.iterator();                     //Get list of gauges on screen.

                    //Select and display attributes if a feature is found.
                    if (features.hasNext()) {
                        Feature feature = features.next(); //Get the first feature from the selection.
                        mStreamGaugeFeatureLayer.selectFeature(feature); //Highlight the selected geo-element.
                        // Attributes go to the slide-up panel instead of a popup. LOAD_ALL in the
                        // query provides every field that processStreamGaugeAttributes reads.
                        mStreamGaugeFeatureLayer.setPopupEnabled(false);
                        //Process stream gauge attributes.
                        Bundle bundle = processStreamGaugeAttributes(feature.getAttributes());
                        showStreamGaugeResults(bundle);     //Show stream gauge data in the slide-up panel.
                        hideProgress();
                    } else {    //No features found.
                        hideProgress();
                        mShowPanel = false;
                        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                } catch (Exception e) {     //Error occurred and feature selection was lost.
                    // Parsing failures from processStreamGaugeAttributes also land here, so the
                    // panel keeps its previous state.
                    hideProgress();
                    Log.d(TAG_LOG, "Select feature failed: " + e.getMessage());
                }
            });
        }
    }

    /**
     * Builds a unique value renderer from the style file to be applied to the stream gauge feature layer.
     *
     * @return The renderer using unique values as a retrieved from the style file.
     */
    private UniqueValueRenderer buildStreamGaugeRenderer() {
        //Create a prepopulated unique renderer to color symbols for stream gauges
        UniqueValueRenderer uvr = new UniqueValueRenderer();

        //Specify one field to categorize with unique values. Build unique values from the style
        //Add the field to the uvr.
        uvr.getFieldNames().add("status");

        //Create an instance of a symbol style from the symbol style file so that we can interrogate the symbol style
        String styleXmlPath = getInternalFilePath("streamgauges.stylx");
        // Reads the copy that onCreate writes to internal storage. The copy must exist before the
        // layer is added.
        SymbolStyle uvrSymbolStyle = new SymbolStyle(styleXmlPath);
        // loadAsync is called before the listener is added; the listener still runs once loading
        // completes.
        uvrSymbolStyle.loadAsync();
        uvrSymbolStyle.addDoneLoadingListener(() -> {
            if (uvrSymbolStyle.getLoadStatus() == LoadStatus.LOADED) {
                //Obtain default search parameters for symbol categories that are included in the style.
                final ListenableFuture<SymbolStyleSearchParameters> defaultSearchParameters = uvrSymbolStyle.getDefaultSearchParametersAsync();

                //Add done listener for the default search parameter result, calling get on the result.
                defaultSearchParameters.addDoneListener(() -> {
                    try {
                        //Create a search result object from a symbol style using the default search parameters.
                        final ListenableFuture<List<SymbolStyleSearchResult>> getResultsSymbolSearch = uvrSymbolStyle.searchSymbolsAsync(defaultSearchParameters.get());

                        //Call get on the result as it is available to get the list of search results
                        getResultsSymbolSearch.addDoneListener(() -> {
                            try {
                                List<SymbolStyleSearchResult> symbolSearchResults = getResultsSymbolSearch.get();

                                //Enumerate the search result list
                                for (SymbolStyleSearchResult element : symbolSearchResults) {
                                    //The symbol with the key "other" becomes the default symbol for unmatched features.
                                    if (element.getKey().equals("other")) {
                                        //Set to the default symbol tied to default label in the unique value renderer for unmatched features
                                        uvr.setDefaultSymbol(element.getSymbol());
                                        // The "other" key supplies the symbol for any status value
                                        // without its own category.
                                        uvr.setDefaultLabel("Other");
                                    } else {
                                        //For other symbols, we use a pre-known key in the unique value renderer and tag them with matching attribute values using a unique value
                                        List<Object> addCategoryMatch = new ArrayList<>();
                                        // The style key must equal the feature's "status" value to
                                        // match this category.
                                        addCategoryMatch.add(element.getKey());

                                        uvr.getUniqueValues().add(new UniqueValueRenderer.UniqueValue(element.getName(), element.getName(), element.getSymbol(), addCategoryMatch));
                                    }
                                }
                            } catch (InterruptedException | ExecutionException ignored) {
                            }
                        });
                    } catch (InterruptedException | ExecutionException ignored) {
                    }
                });
            }

            if (uvrSymbolStyle.getLoadStatus() == LoadStatus.FAILED_TO_LOAD) {
                Log.d(TAG_LOG, uvrSymbolStyle.getLoadError().getMessage());
            }
        });

        // Returned immediately with only the field name set.
        return uvr;
    }

    /**
     * Processes the attributes of the selected stream gauge.
     *
     * @param amap The map that contains attributes.
     * @return Returns a bundle with stream gauge data from a map.
     */
    private Bundle processStreamGaugeAttributes(Map<String, Object> amap) throws ParseException {
        Bundle bundle = new Bundle();
        amap.keySet();
        // Every attribute read here is cast to String, so non-string values throw
        // ClassCastException.
        String gaugeid = (String) amap.get("gaugelid");         //USGS gauge id number.
        String status = (String) amap.get("status");            //USGS operating status.
        String location = (String) amap.get("location");
        String waterbody = (String) amap.get("waterbody");
        String state = (String) amap.get("state");
        String obsTime = (String) amap.get("obstime");          //USGS date of observation.
        String unit = (String) amap.get("units");
        String secUnit = (String) amap.get("secunit");
        String url = (String) amap.get("url");
        String observed = (String) amap.get("observed");
        String secValue = (String) amap.get("secvalue");
        double lcfs = 0;
        double lmeters = 0;

        String title = "";
        String flow = "";
        String height = "";
        String stale = "";

        title = waterbody + " (" + gaugeid + ")";
        if (!TextUtils.isEmpty(location)) {
            // The location is prefixed only when it is non-empty; "state" then holds the combined
            // text.
            state = location + ", " + state;
        }
        try {
            if (obsTime != null) {
                // An unparseable observation time leaves the stale text empty.
                stale = Util.convertUTCDate(obsTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Process the cfs and height variables to a more human readable format for display.
        if (Objects.equals(unit, "ft")) {
            // When both units are "ft", the secondary value wins because it is assigned second.
            lmeters = Double.parseDouble(observed);
        }
        if (Objects.equals(secUnit, "ft")) {
            // Double.parseDouble throws NumberFormatException on a null or non-numeric value; that
            // propagates to the caller.
            lmeters = Double.parseDouble(secValue);
        }

        // Zero or negative readings display as "N/A". For example, "3.2" ft shows "3.2 ft".
        if (lmeters <= 0) {
            height = "N/A";
        } else {
            height = String.valueOf(lmeters) + " ft";
        }

        if (Objects.equals(unit, "kcfs")) {
            // Converted from thousands of cfs. For example, "2.5" kcfs gives 2500 cfs. Again the
            // secondary value wins when both units match.
            lcfs = Double.parseDouble(observed) * 1000;
        }
        if (Objects.equals(secUnit, "kcfs")) {
            lcfs = Double.parseDouble(secValue) * 1000;
        }

        // Zero or negative flow shows "N/A".
        if (lcfs <= 0) {
            flow = "N/A";
        } else {
            // Rounded to whole cfs. For example, 2500.4 becomes "2500 cfs".
            flow = (int) Math.round(lcfs) + " cfs";
        }

        bundle.putString("GAUGE_TITLE", title); //USGS gauge name.
        bundle.putString("GAUGE_LOCATION", state); //USGS location.
        bundle.putString("GAUGE_CFS", flow); //USGS cfs readings.
        bundle.putString("GAUGE_HEIGHT", height); //USGS height readings.
        bundle.putString("GAUGE_OBSTIME", stale);
        bundle.putString("GAUGE_URL", url);

        return bundle;
    }

    /**
     * Build the slideup panel and show user information from the selected gauge.
     *
     * @param bundle Stream gauge data (title, location, flow, height, observation time and url) from a bundle.
     */
    private void showStreamGaugeResults(Bundle bundle) {
        mShowPanel = true;
        StreamGaugeDataFragment streamGaugeDataFragment = new StreamGaugeDataFragment();
        streamGaugeDataFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.sliding_panel, streamGaugeDataFragment);
        ft.commit();

        //Expand the panel.
        int panelHeight = (int) getResources().getDimension(R.dimen.panel_height2);
        // panel_height2 sizes the panel for gauge data.
        mSlidingUpPanelLayout.setPanelHeight(panelHeight);
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * When the user presses the info button on a stream gauge, open its web page.
     *
     * @param url The url to the USGS website for a gauge.
     */
    @Override
    public void onStreamGaugeInfoOpen(String url) {
        openWebPage(url);
    }

    //---------- Methods related to map bookmarks. ----------//
    /**
     * Shows a push pin on the map and centers it at the selected longitude and latitude
     *
     * @param title  The name given to the pin graphic saved as a map bookmark.
     * @param pMapC  The geometry of the pin graphic.
     * @param isWgs84 True if the point is already in WGS 84, false if it is in map coordinates.
     * @param zoomTo True to zoom to the pin graphic.
     */
    private void addBookmarkToMap(String title, final Point pMapC, boolean isWgs84, boolean zoomTo) {
        clearMapGraphics();             //Clear graphics on the map
        // Expanded before showResultsInPanel sets the query text, so the lat/lng is shown in an
        // open search field. The options menu must already have been created.
        mSearchMenuItem.expandActionView();
        //Create pin marker.
        PictureMarkerSymbol markerSymbol = getPointSymbol();
        // The pin uses the point as given, in whichever spatial reference the caller supplied.
        Graphic resultLocGraphic = new Graphic(pMapC, markerSymbol);

        //Draw the marker.
        mGraphicsOverlay.getGraphics().add(resultLocGraphic);
        mMapView.getGraphicsOverlays().add(mGraphicsOverlay);
        if (zoomTo) zoomToPoint(pMapC);              //Zoom to pin marker.
        // The flag tells the panel whether the point still needs projecting to WGS 84 for its
        // lat/lng.
        showResultsInPanel(title, pMapC, isWgs84);      //Show address information in panel.
    }

    /**
     * Show address information in panel.
     *
     * @param title The name given to the bookmarked location.
     * @param pMapC The geometry of the location as a point.
     * @param isWgs84 True if the point is already in WGS 84, false if it is in map coordinates.
     */
    private void showResultsInPanel(String title, Point pMapC, boolean isWgs84) {
        mShowPanel = true;
        Bundle bundle = new Bundle();
        bundle.putString(Constant.KEY_SEARCH_TITLE, title);       //The name given to the pin graphic saved as a map bookmark.

        //Get the lat lng for point map coordinates.
        Point pWGS = pMapC;
        //If the point is in map coordinates, project it to lat lng in WGS 84 (EPSG:4326).
        if (!isWgs84) {
            // Map points, for example from a long press, are projected so the panel always shows
            // degrees.
            pWGS = (Point) GeometryEngine.project(pMapC, SpatialReferences.getWgs84());
        }
        double lat;             //The latitude of the geometry on the map.
        double lng;             //The longitude of the geometry on the map.

        lat = pWGS.getY();     //Get the latitude coordinate from the point..
        lng = pWGS.getX();     //Get the longitude coordinate from the point.
        bundle.putString(Constant.KEY_SEARCH_LAT, Util.roundNumber(lat, 6));
        bundle.putString(Constant.KEY_SEARCH_LNG, Util.roundNumber(lng, 6));
        bundle.putString(Constant.KEY_SEARCH_LATLNG, Util.getLatLngAsString(lat, lng));

        //Add the map search results fragment.
        mMapSearchResultsFragment = new MapSearchResultsFragment();
        mMapSearchResultsFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.sliding_panel, mMapSearchResultsFragment);
        ft.commit();

        //Set the search bar lat/lng text
        mSearchView.setQuery(Util.getLatLngAsString(lat, lng), false);
        mSearchView.clearFocus();

        //Expand the panel
        int panelHeight = (int) getResources().getDimension(R.dimen.panel_height1);
        mSlidingUpPanelLayout.setPanelHeight(panelHeight);
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Displays a list of previously saved map bookmarks from SQLite.
     */
    private void showBookmarkList() {
        //Show the bookmarks list.
        MapBookmarkListFragment mapBookmarkListFragment = new MapBookmarkListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.overlay_panel, mapBookmarkListFragment, Constant.TAG_BOOKMARK_LIST_FRAGMENT);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.commit();
    }

    /**
     * Refreshes the list of previously saved map bookmarks from SQLite.
     */
    private void updateBookmarkList() {
        MapBookmarkListFragment mapBookmarkListFragment = (MapBookmarkListFragment) getSupportFragmentManager().findFragmentByTag(Constant.TAG_BOOKMARK_LIST_FRAGMENT);
        mapBookmarkListFragment.displayListView();
    }

    /**
     * Displays dialog for saving a map bookmark.
     *
     * @param bookmarkName The user supplied name of a map bookmark.
     * @param pointLat The latitude value of a map bookmark given by the user.
     * @param pointLong The longitude value of a map bookmark given by the user.
     */
    private void showBookmarkSaveDialog(String bookmarkName, final String pointLat, final String pointLong) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View bookmarkNameView = inflater.inflate(R.layout.dialog_map_bookmark_save, null); //Links the XML file to the displayed dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(bookmarkNameView);

        //Capture changes to edittext.
        final EditText mapName = bookmarkNameView.findViewById(R.id.bookmark_name);
        // A dropped pin's generic title is not prefilled, so the user types a real name.
        if (!(bookmarkName.equals(getString(R.string.dropped_point)))) {
            mapName.setText(bookmarkName);  //Set the bookmark name (title) to the option passed from the bookmarking method.
        }

        //sets button.
        alertDialog
                .setCancelable(false)
                .setPositiveButton(R.string.alert_save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String strName = mapName.getText().toString().trim();
                                // Blank names are ignored here too, since the Save button starts
                                // enabled.
                                if (strName.length() > 0) {
                                    saveBookmark(strName, pointLat, pointLong);
                                }
                            }
                        })
                .setNegativeButton(R.string.alert_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alert = alertDialog.create();

        // show it
        alert.show();

        mapName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String strName = s.toString().trim();
                if (strName.length() >= 1) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Displays dialog for renaming a map bookmark.
     *
     * @param fid The unique id of the map bookmark record in the SQLite database.
     * @param mapName The user supplied name of a map bookmark.
     */
    private void showBookmarkRenameDialog(final String fid, String mapName) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View bookmarkNameView = inflater.inflate(R.layout.dialog_map_bookmark_rename, null); //Links the XML file to the displayed dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(bookmarkNameView);

        //Capture edit text changes.
        final EditText editMapName = bookmarkNameView.findViewById(R.id.bookmark_rename);
        editMapName.setText(mapName); //Set edit text value to the passed in value.

        //sets listener for each button so we can convert the editMapName editText into a string and save it to the SQLite db.
        alertDialog
                .setCancelable(false)
                .setPositiveButton(R.string.alert_save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String strName = editMapName.getText().toString().trim();

                                if (strName.length() > 0) {
                                    renameBookmark(fid, strName);
                                }
                            }
                        })
                .setNegativeButton(R.string.alert_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alert = alertDialog.create();

        // show it
        alert.show();

        editMapName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String strName = s.toString().trim();
                if (strName.length() >= 1) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Displays dialog for confirming if they want to delete a map bookmark.
     *
     * @param fid The unique id of the map bookmark record in the SQLite database.
     */
    private void showBookmarkDeleteDialog(final String fid) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setMessage(R.string.alert_msg_bookmark_delete).setCancelable(false)
                .setPositiveButton(R.string.alert_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Delete the selected row from SQLite.
                                deleteBookmark(fid);
                            }
                        })
                .setNegativeButton(R.string.alert_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alert = alertDialog.create();

        // show dialog
        alert.show();
    }

    /**
     * Save a map bookmark to SQLite.
     *
     * @param bookmarkName The user supplied name of a map bookmark.
     * @param pointLat The latitude value of a map bookmark given by the user.
     * @param pointLong The longitude value of a map bookmark given by the user.
     */
    private void saveBookmark(String bookmarkName, String pointLat, String pointLong) {
        SQLiteDbHelper dbHelper = new SQLiteDbHelper(this);

        String currentDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        dbHelper.addBookmark(new MapBookmark("0", bookmarkName, pointLat, pointLong, currentDate));   //sqlite id = 0
    }

    /**
     * Zooms to a map bookmark on the map.
     *
     * @param bookmarkName The user supplied name of a map bookmark.
     * @param pointLat The latitude value of a map bookmark given by the user.
     * @param pointLong The longitude value of a map bookmark given by the user.
     */
    private void selectBookmark(String bookmarkName, String pointLat, String pointLong) {
        //Adjust the values to match the required parameters.
        double lat = Double.parseDouble(pointLat);
        // The stored values are strings; non-numeric text throws NumberFormatException.
        double lng = Double.parseDouble(pointLong);
        // x is longitude and y is latitude.
        Point pOrigin = new Point(lng, lat, SpatialReferences.getWgs84());

        //If there is an offline map open, check if the location is inside the map bounds. If there is an online map, pan the user to the location.
        if (mMapType == MapType.USA_TOPO_OFFLINE) {
            Envelope dlExtent = Util.getMapExtentFromString(mTpkExtent);        //Gets the map extent that was downloaded.
            // The point is projected to Web Mercator before the containment test against the
            // download extent.
            Point mapC = (Point) GeometryEngine.project(pOrigin, SpatialReferences.getWebMercator());

            // Bookmarks outside the offline map's area are not shown; only a snackbar appears.
            if (GeometryEngine.contains(dlExtent, mapC)) {    //Location is within the download extent so pan and zoom to.
                addBookmarkToMap(bookmarkName, pOrigin, true, true);
            } else {
                showSnackbar(getString(R.string.location_out_of_bounds));
            }
        } else {    //The current map is not offline so it is OK to pan to the new location.
            addBookmarkToMap(bookmarkName, pOrigin, true, true);
        }

        // The bookmark list fragment is popped in every case, including when the location was out
        // of bounds.
        onBackPressed();  //Exit the bookmarks fragment.
    }

    /**
     * Edits a map bookmark in SQLite.
     *
     * @param fid The unique id of the map bookmark record in the SQLite database.
     * @param mapName The user supplied name of a map bookmark.
     */
    private void renameBookmark(String fid, String mapName) {
        SQLiteDbHelper dbHelper = new SQLiteDbHelper(this);
        int ret = dbHelper.updateBookmarkName(fid, mapName);

        if (ret > 0) {
            updateBookmarkList();
        }
    }

    /**
     * Removes a map bookmark from SQLite.
     *
     * @param fid The unique id of the map bookmark record in the SQLite database.
     */
    private void deleteBookmark(String fid) {
        SQLiteDbHelper tempDb = new SQLiteDbHelper(this);
        tempDb.deleteBookmark(fid);
        updateBookmarkList();
    }

    /**
     * Send parameters received from MapSearchResultsFragment and send to the dialog.
     *
     * @param searchTitle The geocoded address as a name.
     * @param lat The latitude value of a map bookmark given by the user.
     * @param lng The longitude value of a map bookmark given by the user.
     */
    @Override
    public void onMapBookmarkSave(String searchTitle, String lat, String lng) {
        showBookmarkSaveDialog(searchTitle, lat, lng);
    }

    /**
     * When the user presses the show map button on a map bookmark, show the selected map bookmark using the stored latitude and longitude values.
     *
     * @param bookmarkName The user supplied name of a map bookmark.
     * @param pointLat The latitude value of a map bookmark given by the user.
     * @param pointLong The longitude value of a map bookmark given by the user.
     */
    @Override
    public void onMapBookmarkSelect(String bookmarkName, String pointLat, String pointLong) {
        selectBookmark(bookmarkName, pointLat, pointLong);
    }

    /**
     * When the user presses the rename button on a map bookmark, open the rename dialog.
     *
     * @param fid The unique id of the map bookmark record in the SQLite database.
     * @param mapName The user supplied name of a map bookmark.
     */
    @Override
    public void onMapBookmarkRename(String fid, String mapName) {
        showBookmarkRenameDialog(fid, mapName);
    }

    /**
     * When the user presses the delete button on a map bookmark, open the delete confirmation dialog.
     *
     * @param fid The unique id of the map bookmark record in the SQLite database.
     */
    @Override
    public void onMapBookmarkDelete(String fid) {
        showBookmarkDeleteDialog(fid);
    }

    //Open a webpage in the user's browser.
    public void openWebPage(String url) {
        if (Util.isNetworkAvailable(getApplicationContext())) {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // If no app can handle the URL, nothing happens.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
        }
    }

    //Open the email app to send feedback to developer.
    private void sendFeedbackEmail() {
        if (Util.isNetworkAvailable(getApplicationContext())) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getString(R.string.email_contact)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getString(R.string.email_choser)));
        } else {    //Inform user there's no internet connection.
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
        }
    }

    //Launch a full-screen dialog fragment displaying copyright text.
    private void showCopyrights() {
        String mapDesc = "";
        switch (mMapType) {
            case WORLD_TOPO:
                mapDesc = getString(R.string.copyright_world_topo);
                break;
            case USA_TOPO:
                mapDesc = getString(R.string.copyright_usa_topo);
                break;
            case SATELLITE:
                mapDesc = getString(R.string.copyright_imagery);
                break;
            case USA_TOPO_OFFLINE:
                mapDesc = getString(R.string.copyright_usa_topo);
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString(Constant.KEY_COPYRIGHT, mapDesc);

        //Show the about text fragment.
        AboutFragment aboutFragment = new AboutFragment();
        aboutFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.overlay_panel, aboutFragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    //Open the Google Play store and ask the user to rate the app
    public void rateApp() {
        try {
            // Tries the store app's URI first.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the web page when no activity handles the market URI.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName()));
            startActivity(rateIntent);
        }
    }

    //---------- Methods related to the system notifications. ----------//
    //Create the Android notification channel.
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_desc);
            // The channel id must match the one used in sendNotification. Creating it again on
            // every launch with the same id doesn't add a duplicate channel.
            NotificationChannel channel = new NotificationChannel(Constant.NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    //Send the Android notification during offline topo download.
    private void sendNotification(String notificationMessage, int notificationId, boolean isOngoing) {
        NotificationCompat.Builder mBuilder;
        // Same channel id as created in createNotificationChannel.
        mBuilder = new NotificationCompat.Builder(this, Constant.NOTIFICATION_CHANNEL_ID);

        if (isOngoing)
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        else
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(notificationMessage);
        mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        // Tapping the notification dismisses it.
        mBuilder.setAutoCancel(true);

        //Create a new intent which will be fired when the notification is tapped.
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // An ongoing download shows an indeterminate bar; false removes the bar.
        mBuilder.setProgress(0, 0, isOngoing);

        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    //Show a toast message to the user.
    private void showToast(String msg, int length) {
        // The previous toast is cancelled so messages replace each other instead of queueing.
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(getApplicationContext(), msg, length);
        mToast.show();
    }

    //Show a snack bar to the user.
    private void showSnackbar(String msg) {
        Snackbar.make(findViewById(R.id.drawer_layout), msg, Snackbar.LENGTH_LONG).show();
    }

    //Hides a floating action button.
    private void hideFAB(FloatingActionButton fab) {
        if (fab != null) {
            // INVISIBLE keeps the button's layout space, so the other buttons don't shift.
            fab.setVisibility(View.INVISIBLE);
        }
    }

    //Shows the GPS and compass floating action buttons.
    private void showFAB() {
        FloatingActionButton buttonGps = findViewById(R.id.buttonGps);
        buttonGps.setVisibility(View.VISIBLE);

        FloatingActionButton buttonRotate = findViewById(R.id.buttonRotate);
        buttonRotate.setVisibility(View.VISIBLE);
    }

    //Shows a floating action button.
    private void showFAB(FloatingActionButton fab) {
        // Null-safe because listeners can fire before the buttons are found.
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides an item on the drawer.
     *
     * @param id     The id of the resource item in the drawer.
     * @param toggle True to show the drawer item, false to hide it.
     */
    private void toggleNavigationDrawerItem(int id, boolean toggle) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Hides or shows the item itself, unlike enableNavigationDrawerItem, which only greys it
        // out.
        navigationView.getMenu().findItem(id).setVisible(toggle);
    }

    //Enables or disables the navigation item on the drawer.
    private void enableNavigationDrawerItem(int drawerId, boolean toggle) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(drawerId).setEnabled(toggle);
    }

    //Shows the offline topo item in the drawer if user loaded one.
    private void updateNavigationDrawerOfflineBasemap(boolean toggle, String title) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem mi = navigationView.getMenu().findItem(R.id.basemap_topo_offline);
        // Showing also checks the item; on hiding, the basemap row shown has already taken the check.
        // The title changes only when it is shown, so a hidden item keeps its last map name.
        mi.setVisible(toggle);
        if (toggle) navigationView.setCheckedItem(R.id.basemap_topo_offline);

        if (toggle)
            mi.setTitle(title);
    }

    //Check the drawer item.
    private void checkNavigationDrawerItem(int id) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setCheckedItem(id);
    }

    //Static Method to change color of menu icon.
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }

    private void hideProgress() {
        // Hides the same spinner that onCreate shows while the first map loads.
        final ProgressBar progressBar = findViewById(R.id.pbMapLoading);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        final ProgressBar progressBar = findViewById(R.id.pbMapLoading);
        progressBar.setVisibility(View.VISIBLE);
    }

    //Updates the menu item icon color.
    private void updateToolbarIcon(MenuItem mi, boolean enable) {
        if (mi != null) {
            if (enable) {
                DrawableCompat.setTint(mi.getIcon(), ContextCompat.getColor(getApplicationContext(), R.color.colorIconWhite));
            } else {
                DrawableCompat.setTint(mi.getIcon(), ContextCompat.getColor(getApplicationContext(), R.color.textColorDisabledLight));
            }
        }
    }

    /**
     * Gets values stored in the SharedPreferences.
     */
    private void readSharedPrefs() {
        // getPreferences returns a file private to this activity.
        mSharedPreferences = getPreferences(MODE_PRIVATE);

        // The stored name must match a MapType constant exactly. Enum.valueOf throws
        // IllegalArgumentException for any other string, so renaming a constant breaks restoring
        // saved preferences.
        if (mSharedPreferences.contains(Constant.KEY_MAP_TYPE))
            mMapType = MapType.valueOf(mSharedPreferences.getString(Constant.KEY_MAP_TYPE, ""));

        if (mSharedPreferences.contains(Constant.KEY_MAP_EXTENT_LAST)) {
            // The saved value is the JSON written by writeSharedPrefs from an Envelope. The cast
            // assumes that shape, and an empty geometry counts as no saved extent.
            Geometry geometry = Geometry.fromJson(mSharedPreferences.getString(Constant.KEY_MAP_EXTENT_LAST, ""));
            if (geometry != null && !geometry.isEmpty()) {
                mLastMapExtent = (Envelope) geometry;
            } else {
                mLastMapExtent = null;
            }
        }

        if (mSharedPreferences.contains(Constant.KEY_TPK_PATH)) {
            mTpkPath = mSharedPreferences.getString(Constant.KEY_TPK_PATH, "");
        }

        if (mSharedPreferences.contains(Constant.KEY_TPK_MAP_NAME)) {
            mTpkMapName = mSharedPreferences.getString(Constant.KEY_TPK_MAP_NAME, "");
        }

        if (mSharedPreferences.contains(Constant.KEY_TPK_EXTENT)) {
            mTpkExtent = mSharedPreferences.getString(Constant.KEY_TPK_EXTENT, "");
        }
    }

    /**
     * Stores values in the SharedPreferences.
     */
    private void writeSharedPrefs() {
        // Reads the same per-activity file as readSharedPrefs.
        mSharedPreferences = getPreferences(MODE_PRIVATE);

        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(Constant.KEY_MAP_TYPE, mMapType.name());

            if (mMapView != null) {
                Envelope mapE = Util.getMapExtent(mMapView);
                editor.putString(Constant.KEY_MAP_EXTENT_LAST, mapE.toJson());
            }

            // After an online basemap these three fields are null.
            // SharedPreferences.Editor.putString with null removes the key, so on the next launch
            // contains() is false and the fields keep their "" defaults.
            editor.putString(Constant.KEY_TPK_PATH, mTpkPath);
            editor.putString(Constant.KEY_TPK_MAP_NAME, mTpkMapName);
            editor.putString(Constant.KEY_TPK_EXTENT, mTpkExtent);

            // commit() writes synchronously on this thread, so the values are on disk before
            // onPause returns.
            editor.commit();
        }
    }

    /**
     * Copies an asset file to the app's internal storage if it is not there yet.
     *
     * @param fileName The name of the asset file to copy.
     */
    public void writeFileToInternalStorage(String fileName) {
        AssetManager am = this.getAssets();
        File fileTest = new File(getInternalFilePath(fileName));
        // Copies only once. A changed asset with the same name never replaces an existing copy.
        if (fileTest.exists()) //check if the file already exists, if it does then don't need to do anything
            return;
        //Only write to internal storage if the file doesn't already exist
        try (InputStream inputStream = am.open(fileName); OutputStream output = new FileOutputStream(getInternalFilePath(fileName))) {  //open file from system
            // The buffer is sized from available(), and the loop writes until read() returns -1.
            byte[] buffer = new byte[inputStream.available()];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the absolute path to the internal file system for the file passed as a parameter.
     * @param fileName The file name of the internal file for which the path is wanted.
     * @return The absolute path to the internal file system for the given file name.
     */
    public String getInternalFilePath(String fileName) {
        File internalStorage = this.getFilesDir();

        //construct the path to the file in the app's internal files directory
        return internalStorage + "/" + fileName;
    }

    /**
     * Copies an asset file to the offline maps folder on the device's external storage if it is not there yet.
     *
     * @param fileName The name of the asset file to copy.
     */
    public void writeFileToExternalStorage(String fileName) {

        AssetManager am = this.getAssets();

        // The folder is created with File(parent, child), but the path below is built by plain
        // string concatenation. That requires offline_dir_v2 to begin and end with a path
        // separator.
        File stylePath = new File(Environment.getExternalStorageDirectory(), getString(R.string.offline_dir_v2));

        if (!stylePath.exists()) {
            stylePath.mkdirs();
        }

        // Same concatenation rule as getExternalFilePath.
        String inPath = Environment.getExternalStorageDirectory() + getString(R.string.offline_dir_v2) + fileName;
        File fileTest = new File(inPath);
        if (fileTest.exists()) //check if the file already exists, if it does then don't need to do anything
            return;
        //Only write to external storage if the file doesn't already exist
        try (InputStream inputStream = am.open(fileName); OutputStream output = new FileOutputStream(inPath)) {  //open file from system

            byte[] buffer = new byte[inputStream.available()];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the absolute path to the external file system for the file passed as a parameter.
     * @param fileName The file name of the external file for which the path is wanted.
     * @return The absolute path to the external file system for the given file name.
     */
    public String getExternalFilePath(String fileName) {
        // offline_dir_v2 must start and end with a separator for this concatenation to form a
        // valid path.
        return Environment.getExternalStorageDirectory() + getString(R.string.offline_dir_v2) + fileName;
    }

    /**
     * Handles the result of a permission request.
     *
     * @param requestCode  The request code when permission is granted.
     * @param permissions  The permissions to enable.
     * @param grantResults The granted permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:     //Location
                // Only the first requested permission (fine location) is checked before continuing
                // to the GPS check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkDeviceGpsStatus();
                }
                break;
            // Nothing is retried after the storage permission is granted; the user repeats the
            // action.
            case 2:     //External Storage
                break;
        }
    }

    //Determines if the WRITE_EXTERNAL_STORAGE permission is granted; requests it if not.
    private boolean hasWriteExternalStoragePermissions() {
        Context context = getApplicationContext();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        int res = ContextCompat.checkSelfPermission(context, permission);

        if (res != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 matches the storage case in onRequestPermissionsResult. Callers must
            // return when this is false.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return false;
        } else {
            return true;
        }
    }

    //Handles long presses (drop a pin) and single taps (select a stream gauge) on the map.
    private class MapOnTouchListener extends DefaultMapViewOnTouchListener {
        /**
         * Set as the map view's touch listener in onCreate; it reaches the activity's fields as an
         * inner class.
         */
        public MapOnTouchListener(Context context, MapView mapView) {
            super(context, mapView);
        }

        //Drop a pin on the map where the user long pressed.
        @Override
        public void onLongPress(MotionEvent e) {
            if (e != null && mMapView != null) {
                try {
                    android.graphics.Point screenPoint = new android.graphics.Point(Math.round(e.getX()), Math.round(e.getY()));
                    Point mapPoint = mMapView.screenToLocation(screenPoint);
                    if (Util.isPointValid(mapPoint)) {
                        // Long-pressed points are in map coordinates (false), and the map does not
                        // zoom to them.
                        addBookmarkToMap(getString(R.string.dropped_point), mapPoint, false, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        //Select the stream gauge that was tapped.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            selectStreamGauge(e);
            // Delegating to super keeps the default single-tap handling after the gauge query
            // starts.
            return super.onSingleTapConfirmed(e);
        }
    }
}
