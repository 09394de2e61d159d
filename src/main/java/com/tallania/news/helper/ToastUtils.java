/*
 * Shows short, vertically centered toasts from any thread by posting the work to the main looper.
 * Each toast is either single-line or wrapping with centered text.
 */
package com.tallania.news.helper;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.App;

public class ToastUtils {
    /**
     * Holds the most recently created toast. It is overwritten on each call and never cancelled,
     * so a new toast does not cancel an earlier one.
     */
    private static Toast toast = null;

    public static void showSingleLineToast(final String toastInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(App.getInstance(), toastInfo, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                // getView can return null for plain text toasts on newer platform versions. In
                // that case the white single-line styling is skipped and the default toast is
                // shown.
                if (toast.getView() != null) {
                    TextView toastTV = (TextView) toast.getView().findViewById(android.R.id.message);
                    toastTV.setSingleLine(true);
                    toastTV.setTextColor(Color.parseColor("#FFFFFF"));
                }
                toast.show();
            }
        });

    }

    public static void showMultiLineToast(final String showString) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(App.getInstance(), showString, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                if (toast.getView() != null) {
                    TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    // Centered, wrapping text lets a long message span several lines inside the
                    // toast.
                    tv.setGravity(Gravity.CENTER);
                    tv.setSingleLine(false);
                    tv.setTextColor(Color.parseColor("#FFFFFF"));
                }
                toast.show();
            }
        });
    }

}
