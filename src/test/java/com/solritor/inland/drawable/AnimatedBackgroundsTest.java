/*
 * Checks the two animated backgrounds by drawing them into a recording canvas and reading back
 * what was drawn. GetDrawable's diagonal stroke is checked for colour, width and first position,
 * then again after a second of main-looper time to see that it moved. A shared helper reaches the
 * private animator by reflection. It checks that a relayout replaces the running sweep and that
 * detaching stops it until the next draw. AcceptDrawable's circle is checked for centre, radius
 * and gradient shader.
 */
package com.solritor.inland.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.time.Duration;

/** Robolectric's legacy graphics record what is drawn rather than painting pixels. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedBackgroundsTest {

    /**
     * Exact measure specs force the given size, and layout sets the bounds the view draws within,
     * before one draw into a fresh bitmap-backed canvas.
     */
    private static ShadowCanvas drawn(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void getDrawableDrawsItsDiagonalStrokeAndMovesIt() {
        GetDrawable view = new GetDrawable(RuntimeEnvironment.getApplication());
        ShadowCanvas canvas = drawn(view, 200, 100);
        assertEquals(0xccebf5c4, canvas.getDrawnPathPaint(0).getColor());
        assertEquals(50f, canvas.getDrawnPathPaint(0).getStrokeWidth(), 0f);
        RectF bounds = new RectF();
        canvas.getDrawnPath(0).computeBounds(bounds, true);
        // On the first frame the stroke's path bounds are the 25 by 25 square at the top-left
        // corner.
        assertEquals(new RectF(0, 0, 25, 25), bounds);

        // Idling the main looper for 1000 ms advances the animator, so the next draw sees a later
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Canvas next = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(next);
        Path moved = shadowOf(next).getDrawnPath(0);
        moved.computeBounds(bounds, true);
        assertTrue(String.valueOf(bounds), bounds.right > 25);
    }

    /**
     * Reads the private field named animator; if that field is renamed, this lookup throws
     * NoSuchFieldException.
     */
    private static ValueAnimator sweep(View view) throws Exception {
        Field field = view.getClass().getDeclaredField("animator");
        field.setAccessible(true);
        return (ValueAnimator) field.get(view);
    }

    /** A new layout replaces the sweep rather than adding one; off its window the view stops sweeping until drawn again. */
    private static void sweepsOnceAndOnlyOnAWindow(View view) throws Exception {
        FrameLayout root = new FrameLayout(Robolectric.setupActivity(Activity.class));
        root.addView(view);
        ((Activity) root.getContext()).setContentView(root);
        // Idling lets the activity attach the view to its window before the first draw.
        shadowOf(Looper.getMainLooper()).idle();
        drawn(view, 200, 200);
        ValueAnimator first = sweep(view);
        drawn(view, 300, 300);
        // After a draw at 300 by 300, the first animator is stopped and the view holds a
        // different, running one.
        assertFalse(first.isStarted());
        assertTrue(sweep(view).isRunning());
        root.removeView(view);
        assertFalse(sweep(view).isStarted());
        root.addView(view);
        drawn(view, 200, 200);
        assertTrue(sweep(view).isRunning());
    }

    @Test
    public void eachDrawableRunsOneSweepWhileOnAWindow() throws Exception {
        sweepsOnceAndOnlyOnAWindow(new GetDrawable(RuntimeEnvironment.getApplication()));
        sweepsOnceAndOnlyOnAWindow(new AcceptDrawable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void acceptDrawableFillsItsCircleWithTheBand() {
        ShadowCanvas canvas = drawn(new AcceptDrawable(RuntimeEnvironment.getApplication()), 200, 200);
        ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(0);
        assertEquals(100f, circle.centerX, 0f);
        assertEquals(100f, circle.centerY, 0f);
        // On a 200 by 200 view the circle is centred at 100,100 with radius 100, half the side.
        assertEquals(100f, circle.radius, 0f);
        assertTrue(circle.paint.getShader() instanceof LinearGradient);
    }
}
