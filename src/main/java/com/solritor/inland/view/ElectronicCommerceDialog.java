/*
 * Shows a full-screen dialog with an hh:mm:ss countdown that repeats on an 80027-second cycle and
 * carries over between showings through SharedPreferences. onCreate rebuilds the count from the
 * saved server time and saved count, builds the views and fades in the close image. onStart
 * schedules a one-second Timer task that decrements the count and posts the new text to the view.
 * onDetachedFromWindow saves the server time and count and cancels the timer. A static flag makes
 * show() do nothing while another instance is up, and the button opens WXActivity.
 */
package com.solritor.inland.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.ThreadUtils;
import com.solritor.excitation.inland.R;
import com.solritor.inland.manager.ApiClient;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ElectronicCommerceDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {

    private ImageView closeImage;
    private Button knightButton;
    private TextView downTimeText;
    private ObjectAnimator closeAnimator;

    private Timer timer;
    private LinearLayout downTimeLayout;
    private Context context;

    private SharedPreferences prefs;
    private TextView tipText;

    /**
     * Volatile because the Timer thread decrements it while the UI thread reads it for display;
     * onCreate replaces the initial value before anything shows it.
     */
    private volatile long remainingTime = 80027L;
    private final DecimalFormat formatter = new DecimalFormat("00");
    /**
     * Static, so one flag covers every instance of this class: show() sets it and dismiss() clears
     * it.
     */
    private volatile static boolean isShowing;



    public ElectronicCommerceDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
    }

    public ElectronicCommerceDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected ElectronicCommerceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = context.getSharedPreferences("ElectronicCommerceDialog", Context.MODE_PRIVATE);
        // Seconds since the last detach, from two server times in milliseconds; when nothing was
        // saved yet, the default 80027 is subtracted as the saved time instead.
        long elapsedSeconds = (ApiClient.getInstance().getServerTime() - prefs.getLong("ServerTime", 80027L)) / 1000L;

        // A gap of a full cycle or more restarts the count at 80027. Otherwise the saved count
        // resumes minus the gap, e.g. saved 5000 with a 600 s gap gives 4400, wrapping round the
        // cycle when the gap is longer, e.g. saved 100 with a 600 s gap gives 79527.
        if (elapsedSeconds >= 80027L) {
            remainingTime = 80027L;
            DebugLog.error(remainingTime + "间隔时间大于22:13:47 " + prefs.getLong("ServerTime", 80027L));
        } else {
            remainingTime = prefs.getLong("downTime", 80027L);
            // The gap is recomputed with a fresh getServerTime call rather than reusing
            // elapsedSeconds, so it can differ from it by any time that has passed in between.
            remainingTime -= (ApiClient.getInstance().getServerTime() - prefs.getLong("ServerTime", 80027L)) / 1000L;
            // A single cycle is enough to add back, because the gap is below one cycle here; a
            // count landing exactly on 0 becomes 80027.
            if (remainingTime <= 0) {
                remainingTime += 80027L;
            }
            DebugLog.error(remainingTime + "间隔时间小于22:13:47 " + ((ApiClient.getInstance().getServerTime() - prefs.getLong("ServerTime", 80027L)) / 1000L));
        }

        // Must follow the restore above, because initViews formats remainingTime for the first
        // text shown.
        initViews();

        setCanceledOnTouchOutside(false);
        setupWindow();

        // Needs closeImage, which initViews has just looked up.
        startCloseAnimation();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The Timer was created by initViews during onCreate, which runs before onStart, so it
        // exists here.
        startCountdown();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        prefs = context.getSharedPreferences("ElectronicCommerceDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // This pair of values is exactly what onCreate subtracts from on the next showing.
        edit.putLong("ServerTime", ApiClient.getInstance().getServerTime());
        edit.putLong("downTime", remainingTime);
        edit.apply();
        // Cancelling ends the Timer's thread; this instance never creates another Timer.
        timer.cancel();
        DebugLog.error(ApiClient.getInstance().getServerTime()+"============================");
    }

    // 初始化视图
    private void initViews() {
        setContentView(R.layout.electronic_commerce_dialog);
        closeImage = findViewById(R.id.img_close);
        knightButton = findViewById(R.id.btn_knight);
        downTimeText = findViewById(R.id.tv_downtime);
        downTimeLayout = findViewById(R.id.ll_text_downtime);
        tipText = findViewById(R.id.tv_downtext);

        // Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives
        // 01:02:05.
        downTimeText.setText(formatter.format(remainingTime / 3600) + ":" + formatter.format((remainingTime % 3600) / 60) + ":" + formatter.format((remainingTime % 3600) % 60));
        timer = new Timer();

        closeImage.setOnClickListener(this);
        closeImage.setOnTouchListener(this);
        knightButton.setOnClickListener(this);
        knightButton.setOnTouchListener(this);
    }

    // 启动倒计时更新
    public void startCountdown() {
        // The task runs on the Timer's own thread, first after 1 s and then every 1 s, so the text
        // change is posted to the view's UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingTime--;
                DebugLog.error(remainingTime + "///////////");
                downTimeText.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted runnable reads remainingTime when it runs, not when it was
                        // posted.
                        downTimeText.setText(formatter.format(remainingTime / 3600L) + ":" + formatter.format((remainingTime % 3600L) / 60L) + ":" + formatter
                                .format((remainingTime % 3600L) % 60L));
                    }
                });

                // At zero the count wraps back to a full cycle, so the next tick shows 80026.
                if (remainingTime <= 0) {
                    remainingTime = 80027L;
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss, which also clears the static showing flag.
        if (v.getId() == R.id.img_close) dismiss();
        else if (v.getId() == R.id.btn_knight) {
            context.startActivity(new Intent(context, WXActivity.class));
            dismiss();
        }
    }

    /**
     * Stretches the window to the full screen with a transparent background; the non-touch-modal
     * flag lets touches outside the dialog reach the windows behind it.
     */
    private void setupWindow() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    public boolean isShowing() {
        // Overrides Dialog.isShowing, so it reports the class-wide flag rather than this window's
        // own state.
        synchronized (ElectronicCommerceDialog.class) {
            return isShowing;
        }
    }

    @Override
    public void show() {
        // Returns silently while any instance of this class is showing.
        if (isShowing()) {
            return;
        }
        super.show();
        isShowing = true;
    }

    public static void showDialog(final Context context) {
        // Creation and show run inside a runnable given to ThreadUtils.runOnMainThread, so a
        // second call made while a dialog is up ends in the show() guard.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new ElectronicCommerceDialog(context).show();
            }
        });
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shrinks the close image or button to 80% on press and restores it on release, each over
        // 100 ms; returning false lets the click listener still fire.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (v.getId() == R.id.btn_knight || v.getId() == R.id.img_close) {
                    Log.e("gg","dl");
                    v.animate()
                            .scaleX(0.8f)  // 按下时缩小
                            .scaleY(0.8f)
                            .setDuration(100)
                            .start();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.btn_knight || v.getId() == R.id.img_close) {
                    v.animate()
                            .scaleX(1f)  // 松开后恢复原大小
                            .scaleY(1f)
                            .setDuration(100)
                            .start();
                }
                break;
        }
        return false;
    }
    public void startCloseAnimation() {
        // Fades the close image from invisible to opaque over 5 s.
        closeAnimator = ObjectAnimator.ofFloat(closeImage, "alpha", 0f, 1f);
        closeAnimator.setDuration(5000).start();
    }
}
