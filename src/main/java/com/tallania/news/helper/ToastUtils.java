package com.tallania.news.helper;

import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.App;

public class ToastUtils {
    private static Toast toast = null;

    public static void showSingleLineToast(String toastInfo) {
        Looper.prepare();
        toast = Toast.makeText(App.getInstance(), toastInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        TextView toastTV = (TextView) toast.getView().findViewById(android.R.id.message);
        toastTV.setSingleLine(true);
        toastTV.setTextColor(Color.parseColor("#FFFFFF"));
        toast.show();
        Looper.loop();

    }

    public static void showMultiLineToast(String showString) {
        Looper.prepare();
        toast = Toast.makeText(App.getInstance(), showString, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(false);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        toast.show();
        Looper.loop();
    }

}
