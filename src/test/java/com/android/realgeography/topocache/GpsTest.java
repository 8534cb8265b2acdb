/*
 * Drives the GPS button, the drawer's GPS modes and simulated location fixes, and checks where the
 * map centres, how it turns and which snackbars appear. Helpers switch the GPS provider on or off,
 * push fixes through the shadow LocationManager, grant permissions, and project latitude and
 * longitude into Web Mercator so they can be compared with the centre of the visible extent. Each
 * helper that changes state calls settle() afterwards, so the activity's posted work has run
 * before the next assertion. The offline-map tests first store a downloaded map whose extent is
 * AREA, then pick it from the offline maps list.
 */
package com.android.realgeography.topocache;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed 360 by 640 dp xhdpi screen gives the map view a known size, so centres and scales are
 * comparable from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GpsTest extends AppTestBase {

    /**
     * findMe compares this array with the requested permissions by assertArrayEquals, so the order
     * of the two entries matters.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Box from 39N 106W to 40N 104W with both corners projected to Web Mercator, so it matches the
     * map's spatial reference; it becomes the stored offline map's extent.
     */
    private static final Envelope AREA = new Envelope(merc(39.0, -106.0).getX(), merc(39.0, -106.0).getY(),
            merc(40.0, -104.0).getX(), merc(40.0, -104.0).getY(), SpatialReferences.getWebMercator());

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void provider(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * A negative bearing leaves the fix without one. Each fix carries the current time and is
     * delivered by the shadow LocationManager to its registered listeners, then settle() lets the
     * map react.
     */
    private void fix(double lat, double lng, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        if (bearing >= 0) l.setBearing(bearing);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        settle();
    }

    private void gpsButton() {
        activity.findViewById(R.id.buttonGps).performClick();
        settle();
    }

    private Point center() {
        return mapView().getVisibleArea().getExtent().getCenter();
    }

    /**
     * The point is built with longitude as x and latitude as y, then projected from WGS84 to Web
     * Mercator.
     */
    private static Point merc(double lat, double lng) {
        return (Point) GeometryEngine.project(new Point(lng, lat, SpatialReferences.getWgs84()), SpatialReferences.getWebMercator());
    }

    /**
     * A tolerance of 1 on each axis is one metre in Web Mercator units.
     */
    private void assertAt(double lat, double lng) {
        Point p = merc(lat, lng);
        assertEquals(p.getX(), center().getX(), 1);
        assertEquals(p.getY(), center().getY(), 1);
    }

    private void grant(String... perms) {
        shadowOf(app()).grantPermissions(perms);
    }

    /**
     * GPS counts as on only when both the button is selected and the GPS options group is visible;
     * either alone fails the check.
     */
    private boolean gpsShown() {
        return activity.findViewById(R.id.buttonGps).isSelected() && navigation().getMenu().findItem(R.id.gps_options).isVisible();
    }

    /**
     * Lets the snackbar on screen time out, so a later assertNull(snackbar()) only sees snackbars
     * raised after this point.
     */
    private void waitOutSnackbar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
    }

    /**
     * The extent is written as xmin,ymin,xmax,ymax from AREA, the order the stored map row uses.
     */
    private void storeDownload() throws Exception {
        grant(LOCATION);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seedOfflineMap("Denver", "denver.tpk", AREA.getXMin() + "," + AREA.getYMin() + "," + AREA.getXMax() + "," + AREA.getYMax());
    }

    /**
     * The list fragment is found by the tag it was added under; row 0 is the only map
     * storeDownload leaves.
     */
    private void pickDownload() {
        drawer(R.id.offline_maps);
        MapDownloadListFragment list = (MapDownloadListFragment) activity.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_LIST_FRAGMENT");
        ListView lv = list.getListView();
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        settle();
    }

    @Test
    public void findMe() {
        start();
        provider(true);
        gpsButton();
        // Without permission, the first tap only asks for fine and coarse location and leaves GPS
        // off.
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(gpsShown());
        grant(LOCATION);
        // Granting in the shadow and then calling onRequestPermissionsResult with request code 1
        // mirrors the system, which updates the permission state and delivers the callback.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(activity.getString(R.string.location_finding), snackbar());
        assertTrue(gpsShown());
        fix(40.0, -105.0, -1);
        assertAt(40.0, -105.0);
        // The scale after the first fix is kept, so the second fix proves the map pans to the new
        // position without zooming.
        double scale = mapView().getMapScale();
        fix(41.0, -106.0, -1);
        assertAt(41.0, -106.0);
        assertEquals(scale, mapView().getMapScale(), 1);
        // A second tap while following keeps the centre at the last fix, sets the scale asserted
        // next, and leaves GPS on.
        gpsButton();
        assertAt(41.0, -106.0);
        assertEquals(36111.909643, mapView().getMapScale(), 1);
        assertTrue(gpsShown());
    }

    @Test
    public void gpsModes() {
        grant(LOCATION);
        start();
        provider(true);
        gpsButton();
        View rotate = activity.findViewById(R.id.buttonRotate);
        // Compass mode hides the rotate button and turns the map to the fix's bearing, here 90
        // degrees.
        drawer(R.id.gps_compass);
        assertEquals(View.INVISIBLE, rotate.getVisibility());
        fix(40.0, -105.0, 90f);
        assertAt(40.0, -105.0);
        assertEquals(90.0, mapView().getMapRotation(), 0.01);
        // Location mode brings the rotate button back and resets rotation to north, and later
        // bearings no longer turn the map.
        drawer(R.id.gps_location);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        assertEquals(0.0, mapView().getMapRotation(), 0.01);
        fix(41.0, -106.0, 45f);
        assertAt(41.0, -106.0);
        assertEquals(0.0, mapView().getMapRotation(), 0.01);
        // Turning GPS off stops the location display, so the next fix leaves the centre at the
        // previous one.
        drawer(R.id.gps_off);
        assertFalse(activity.findViewById(R.id.buttonGps).isSelected());
        assertFalse(navigation().getMenu().findItem(R.id.gps_options).isVisible());
        assertFalse(mapView().getLocationDisplay().isStarted());
        fix(42.0, -107.0, -1);
        assertAt(41.0, -106.0);

        // Switching GPS back on moves the map to the 42,-107 fix received while it was off;
        // expanding the search action then turns GPS off, so the 43,-108 fix leaves the map there.
        gpsButton();
        assertTrue(gpsShown());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.Search, 0);
        settle();
        assertTrue(toolbar.getMenu().findItem(R.id.Search).isActionViewExpanded());
        assertFalse(gpsShown());
        assertFalse(mapView().getLocationDisplay().isStarted());
        fix(43.0, -108.0, -1);
        assertAt(42.0, -107.0);
    }

    @Test
    public void outOfOfflineMapShowsSnackbarOnce() throws Exception {
        storeDownload();
        start();
        provider(true);
        pickDownload();
        assertTrue(navigation().getMenu().findItem(R.id.basemap_topo_offline).isVisible());

        // The snackbar raised on switching GPS on is waited out first, so the null check after the
        // next fix concerns fixes alone.
        gpsButton();
        waitOutSnackbar();
        // 39.5,-105 lies inside AREA, so no warning appears.
        fix(39.5, -105.0, -1);
        assertNull(snackbar());
        // 45,-105 is north of AREA; the map still centres on it and the out-of-bounds warning
        // appears.
        fix(45.0, -105.0, -1);
        assertAt(45.0, -105.0);
        assertEquals(activity.getString(R.string.location_out_of_bounds), snackbar());
        waitOutSnackbar();
        // A further fix outside the area after the first warning shows nothing, so the warning is
        // given only once.
        fix(46.0, -105.0, -1);
        assertNull(snackbar());
    }

    @Test
    public void permissionsAndProviderGateTheStart() {
        start();
        provider(true);
        gpsButton();
        // Denying both permissions leaves GPS off and raises no snackbar.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertFalse(gpsShown());
        assertNull(snackbar());

        grant(LOCATION);
        provider(false);
        // With permission held but the provider off, the tap must not ask again; the same
        // last-request object afterwards shows that no new request was made.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        gpsButton();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the system location settings, and GPS stays off because the
        // provider is still disabled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertFalse(gpsShown());
        // Cleared so the negative-button case can check that nothing was started.
        shadowOf(app()).clearNextStartedActivities();
        gpsButton();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(gpsShown());
        assertFalse(mapView().getLocationDisplay().isStarted());
    }

    @Test
    public void offlineMapPausesFollowingAndOnlineMapRearmsTheWarning() throws Exception {
        storeDownload();
        start();
        provider(true);
        gpsButton();
        // Picking the offline map while following stops the view from following a fix outside
        // AREA, so the centre stays inside the area.
        pickDownload();
        fix(45.0, -105.0, -1);
        assertTrue(GeometryEngine.contains(AREA, center()));
        assertTrue(gpsShown());
        // Choosing location mode again re-arms following, so the same outside fix now raises the
        // warning.
        drawer(R.id.gps_location);
        fix(45.0, -105.0, -1);
        assertEquals(activity.getString(R.string.location_out_of_bounds), snackbar());
        waitOutSnackbar();

        // On the online topo basemap there are no bounds and no warning; picking the offline map
        // and location mode again makes the next outside fix warn once more.
        drawer(R.id.basemap_topo);
        fix(45.0, -105.0, -1);
        assertNull(snackbar());
        pickDownload();
        drawer(R.id.gps_location);
        fix(46.0, -105.0, -1);
        assertEquals(activity.getString(R.string.location_out_of_bounds), snackbar());
    }
}
