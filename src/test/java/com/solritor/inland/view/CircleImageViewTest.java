/*
 * Draws a CircleImageView into a canvas that logs its clipPath and drawRect calls. It checks that
 * the clip comes before the image and covers the centred circle of the shorter side.
 */
package com.solritor.inland.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleImageViewTest {

    @Test
    public void imageIsClippedToTheCentredCircleOfTheShorterSide() {
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 120);
        final StringBuilder order = new StringBuilder();
        final RectF clip = new RectF();
        // clipPath keeps the bounds of the latest clip path, and both overrides append to order.
        // The ColorDrawable's fill is counted through drawRect(Rect, Paint).
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                order.append("clip;");
                path.computeBounds(clip, true);
                return super.clipPath(path);
            }

            @Override
            public void drawRect(Rect rect, Paint paint) {
                order.append("image;");
                super.drawRect(rect, paint);
            }
        };
        view.draw(canvas);
        assertEquals("clip;image;", order.toString());
        // At 200 by 120 the shorter side is 120, so the circle's box starts at (200 − 120) / 2 =
        // 40 and ends at 160.
        assertEquals(new RectF(40, 0, 160, 120), clip);

        // a new size clips to the new circle alone
        view.layout(0, 0, 100, 100);
        view.draw(canvas);
        // After a 100 by 100 layout the clip is the whole square, so the earlier 40 to 160 box is
        // not reused.
        assertEquals(new RectF(0, 0, 100, 100), clip);
    }
}
