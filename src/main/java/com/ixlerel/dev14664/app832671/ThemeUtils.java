package com.ixlerel.dev14664.app832671;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours and sizes from a context's theme: the screens tint their controls from the
 * toolbar theme, and ColumnGridLayoutManager asks whether the theme lays lists out as a grid.
 */
public class ThemeUtils {

    /**
     * The resource the theme attribute refers to (e.g. the style in toolbar_theme), 0 when the
     * theme does not set it.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * The context with the theme themeRes applied over its own.
     */
    public static Context obtainTheme(Context context, int themeRes) {
        return new ContextThemeWrapper(context, themeRes);
    }

    /**
     * The colour of active controls: the theme's primary text colour.
     */
    public static int getControlColor(Context context) {
        return resolveColor(context, android.R.attr.textColorPrimary);
    }

    /**
     * The colour of inactive controls: the active colour at half its alpha.
     */
    public static int getInactiveColor(Context context, int activeColor) {
        return (activeColor & 0x00FFFFFF) | ((Color.alpha(activeColor) / 2) << 24);
    }

    /**
     * The colour the theme attribute gives (a colour state list gives its default colour), 0
     * when the theme does not set it.
     */
    public static int resolveColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int color = values.getColor(0, 0);
        values.recycle();
        return color;
    }

    /**
     * True when the theme sets android:columnWidth, the width of one grid item. No theme of the
     * framework or the support library sets it, so lists are grids only in a theme that does.
     */
    public static boolean isGridLayout(Context context) {
        return context.getTheme().resolveAttribute(android.R.attr.columnWidth, new TypedValue(), true);
    }

    /**
     * The theme's android:columnWidth in pixels, 0 when it is not set.
     */
    public static int getGridItemWidth(Context context) {
        TypedArray values = context.obtainStyledAttributes(new int[] {android.R.attr.columnWidth});
        int width = values.getDimensionPixelSize(0, 0);
        values.recycle();
        return width;
    }
}
