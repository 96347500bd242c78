/*
 * Measures an image view so that its drawable keeps its own aspect ratio. The constructor reads
 * fit flags, an optional ancestor id and two ratios from styled attributes once. onMeasure first
 * caps the space offered by the parent at a fraction of that ancestor's size. It then scales the
 * drawable's intrinsic size to the remaining width, height or both, and hands exact measure specs
 * to ImageView. Padding is removed before scaling and added back afterwards, so the ratio applies
 * to the content area only.
 */
package com.mivorio.dev672710.app690303;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    /**
     * Set from bit 1 of the fit attribute, while fitHeight uses bit 2 of the same value. A value of 3 turns both on and makes onMeasure scale into the smaller of the two
     * fits.
     */
    private final boolean fitWidth;
    private final boolean fitHeight;

    /**
     * Id of an ancestor whose size caps the measurement; -1 when the attribute is absent, which
     * skips the ancestor lookup.
     */
    private final int parentViewId;

    /**
     * Fractions of the ancestor's width and height, both defaulting to 1; when both stay at 1 the
     * ancestor lookup is skipped even if an id is set.
     */
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The array is recycled once every field is read, and the final fields are set only here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        fitWidth = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 1) == 1;
        fitHeight = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 2) == 2;
        parentViewId = a.getResourceId(R.styleable.AspectRatioImageView_parentId, -1);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int paddingX = getPaddingLeft() + getPaddingRight();
        int paddingY = getPaddingTop() + getPaddingBottom();

        // Available content size is the spec size minus padding; the measure modes are not
        // consulted.
        double reqW = MeasureSpec.getSize(widthMeasureSpec)
                - paddingX;
        double reqH = MeasureSpec.getSize(heightMeasureSpec)
                - paddingY;
        // Walks up from the direct parent and stops at the first view whose id matches.
        if (parentViewId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
            View view = (View)getParent();
            while(view != null) {
                if(view.getId() == parentViewId) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if(layoutParams != null) {
                        // A positive layout width is a fixed pixel size and is used directly;
                        // MATCH_PARENT and WRAP_CONTENT are negative, so the ancestor's last
                        // measured width is used instead. Example: a 1000 px ancestor with ratio
                        // 0.5 and 20 px padding gives a cap of 480.
                        double parentWidth = (layoutParams.width > 0) ?
                                (layoutParams.width * widthRatio - paddingX) :
                                (view.getMeasuredWidth() * widthRatio - paddingX);
                        double parentHeight = (layoutParams.height > 0) ?
                                (layoutParams.height * heightRatio - paddingY) :
                                (view.getMeasuredHeight() * heightRatio - paddingY);
                        // The cap only ever shrinks the request, and a cap of 0 or less is
                        // ignored.
                        if(parentWidth > 0 && reqW > parentWidth) {
                            reqW = parentWidth;
                        }
                        if(parentHeight > 0 && reqH > parentHeight) {
                            reqH = parentHeight;
                        }
                    }

                    break;
                }

                view = (View) view.getParent();
            }
        }

        Drawable d = getDrawable();

        if (d != null) {
            if (fitWidth && fitHeight) {
                double w1 = d.getIntrinsicWidth();
                double h1 = d.getIntrinsicHeight();
                // Drawables with no intrinsic size report a non-positive value, so they fall back
                // to the default ImageView measurement.
                if (w1 > 0 && h1 > 0) {
                    // The smaller scale factor fills one dimension while staying inside the other.
                    // Example: a 400×300 content area and a 200×200 drawable give min(2, 1.5) =
                    // 1.5, so the view measures 300×300 plus padding.
                    double ratio = Math.min(Math.abs(reqW / w1), Math.abs(reqH / h1));
                    // Adding 0.5 before the int cast rounds to the nearest pixel.
                    w = (int)((ratio * w1) + 0.5) + paddingX;
                    h = (int)((ratio * h1) + 0.5) + paddingY;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fitWidth) {
                double w1 = d.getIntrinsicWidth();
                if (w1 > 0) {
                    double h1 = d.getIntrinsicHeight();
                    // Height follows the available width, and the width spec passes through
                    // unchanged. Example: 600 px of content width and an 800×400 drawable give 300
                    // px plus vertical padding.
                    h = (int)(0.5 + (reqW * h1 / w1)) + paddingY;
                    super.onMeasure(widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fitHeight) {
                double h1 = d.getIntrinsicHeight();
                if (h1 > 0) {
                    double w1 = d.getIntrinsicWidth();
                    // Mirrors the width case: width comes from the available height, and the
                    // height spec passes through unchanged.
                    w = (int)(0.5 + (reqH * w1 / h1)) + paddingX;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
