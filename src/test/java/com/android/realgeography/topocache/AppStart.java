/*
 * Launches the main screen under Robolectric with the intent the launcher would send and runs the
 * main looper for a few frames, drawing the window into one bitmap each time. It then saves that
 * bitmap as a PNG and prints the toolbar title, the drawer menu as an indented tree, the basemap's
 * service address and the map scale. The single test does all of this, and a recursive helper
 * walks the navigation menu.
 */
package com.android.realgeography.topocache;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the host's part only. Robolectric launches MainActivity as a tap on the launcher
 * icon would, the main looper runs, and the screen is written to target/screen.png and described
 * on standard output. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Taking the launch intent from the package manager starts the activity with the action
        // and category a launcher tap uses, not a bare intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the decor view is laid
        // out and has a size before the bitmap is made from it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Five rounds of 16 ms, about one frame each, let posted view and map work run between
        // draws; each draw paints over the same bitmap, so the file holds the last frame.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        // FileOutputStream does not create folders, so the target folder must already exist under
        // the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Drawer items:");
        print(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), "  ");
        MapView mapView = activity.findViewById(R.id.mapView);
        // The cast holds only while the base layer is a tiled layer; any other layer type throws
        // ClassCastException here.
        System.out.println("Basemap layer: "
                + ((ArcGISTiledLayer) mapView.getMap().getBasemap().getBaseLayer()).getUri());
        System.out.println("Map scale: 1:" + Math.round(mapView.getMapScale()));
        System.out.println("Screen picture: target/screen.png");
    }

    /**
     * Prints each item at the given indent, with markers for hidden, checked or disabled, and
     * recurses into a submenu with two more spaces; a checked item inside a top-level submenu
     * therefore prints after four spaces, followed by its title and " (checked)".
     */
    private static void print(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println(indent + item.getTitle() + (item.isVisible() ? "" : " (hidden)")
                    + (item.isChecked() ? " (checked)" : "") + (item.isEnabled() ? "" : " (disabled)"));
            if (item.hasSubMenu()) {
                print(item.getSubMenu(), indent + "  ");
            }
        }
    }
}
