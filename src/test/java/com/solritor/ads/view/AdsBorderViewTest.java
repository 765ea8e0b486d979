/*
 * Checks AdsBorderView's drawing and animation. At 300 by 200 it paints a sweep-gradient rounded
 * rectangle over its full bounds, then a white one inset by 15 pixels. An animator rotates its
 * colors array, and it runs only while the view is attached to a window.
 */
package com.solritor.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsBorderViewTest {

    @Test
    public void drawsTheGradientBorderAroundAWhiteInsetAndTurnsItsColours() {
        AdsBorderView view = new AdsBorderView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // Copied before any animation, so that the rotation can be measured against the starting
        // order.
        int[] before = view.colors.clone();
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Exactly two rounded rectangles are drawn: the border first, then the inset on top of it.
        assertEquals(2, drawn.getRoundRectPaintHistoryCount());
        assertEquals(new RectF(0, 0, 300, 200), drawn.getDrawnRoundRect(0).rect);
        assertTrue(drawn.getDrawnRoundRect(0).paint.getShader() instanceof SweepGradient);
        // The inset is 15 on every side: 300 - 15 = 285 and 200 - 15 = 185.
        assertEquals(new RectF(15, 15, 285, 185), drawn.getDrawnRoundRect(1).rect);
        assertEquals(0xFFFFFFFF, drawn.getDrawnRoundRect(1).paint.getColor());

        // the animator turns the colours around the border, each keeping its neighbours
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int turn = 1;
        // turn becomes the new index of before[0]. If before[0] moved to index 2, then every
        // before[i] must sit at (i + 2) % length.
        while (turn < before.length && view.colors[turn] != before[0]) {
            turn++;
        }
        // turn starts at 1, so an array that never rotated leaves turn equal to the length and
        // fails here.
        assertTrue(turn < before.length);
        for (int i = 0; i < before.length; i++) {
            assertEquals(before[i], view.colors[(i + turn) % before.length]);
        }
    }

    @Test
    public void aViewMadeInCodeTurnsOnlyWhileAttached() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdsBorderView view = new AdsBorderView(activity);
        // Read by reflection so the test can check the animator's state after the view is
        // detached.
        ValueAnimator animator = ReflectionHelpers.getField(view, "animator");
        activity.setContentView(view);
        int[] start = view.colors.clone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(Arrays.equals(start, view.colors));

        ((ViewGroup) view.getParent()).removeView(view);
        assertFalse(animator.isStarted());
        activity.setContentView(view);
        assertTrue(animator.isStarted());
    }
}
