package com.ixlerel.dev14664.app832671;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that, when the theme uses a grid, picks a column count from the RecyclerView
 * width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so a detached RecyclerView is not kept alive; while empty, computeSpanCount returns its
     * argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
        // The computed count goes to the grid only; spanCount keeps the count asked for, so a
        // reattach at the same width gives the same count.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    protected final int computeSpanCount(int spanCount) {
        RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return spanCount;
        }
        if (rv.getWidth() == 0) {
            // Width == 0 happens when RecyclerView is being initialised
            final ViewTreeObserver vto = rv.getViewTreeObserver();
            // The count is left as is for now; the listener recomputes it after the first layout
            // gives a real width.
            vto.addOnGlobalLayoutListener(new SpanCountListener(rv));
        }
        else {
            Context context = rv.getContext();
            if (ThemeUtils.isGridLayout(context)) {
                int rvWidth = rv.getWidth();
                // spanCount must be at least 1. Example: width 1080, grid item width 600,
                // spanCount 2 gives a target of 300; columns 2..5 give widths 540, 360, 270, 216
                // and diffs 240, 60, 30, 84, so 4 is returned.
                final int targetItemWidth = ThemeUtils.getGridItemWidth(context) / spanCount;
                // MAX_VALUE so the first candidate always wins.
                int colDiff = Integer.MAX_VALUE;
                int prevColDiff = Integer.MAX_VALUE;
                int optimalGridWidth = spanCount;
                // try column counts from spanCount upwards and pick the one whose item width comes
                // closest to the target width; stop as soon as the difference starts growing
                final int maxColumnsToAdd = 9;
                for (int i = 0; i < maxColumnsToAdd; i++) {
                    int gridWidth = spanCount + i;
                    int colDiffCurr = Math.abs(rvWidth / gridWidth - targetItemWidth);
                    if (colDiffCurr < colDiff) {
                        optimalGridWidth = gridWidth;
                        colDiff = colDiffCurr;
                    }
                    else if (colDiffCurr > prevColDiff) {
                        return optimalGridWidth;
                    }
                    prevColDiff = colDiffCurr;
                }
                return optimalGridWidth;
            }
            return spanCount;
        }

        return spanCount;
    }

    // View listener that waits for the next layout of the RecyclerView
    // and then sets the span count accordingly
    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView rv) {
            recyclerView = rv;
        }

        @Override
        public final void onGlobalLayout() {
            final RecyclerView rv = recyclerView;
            // Removes itself first so it fires once; removeOnGlobalLayoutListener only exists from
            // Jelly Bean on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // As in onAttachedToWindow, spanCount stays the count asked for; if the width is
            // still 0, computeSpanCount registers another listener.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
