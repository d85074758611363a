package com.ixlerel.dev14664.app832671;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens. It lays a screen out through the setContentView() hook, makes the
 * layout's toolbar the action bar and sends Up to the parent screen. activity_000_classes lists
 * the screens' class names; its first entry is the main screen, the parent of every other one.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen has a parent screen to go Up to.
     */
    public static class SharedHelper {

        /**
         * True when the calling screen is listed in activity_000_classes after the first entry,
         * which is then its parent. The screens pass the style "material"; the app has no other
         * style, so it does not change the answer.
         */
        public boolean isReachable(Context context, String style) {
            String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
            return Arrays.asList(classNames).indexOf(context.getClass().getName()) > 0;
        }
    }

    /**
     * Lays out the screen, then sets up the toolbar and calls onToolbarSwatchReady. The toolbar
     * colours come from no image swatch in this app, so both are -1: the screens then keep their
     * controls background and take the control colour from the toolbar theme. (A colour here
     * would also reach the screens before their controls are inflated from the ViewStub.)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // The layout's R.id.toolbar becomes the action bar, so the screen's theme must not
            // supply a window action bar of its own.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            if (isParentReachable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        onToolbarSwatchReady(-1, -1);
    }

    /**
     * Up (android.R.id.home) starts the parent screen, the first listed screen that is not this
     * one, clearing the screens above it, and finishes this one. A screen without a reachable
     * parent (the main screen) just finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isParentReachable()) {
                String ownClassName = getClass().getName();
                for (String className : getParentClassNamesArray()) {
                    if (!className.equals(ownClassName)) {
                        Intent intent = new Intent().setClassName(this, className);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    }
                }
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the title on the toolbar: setTitle also reaches the support action bar.
     */
    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /**
     * Where the screens' onCreateOptionsMenu(Menu) ends once they have filled the menu. They all
     * pass false as the flag; this base adds no entries of its own, so the flag is not read. The
     * result is Activity's (true): returning false would make the toolbar clear the menu.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hook for a late ad load; the screens reload their ad slot in it. Nothing in this app calls
     * it, and the screens already load the slot in onCreate.
     */
    public void onDelayedAdLoad() {
    }

    /** Calls setContentView(int) with the screen's layout; onCreate calls it first. */
    protected abstract void setContentView();

    /** True when the layout's R.id.toolbar is to be the action bar. */
    protected abstract boolean isToolbarEnabled();

    /** True when Up leads to a parent screen; the Up arrow is shown only then. */
    protected abstract boolean isParentReachable();

    /** The screens' class names (activity_000_classes), the main screen first. */
    public abstract String[] getParentClassNamesArray();

    /**
     * Called from onCreate with the toolbar's colour and text colour, -1 for each one not known.
     */
    protected abstract void onToolbarSwatchReady(int color, int textColor);

    /** The screen's title for analytics; no analytics service is used, and nothing here reads it. */
    protected abstract String getActivityTitleForAnalytics();

    /** The screen's kind for analytics; no analytics service is used, and nothing here reads it. */
    protected abstract String getActivityTypeForAnalytics();

    /** Whether the screen shows one item in detail; the base does not read it. */
    protected abstract boolean isDetailActivity();

    /** Whether the screen colours the window itself; the base does not read it. */
    protected abstract boolean getHandleCustomWindowColor();
}
