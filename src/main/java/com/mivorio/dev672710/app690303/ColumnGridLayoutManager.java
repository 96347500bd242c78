/*
 * Grid layout manager that raises the column count to match the screen's reference column width.
 * The requested count is kept in spanCount and used as the starting point. On attach, the manager
 * keeps a weak reference to its RecyclerView and replaces the span count with one computed from
 * the view's width. If the view has no width yet, a one-shot global layout listener recomputes
 * after layout. Detaching clears the reference.
 */
package com.mivorio.dev672710.app690303;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected WeakReference<RecyclerView> recyclerViewRef;
    /**
     * The requested count, updated by setSpanCount calls. A computed count is applied through the
     * superclass, so every calculation starts from the requested value.
     */
    protected int spanCount;

    protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutListener(RecyclerView r) {
            recyclerView = r;
        }

        @Override
        public final void onGlobalLayout() {
            // The removal method was renamed in API 16, so older devices need the deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }
    }

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerViewRef = new WeakReference<>(view);
        // Applies the computed count right away; while the width is still 0 this keeps the default
        // and leaves the change to the layout listener.
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<>(null);
    }

    // Picks the column count (from the default up to eight more) whose column width is closest to the reference width.
    protected final int calculateSpanCount(int defaultNumCols) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return defaultNumCols;
        }

        int curWidth = recyclerView.getWidth();
        if (curWidth == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new GlobalLayoutListener(recyclerView));
            return defaultNumCols;
        }

        Context context = recyclerView.getContext();
        if (!ScreenUtils.adjustsColumns(context)) {
            return defaultNumCols;
        }

        // Ideal column width is the reference width split into the default number of columns.
        int targetWidth = ScreenUtils.getReferenceWidth(context) / defaultNumCols;

        int lastDifference = Integer.MAX_VALUE;
        int bestDifference = Integer.MAX_VALUE;
        int bestNumCols = defaultNumCols;

        // Tries up to nine counts from the default and stops once the difference grows. Example:
        // reference 360 with 2 columns gives a target of 180. A 720 px view gives 360, 240 and 180
        // (difference 0) for 2, 3 and 4 columns, then 144 for 5, which is worse, so 4 is returned.
        for (int numCols = defaultNumCols; numCols < defaultNumCols + 9; numCols++) {
            int width = recyclerView.getWidth() / numCols;

            int difference = Math.abs(width - targetWidth);

            if (difference < bestDifference) {
                bestDifference = difference;
                bestNumCols = numCols;
            } else if (difference > lastDifference) {
                break;
            }
            lastDifference = difference;
        }

        return bestNumCols;
    }
}
