/*
 * Checks the stream gauge overlay of the main activity under Robolectric. It covers turning the
 * overlay on and off from the layers button and the drawer, the zoom limit, keeping the overlay
 * across basemap and offline-map switches, and the details panel a gauge tap opens. Tests move the
 * map with zoomTo, which centres on a WGS84 point at a given scale and then waits out panel
 * movement through settlePanel. tapGauge builds on that to send a tap a set number of dp east of
 * centre, and text reads only from inside the sliding panel. The default time zone is pinned to
 * America/Chicago around every test so formatted update times are the same on any host.
 */
package com.android.realgeography.topocache;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.symbology.UniqueValueRenderer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StreamGaugeTest extends AppTestBase {

    /**
     * Holds the host's default zone between setZone and restoreZone so the pinned zone does not
     * leak into later tests.
     */
    private TimeZone mZone;

    @Before
    public void setZone() {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void layersButtonAddsGaugeLayerWithStyleRendererAndTogglesOff() {
        start();
        // At 1:5,000,000 the stream gauge menu item is enabled, whereas
        // farOutAsksToZoomInAndAddsNothing shows 1:20,000,000 disables it.
        zoomTo(38.6289, -90.1797, 5E6);
        assertTrue(navigation().getMenu().findItem(R.id.stream_gauges).isEnabled());

        activity.findViewById(R.id.buttonLayers).performClick();
        settle();

        assertEquals("Loading stream gauges…", snackbar());
        // Kept as a live reference: after the overlay is turned off, the test checks this same
        // list object is empty.
        List<Layer> layers = mapView().getMap().getOperationalLayers();
        assertEquals(1, layers.size());
        FeatureLayer layer = (FeatureLayer) layers.get(0);
        assertEquals(LoadStatus.LOADED, layer.getLoadStatus());
        assertEquals(View.GONE, activity.findViewById(R.id.pbMapLoading).getVisibility());
        assertTrue(activity.findViewById(R.id.buttonLayers).isSelected());
        UniqueValueRenderer renderer = (UniqueValueRenderer) layer.getRenderer();
        assertEquals("status", renderer.getFieldNames().get(0));
        // The renderer splits gauges on the "status" field into eight classes, with any other
        // value labelled "Other".
        assertEquals(8, renderer.getUniqueValues().size());
        assertEquals("Other", renderer.getDefaultLabel());

        // A tap on a gauge opens the panel here so the test can check that turning the overlay off
        // also hides it.
        tapGauge(38.6289, -90.1797, 0);
        assertEquals(PanelState.COLLAPSED, panel().getPanelState());
        drawer(R.id.stream_gauges);
        settlePanel();
        assertTrue(layers.isEmpty());
        assertFalse(activity.findViewById(R.id.buttonLayers).isSelected());
        assertEquals(PanelState.HIDDEN, panel().getPanelState());
    }

    @Test
    public void gaugeLayerStaysAcrossBasemapAndOfflineMapChanges() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The offline map is seeded before startWithGauges, so it is in the offline list from
        // launch.
        seedOfflineMap("St. Louis", "stl.tpk", "-10100000,4600000,-10000000,4700000");
        startWithGauges();
        FeatureLayer gauges = (FeatureLayer) mapView().getMap().getOperationalLayers().get(0);

        drawer(R.id.basemap_satellite);
        assertEquals(activity.getString(R.string.url_map_world_imagery), ((ArcGISTiledLayer) mapView().getMap().getBasemap().getBaseLayer()).getUri());
        drawer(R.id.offline_maps);
        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(0);
        settle();
        assertTrue(navigation().getMenu().findItem(R.id.basemap_topo_offline).isChecked());

        // Both the basemap switch and the offline map switch must keep exactly the same
        // FeatureLayer instance as the only operational layer.
        assertEquals(List.of(gauges), mapView().getMap().getOperationalLayers());
        assertTrue(activity.findViewById(R.id.buttonLayers).isSelected());
        tapGauge(38.6289, -90.1797, 0);
        assertEquals("Mississippi River (EADM7)", text(R.id.gauge_title));
    }

    @Test
    public void farOutAsksToZoomInAndAddsNothing() {
        start();
        zoomTo(38.6289, -90.1797, 2E7);
        assertFalse(navigation().getMenu().findItem(R.id.stream_gauges).isEnabled());

        activity.findViewById(R.id.buttonLayers).performClick();
        settle();

        assertEquals("Zoom in to load stream gauges", snackbar());
        assertTrue(mapView().getMap().getOperationalLayers().isEmpty());
        assertFalse(activity.findViewById(R.id.buttonLayers).isSelected());
    }

    @Test
    public void tapNearGaugeShowsItsDetailsAndTapElsewhereHidesPanel() {
        startWithGauges();

        // At xhdpi one dp is two pixels, so 9 dp east is 18 px from the gauge and still selects
        // it; 11 dp (22 px) below falls outside and hides the panel.
        tapGauge(38.6289, -90.1797, 9);

        assertEquals(PanelState.COLLAPSED, panel().getPanelState());
        assertEquals("Mississippi River (EADM7)", text(R.id.gauge_title));
        assertEquals("St. Louis, MO", text(R.id.gauge_location));
        assertEquals("412000 cfs", text(R.id.gauge_cfs));
        assertEquals("31.2 ft", text(R.id.gauge_height));
        assertEquals("05-06-2024, 9:00 AM, CDT", text(R.id.gauge_updated));

        tapGauge(38.6289, -90.1797, 11);
        assertEquals(PanelState.HIDDEN, panel().getPanelState());
    }

    @Test
    public void infoButtonOpensGaugePageInBrowser() {
        startWithGauges();
        // Registers a browser activity that accepts https VIEW intents, so the gauge link has a
        // target to resolve to and the started intent can be read back.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        tapGauge(36.8647, -111.5878, 0);

        activity.findViewById(R.id.btn_gauge_info).performClick();

        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://water.noaa.gov/gauges/leea3", started.getDataString());
    }

    @Test
    public void gaugeAttributesBecomeReadableUnitsAndLocalTime() {
        startWithGauges();

        tapGauge(36.8647, -111.5878, 0);
        assertEquals("Colorado River (LEEA3)", text(R.id.gauge_title));
        assertEquals("12600 cfs", text(R.id.gauge_cfs));
        assertEquals("9.8 ft", text(R.id.gauge_height));
        assertEquals("05-06-2024, 2:30 PM, CDT", text(R.id.gauge_updated));

        tapGauge(38.9497, -77.1275, 0);
        assertEquals("MD", text(R.id.gauge_location));
        assertEquals("05-06-2024, 7:45 AM, CDT", text(R.id.gauge_updated));

        tapGauge(35.0889, -106.6808, 0);
        assertEquals("Rio Grande (ABQN5)", text(R.id.gauge_title));
        // A gauge without flow or stage values shows "N/A" for both and an empty update time.
        assertEquals("N/A", text(R.id.gauge_cfs));
        assertEquals("N/A", text(R.id.gauge_height));
        assertEquals("", text(R.id.gauge_updated));
    }

    /**
     * Zooms to 1:5,000,000 first because the layers button refuses to add gauges when zoomed
     * further out.
     */
    private void startWithGauges() {
        start();
        zoomTo(38.6289, -90.1797, 5E6);
        activity.findViewById(R.id.buttonLayers).performClick();
        settle();
    }

    private void zoomTo(double lat, double lng, double scale) {
        // The ArcGIS Point takes x then y, so longitude comes before latitude here.
        mapView().setViewpointCenterAsync(new Point(lng, lat, SpatialReferences.getWgs84()), scale);
        settlePanel();
    }

    /** Centres the map on the point at 1:50,000 and taps dpOff dp east of it. */
    private void tapGauge(double lat, double lng, int dpOff) {
        zoomTo(lat, lng, 50000);
        // Screen offset in pixels is dp times density; e.g. 9 dp at xhdpi density 2.0 gives 18 px
        // right of the map's centre.
        float x = mapView().getWidth() / 2f + dpOff * activity.getResources().getDisplayMetrics().density;
        float y = mapView().getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN by only 50 ms, so the gesture is a short tap and not a long press.
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper half a second so delayed tap handling runs before the panel is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settlePanel();
    }

    private void settlePanel() {
        // Always settles at least once, then keeps going only while the panel is still DRAGGING,
        // capped at 20 rounds so a stuck animation cannot hang the test.
        for (int i = 0; i < 20 && (i == 0 || panel().getPanelState() == PanelState.DRAGGING); i++) {
            settle();
        }
    }

    private SlidingUpPanelLayout panel() {
        return activity.findViewById(R.id.sliding_layout);
    }

    /**
     * Searching only inside the sliding panel keeps these look-ups to the gauge detail views.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(R.id.sliding_panel).findViewById(id)).getText().toString();
    }
}
