/*
 * Draws a circle filled by a linear gradient and sweeps that gradient diagonally across it in an
 * endless loop. The constructors build the paint, gradient and shader matrix, and onLayout reads
 * the measured width and builds a fresh ValueAnimator. Each animator update stores an offset in
 * translateX and invalidates, and onDraw rotates the canvas, draws the circle and copies
 * translateX into the shader matrix. onDraw starts the animator on the first draw after each
 * layout, and onDetachedFromWindow cancels it.
 */
package com.solritor.inland.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 绘制 可接受 动画背景
 */
public class AcceptDrawable extends View {
    private int viewWidth;
    private Matrix shaderMatrix;
    private LinearGradient gradient;
    private int translateX;
    private Paint paint;
    private ValueAnimator animator;
    private long animationDuration = 30;
    private int lastWidth;

    public AcceptDrawable(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // viewWidth is still 0 here, so this and the later -viewWidth / 2 both give 0 and the
        // gradient starts unshifted.
        translateX = (int) (-viewWidth / Math.sqrt(2));
        shaderMatrix = new Matrix();
        // The gradient spans x 0..200 in shader space whatever the view size; the first two and
        // last two colors repeat, so color changes only between stops 0.35 and 0.65, and CLAMP
        // holds the end colors outside the span.
        gradient = new LinearGradient(0, 0, 200, 0, new int[]{Color.parseColor("#00dcbc83"),
                Color.parseColor("#00dcbc83"),
                Color.parseColor("#8cebf5c4"),
                Color.parseColor("#bfebf5c4"),
                Color.parseColor("#ccebf5c4"),
                Color.parseColor("#bfebf5c4"),
                Color.parseColor("#8cebf5c4"),
                Color.parseColor("#00dcbc83"),
                Color.parseColor("#00dcbc83")},
                new float[]{0f, 0.35f, 0.4f, 0.45f, 0.5f, 0.55f, 0.6f, 0.65f, 1f}, Shader.TileMode.CLAMP);
        translateX = -viewWidth / 2;
        shaderMatrix.setTranslate(translateX, 0);
        gradient.setLocalMatrix(shaderMatrix);
        paint.setShader(gradient);

    }

    public AcceptDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        translateX = (int) (-viewWidth / Math.sqrt(2));
        shaderMatrix = new Matrix();
        gradient = new LinearGradient(0, 0, 200, 0, new int[]{Color.parseColor("#00dcbc83"),
                Color.parseColor("#00dcbc83"),
                Color.parseColor("#8cebf5c4"),
                Color.parseColor("#bfebf5c4"),
                Color.parseColor("#ccebf5c4"),
                Color.parseColor("#bfebf5c4"),
                Color.parseColor("#8cebf5c4"),
                Color.parseColor("#00dcbc83"),
                Color.parseColor("#00dcbc83")},
                new float[]{0f, 0.35f, 0.4f, 0.45f, 0.5f, 0.55f, 0.6f, 0.65f, 1f}, Shader.TileMode.CLAMP);
        translateX = -viewWidth / 2;
        shaderMatrix.setTranslate(translateX, 0);
        gradient.setLocalMatrix(shaderMatrix);
        paint.setShader(gradient);

    }

    public AcceptDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        translateX = (int) (-viewWidth / Math.sqrt(2));
        shaderMatrix = new Matrix();
        gradient = new LinearGradient(0, 0, 200, 0, new int[]{Color.parseColor("#00dcbc83"),
                Color.parseColor("#00dcbc83"),
                Color.parseColor("#8cebf5c4"),
                Color.parseColor("#bfebf5c4"),
                Color.parseColor("#ccebf5c4"),
                Color.parseColor("#bfebf5c4"),
                Color.parseColor("#8cebf5c4"),
                Color.parseColor("#00dcbc83"),
                Color.parseColor("#00dcbc83")},
                new float[]{0f, 0.35f, 0.4f, 0.45f, 0.5f, 0.55f, 0.6f, 0.65f, 1f}, Shader.TileMode.CLAMP);
        translateX = -viewWidth / 2;
        shaderMatrix.setTranslate(translateX, 0);
        gradient.setLocalMatrix(shaderMatrix);
        paint.setShader(gradient);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The measured width is only known once measurement has run, which is why the sweep range
        // is computed here and not in the constructors.
        this.viewWidth = this.getMeasuredWidth();
        // Sweeps from -width/√2 to +width/√2; width 200 gives -141..141. Each sweep takes 2250 ms,
        // restarts and repeats forever. A new animator is built on every layout pass, and the
        // previous one is stopped.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt((int) (-viewWidth / Math.sqrt(2)), (int) (viewWidth / Math.sqrt(2))).setDuration(2250);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new offset and requests a redraw; onDraw is what moves the
                // shader.
                translateX = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (gradient == null) {
            translateX = -viewWidth / 2;
            shaderMatrix.setTranslate(translateX, 0);
            gradient.setLocalMatrix(shaderMatrix);
            paint.setShader(gradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating 45° about the center turns the shader's horizontal translation into a diagonal
        // sweep; width is used for both axes, so a view 100 px wide gets a circle centered at (50,
        // 50) with radius 50.
        canvas.rotate(45, (viewWidth + 0) / 2, (viewWidth + 0) / 2);
        canvas.drawCircle((viewWidth + 0) / 2, (viewWidth + 0) / 2, viewWidth / 2, paint);

        // The matrix is set after drawCircle, so the offset shows on the next frame; the paint
        // already holds this gradient object, so no new setShader call is made.
        shaderMatrix.setTranslate(translateX, 0);
        gradient.setLocalMatrix(shaderMatrix);
        // The animator exists only after onLayout, so drawing relies on a prior layout pass; the
        // check starts each new animator once and keeps later frames from restarting it.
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
