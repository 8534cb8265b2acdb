package com.android.realgeography.topocache;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapScreenTest extends AppTestBase {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The cast assumes a tiled base layer; for a saved offline map the tests expect the URI to be
     * null.
     */
    private String layerUri() {
        return ((ArcGISTiledLayer) mapView().getMap().getBasemap().getBaseLayer()).getUri();
    }

    private boolean checked(int id) {
        return navigation().getMenu().findItem(id).isChecked();
    }

    /**
     * Collects checked items in a fixed order, so a one-element list proves that exactly one
     * basemap is checked.
     */
    private List<Integer> checkedBasemaps() {
        List<Integer> ids = new ArrayList<>();
        for (int id : new int[]{R.id.basemap_topo, R.id.basemap_street, R.id.basemap_satellite, R.id.basemap_topo_offline}) {
            if (checked(id)) ids.add(id);
        }
        return ids;
    }

    private boolean visible(int id) {
        return navigation().getMenu().findItem(id).isVisible();
    }

    /**
     * The preference file the activity uses; MAP_TYPE and the TPK_ keys are read from and written
     * to it.
     */
    private SharedPreferences prefs() {
        return mApp.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /**
     * A null active network is how the shadow reports that there is no connection.
     */
    private void networkOff() {
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Writes the keys an opened offline map leaves, pointing at a tile package in the app's files
     * folder; with fileThere false the path names a file that does not exist. commit() writes at
     * once, so the activity sees the values when it starts.
     */
    private void savedOfflineMap(boolean fileThere) throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File tpk = new File(mApp.getFilesDir(), "yosemite.tpk");
        if (fileThere) assertTrue(tpk.createNewFile());
        prefs().edit().putString("MAP_TYPE", "USA_TOPO_OFFLINE").putString("TPK_PATH", tpk.getPath())
                .putString("TPK_MAP_NAME", "Yosemite").putString("TPK_EXTENT", "-13317000,4520000,-13250000,4580000").commit();
    }

    private void leave() {
        controller.pause().stop().destroy();
    }

    /**
     * The panel must be on screen, or the lookup returns null and the cast or getText throws.
     */
    private String copyrightShown() {
        drawer(R.id.misc_copyright);
        return ((TextView) activity.findViewById(R.id.tvCopyright)).getText().toString();
    }

    /**
     * Registers an activity for a view intent on exactly this URI, so resolving that intent finds
     * a handler.
     */
    private void browserAnswers(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /** Taps the drawer row with this title, as a finger does. */
    private void tapRow(String title) {
        // findViewsWithText matches the title's text view; the click goes to its parent, the row
        // that takes taps.
        ArrayList<View> found = new ArrayList<>();
        navigation().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        settle();
    }

    /**
     * Takes the oldest started activity not yet read, or null when there is none.
     */
    private Intent started() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void basemapItemsShowTheirServiceAndDropTheOfflineMap() throws Exception {
        savedOfflineMap(true);
        start();
        // Starting with a saved offline map shows that map, whose layer has no service URI, under
        // the saved name.
        assertNull(layerUri());
        assertTrue(visible(R.id.basemap_topo_offline));
        assertEquals("Yosemite", navigation().getMenu().findItem(R.id.basemap_topo_offline).getTitle().toString());
        assertEquals(Collections.singletonList(R.id.basemap_topo_offline), checkedBasemaps());

        // Parallel arrays: entry i pairs a drawer item with its title and the service it must
        // load, so topo loads the USA topo service and street loads world topo.
        int[] items = {R.id.basemap_topo, R.id.basemap_satellite, R.id.basemap_street};
        int[] titles = {R.string.nav_basemap_topo, R.string.nav_basemap_satellite, R.string.nav_basemap_street};
        int[] urls = {R.string.url_map_usa_topo, R.string.url_map_world_imagery, R.string.url_map_world_topo};
        for (int i = 0; i < items.length; i++) {
            tapRow(activity.getString(titles[i]));
            assertEquals(activity.getString(urls[i]), layerUri());
            assertEquals(Collections.singletonList(items[i]), checkedBasemaps());
            assertFalse(visible(R.id.basemap_topo_offline));
            assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.Search).isEnabled());
        }
        // After leaving, the last basemap is saved as WORLD_TOPO and every offline key is removed,
        // so the next start checks street.
        leave();
        assertEquals("WORLD_TOPO", prefs().getString("MAP_TYPE", null));
        for (String key : new String[]{"TPK_PATH", "TPK_MAP_NAME", "TPK_EXTENT"}) {
            assertFalse(key, prefs().contains(key));
        }
        start();
        assertEquals(Collections.singletonList(R.id.basemap_street), checkedBasemaps());
    }

    @Test
    public void basemapWithoutNetworkToastsAndKeepsTheMap() {
        start();
        networkOff();
        // With no network the tap only raises a toast; the layer and the checked item stay as they
        // were.
        tapRow(activity.getString(R.string.nav_basemap_satellite));
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.url_map_world_topo), layerUri());
        assertEquals(Collections.singletonList(R.id.basemap_street), checkedBasemaps());
    }

    @Test
    public void nextStartReopensTheBasemapAtTheLeftExtent() {
        start();
        drawer(R.id.basemap_topo);
        // The visible extent after settling, not this envelope, is what gets compared, because the
        // view's shape changes the fitted extent; the next start must match it within a metre on
        // every side.
        mapView().setViewpointGeometryAsync(new Envelope(-13400000, 4400000, -13100000, 4700000, SpatialReferences.getWebMercator()));
        settle();
        Envelope left = mapView().getVisibleArea().getExtent();
        leave();
        assertEquals("USA_TOPO", prefs().getString("MAP_TYPE", null));

        start();
        assertEquals(activity.getString(R.string.url_map_usa_topo), layerUri());
        assertTrue(checked(R.id.basemap_topo));
        Envelope shown = mapView().getVisibleArea().getExtent();
        assertEquals(left.getXMin(), shown.getXMin(), 1);
        assertEquals(left.getYMin(), shown.getYMin(), 1);
        assertEquals(left.getXMax(), shown.getXMax(), 1);
        assertEquals(left.getYMax(), shown.getYMax(), 1);
    }

    @Test
    public void savedOfflineMapWhoseFileIsGoneOpensUsaTopo() throws Exception {
        // A saved offline map whose file is missing falls back to the USA topo service and hides
        // the offline item.
        savedOfflineMap(false);
        start();
        assertEquals(activity.getString(R.string.url_map_usa_topo), layerUri());
        assertTrue(checked(R.id.basemap_topo));
        assertFalse(visible(R.id.basemap_topo_offline));
    }

    @Test
    public void compassShowsTurnedMapAndTurnsItBackNorth() {
        start();
        View compass = activity.findViewById(R.id.buttonRotate);
        assertFalse(compass.isSelected());
        mapView().setViewpointRotationAsync(45);
        settle();
        assertTrue(compass.isSelected());
        // Another second of looper time passes before the compass angle is read; adding 360 and
        // taking the remainder maps -45 to 315, so either sign of the stored angle passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The map turns counter-clockwise, so north on screen is 315 degrees clockwise.
        assertEquals(315, (compass.getRotation() + 360) % 360, 0.01);

        // Tapping the compass turns the map back to north and clears the selected state.
        compass.performClick();
        settle();
        assertEquals(0, mapView().getMapRotation(), 0);
        assertFalse(compass.isSelected());
    }

    @Test
    public void copyrightPanelShowsTheBasemapsTextAndBackClosesIt() {
        start();
        assertEquals(activity.getString(R.string.copyright_world_topo), copyrightShown());
        // Back pops the panel, so its text view is no longer in the window.
        activity.onBackPressed();
        settle();
        assertNull(activity.findViewById(R.id.tvCopyright));

        drawer(R.id.basemap_satellite);
        assertEquals(activity.getString(R.string.copyright_imagery), copyrightShown());
    }

    @Test
    public void copyrightOfOfflineMapIsUsaTopo() throws Exception {
        savedOfflineMap(true);
        start();
        assertEquals(activity.getString(R.string.copyright_usa_topo), copyrightShown());
    }

    @Test
    public void linksOpenEmailStoreAndSymbolsPage() {
        start();
        drawer(R.id.misc_send_email);
        // Send email goes through a chooser that wraps an ACTION_SEND intent carrying the contact
        // address and the subject.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.email_contact)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Rate opens the market URI for this package.
        drawer(R.id.misc_rate);
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());

        // The symbols page opens only once a handler for its URL is registered, as the next test
        // but one also shows.
        browserAnswers(activity.getString(R.string.url_topo_symbols));
        drawer(R.id.misc_topo_symbols);
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.url_topo_symbols), page.getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        start();
        String web = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        browserAnswers(web);
        // checkActivities(true) makes startActivity throw when nothing resolves, so the market
        // intent fails and the app falls back to the web page registered above.
        shadowOf(mApp).checkActivities(true);
        drawer(R.id.misc_rate);
        assertEquals(web, started().getDataString());
    }

    @Test
    public void linksOnlyToastWhenOfflineAndNeedABrowser() {
        start();
        // With the network up but no handler for the symbols URL, nothing is started.
        drawer(R.id.misc_topo_symbols);
        assertNull(started());

        // Offline, email and the symbols page only toast even though the symbols URL now has a
        // handler; the toast record is reset each round so an earlier toast can't pass the check.
        networkOff();
        browserAnswers(activity.getString(R.string.url_topo_symbols));
        for (int id : new int[]{R.id.misc_send_email, R.id.misc_topo_symbols}) {
            ShadowToast.reset();
            drawer(id);
            assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
            assertNull(started());
        }
    }

    @Test
    public void panelsLockTheDrawerAndShowTheUpArrowUntilPopped() {
        start();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // Opening a panel pushes one back-stack entry, locks the drawer closed and replaces the
        // drawer arrow with a different navigation icon.
        drawer(R.id.bookmarks);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertTrue(toolbar.getNavigationIcon() != null && !(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable));
        // The up button is the toolbar's ImageButton child that draws the navigation icon;
        // clicking it pops the panel.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        drawer(R.id.misc_copyright);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.START));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertNull(activity.findViewById(R.id.tvCopyright));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(GravityCompat.START));

        // The drawer opens without animation; back must then close it rather than finish the
        // activity.
        drawerLayout.openDrawer(GravityCompat.START, false);
        settle();
        activity.onBackPressed();
        // Up to 20 settles give the closing drawer time, and the loop stops as soon as it is shut.
        for (int i = 0; i < 20 && drawerLayout.isDrawerOpen(GravityCompat.START); i++) settle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }
}
