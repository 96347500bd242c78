/*
 * Robolectric tests of two measuring rules. AspectRatioImageView, built from attributes with a
 * drawable of given intrinsic size, must keep the drawable's shape along the fitted side and obey
 * a width cap taken from a named ancestor. ColumnGridLayoutManager must keep the requested column
 * count until it sees a laid-out RecyclerView in landscape, and then derive the count from the
 * portrait reference width.
 */
package com.mivorio.dev672710.app690303;

import android.app.Application;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AspectRatioImageView image(String fit, String widthRatio, int drawableW, int drawableH) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fit, fit)
                .addAttribute(R.attr.parentId, "@id/pager")
                .addAttribute(R.attr.widthRatio, widthRatio)
                .build();
        AspectRatioImageView view = new AspectRatioImageView(app, attrs);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(drawableW);
        drawable.setIntrinsicHeight(drawableH);
        view.setImageDrawable(drawable);
        return view;
    }

    private static void measure(View view, int w, int h) {
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Test
    public void aspectRatioImageViewKeepsTheDrawableShape() {
        // Fit width: the width stays 600 and the height follows the 800 by 400 drawable, 600 * 400
        // / 800 = 300.
        AspectRatioImageView width = image("width", "1", 800, 400);
        measure(width, 600, 1000);
        assertEquals(600, width.getMeasuredWidth());
        assertEquals(300, width.getMeasuredHeight());

        // Fit height: the height stays 300 and the width follows, 300 * 200 / 100 = 600.
        AspectRatioImageView height = image("height", "1", 200, 100);
        measure(height, 1000, 300);
        assertEquals(600, height.getMeasuredWidth());
        assertEquals(300, height.getMeasuredHeight());

        // Fitting both with 10 px padding on each side, a square drawable in a 420 by 320 spec
        // comes out 320 square, bound by the smaller side.
        AspectRatioImageView both = image("width|height", "1", 200, 200);
        both.setPadding(10, 10, 10, 10);
        measure(both, 420, 320);
        assertEquals(320, both.getMeasuredWidth());
        assertEquals(320, both.getMeasuredHeight());

        // the ancestor named by parentId caps the width at widthRatio of its own width
        AspectRatioImageView capped = image("width", "0.5", 800, 400);
        FrameLayout ancestor = new FrameLayout(app);
        ancestor.setId(R.id.pager);
        FrameLayout parent = new FrameLayout(app);
        ancestor.addView(parent, new FrameLayout.LayoutParams(1000, 1000));
        parent.addView(capped);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(1000, 1000));
        measure(capped, 600, 1000);
        // The 1000 px ancestor at ratio 0.5 caps the width at 500, so the height is 500 * 400 /
        // 800 = 250.
        assertEquals(250, capped.getMeasuredHeight());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void spanCountFollowsTheReferenceWidth() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(app, 2);
        // With no RecyclerView reference the requested count comes back unchanged.
        assertEquals(2, manager.calculateSpanCount(2));

        RecyclerView recycler = new RecyclerView(app);
        recycler.setLayoutManager(manager);
        manager.recyclerViewRef = new WeakReference<>(recycler);
        // The reference is set but the recycler has no width yet, so the count is still 2.
        assertEquals(2, manager.calculateSpanCount(2));
        recycler.layout(0, 0, 640, 300);
        recycler.getViewTreeObserver().dispatchOnGlobalLayout();
        // After a 640 px layout and a global-layout pass the count is 4: 640 / 180 is about 3.6,
        // and 4 columns of 160 px are closest.
        assertEquals(4, manager.getSpanCount());
        // attached again, as on returning to the screen: worked out from the requested 2 once more
        manager.onAttachedToWindow(recycler);
        assertEquals(4, manager.getSpanCount());

        // reference 360 / 2 = 180 px columns: 900 px gives 5 columns of 180
        recycler.layout(0, 0, 900, 300);
        assertEquals(5, manager.calculateSpanCount(2));
    }

    @Test
    public void spanCountStaysInPortrait() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(app, 2);
        RecyclerView recycler = new RecyclerView(app);
        recycler.setLayoutManager(manager);
        manager.recyclerViewRef = new WeakReference<>(recycler);
        recycler.layout(0, 0, 900, 300);
        // Default qualifiers are portrait, so ScreenUtils.adjustsColumns is false and even a 900
        // px grid keeps the requested 2.
        assertEquals(2, manager.calculateSpanCount(2));
    }
}
