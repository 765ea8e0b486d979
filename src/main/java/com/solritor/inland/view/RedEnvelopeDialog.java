/*
 * Builds the envelope dialog from the host app's label and icon, then fades in the close image
 * over 3 s. Close cancels the dialog. Open passes the listener a callback, cancels the dialog, and
 * leaves it to the listener whether and when the balance dialog appears. show() checks and sets a
 * static flag under the class lock, so only one envelope shows at a time. Unlike the other
 * dialogs' showDialog, this one builds and shows the dialog directly on the caller's thread.
 */
package com.solritor.inland.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritor.excitation.inland.R;

/**
 * Red-envelope prompt showing the host app's label and its icon cropped to a circle. The open
 * button hands the listener a callback that shows RedEnvelopeBalanceDialog with the envelope's
 * amount.
 */
public class RedEnvelopeDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {

    public ImageView iconImage;
    public ImageView closeImage;
    public ImageView openImage;
    public TextView titleText;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    private ObjectAnimator closeAnimator;

    private OpenListener listener;
    public Context context;
    /**
     * Kept as a long but cast to int when passed on, so values beyond the int range wrap.
     */
    long amount;
    private volatile static boolean isShowing;

    /**
     * Protected, so code outside the package or subclasses goes through showDialog.
     */
    protected RedEnvelopeDialog(Context context, long amount, OpenListener listener) {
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
        startFadeIn();

    }

    private void initViews() {
        setContentView(R.layout.red_envelopet_dialog);
        iconImage = findViewById(R.id.red_envelope_icon);
        closeImage = findViewById(R.id.red_envelope_close);
        openImage = findViewById(R.id.red_envelope_open);
        titleText = findViewById(R.id.red_envelope_title);
        // The app's label, whether the manifest gives it as a string resource or as literal text.
        titleText.setText(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));
        text1 = findViewById(R.id.red_envelope_text1);
        text2 = findViewById(R.id.red_envelope_text2);
        text3 = findViewById(R.id.red_envelope_text3);

        // A resource id of 0 means the manifest sets no icon, and decoding is skipped.
        int icon = getContext().getApplicationInfo().icon;

        // BitmapFactory returns null when the resource can't be decoded as a bitmap, as with XML
        // icons; the layout's own image then stays.
        Bitmap bitmap = icon == 0 ? null : BitmapFactory.decodeResource(getContext().getResources(), icon);
        if (bitmap != null) iconImage.setImageBitmap(toCircle(bitmap));

        closeImage.setOnClickListener(this);
        closeImage.setOnTouchListener(this);
        openImage.setOnClickListener(this);
        openImage.setOnTouchListener(this);
    }

    public void startFadeIn() {
        closeAnimator = ObjectAnimator.ofFloat(closeImage, "alpha", 0f, 1f);
        closeAnimator.setDuration(3000).start();
    }

    public Bitmap toCircle(Bitmap bitmap) {
        // Crops from the top-left corner, not the centre: a 120x80 icon becomes an 80x80 circle
        // from its left side.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        // Integer halves, so size = 81 puts the centre and radius at 40.
        path.addCircle(size / 2, size / 2, size / 2, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    @SuppressLint("ResourceType")
    private void setupWindow() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable of 0 is fully transparent, leaving only the layout's own background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.red_envelope_close) {
            // Dialog.cancel goes through dismiss(), so the static flag is cleared here too.
            cancel();
        } else if (id == R.id.red_envelope_open) {
            // With no listener, open just closes the dialog; otherwise the listener gets a
            // callback that, when called, shows the balance dialog with this amount and no balance
            // listener.
            if (listener != null) {
                listener.onOpen(new EnvelopeGetListener() {
                    @Override
                    public void onGetEnvelope(Context context) {
                        RedEnvelopeBalanceDialog.showDialog(context, (int) amount, null);
                    }
                });
            }
            cancel();
        }
    }

    @Override
    public void show() {
        // Check and set happen under one lock, so two threads can't both pass the flag test.
        synchronized (RedEnvelopeDialog.class) {
            if (isShowing) {
                return;
            }
            super.show();
            isShowing = true;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scales the close and open images to 80% on press and back on release over 100 ms; false
        // lets their clicks still fire.
        int id = v.getId();
        if (id == R.id.red_envelope_close || id == R.id.red_envelope_open) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate()
                            .scaleX(0.8f)  // 按下时缩小
                            .scaleY(0.8f)
                            .setDuration(100)
                            .start();
                    break;

                case MotionEvent.ACTION_UP:
                    v.animate()
                            .scaleX(1f)  // 松开后恢复原大小
                            .scaleY(1f)
                            .setDuration(100)
                            .start();
                    break;
            }
        }
        return false;
    }

    public static void showDialog(final Context context, final long amount, final OpenListener listener) {
        new RedEnvelopeDialog(context, amount, listener).show();
    }

    public interface OpenListener {
        /**
         * The listener decides when to call onGetEnvelope and with which context.
         */
        void onOpen(EnvelopeGetListener listener);
    }

    public interface EnvelopeGetListener {
        void onGetEnvelope(Context context);
    }
}
