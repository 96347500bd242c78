/*
 * Leaves the same space, given in dp, around every item of a grid.
 */
package com.mivorio.dev672710.app690303;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(Context context, float dp) {
        // Converted once with the display density: 4 dp at density 2 gives 8 px, and the int cast
        // drops any fraction.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets spacing on all four sides, so neighbours sit two spacings apart while the
        // grid's outer edge gets one.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
