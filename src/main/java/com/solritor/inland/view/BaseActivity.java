/*
 * Puts every screen that extends this class into immersive full-screen mode and tracks each live
 * instance in one static list shared by all subclasses. onCreate adds the instance and onDestroy
 * removes it, so the list holds activities in creation order. finishAll walks that list from
 * newest to oldest, finishing each one. hideSystemUi sets the hidden-bar flags once, then
 * registers a listener that re-applies them whenever the system bars change.
 */
package com.solritor.inland.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity {
    /**
     * Static, so every subclass shares it; it holds strong references until onDestroy removes each
     * entry.
     */
    protected static List<Activity> activityStack = new LinkedList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.add(this);
        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        activityStack.remove(this);
    }

    protected void finishAll() {
        // Walking from the last index down lets each removal happen without shifting the entries
        // still to be visited.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            activity.finish();
            activityStack.remove(activity);
        }
        // Leaves the list empty even if an entry could not be removed by reference.
        activityStack.clear();
    }

    private void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        // Re-applies the flags after any visibility change, for example when the user swipes the
        // bars back into view.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibilityFlags) {
                // IMMERSIVE_STICKY exists only from API 19, so older devices get LOW_PROFILE with
                // the same layout and hide flags instead.
                int flags = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        :

                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                decorView.setSystemUiVisibility(flags);
            }
        });
    }

}
