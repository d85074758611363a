/*
 * Starts StandInServer, binds the app's services through AppHarness, then asks the package manager
 * for every activity of this app that answers MAIN with the LAUNCHER category. Each one is built
 * and taken to resumed by Robolectric, left to settle, and its title and class are printed,
 * followed by the title, type and uri of each row of its TrackAdapter. The finally block stops the
 * server even when a screen fails to build.
 */
package com.ixlerel.dev14664.app832671;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The README's start command: with the stand-in server of stubs/ running, launches each
 * MAIN/LAUNCHER screen of the manifest under Robolectric and prints its title and rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launchEachScreen() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            // Done once, before the loop, so every screen built below starts with the services
            // AppHarness binds.
            AppHarness.bindServices();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            for (ResolveInfo screen : screens) {
                // asSubclass throws ClassCastException if a launcher entry is not an Activity.
                Class<? extends Activity> cls = Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, new Intent(main).setClassName(
                        screen.activityInfo.packageName, screen.activityInfo.name)).setup().get();
                AppHarness.settle();
                System.out.println("== " + activity.getTitle() + " (" + cls.getSimpleName() + ")");
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
                TrackAdapter adapter = (TrackAdapter) list.getAdapter();
                // The null check sits in the loop condition, so a screen with no adapter prints
                // only its header line.
                for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                    AudioItem item = (AudioItem) adapter.getItem(i);
                    System.out.println("  " + (i + 1) + ". " + item.title + " [" + item.type + "] " + item.uri);
                }
            }
        } finally {
            server.stop();
        }
    }
}
