/*
 * An ImageView whose drawing is masked to the largest circle that fits its current size. Each size
 * change rebuilds the shared clipPath, and onDraw clips the canvas to it before the ImageView
 * draws.
 */
package com.solritor.inland.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private Path clipPath;

    private RectF bounds;

    private float cornerRadius;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths(context);
    }

    private void initPaths(Context context) {
        bounds = new RectF();
        clipPath = new Path();
        // Software rendering is set here so canvas.clipPath is applied when drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyCircle(w, h);
    }

    private void applyRoundRect(int width, int height) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    private void applyCircle(int width, int height) {
        // Integer math: a 200x120 view gives radius 60 centred at (100, 60), so the circle touches
        // the shorter sides.
        int radius = (Math.min(width, height) / 2);
        clipPath.reset();
        clipPath.addCircle(width / 2, height / 2, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip must be set before super.onDraw, or the image draws unmasked; before the first
        // size change the path is empty.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
