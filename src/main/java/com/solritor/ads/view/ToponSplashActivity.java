/*
 * Activity that adds a ToponSplashView straight to its window's decor view in onCreate, with no
 * content view set; when the view closes it calls onSplashFinished and then removeSplash, and
 * subclasses may override onSplashFinished.
 */
package com.solritor.ads.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ToponSplashActivity extends Activity {

    ToponSplashView splashView;
    FrameLayout rootLayout;
    private volatile boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = (FrameLayout) getWindow().getDecorView();
        splashView = new ToponSplashView(this);
        rootLayout.addView(splashView);
    }

    public void removeSplash() {
        rootLayout.removeView(splashView);
    }

    protected void onSplashFinished() {

    }

}
