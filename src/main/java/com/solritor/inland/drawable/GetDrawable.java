/*
 * Draws one thick stroked diagonal line that slides across the view's top-left area in a loop.
 * onLayout reads the measured size, places the line and builds a fresh animator. Each animator
 * update moves both line endpoints and invalidates, and onDraw draws the line and starts the
 * animator on its first frame. onDetachedFromWindow cancels the animator.
 */
package com.solritor.inland.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 绘制 可提取 动画背景
 */
public class GetDrawable extends View {
    private Paint paint;

    private int viewWidth;
    private int segmentLength;
    private int startX;
    private int startY;
    private int viewHeight;
    private ValueAnimator animator;
    private int currentX;
    private long animationDuration = 30;
    private Matrix matrix;
    private LinearGradient gradient;

    public GetDrawable(Context context) {
        super(context);
        // All three constructors set up the same stroked paint; nothing here depends on size,
        // which is read in onLayout.
        paint = new Paint();
        paint.setColor(Color.parseColor("#ccebf5c4"));
        // 设置线的宽度
        paint.setStrokeWidth(50);
        // 防抖动
        paint.setDither(true);
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        // 边界处理
        paint.setStrokeJoin(Paint.Join.BEVEL);
        // 处理尖角
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public GetDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.parseColor("#ccebf5c4"));
        // 设置线的宽度
        paint.setStrokeWidth(50);
        // 防抖动
        paint.setDither(true);
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        // 边界处理
        paint.setStrokeJoin(Paint.Join.BEVEL);
        // 处理尖角
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public GetDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.parseColor("#ccebf5c4"));
        // 设置线的宽度
        paint.setStrokeWidth(50);
        // 防抖动
        paint.setDither(true);
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        // 边界处理
        paint.setStrokeJoin(Paint.Join.BEVEL);
        // 处理尖角
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Before the animator runs, the line goes from (h/4, 0) to (0, h/4); a view 100 px tall
        // gives (25, 0) to (0, 25).
        startX = startY = viewHeight/4;

        // The range runs 100 px past each edge, so the thick stroke enters and leaves fully out of
        // view. Each pass takes 2750 ms, restarting forever. The previous layout's animator is
        // stopped first.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(-100, viewWidth+100).setDuration(2750);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentX = (int) animation.getAnimatedValue();
                Log.e("YY",currentX+"");
                // Both coordinates take the same value, so the line joins (x, 0) on the top edge
                // to (0, x) on the left edge at 45°; a width of 300 sweeps x from -100 to 400.
                startX = startY = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("X", viewWidth + "," + viewHeight);
        // A new Path is built each frame from the current start values and stroked 50 px wide with
        // square caps.
        Path path = new Path();
        path.moveTo(startX, 0);
        path.lineTo(0, startY);
        canvas.drawPath(path, paint);

        // The animator is created in onLayout, so layout must have run before the first draw; this
        // starts each new animator once.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Off the window the sweep stops; onDraw starts it again once the view is drawn.
        if (animator != null) {
            animator.cancel();
        }
    }
}
