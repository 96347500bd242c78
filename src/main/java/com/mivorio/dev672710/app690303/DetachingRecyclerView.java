/*
 * RecyclerView that drops its adapter when detached from the window. swapAdapter with true removes
 * and recycles the existing item views, so both adapter and views are released once the view
 * leaves the window.
 */
package com.mivorio.dev672710.app690303;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        swapAdapter(null, true);
    }
}
