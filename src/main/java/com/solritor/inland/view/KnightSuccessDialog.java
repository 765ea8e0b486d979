/*
 * Shows a full-screen success dialog whose only wired control is a close image that fades in over
 * 5 s and dismisses the dialog. A static flag, set in show() and cleared in dismiss(), makes
 * show() return early while another instance is up. showDialog creates the dialog inside a
 * runnable given to ThreadUtils.runOnMainThread, and touch listeners scale the close image down on
 * press and back on release.
 */
package com.solritor.inland.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solritor.core.utils.ThreadUtils;
import com.solritor.excitation.inland.R;

public class KnightSuccessDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {
    private Context context;
    private ImageView closeImage;
    private ObjectAnimator closeAnimator;
    private ImageView successImage;
    /**
     * Static, so it is shared by every instance; it is read while holding the
     * ElectronicCommerceDialog class lock.
     */
    private volatile static boolean isShowing;

    public KnightSuccessDialog(Context context) {
        // Uses the BaseDialog constructor without a theme, unlike the other dialogs, which pass
        // myDialogTheme.
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before startCloseAnimation, which animates closeImage.
        initViews();

        setCanceledOnTouchOutside(false);
        setupWindow();

        startCloseAnimation();

    }

    // 初始化视图
    private void initViews() {
        setContentView(R.layout.knight_success_received);
        closeImage = findViewById(R.id.img_close2);
        successImage = findViewById(R.id.received_success);
        closeImage.setOnClickListener(this);
        closeImage.setOnTouchListener(this);
    }


    @Override
    public void onClick(View v) {
        // The close image is the only view given this listener.
        if (v.getId() == R.id.img_close2) {
            dismiss();
        }
    }

    /**
     * Full-screen, transparent window; touches outside pass through to the windows behind.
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
        synchronized (ElectronicCommerceDialog.class) {
            return isShowing;
        }
    }

    @Override
    public void show() {
        // Returns without showing while any instance of this class is marked as showing.
        if (isShowing()) {
            return;
        }
        super.show();
        isShowing = true;
    }

    public static void showDialog(final Context context) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new KnightSuccessDialog(context).show();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shrinks the close image to 80% on press and restores it on release over 100 ms;
        // returning false keeps the click working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (v.getId() == R.id.img_close2) {
                    Log.e("gg","dl");
                    v.animate()
                            .scaleX(0.8f)  // 按下时缩小
                            .scaleY(0.8f)
                            .setDuration(100)
                            .start();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.img_close2) {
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
        // Fades the close image in over 5 s.
        closeAnimator = ObjectAnimator.ofFloat(closeImage, "alpha", 0f, 1f);
        closeAnimator.setDuration(5000).start();
    }
}
