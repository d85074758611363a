package com.ixlerel.dev14664.app832671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The screens' opening through the screen base: each launcher entry of the manifest starts with its
 * title, rows and tinted controls, Up leads to the main screen, and ColumnGridLayoutManager picks
 * its column count from a grid theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppHarness.bindServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each MAIN/LAUNCHER entry starts its screen, which shows its title on the toolbar, one row per
     * track (a feed track expanded into the stand-in feed's two episodes), and its controls tinted
     * from toolbar_theme: the dark toolbar overlay's white for the active controls, half its alpha
     * for the shuffle and repeat indicators (the window theme is light, so its text colour is not
     * white).
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void launcherScreensShowTitleRowsAndToolbarColours() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        List<String> names = new ArrayList<String>();
        for (ResolveInfo launcher : launchers) {
            names.add(launcher.activityInfo.name);
        }
        assertEquals(Arrays.asList(screenClasses()), names);

        for (ResolveInfo launcher : launchers) {
            String name = launcher.activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    new Intent(main).setClassName(launcher.activityInfo.packageName, name)).setup().get();
            AppHarness.settle();

            String simple = name.substring(name.lastIndexOf('.') + 1);
            String title = activity.getString(res(activity, "string", simple + "_activity_title"));
            assertEquals(name, title, activity.getTitle().toString());
            assertEquals(name, title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

            assertEquals(name, expectedTitles(activity, simple), shownTitles(activity));

            int white = Color.WHITE;
            int halfWhite = 0x7FFFFFFF;
            assertEquals(name, new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN),
                    ((ImageView) activity.findViewById(R.id.play)).getColorFilter());
            assertEquals(name, new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN),
                    ((ImageView) activity.findViewById(R.id.next)).getColorFilter());
            assertEquals(name, white, ((TextView) activity.findViewById(R.id.time_total)).getCurrentTextColor());
            assertEquals(name, new PorterDuffColorFilter(halfWhite, PorterDuff.Mode.SRC_IN),
                    ((ImageView) activity.findViewById(R.id.indicator_shuffle)).getColorFilter());
            assertEquals(name, new PorterDuffColorFilter(halfWhite, PorterDuff.Mode.SRC_IN),
                    ((ImageView) activity.findViewById(R.id.indicator_repeat)).getColorFilter());
        }
    }

    /**
     * The controls tell themselves apart once tinted (SRC_IN keeps only each icon's shape): the
     * seven control icons have seven shapes, repeat and repeat-one included, and each control has
     * its word under it, play and pause sharing one place and one word.
     */
    @Test
    public void controlsDifferInShapeAndCarryAWord() throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(screenClasses()[0])
                .asSubclass(Activity.class)).setup().get();
        int[] icons = {R.drawable.ic_prev_24dp, R.drawable.ic_play_24dp, R.drawable.ic_pause_24dp,
                R.drawable.ic_next_24dp, R.drawable.ic_shuffle_black_24dp,
                R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_one_black_24dp};
        Set<String> shapes = new HashSet<String>();
        for (int icon : icons) {
            BufferedImage image = ImageIO.read(activity.getResources().openRawResource(icon));
            StringBuilder shape = new StringBuilder();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    shape.append((image.getRGB(x, y) >>> 24) == 0 ? '.' : '#');
                }
            }
            shapes.add(shape.toString());
        }
        assertEquals(icons.length, shapes.size());

        int[] controls = {R.id.indicator_shuffle, R.id.prev, R.id.play, R.id.next, R.id.indicator_repeat};
        int[] words = {R.string.control_shuffle, R.string.control_prev, R.string.control_play_pause,
                R.string.control_next, R.string.control_repeat};
        for (int i = 0; i < controls.length; i++) {
            ViewGroup place = (ViewGroup) activity.findViewById(controls[i]).getParent();
            TextView word = (TextView) place.getChildAt(place.getChildCount() - 1);
            assertEquals(activity.getString(words[i]), word.getText().toString());
        }
        assertSame(activity.findViewById(R.id.play).getParent(), activity.findViewById(R.id.pause).getParent());
    }

    /**
     * The second and third screens show the Up arrow, and Up starts the main screen (the first
     * entry of activity_000_classes) over the screens above it and closes the screen. The main
     * screen has no parent and shows no Up arrow.
     */
    @Test
    public void upLeadsFromTheOtherScreensToTheMainScreen() throws Exception {
        String[] classes = screenClasses();

        AppCompatActivity first = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(classes[0]).asSubclass(Activity.class)).setup().get();
        assertNull(((Toolbar) first.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(0, first.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);

        for (int i = 1; i < classes.length; i++) {
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                    Class.forName(classes[i]).asSubclass(Activity.class)).setup().get();
            Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
            View up = navigationButton(toolbar);
            assertNotNull(classes[i], up);
            assertFalse(classes[i], screen.isFinishing());

            up.performClick();

            Intent started = shadowOf(screen).getNextStartedActivity();
            assertNotNull(classes[i], started);
            assertEquals(classes[i], classes[0], started.getComponent().getClassName());
            assertTrue(classes[i], (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(classes[i], screen.isFinishing());
        }
    }

    /**
     * A RecyclerView 1080 px wide under a theme with a 600 px grid item and 2 columns asked for
     * gets 4 columns once laid out (the example in ColumnGridLayoutManager's comment); under the
     * app's theme, which is no grid, it keeps the 2 it was given.
     */
    @Test
    public void gridThemePicksColumnCountFromWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);

        RecyclerView plain = new RecyclerView(activity);
        ColumnGridLayoutManager plainLayout = new ColumnGridLayoutManager(activity, 2);
        plain.setLayoutManager(plainLayout);
        root.addView(plain, new LinearLayout.LayoutParams(1080, 100));

        RecyclerView grid = new RecyclerView(new ContextThemeWrapper(activity, R.style.GridTheme));
        ColumnGridLayoutManager gridLayout = new ColumnGridLayoutManager(grid.getContext(), 2);
        grid.setLayoutManager(gridLayout);
        root.addView(grid, new LinearLayout.LayoutParams(1080, 100));

        AppHarness.settle();

        assertEquals(1080, grid.getWidth());
        assertEquals(4, gridLayout.getSpanCount());
        assertEquals(2, plainLayout.getSpanCount());

        // Detached and attached again at the same width, as a page scrolled away and back.
        root.removeView(grid);
        root.addView(grid, new LinearLayout.LayoutParams(1080, 100));
        AppHarness.settle();
        assertEquals(4, gridLayout.getSpanCount());
    }

    private static String[] screenClasses() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_000_classes);
    }

    private static int res(Activity activity, String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /** The titles of the screen's track arrays, a feed giving the stand-in feed's episodes. */
    private static List<String> expectedTitles(Activity activity, String screen) {
        String[] titles = activity.getResources().getStringArray(res(activity, "array", screen + "_track_titles"));
        String[] types = activity.getResources().getStringArray(res(activity, "array", screen + "_track_types"));
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < titles.length; i++) {
            if (types[i].equals("feed")) {
                expected.add("Episode One");
                expected.add("Episode Two");
            } else {
                expected.add(titles[i]);
            }
        }
        return expected;
    }

    /** The title texts of the rows the screen's list shows. */
    private static List<String> shownTitles(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return shown;
    }

    /** The toolbar's Up button: the child that carries the navigation content description. */
    private static View navigationButton(Toolbar toolbar) {
        CharSequence description = toolbar.getNavigationContentDescription();
        for (int i = 0; i < ((ViewGroup) toolbar).getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (description != null && description.equals(child.getContentDescription())) {
                return child;
            }
        }
        return null;
    }
}
