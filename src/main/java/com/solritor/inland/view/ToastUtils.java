/*
 * Shows a toast built from the custom_toast layout, with the message in its text view. The toast
 * sits at the bottom centre, 400 px above the edge. showShort and showLong differ only in the
 * duration they pass.
 */
package com.solritor.inland.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritor.excitation.inland.R;

public class ToastUtils {
    public static void showShort(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_LONG);
    }

    private static void makeToast(Context context, String message, int length) {
        // 加载自定义布局
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);

        ImageView imageView = layout.findViewById(R.id.toast_iv);
        TextView textView = layout.findViewById(R.id.toast_tv);

        textView.setText(message);

        Toast toast = new Toast(context);
        // The y offset is in pixels, so the visual distance varies with screen density.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400); // 距离底部400px
        toast.setDuration(length);
        toast.setView(layout);
        toast.show();
    }
}
