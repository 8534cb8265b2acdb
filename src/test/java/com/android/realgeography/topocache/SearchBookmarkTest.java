/*
 * Drives the main activity under Robolectric on a 360×640 dp xhdpi screen to check place search,
 * long-press pins and the bookmark list end to end. Private helpers wrap the toolbar SearchView,
 * the sliding results panel, the map's first graphics overlay, the latest AlertDialog and the
 * bookmark ListView. Those that act on the UI end with idle() or settle(), so assertions read a
 * screen that has caught up. Map positions are projected to WGS84 before comparing, so checks use
 * plain latitude and longitude. Bookmarks are seeded and read directly through SQLiteDbHelper, so
 * tests check both what is shown and what is stored. Each test calls start() itself, after any
 * setup that must exist before the activity does.
 */
package com.android.realgeography.topocache;

import android.Manifest;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchBookmarkTest extends AppTestBase {

    /**
     * JUnit builds a fresh instance for each test, so this captures the default before the test
     * body runs; restoreLocale puts it back so a test that switches to Locale.GERMANY does not
     * affect later tests.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private SearchView search() {
        // Each helper calls search() afresh instead of caching the view; expanding the menu item
        // first makes the SearchView reachable even when the item is collapsed.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.Search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /**
     * With submit true, SearchView fires the submit callback as well as the text-change callback,
     * so one helper covers both typing and searching.
     */
    private void query(String text, boolean submit) {
        search().setQuery(text, submit);
        idle();
    }

    /**
     * Calls the autocomplete field's item listener directly with a null parent and a null view and
     * with position and id both i, so it works only while that listener ignores those two
     * arguments.
     */
    private void pick(int i) {
        ((SearchView.SearchAutoComplete) search().findViewById(R.id.search_src_text)).getOnItemClickListener()
                .onItemClick(null, null, i, i);
        idle();
    }

    /**
     * Repeats the inherited settle() eight times, giving follow-up work queued in one round a
     * later round to run before the test asserts.
     */
    private void idle() {
        for (int i = 0; i < 8; i++) settle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String text(int id) {
        return text(activity.findViewById(id));
    }

    private PanelState panel() {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
    }

    private static Point wgs(Geometry g) {
        return (Point) GeometryEngine.project(g, SpatialReferences.getWgs84());
    }

    /**
     * Returns null only when the map has no graphics overlays at all; an overlay with no graphics
     * would throw rather than give null, so the assertNull checks rely on the overlay being
     * removed.
     */
    private Point pin() {
        return mapView().getGraphicsOverlays().isEmpty() ? null
                : wgs(mapView().getGraphicsOverlays().get(0).getGraphics().get(0).getGeometry());
    }

    private Point centre() {
        return wgs(mapView().getVisibleArea().getExtent().getCenter());
    }

    /**
     * Latitude is compared with Y and longitude with X, each to within 1e-6 degrees after the
     * WGS84 projection.
     */
    private static void assertAt(double lat, double lng, Point p) {
        assertEquals(lat, p.getY(), 1e-6);
        assertEquals(lng, p.getX(), 1e-6);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        settle();
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private void tap(int i) {
        list().performItemClick(list().getChildAt(i), i, i);
        idle();
    }

    private String row(int i, int id) {
        return text(list().getChildAt(i).findViewById(id));
    }

    /**
     * Opens a row's overflow popup, then treats the most recently added window as the popup and
     * follows first children down until it reaches a ListView to click. In these tests item 0
     * opens the rename dialog and item 1 opens the delete confirmation.
     */
    private void popup(int row, int item) {
        list().getChildAt(row).findViewById(R.id.ivMapBookmarkPopup).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View v = windows.get(windows.size() - 1);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ((ListView) v).performItemClick(((ListView) v).getChildAt(item), item, item);
        settle();
    }

    /**
     * Opens a new helper on every call and moves to the first row; on an empty table moveToFirst
     * fails, so callers only read getCount then. Columns 2 to 5 hold the name, latitude, longitude
     * and date, as the save test shows.
     */
    private Cursor stored() {
        Cursor c = new SQLiteDbHelper(activity).getCursor(Constant.DB_TABLE_NAME_BOOKMARK);
        c.moveToFirst();
        return c;
    }

    /**
     * Every seeded row uses id "0" and the same fixed date; only the name and coordinates vary
     * between calls.
     */
    private void addBookmark(String name, String lat, String lng) {
        new SQLiteDbHelper(activity).addBookmark(new MapBookmark("0", name, lat, lng, "01/01/2020"));
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void longPress(int x, int y) {
        // The DOWN event's eventTime is reused as the downTime of the UP event, so the two events
        // form one gesture.
        long t = SystemClock.uptimeMillis();
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper by one second while the finger is down, well past the platform
        // long-press timeout, so the press counts as a long press and not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void typingListsUpToFiveSuggestions() {
        start();
        query("springfield", false);
        // The suggestion list holds at most five entries, so "springfield" fills it exactly.
        assertEquals(5, search().getSuggestionsAdapter().getCount());
        assertEquals("Springfield, Illinois, US", text(search().getSuggestionsAdapter().getView(0, null, search())));

        // A whitespace-only query must leave the suggestions adapter as the same instance, so
        // assertSame fails if blank text triggers a new lookup.
        Object before = search().getSuggestionsAdapter();
        query("   ", false);
        assertSame(before, search().getSuggestionsAdapter());
    }

    @Test
    public void submitDropsPinCentresAndOpensPanel() {
        start();
        query("boulder", true);
        assertAt(40.015, -105.2705, pin());
        assertAt(40.015, -105.2705, centre());
        // The scale a fresh map zooms to after a submit; searchRulesAndBranches shows a map
        // already at 1:20000 keeps that scale instead.
        assertEquals(36111.909643, mapView().getMapScale(), 1e-6);
        assertEquals(PanelState.COLLAPSED, panel());
        assertEquals("Boulder, Colorado, US", text(R.id.search_results_title));
        assertEquals("40.015000, -105.270500", text(R.id.search_results_latlng));
    }

    @Test
    public void searchRulesAndBranches() {
        start();
        query("portland", false);
        assertEquals(2, search().getSuggestionsAdapter().getCount());
        // Position 1 of the two suggestions picks the second one, Portland in Maine, and drops its
        // pin.
        pick(1);
        assertEquals("Portland, Maine, US", text(R.id.search_results_title));
        assertAt(43.6591, -70.2568, pin());

        mapView().setViewpointCenterAsync(centre(), 20000);
        query("Denver", true);
        assertEquals(20000, mapView().getMapScale(), 1e-6);
        assertAt(39.7392, -104.9903, centre());

        query("Atlantis", true);
        // An unmatched submit shows the geocode_not_found text with the query appended, e.g.
        // "Atlantis" at the end.
        assertEquals(activity.getString(R.string.geocode_not_found) + "Atlantis", snackbar());

        // Clearing the query text alone, without the close button, hides the panel and removes the
        // pin.
        query("", false);
        assertEquals(PanelState.HIDDEN, panel());
        assertNull(pin());

        query("Denver", true);
        search().findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals(PanelState.HIDDEN, panel());
        assertNull(pin());
        assertEquals("", search().getQuery().toString());
    }

    @Test
    public void offlineSearchOnlyToasts() {
        start();
        query("springfield", false);
        // Dropping the active network only after the "springfield" lookup lets the test check that
        // typing still lists five suggestions offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        query("boulder", false);
        assertEquals(5, search().getSuggestionsAdapter().getCount());
        query("boulder", true);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pick(0);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(pin());
        // The results title view does not exist at all, so nothing was ever shown for the offline
        // submit or pick.
        assertNull(activity.findViewById(R.id.search_results_title));
    }

    @Test
    public void longPressDropsPin() {
        start();
        double scale = mapView().getMapScale();
        Point at = wgs(mapView().screenToLocation(new android.graphics.Point(200, 300)));
        longPress(200, 300);
        assertAt(at.getY(), at.getX(), pin());
        // A long press drops the pin where the finger was without moving or zooming the map, so
        // the scale is unchanged.
        assertEquals(scale, mapView().getMapScale(), 1e-6);
        assertEquals(PanelState.COLLAPSED, panel());
        assertEquals(activity.getString(R.string.dropped_point), text(R.id.search_results_title));
        String latLng = Util.getLatLngAsString(at.getY(), at.getX());
        assertEquals(latLng, text(R.id.search_results_latlng));
        // The formatted coordinates from Util also replace the search query text.
        assertEquals(latLng, search().getQuery().toString());
    }

    @Test
    public void saveButtonStoresBookmarkWithDotCoordinatesInAnyLocaleForTheListToSelect() {
        // The locale is set before start() so the activity is built under a locale whose number
        // format uses a decimal comma; the stored coordinates must still use dots.
        Locale.setDefault(Locale.GERMANY);
        start();
        query("boulder", true);
        activity.findViewById(R.id.buttonSearchSave).performClick();
        assertEquals("Boulder, Colorado, US", text(dialog().findViewById(R.id.bookmark_name)));
        click(AlertDialog.BUTTON_POSITIVE);
        Cursor c = stored();
        assertEquals(1, c.getCount());
        assertEquals("Boulder, Colorado, US", c.getString(2));
        assertEquals("40.015000", c.getString(3));
        assertEquals("-105.270500", c.getString(4));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), c.getString(5));
        // Clearing the search first removes the current pin, so the pin checked at the end can
        // only come from tapping the saved bookmark.
        query("", false);
        drawer(R.id.bookmarks);
        tap(0);
        assertAt(40.015, -105.2705, pin());
    }

    @Test
    public void saveDialogNeedsAName() {
        start();
        // A dropped point, unlike a search result, opens the save dialog with an empty name.
        longPress(200, 300);
        activity.findViewById(R.id.buttonSearchSave).performClick();
        EditText name = dialog().findViewById(R.id.bookmark_name);
        assertEquals("", text(name));
        // Pressing save with an empty name stores nothing.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, stored().getCount());

        activity.findViewById(R.id.buttonSearchSave).performClick();
        name = dialog().findViewById(R.id.bookmark_name);
        name.setText("Camp");
        assertTrue(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // A name of only spaces counts as empty and disables the save button again.
        name.setText("  ");
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Camp");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, stored().getCount());
    }

    @Test
    public void bookmarkListShowsAndSelects() {
        start();
        addBookmark("Zion", "37.298200", "-113.026300");
        addBookmark("Arches", "38.733100", "-109.592500");
        drawer(R.id.bookmarks);
        // Two bookmarks give two rows; row 0 shows Arches and row 1 shows Zion, each with its
        // coordinates as stored.
        assertEquals(2, list().getCount());
        assertEquals("Arches", row(0, R.id.tvMapBookmarkName));
        assertEquals("38.733100", row(0, R.id.tvMapBookmarkLat));
        assertEquals("-109.592500", row(0, R.id.tvMapBookmarkLng));

        tap(1);
        // list() becomes null because choosing a bookmark closes the list screen.
        assertNull(list());
        assertAt(37.2982, -113.0263, pin());
        assertAt(37.2982, -113.0263, centre());
        assertEquals(36111.909643, mapView().getMapScale(), 1e-6);
        assertEquals("Zion", text(R.id.search_results_title));
    }

    @Test
    public void bookmarkRenameAndDeleteShowAtOnceWithoutStoragePermission() {
        start();
        addBookmark("Arches", "38.733100", "-109.592500");
        drawer(R.id.bookmarks);
        popup(0, 0);
        EditText name = dialog().findViewById(R.id.bookmark_rename);
        assertEquals("Arches", text(name));
        name.setText("Delicate Arch");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Delicate Arch", row(0, R.id.tvMapBookmarkName));
        assertEquals("Delicate Arch", stored().getString(2));

        popup(0, 1);
        // The delete confirmation is checked for its message before either choice; cancelling must
        // leave the row in place.
        assertEquals(activity.getString(R.string.alert_msg_bookmark_delete), text(dialog().findViewById(android.R.id.message)));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, list().getCount());
        popup(0, 1);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list().getCount());
        assertEquals(0, stored().getCount());
        // Neither rename nor delete may trigger a runtime permission request, which is why storage
        // is never granted here.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void offlineMapBookmarkOutsideOnlySnackbars() throws Exception {
        // Storage is granted before start() because the offline map test depends on it from
        // launch.
        grantStorage();
        start();
        seedOfflineMap("Boulder", "b.tpk", "-11740000,4850000,-11700000,4890000");
        addBookmark("Portland", "45.515200", "-122.678400");
        addBookmark("Boulder", "40.015000", "-105.270500");
        drawer(R.id.offline_maps);
        // Choosing the seeded offline map limits the map to its extent; Portland in row 1 lies
        // outside it and Boulder in row 0 inside.
        tap(0);
        drawer(R.id.bookmarks);
        tap(1);
        assertEquals(activity.getString(R.string.location_out_of_bounds), snackbar());
        assertNull(pin());
        // Even when the bookmark is refused, the list screen closes, so a second drawer visit is
        // needed for the next tap.
        assertNull(list());

        drawer(R.id.bookmarks);
        tap(0);
        assertAt(40.015, -105.2705, pin());
    }
}
