/*
 * Splash screen view: inflates a layout showing the app icon cut to a circle and the app label,
 * then at once builds a splash ad for the first splash placement id, loading local placements
 * first if PlacementStore has none. The callbacks log load, failure, start and click through
 * AdEventLogger. A failure or callback c calls close, which tells the owning activity the splash
 * is finished and removes this view.
 */
package com.solritor.ads.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.c.b.b;
import com.anythink.core.c.i;
import com.solritor.ads.R;
import com.solritor.ads.manager.AdEventLogger;
import com.solritor.ads.placement.PlacementManager;
import com.solritor.ads.placement.PlacementStore;

public class ToponSplashView extends FrameLayout {
    /**
     * Starts true and is set false by close; static, so it stays false for later views in the same
     * process.
     */
    public static boolean splashShown = true;
    private ToponSplashActivity activity;
    private volatile boolean closed = false;
    private com.anythink.c.b.a splashAd;

    public ToponSplashView(ToponSplashActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.topon_splash_view, this);
        loadSplashAd();
    }

    public void loadSplashAd() {
        FrameLayout frameLayout = findViewById(R.id.fl_root);
        ImageView imageView = findViewById(R.id.iv_icon);
        // decodeResource returns null when the icon can't be decoded as a bitmap; the image view
        // then keeps what the layout gives it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), activity.getApplicationInfo().icon);
        if (bitmap != null) {
            imageView.setImageBitmap(toCircle(bitmap));
        }
        TextView textView = findViewById(R.id.tv_app_name);
        // The app's label, whether the manifest gives it as a string resource or as literal text.
        textView.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        String[] splashPlacementIds = PlacementStore.getInstance().getSplashIds();
        // A null list triggers loadLocalPlacements and a second read; index 0 is used below, so
        // the list needs at least one id.
        if (splashPlacementIds == null) {
            PlacementManager.getInstance(activity).loadLocalPlacements();
            splashPlacementIds = PlacementStore.getInstance().getSplashIds();
        }
        // The splash ad is given fl_root of the inflated layout as its container.
        splashAd = new com.anythink.c.b.a(activity, frameLayout, splashPlacementIds[0], new b() {
            @Override
            public void a() {
                AdEventLogger.logAdLoaded("splash", AdEventLogger.AdTypes.SPLASH);
            }

            @Override
            public void a(long millisLeft) {
            }

            @Override
            public void a(i adError) {
                // close runs before the failure is logged.
                close();
                AdEventLogger.logLoadFailed("splash", AdEventLogger.AdTypes.SPLASH, adError);
            }

            @Override
            public void a(com.anythink.core.c.a aTAdInfo) {
                AdEventLogger.logStartPlay("splash", AdEventLogger.AdTypes.SPLASH, aTAdInfo);
            }

            @Override
            public void b(com.anythink.core.c.a aTAdInfo) {
                AdEventLogger.logClick("splash", AdEventLogger.AdTypes.SPLASH, aTAdInfo);
            }

            @Override
            public void c(com.anythink.core.c.a aTAdInfo) {
                close();
            }
        });
    }

    /**
     * synchronized with the closed flag, so the activity calls and splashAd.a() run once even if
     * two callbacks arrive together; splashShown is cleared on every call.
     */
    private synchronized void close() {
        if (!closed) {
            closed = true;
            activity.onSplashFinished();
            activity.removeSplash();
            if (splashAd != null) {
                splashAd.a();
            }
        }
        splashShown = false;
    }

    /**
     * Crops to a circle whose diameter is the shorter side, taken from the top-left. Integer
     * halving: for min 101, radius is 50, so the circle is centred at 50,50 and leaves a 1 px strip.
     */
    public Bitmap toCircle(Bitmap bitmap) {
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap result = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path path = new Path();
        float radius = min / 2;
        path.addCircle(radius, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        // The source is drawn unscaled, so for a wider-than-tall image the part right of the
        // square is cut off.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
