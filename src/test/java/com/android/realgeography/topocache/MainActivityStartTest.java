/*
 * Checks a first start with no saved state: the world topo service at an extent that contains the
 * initial extent constant, the street basemap item checked, the usual drawer items visible, the
 * offline map item and GPS options hidden, and the loading indicator gone.
 */
package com.android.realgeography.topocache;

import android.view.View;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * No qualifiers are set, so this runs on Robolectric's default screen; checking that the visible
 * extent contains the initial one, rather than equals it, keeps the test independent of the screen
 * size.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends AppTestBase {

    @Test
    public void firstStartShowsWorldTopoAtDefaultExtent() {
        start();

        ArcGISTiledLayer layer = (ArcGISTiledLayer) mapView().getMap().getBasemap().getBaseLayer();
        assertEquals(activity.getString(R.string.url_map_world_topo), layer.getUri());
        Envelope visible = mapView().getVisibleArea().getExtent();
        assertTrue(GeometryEngine.contains(visible, Constant.MAP_EXTENT_INIT));
        // The street item is the one tied to the world topo service, the same pairing
        // MapScreenTest checks.
        assertTrue(navigation().getMenu().findItem(R.id.basemap_street).isChecked());
        for (int id : new int[]{R.id.basemap_topo, R.id.basemap_satellite, R.id.download_topo, R.id.offline_maps,
                R.id.stream_gauges, R.id.bookmarks, R.id.misc_send_email, R.id.misc_copyright, R.id.misc_rate,
                R.id.misc_topo_symbols}) {
            assertTrue(navigation().getMenu().findItem(id).isVisible());
        }
        assertFalse(navigation().getMenu().findItem(R.id.basemap_topo_offline).isVisible());
        assertFalse(navigation().getMenu().findItem(R.id.gps_options).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.pbMapLoading).getVisibility());
    }
}
