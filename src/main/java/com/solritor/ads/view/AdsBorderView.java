/*
 * Draws a rounded border whose colors keep moving: a six-color sweep gradient fills the whole
 * view, and a white rounded rectangle inset by 15 px covers its middle, leaving a colored ring. A
 * repeating ValueAnimator shifts the colors array one place each time its integer value changes
 * and asks for a redraw. onMeasure builds the paints and rectangles that onDraw needs and starts
 * the animation if it isn't running yet.
 */
package com.solritor.ads.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class AdsBorderView extends View {
    private SweepGradient gradient;
    private Paint outerPaint;
    private Paint innerPaint;
    private RectF outerRect;
    private RectF innerRect;
    private ValueAnimator animator;
    /**
     * Last value seen from the animator, so colors rotate only when that value changes, not on
     * every frame.
     */
    private int animIndex;

    /**
     * Stops for the six colors as fractions of a full turn; must stay the same length as colors.
     */
    private float[] positions = {0, 0.17f, 0.32f, 0.49f, 0.66f, 0.81f};
    /**
     * Rotated in place by rotateColors and read fresh by each onDraw.
     */
    int[] colors = {Color.parseColor("#FFE80DEF"), Color.parseColor("#FF1F65E6"),
            Color.parseColor("#FF1AFBE5"), Color.parseColor("#FF0BF60F"),
            Color.parseColor("#FFEACD18"), Color.parseColor("#FFEA1325")};

    public AdsBorderView(Context context) {
        this(context, null);
    }

    public AdsBorderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdsBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Integer values 0 to 2 over 300 ms, repeating without end, so a rotation happens only on
        // the few frames per cycle where the value differs from the last one seen.
        animator = ValueAnimator.ofInt(0, 2);
        animator.setDuration(300);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animIndex != (Integer) animation.getAnimatedValue()) {
                    animIndex = (Integer) animation.getAnimatedValue();
                    rotateColors(colors);
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Also started here, so a view that comes back after a detach turns again.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation, so a detached view no longer redraws or stays referenced.
        animator.cancel();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilt on every measure pass so they follow the measured size; onDraw depends on this
        // having run first.
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerRect = new RectF();
        outerRect.left = 0;
        outerRect.right = getMeasuredWidth();
        outerRect.top = 0;
        outerRect.bottom = getMeasuredHeight();

        innerPaint.setColor(Color.parseColor("#FFFFFFFF"));
        innerRect = new RectF();
        // A 15 px inset on each side: a 300×200 view gets an inner rectangle from 15,15 to
        // 285,185. The outer corners use radius 20 and the inner ones 10.
        innerRect.left = 15;
        innerRect.right = getMeasuredWidth()-15;
        innerRect.top = 15;
        innerRect.bottom = getMeasuredHeight()-15;

        // The check keeps a running or started animation from being restarted.
        if (!animator.isRunning() && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new gradient each frame picks up the rotated colors; it is centred on the view's
        // middle, halved as integers.
        gradient = new SweepGradient(getMeasuredWidth()/2, getMeasuredHeight()/2, colors, positions);
        outerPaint.setShader(gradient);
        canvas.drawRoundRect(outerRect, 20, 20, outerPaint);
        canvas.drawRoundRect(innerRect, 10, 10, innerPaint);
    }

    /**
     * Moves every element one place toward the end and the last one to the front, in place:
     * {a,b,c} becomes {c,a,b}.
     */
    public void rotateColors(int[] colors)
    {
        int last = colors[colors.length-1];
        for (int i = colors.length-1; i > 0; i--)
            colors[i] = colors[i-1];

        colors[0] = last;
    }
}
