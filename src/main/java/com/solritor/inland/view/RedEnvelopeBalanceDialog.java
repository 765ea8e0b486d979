/*
 * Shows a balance dialog with an amount in hundredths, a withdraw button that shakes in rounds,
 * and a close image that fades in. show() shows the window, asks the ads module's
 * "showNativeAdsView" handler for a native ad, sets the static flag and schedules the shake 500 ms
 * later. The withdraw button opens the withdraw flow through UserManager, and a success result
 * rewrites the balance and hint text. dismiss() stops the animations, calls "removeNativeAdsView",
 * clears the flag and reports the current reward amount to the listener, if there is one.
 */
package com.solritor.inland.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritor.core.SdkCore;
import com.solritor.core.ModuleRegistry;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.ThreadUtils;
import com.solritor.excitation.inland.R;
import com.solritor.inland.manager.UserManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RedEnvelopeBalanceDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {

    public ImageView closeImage;
    public TextView balanceText;
    public TextView extraText;
    public Button withdrawButton;
    private ObjectAnimator closeAnimator;

    /**
     * May be null, as when RedEnvelopeDialog opens this dialog, so dismiss checks it before use.
     */
    public BalanceListener listener;
    public Context context;
    /**
     * Balance in hundredths, shown with two decimals: 1234 shows as 12.34.
     */
    public int amount;
    /**
     * Static and shared by all instances; set in show() and cleared in dismiss().
     */
    private volatile static boolean isShowing;

    //  扭捏动画 以及点击动画
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    /**
     * Created anew on each successful show(); it restarts itself from its repeat listener until
     * stopAnimations cancels it.
     */
    private ObjectAnimator rotateAnimator;

    public TextView balanceHint;
    private TextView hintText;

    public RedEnvelopeBalanceDialog(Context context, int amount, BalanceListener listener) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.amount = amount;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        setCanceledOnTouchOutside(false);
        setupWindow();
        // Runs after initViews, which sets closeImage for the fade.
        startFadeIn();

    }


    /**
     * 扭捏动画
     */
    private void startShakeAnimation() {
        //  创建动画
       rotateAnimator = ObjectAnimator.ofFloat(withdrawButton, "rotation", 0f, 10f, 0f, -10f, 0f);
       scaleXAnimator = ObjectAnimator.ofFloat(withdrawButton, "scaleX", 1f, 0.8f, 1f);
       scaleYAnimator = ObjectAnimator.ofFloat(withdrawButton, "scaleY", 1f, 0.8f, 1f);

        //  设置重复次数
        rotateAnimator.setRepeatCount(1);

        // With a repeat count of 1, onAnimationRepeat fires once the first shake ends; the
        // listener then cancels the run and starts it again after 1 s, so the repeat never plays
        // and the shake loops as 1 s of motion followed by 1 s of pause.
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Must be set before start(), since the delay applies to the next start.
                animation.setStartDelay(1000);
                animation.cancel();
                animation.start();
            }
        });

        scaleXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //  开始动画
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // One cycle tilts to +10°, back, to −10° and back, all within 1 s. The first shake
                // starts 500 ms after show, unless the dialog has been dismissed by then.
                if (RedEnvelopeBalanceDialog.super.isShowing()) {
                    rotateAnimator.setDuration(1000).start();
                }
            }
        }, 500);
    }

    /**
     * Called from dismiss so the self-restarting shake ends with the dialog, also while it waits
     * out its start delay between rounds.
     */
    public void stopAnimations() {
        // isStarted, unlike isRunning, is also true during the start delay, so the 1 s pause
        // between rounds is cancelled as well.
        if (rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }

        if (scaleYAnimator.isStarted()) {
            scaleYAnimator.cancel();
        }

        if (scaleXAnimator.isStarted()) {
            scaleXAnimator.cancel();
        }
    }

    private void initViews() {
        setContentView(R.layout.red_envelopet_balance_dialog);
        closeImage = findViewById(R.id.red_envelope_balance_close);
        balanceText = findViewById(R.id.red_envelope_balance);
        withdrawButton = findViewById(R.id.red_envelope_balance_withdrawal);
        hintText = findViewById(R.id.red_envelope_balance_text1);
        // The minimum is divided by 100 before being placed in the hint string.
        String string = getContext().getString(R.string.inland_tips_min_withdrawable, UserManager.getInstance().getMinWithdraw() / 100L);
        hintText.setText(string);
        closeImage.setOnClickListener(this);
        closeImage.setOnTouchListener(this);
        withdrawButton.setOnClickListener(this);
        withdrawButton.setOnTouchListener(this);
        // Float division, then two decimals in the default locale, so some locales show a comma:
        // 1234 gives 12.34 or 12,34.
        float balance = amount / 100.0F;
        String formattedBalance = String.format(Locale.getDefault(), "%.2f", balance);

        balanceText.setText(formattedBalance);

    }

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
        window.setDimAmount(0.5F);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.red_envelope_balance_close) {
            dismiss();
        } else if (id == R.id.red_envelope_balance_withdrawal) {
            // Launches the withdraw flow from the SDK's current activity. Inside the callback,
            // amount is the callback's parameter, which hides the field, so the field itself keeps
            // its first value.
            UserManager.getInstance().openWithdraw(SdkCore.getInstance().getCurrentActivity(), new WithdrawDepositActivity.WithdrawCallback() {
                @Override
                public void onWithdraw(int result, int otherPartyAmount, int amount) {
                    // 结果为0时刷新余额与提示
                    if (result == 0) {
                        // Posting to the view runs the update on the UI thread, whichever thread
                        // delivers the callback.
                        balanceText.post(new Runnable() {
                            @Override
                            public void run() {
                                RedEnvelopeBalanceDialog.this.balanceText.setText(String.format(Locale.getDefault(), "%.2f", (float) amount / 100 ));
                                String string = getContext().getString(R.string.inland_tips_min_withdrawable, UserManager.getInstance().getMinWithdraw() / 100L);
                                hintText.setText(string);
                            }
                        });
                    }
                }
            });
        }
    }

    public void startFadeIn() {
        closeAnimator = ObjectAnimator.ofFloat(closeImage, "alpha", 0f, 1f);
        closeAnimator.setDuration(3000).start();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Only the close image and withdraw button get this listener, and both are scaled to 80%
        // on press and back on release; false keeps their clicks working.
        if (id == R.id.red_envelope_balance_close || id == R.id.red_envelope_balance_withdrawal) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.red_envelope_balance_withdrawal || v.getId() == R.id.red_envelope_balance_close) {
                        v.animate()
                                .scaleX(0.8f)  // 按下时缩小
                                .scaleY(0.8f)
                                .setDuration(100)
                                .start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.red_envelope_balance_withdrawal || v.getId() == R.id.red_envelope_balance_close) {
                        v.animate()
                                .scaleX(1f)  // 松开后恢复原大小
                                .scaleY(1f)
                                .setDuration(100)
                                .start();
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * Creation and show run inside a runnable given to ThreadUtils.runOnMainThread; show() then
     * returns early if an instance is already up.
     */
    public static void showDialog(final Context context, final int amount, final BalanceListener listener) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new RedEnvelopeBalanceDialog(context, amount, listener).show();
            }
        });
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        super.show();
        // Requested after super.show(), while the dialog is on screen; the ad is removed again in
        // dismiss().
        requestNativeAds();
        isShowing = true;
        // Each successful show builds fresh animators, so stopAnimations only affects the ones
        // from this showing.
        startShakeAnimation();
    }

    public boolean isShowing() {
        synchronized (RedEnvelopeBalanceDialog.class) {
            return isShowing;
        }
    }


    @Override
    public void dismiss() {
        // Stopped before the window goes, so no restart is queued by the repeat listener after
        // dismissal.
        stopAnimations();

        super.dismiss();
        // Handlers are looked up by name in the ads module's map; if none is registered, nothing
        // is removed.
        MessageRouter.MethodHandler removeNative = ModuleRegistry.getAdsModule().getHandlers().get("removeNativeAdsView");
        if (removeNative != null) {
            removeNative.handle(null, null);
        }
        isShowing = false;
        // Passes 0 as the old value and UserManager's current reward amount as the new one.
        if (listener != null) listener.onBalanceChanged(0, UserManager.getInstance().getRewardAmount());
    }

    private void requestNativeAds() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Passes the dialog's context and four bounds, top 0.6, bottom 0.9, left 0.1 and
                // right 0.9; how they are read is up to the handler.
                Map<String, Object> params = new HashMap<>();
                params.put("context", getContext());
                params.put("top", 0.6F);
                params.put("bottom", 0.9F);
                params.put("left", 0.1F);
                params.put("right", 0.9F);
                MessageRouter.MethodHandler showNative = ModuleRegistry.getAdsModule().getHandlers().get("showNativeAdsView");
                if (showNative != null) {
                    // Both the result and the error are ignored, so a failed ad leaves the dialog
                    // unchanged.
                    showNative.handle(params, new MessageRouter.ResultCallback() {
                        @Override
                        public void onError(MessageRouter.RouteError error) {

                        }

                        @Override
                        public void onResult(Object result) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Callback for the balance dialog's owner; this class calls only onBalanceChanged, from
     * dismiss().
     */
    public interface BalanceListener {
        void onClosed();
        void onBalanceChanged(long oldValue, long newValue);
    }
}
