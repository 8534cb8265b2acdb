/*
 * Covers the offline download flow: the download-area panel and its size estimate, the dialog that
 * names a download, the download service exporting the area and storing a row, and the offline
 * maps list with its popup for renaming and deleting. Storage permission is granted before each
 * test unless a test denies it. The tests run the service themselves with the intent the activity
 * started, and await() alternates idling the main looper with short sleeps until the answer
 * reaches the database or the screen. Stored maps are seeded as a tile package file plus a row,
 * and rows() reads the whole download table back.
 */
package com.android.realgeography.topocache;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.*;
import android.os.*;
import android.text.format.Formatter;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.esri.arcgisruntime.geometry.*;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineDownloadTest extends AppTestBase {

    /**
     * Web Mercator extent in xmin,ymin,xmax,ymax order, used for every seeded map and for checks
     * that the centre landed inside it.
     */
    private static final String ACADIA = "-7600000.0,5500000.0,-7580000.0,5520000.0";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Downloaded tile packages are expected directly in this folder, and the tests create, fill
     * and delete it themselves.
     */
    private final File mDir = new File(Environment.getExternalStorageDirectory(), "TopoCache");

    /**
     * Runs before every test, so a test that needs the permission absent must deny it again.
     */
    @Before
    public void grantStorage() {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void downloadAreaPanelShowsEstimateForTheVisibleArea() {
        start();
        drawer(R.id.download_topo);
        // At the starting extent the estimate is the too-large message and download is disabled;
        // search is off while the panel is open.
        assertEquals(s(R.string.download_estimated_size_large), estimate());
        assertFalse(activity.findViewById(R.id.btnDownload).isEnabled());
        assertFalse(search().isEnabled());
        // 61 tiles at 45 kB each make 2745 kB, which the estimate shows as 2.7 MB.
        zoom(0, 0, 10000);
        // level 0: 1 tile; levels 1 to 15: the 4 tiles meeting at the origin; 61 x 45 kB
        assertEquals("Estimated size: 2.7 MB", estimate());
        assertTrue(activity.findViewById(R.id.btnDownload).isEnabled());
        // Cancelling removes the panel and turns search back on.
        activity.findViewById(R.id.btnDownloadCancel).performClick();
        settle();
        assertNull(activity.findViewById(R.id.btnDownload));
        assertTrue(search().isEnabled());
    }

    @Test
    public void estimateCountsLevels0To15AndDownloadNeedsScaleBelowLimit() {
        start();
        drawer(R.id.download_topo);
        // 720 kB is 16 tiles of 45 kB: the small view around this point lies inside a single tile
        // at every level from 0 to 15.
        zoom(611, 611, 2000);
        assertEquals("Estimated size: 720 kB", estimate());
        // At 1:1500000 the scale is over the limit, so the too-large message returns and download
        // is disabled.
        zoom(0, 0, 1500000);
        assertEquals(s(R.string.download_estimated_size_large), estimate());
        assertFalse(activity.findViewById(R.id.btnDownload).isEnabled());
    }

    @Test
    public void withoutStoragePermissionDownloadAndOfflineMapsAskForIt() {
        // Denial overrides the grant made before the test; each item then only requests storage
        // and opens no panel.
        shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        for (int item : new int[]{R.id.download_topo, R.id.offline_maps}) {
            drawer(item);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void downloadExportsTheVisibleAreaAndStoresIt() throws Exception {
        start();
        // A small area at 1:50000 keeps the estimate under the limit, so download is enabled.
        zoom(-8236000, 4970000, 50000);
        drawer(R.id.download_topo);
        // The extent string is read before the request, so it can be matched against the intent
        // and the stored row.
        String extent = Util.getMapExtentAsString(mapView());
        Intent intent = requestDownload("Manhattan");
        assertNull(activity.findViewById(R.id.btnDownload));
        assertEquals(s(R.string.download_prep), snackbar());
        assertEquals(MapDownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(extent, intent.getStringExtra("extent"));
        // Holding the main queue keeps the job's answer out until the progress has been seen.
        synchronized (Looper.getMainLooper().getQueue()) {
            Robolectric.buildIntentService(MapDownloadService.class, intent).create().handleIntent();
            assertEquals(s(R.string.download_progress), notification());
        }
        // Waits until the service's answer has stored a row.
        await(() -> !rows().isEmpty());
        ContentValues row = rows().get(0);
        File tpk = new File(row.getAsString("file_path"));
        assertEquals("Manhattan", row.getAsString("name"));
        assertEquals(extent, row.getAsString("extent"));
        assertEquals(mDir.getAbsolutePath(), tpk.getParent());
        assertTrue(tpk.getName().endsWith(".tpk"));
        // Size and date columns hold the formatted text shown in the list: short file size and
        // month/day/year.
        assertEquals(Formatter.formatShortFileSize(mApp, tpk.length()), row.getAsString("file_size"));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), row.getAsString("download_date"));
        assertEquals(s(R.string.download_complete), notification());
        assertEquals(s(R.string.download_complete), snackbar());
    }

    @Test
    public void downloadThatCannotWriteShowsErrorAndStoresNothing() throws Exception {
        start();
        // A plain file where the download folder should be leaves the export nowhere to write its
        // tile package.
        assertTrue(mDir.createNewFile());
        zoom(-8236000, 4970000, 50000);
        drawer(R.id.download_topo);
        Robolectric.buildIntentService(MapDownloadService.class, requestDownload("Fails")).create().handleIntent();
        await(() -> s(R.string.download_error).equals(snackbar()));
        assertEquals(s(R.string.download_error), snackbar());
        assertEquals(s(R.string.download_error), notification());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void secondRequestWhileTheFirstRunsLeavesEachAnswerToItsCaller() throws Exception {
        start();
        zoom(-8236000, 4970000, 50000);
        drawer(R.id.download_topo);
        // Each request is later given its own receiver by hear(), and one service instance handles
        // both in turn.
        Intent first = requestDownload("Manhattan");
        drawer(R.id.download_topo);
        Intent second = requestDownload("Brooklyn");
        List<String> firstHeard = hear(first), secondHeard = hear(second);
        MapDownloadService service = Robolectric.buildIntentService(MapDownloadService.class, first).create().handleIntent().get();
        service.onHandleIntent(second);
        await(() -> firstHeard.size() == 2 && secondHeard.size() == 2);
        // Each receiver first hears code 0 with no name or path, then code 1 with its own name and
        // a path.
        assertEquals("0 null null", firstHeard.get(0));
        assertEquals("0 null null", secondHeard.get(0));
        String[] firstAnswer = firstHeard.get(1).split(" "), secondAnswer = secondHeard.get(1).split(" ");
        assertEquals("1 Manhattan", firstAnswer[0] + " " + firstAnswer[1]);
        assertEquals("1 Brooklyn", secondAnswer[0] + " " + secondAnswer[1]);
        // The two answers carry different file paths.
        assertNotEquals(firstAnswer[2], secondAnswer[2]);
    }

    @Test
    public void offlineMapsListDropsMissingFilesAndOpensTappedMap() throws Exception {
        File acadia = seed("Acadia", "topo_1.tpk");
        // The second map's file is deleted before start, so opening the list drops its row.
        seed("Gone", "topo_2.tpk").delete();
        start();
        drawer(R.id.offline_maps);
        View row = list().getChildAt(0);
        assertEquals(1, list().getCount());
        // Name, size and date come from the seeded row.
        assertEquals("Acadia 2 B 07/04/2024", text(row, R.id.tvMapDownloadName) + " "
                + text(row, R.id.tvMapDownloadSize) + " " + text(row, R.id.tvMapDownloadDate));
        // Tapping the row closes the list and opens the map under its name, centred inside the
        // stored extent.
        shadowOf(list()).performItemClick(0);
        settle();
        assertNull(activity.findViewById(android.R.id.list));
        assertShowsOffline("Acadia");
        assertTrue(GeometryEngine.contains(Util.getMapExtentFromString(ACADIA), centre()));
        // Opening and cancelling the download panel leaves search disabled, because an offline map
        // is shown.
        drawer(R.id.download_topo);
        activity.findViewById(R.id.btnDownloadCancel).performClick();
        settle();
        assertFalse(search().isEnabled());

        // The offline map returns after a restart; once its file is deleted, the next start falls
        // back to USA topo.
        controller.pause().stop().destroy();
        start();
        assertShowsOffline("Acadia");

        controller.pause().stop().destroy();
        assertTrue(acadia.delete());
        start();
        assertEquals(s(R.string.url_map_usa_topo), baseLayerUri());
        assertFalse(navigation().getMenu().findItem(R.id.basemap_topo_offline).isVisible());
    }

    @Test
    public void syncDropsRowsWhoseFilesAreNotTpksInTheFolder() throws Exception {
        // A name with an apostrophe is kept, while an upper-case .TPK extension counts as not a
        // tpk and its row is dropped when the list opens.
        seed("Kept", "it's.tpk");
        seed("Not a tpk", "topo_3.TPK");
        start();
        drawer(R.id.offline_maps);
        assertEquals(1, rows().size());
        assertEquals("Kept", rows().get(0).getAsString("name"));
        activity.onBackPressed();

        // Deleting the kept file drops its row the next time the list opens.
        new File(mDir, "it's.tpk").delete();
        drawer(R.id.offline_maps);
        assertTrue(rows().isEmpty());
        activity.onBackPressed();

        // With the folder itself gone, every row is dropped.
        seed("No folder", "topo_4.tpk");
        for (File f : mDir.listFiles()) f.delete();
        assertTrue(mDir.delete());
        drawer(R.id.offline_maps);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void rowPopupRenamesAndDeletesButNotTheMapShown() throws Exception {
        File shown = seed("Acadia", "topo_1.tpk");
        File other = seed("Bryce", "topo_2.tpk");
        start();
        // Acadia is opened first, so it is the map shown.
        openFirstOfflineMap();
        drawer(R.id.offline_maps);
        // Renaming row 1 updates both its list entry and its database row.
        popup(1, R.id.map_download_rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.map_download_rename);
        assertEquals("Bryce", name.getText().toString());
        name.setText("Zion");
        ok();
        assertEquals("Zion", text(list().getChildAt(1), R.id.tvMapDownloadName));
        assertEquals("Zion", rows().get(1).getAsString("name"));

        // Deleting the shown map brings up a refusal message instead, and its file and both rows
        // remain.
        popup(0, R.id.map_download_delete);
        ok();
        assertEquals(s(R.string.alert_msg_download_cant_delete), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertTrue(shown.exists());
        assertEquals(2, rows().size());

        // Deleting the other map removes its file, its row and its list entry.
        popup(1, R.id.map_download_delete);
        ok();
        assertFalse(other.exists());
        assertEquals(1, rows().size());
        assertEquals(1, list().getCount());

        // Only a rename of the map shown changes its name in the drawer.
        controller.pause().stop().destroy();
        start();
        assertShowsOffline("Acadia");
        drawer(R.id.offline_maps);
        // After restarting into Acadia, renaming it changes the drawer title seen on the next
        // start.
        popup(0, R.id.map_download_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.map_download_rename)).setText("Arches");
        ok();
        controller.pause().stop().destroy();
        start();
        assertShowsOffline("Arches");
    }

    @Test
    public void offlineItemPansBackOnlyWhenCentreLeftTheArea() throws Exception {
        seed("Acadia", "topo_1.tpk");
        start();
        openFirstOfflineMap();
        // With the centre far outside the area, the offline item pans back into it; with the
        // centre already inside, the view stays where it is.
        zoom(-7000000, 5000000, 50000);
        drawer(R.id.basemap_topo_offline);
        assertTrue(GeometryEngine.contains(Util.getMapExtentFromString(ACADIA), centre()));

        zoom(-7595000, 5505000, 20000);
        drawer(R.id.basemap_topo_offline);
        assertEquals(-7595000, centre().getX(), 1);
        assertEquals(5505000, centre().getY(), 1);
    }

    /**
     * The list fragment's ListView under the platform id; null when the list is not open.
     */
    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private void openFirstOfflineMap() {
        drawer(R.id.offline_maps);
        shadowOf(list()).performItemClick(0);
        settle();
    }

    /**
     * Presses the positive button of the newest dialog.
     */
    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String s(int id) {
        return activity.getString(id);
    }

    /**
     * Settling afterwards lets the panel's estimate and buttons catch up with the new view.
     */
    private void zoom(double x, double y, double scale) {
        mapView().setViewpointCenterAsync(new Point(x, y, SpatialReferences.getWebMercator()), scale);
        settle();
    }

    private Point centre() {
        return mapView().getVisibleArea().getExtent().getCenter();
    }

    private String estimate() {
        return text(activity.getWindow().getDecorView(), R.id.tvDownloadSizeEstimate);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MenuItem search() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.Search);
    }

    private String baseLayerUri() {
        return ((ArcGISTiledLayer) mapView().getMap().getBasemap().getBaseLayer()).getUri();
    }

    /**
     * An offline map has no service URI, its drawer item is visible, checked and titled with the
     * map name, and search is disabled.
     */
    private void assertShowsOffline(String name) {
        assertNull(baseLayerUri());
        MenuItem offline = navigation().getMenu().findItem(R.id.basemap_topo_offline);
        assertTrue(offline.isVisible() && offline.isChecked());
        assertEquals(name, offline.getTitle().toString());
        assertFalse(search().isEnabled());
    }

    /**
     * A name of only spaces keeps OK disabled; after the real name is entered, the started service
     * intent is taken from the shadow and returned, so the test can run the service itself.
     */
    private Intent requestDownload(String name) {
        activity.findViewById(R.id.btnDownload).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.map_name);
        text.setText("  ");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        text.setText(name);
        ok();
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(name, intent.getStringExtra("name"));
        return intent;
    }

    /** Gives the request a receiver of its own that notes the code, name and path of each answer. */
    private static List<String> hear(Intent request) {
        // Synchronized because answers may be added from another thread than the one reading the
        // list.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        MapDownloadResultReceiver receiver = new MapDownloadResultReceiver(null);
        receiver.setReceiver((code, data) -> heard.add(code + " " + data.getString("name") + " " + data.getString("tpkpath")));
        // Put into the request before the service runs, so the service's answers for this request
        // reach the list.
        request.putExtra("receiver", receiver);
        return heard;
    }

    /**
     * Content text of the notification with id 1.
     */
    private String notification() {
        return shadowOf(shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(1)).getContentText().toString();
    }

    private File seed(String name, String fileName) throws Exception {
        return seedOfflineMap(name, fileName, ACADIA);
    }

    /**
     * Reads every row of the download table into ContentValues; try-with-resources closes both the
     * helper and the cursor.
     */
    private List<ContentValues> rows() {
        List<ContentValues> rows = new ArrayList<>();
        try (SQLiteDbHelper db = new SQLiteDbHelper(mApp); Cursor c = db.getCursor(Constant.DB_TABLE_NAME_DOWNLOAD)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 20 ms each round, about ten
     * seconds in all; on timeout it returns without failing and leaves the checks that follow to
     * fail.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        settle();
    }

    /**
     * Clicks the row's popup button, takes the newest window, which holds the popup menu, and
     * clicks the entry whose item id matches.
     */
    private void popup(int row, int itemId) {
        list().getChildAt(row).findViewById(R.id.ivMapDownloadPopup).performClick();
        settle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        }
        settle();
    }

    /**
     * Follows only the first child at each level; reaching a view that is neither a ListView nor a
     * ViewGroup makes the cast throw.
     */
    private static ListView findList(View view) {
        return view instanceof ListView ? (ListView) view : findList(((ViewGroup) view).getChildAt(0));
    }
}
