package com.android.realgeography.topocache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does and drives it as a user would: drawer items, the main
 * looper, and what the screen shows.
 */
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Lets a snackbar still on screen time out, so it doesn't hold the shared queue for the next test. */
    @After
    public void finishSnackbars() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Leaves a downloaded map as the download does: its file in the offline folder and its row. */
    protected static File seedOfflineMap(String name, String fileName, String extent) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory()
                + RuntimeEnvironment.getApplication().getString(R.string.offline_dir_v2) + fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{}".getBytes());
        new SQLiteDbHelper(RuntimeEnvironment.getApplication()).addMapDownload(
                new MapDownload("0", name, extent, file.getAbsolutePath(), "2 B", "07/04/2024"));
        return file;
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper and draws the screen, so posted map events and panels settle. */
    protected void settle() {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void drawer(int itemId) {
        navigation().getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    protected NavigationView navigation() {
        return activity.findViewById(R.id.nav_view);
    }

    protected MapView mapView() {
        return activity.findViewById(R.id.mapView);
    }

    /** The text of the snackbar on screen, or null. */
    protected String snackbar() {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
