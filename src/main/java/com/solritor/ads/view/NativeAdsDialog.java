/*
 * Shows a native ad view in a borderless, undimmed dialog placed by fractions of the screen size,
 * and hides the app's banner while it is up. create builds a dialog only while the static instance
 * field is empty, and remove dismisses that dialog and clears the field. setAdView must be called
 * before show, since it inflates the layout and sizes the window. Touches, key presses and back
 * presses are passed on to the context when it is an Activity, and the window is set not to block
 * touches outside it, so the screen underneath keeps getting input.
 */
package com.solritor.ads.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.anythink.nativead.api.ATNativeAdView;
import com.solritor.ads.AdsConstants;
import com.solritor.ads.R;
import com.solritor.ads.manager.BannerManager;
import com.solritor.ads.prefs.ScreenUtils;
import com.solritor.core.utils.DebugLog;

import java.util.Locale;

public class NativeAdsDialog extends Dialog implements View.OnClickListener {
    /**
     * Set by create and cleared by remove; while it is set, create returns null.
     */
    public static NativeAdsDialog instance;
    public Context context;
    /**
     * Fractions of the screen size from 0 to 1; configureWindow reads top, left and right, and
     * derives height from width.
     */
    public double top;
    public double bottom;
    public double left;
    public double right;
    public ATNativeAdView adView;
    public RelativeLayout container;
    public Button closeButton;
    /**
     * True from show until dismiss; static, so it tracks whichever dialog last changed it.
     */
    public static boolean showing;
    public DialogListener listener;


    public NativeAdsDialog(Context context, double top, double bottom, double left, double right, DialogListener listener) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches don't close the dialog; setupLayout also makes it non-cancelable.
        setCanceledOnTouchOutside(false);
    }

    private void setupLayout() {
        View layout = getLayoutInflater().inflate(R.layout.native_ads_dialog, null, false);
        container = layout.findViewById(R.id.native_ads_rl);
        // adView must not already have a parent, or addView throws IllegalStateException.
        container.addView(adView);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(false);
        configureWindow();
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // With TOP|LEFT gravity, x and y below are offsets from the screen's top-left corner.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        double screenWidth = ScreenUtils.getScreenWidth(getContext());

        //设置位置
        params.x = (int) (left * screenWidth);
        // Example on a 1080×1920 screen with left 0.25, right 0.75 and top 0.25: x is 270, y is
        // 480, width is 540, and height is 540*2/3 = 360.
        params.y = (int) (top * screenHeight);
        params.width = (int) ((right - left) * screenWidth);
        params.height = params.width * 2 / 3;
        window.setAttributes(params);

        // No dimming and a fully transparent background, so only the inflated layout shows.
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
        //设置不拦截 touch 事件
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // Touches outside the window still reach the dialog, as ACTION_OUTSIDE events.
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        final View decorView = getWindow().getDecorView();
        final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE  //防止系统栏隐藏时内容区域大小发生变化
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Hides status and navigation bars in sticky immersive mode, so a swipe brings them back
        // only for a moment.
        decorView.setSystemUiVisibility(uiOptions);
        //系统栏变化时重新隐藏
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // On API 19 and up the sticky immersive flag is applied again; below that, low
                // profile takes its place.
                int systemUiVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                ) : (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with show: the banner hidden there is shown again here.
        showing = false;
        BannerManager.getInstance().showBanner();
    }

    @Override
    public void show() {
        // The window is added while not focusable and only becomes focusable after super.show()
        // returns, so it can then receive key events.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        showing = true;
        // The banner is hidden before the dialog appears.
        BannerManager.getInstance().hideBanner();
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        DebugLog.debug("NativeAdsView]", "show");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
        }
    }

    /**
     * On success, listener.onTimeout(1) is called at once, before anything is shown; when a dialog
     * is already held, the call returns null and the listener isn't used.
     */
    public static Dialog create(Context context, double top, double bottom, double left, double right, @NonNull DialogListener listener) {
        DebugLog.debug(AdsConstants.TOPON_ADS_TAG, String.format(Locale.getDefault(), "initNativeAdsView top : %f bottom : %f left : %f right %f", top, bottom, left, right));
        if (instance == null) {
            instance = new NativeAdsDialog(context, top, bottom, left, right, listener);
            listener.onTimeout(1);
            return instance;
        }
        return null;
    }

    /**
     * The id is only logged; whatever dialog is held gets dismissed, which also clears showing and
     * brings the banner back, and clearing instance lets create build a new one.
     */
    public static void remove(int placementHashCode) {
        DebugLog.debug(AdsConstants.TOPON_ADS_TAG, "removeNativeAdsView id " + placementHashCode);
        if (instance != null) {
            instance.dismiss();
            instance.cancel();
            instance = null;
            DebugLog.debug(AdsConstants.TOPON_ADS_TAG, "removeNativeAdsView end ");
            DebugLog.debug("NativeAdsView]", "remove1");
        }
        DebugLog.debug("NativeAdsView]", "remove2");
    }

    /**
     * Must come before show: it puts adView into the layout and sets the window's position and
     * size.
     */
    public void setAdView(ATNativeAdView adView) {
        this.adView = adView;
        setupLayout();
    }

    /**
     * Touch and key events go to the owning activity first and then to the dialog. The activity's
     * return value is ignored. A touch reaches the activity as a copy at its screen position,
     * since the dialog's window sits elsewhere on the screen.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (context instanceof Activity) {
            MotionEvent onScreen = MotionEvent.obtain(event);
            // Shifts the copy by raw minus local position: a touch at 10,10 in a window whose
            // corner is at 270,480 reaches the activity at 280,490.
            onScreen.offsetLocation(event.getRawX() - event.getX(), event.getRawY() - event.getY());
            ((Activity) context).onTouchEvent(onScreen);
            onScreen.recycle();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // The copy is recycled after the activity has it; the dialog itself still dispatches the
        // original event.
        if (context instanceof Activity) {
            MotionEvent onScreen = MotionEvent.obtain(ev);
            onScreen.offsetLocation(ev.getRawX() - ev.getX(), ev.getRawY() - ev.getY());
            ((Activity) context).dispatchTouchEvent(onScreen);
            onScreen.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
        // After setupLayout has made the dialog non-cancelable, this super call does not dismiss
        // it, so back only reaches the activity.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (context instanceof Activity) {
            ((Activity) context).onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (context instanceof Activity) {
            ((Activity) context).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface DialogListener {
        void onTimeout(long delayMilli);

        void onDismiss();
    }

}
