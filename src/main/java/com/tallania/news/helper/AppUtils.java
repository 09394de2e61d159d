/*
 * Static helpers for the news app cover several jobs: formatting dates and counts for display,
 * reading and writing default SharedPreferences, building an HTML page around article text, small
 * view chores, and deriving a device id. The methods keep no state of their own, and the formatter
 * fields are shared static instances. The only link between methods is the "bind_flag" string,
 * which saveNightMode writes and isNightMode reads back. Every preference helper uses the default
 * SharedPreferences of the given context, and the writers save synchronously with commit.
 */
package com.tallania.news.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class AppUtils {
    /**
     * These are shared formatter instances. Only monthDayTimeFormat is pinned to Locale.CHINA; the
     * others take the default locale when the class loads.
     */
    public static final SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss");
    public static final SimpleDateFormat hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd");
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy年M月");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat dateTimeSecondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, so positive results
     * round to nearest. For example, 10dp at density 1.5 gives 15.5, which truncates to 15, while
     * 3dp gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public static int dpToPx(Context ctx, float dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Decodes a raw resource as RGB_565, which uses two bytes per pixel and no alpha. The stream
     * is closed after decoding, and a failure to close is ignored, so the bitmap is still
     * returned. The result is null if the data cannot be decoded.
     */
    public static Bitmap decodeRawResource(Context context, int res) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(res);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Below 10000 the plain number is returned, negatives included. Up to 99999 it gives one
     * decimal plus the 万 suffix, e.g. 12345 → 1.2万, and 99999 rounds up to 10.0万. Up to 999999 it
     * gives no decimals, e.g. 123456 → 12万. One million and above becomes "...".
     */
    public static String formatCount(int count) {
        String text;
        if (count < 10000) {
            text = "" + count;
        } else if (count < 100000) {
            text = String.format(Locale.CHINA, "%.1f万", count * 1.0 / 10000);
        } else if (count < 1000000) {
            text = String.format(Locale.CHINA, "%.0f万", count * 1.0 / 10000);
        } else {
            text = "...";
        }
        return text;
    }

    /**
     * Picks a format by how far publishTime lies behind now. More than a day shows month-day and
     * time, more than an hour shows whole hours, and anything less shows whole minutes, all
     * truncated. So 2.5 hours gives 2小时前 and 90 seconds gives 1分钟前. A time in a later calendar
     * year than now gets the full date and time instead.
     */
    public static String formatRelativeTime(long publishTime) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        int currentYear = calendar.get(Calendar.YEAR);

        String timeText;
        // The same calendar is reused. From here on it holds the publish time, so the year check
        // and the Date values below describe the publication, not the present.
        calendar.setTimeInMillis(publishTime);
        if (calendar.get(Calendar.YEAR) > currentYear) {
            Date date = calendar.getTime();
            timeText = dateTimeFormat.format(date);
        } else {
            long delta = currentTime - publishTime;
            if (delta > 24 * 3600 * 1000) {
                Date date = calendar.getTime();
                timeText = monthDayTimeFormat.format(date);
            } else if (delta > 3600 * 1000) {
                int hours = (int) (delta / (3600 * 1000));
                timeText = hours + "小时前";
            } else {
                int minutes = (int) (delta / (60 * 1000));
                timeText = minutes + "分钟前";
            }
        }
        return timeText;
    }

    /**
     * Returns the empty string, not null, when the key is absent.
     */
    public static String getPrefString(Context context, String pkey) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getString(pkey, "");
    }

    /**
     * Assembles a full HTML page whose inline CSS sets line height to textSize plus 8 px, so 16
     * gives 16px text on 24px lines. Every argument is inserted verbatim, so markup in any of them
     * is rendered as HTML. The title and source line are written between </head> and <body>.
     */
    public static String buildArticleHtml(String title, String sourceName, String extraInfo, String content,
                                       int textSize) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html> ").append("<head> ");
        sb.append("<style type=\"text/css\"> ")
                .append("body {background: white; text-align:justify; font-size:").append(textSize)
                .append("px; line-height: ").append(textSize + 8).append("px}</style> ")
                .append("</head>");
        // A null title skips the heading, but an empty title still emits an empty <h3>.
        if (title != null) {
            sb.append("<h3 align=\"center\">" + title + "</h3>");
        }
        // The grey source line appears only when at least one of sourceName or extraInfo is
        // non-empty. TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(sourceName) || !TextUtils.isEmpty(extraInfo)) {
            sb.append("<font color=\"#CDCDCD\" size='2'>&nbsp;&nbsp;");
            if (!TextUtils.isEmpty(sourceName)) {
                sb.append("来源:" + sourceName + "&nbsp;&nbsp;");
            }
            if (!TextUtils.isEmpty(extraInfo)) {
                sb.append(extraInfo);
            }
            sb.append("</font><br>");
        }
        sb.append("<body>").append(content).append("</body></html>");
        return sb.toString();
    }

    public static void showNoNetworkToast(Context context) {
        Toast.makeText(context, R.string.err_no_network, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing for a null view. Otherwise it hides the soft keyboard through the view's window
     * token, and only when the input method manager reports itself active.
     */
    public static void hideKeyboard(Context context, View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * commit blocks until the value is written, and its boolean result is discarded.
     */
    public static void putLongPreference(Context context, String key, long value) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putLong(key, value).commit();
    }

    public static void putStringPreference(Context context, String key, String value) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putString(key, value).commit();
    }

    public static void saveNightMode(Context context, boolean night) {
        // The flag is stored as a string, and isNightMode compares it with "ok"
        // case-insensitively.
        String flag = night ? "ok" : "not";
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("bind_flag", flag);
        ed.commit();
    }

    /**
     * TYPE_CONTENT and TYPE_ALBUM share the album icon. Unknown types hide the view but keep its
     * space. Known types only set the background and leave visibility as it was.
     */
    public static void setTypeIcon(ImageView v, News news) {
        switch (news.getType()) {
            case News.TYPE_VIDEO:
                v.setBackgroundResource(R.drawable.icon_video);
                break;
            case News.TYPE_CONTENT:
                v.setBackgroundResource(R.drawable.icon_album);
                break;
            case News.TYPE_ALBUM:
                v.setBackgroundResource(R.drawable.icon_album);
                break;
            case News.TYPE_MAGMA:
                v.setBackgroundResource(R.drawable.ic_gif);
                break;
            case News.TYPE_SUBJECT:
                v.setBackgroundResource(R.drawable.icon_subject);
                break;
            case News.TYPE_LIVE:
                v.setBackgroundResource(R.drawable.icon_live);
                break;
            default:
                v.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Builds "上次更新 HH:mm" from the current time and appends message on a new line when one is
     * given. It applies the label to the loading layouts that match mode, then ends the refresh.
     * Any other mode value sets no label but still reaches onRefreshComplete.
     */
    public static void updateLastUpdatedLabel(PullToRefreshListView listView, PullToRefreshBase.Mode mode,
                                              String message) {
        Calendar ca = Calendar.getInstance();
        String label = String.format("上次更新 %s", hourMinuteFormat.format(ca.getTime()));
        if (message != null) {
            label += "\n" + message;
        }
        switch (mode) {
            case BOTH: {
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                break;
            }
            case PULL_FROM_START: {
                // The two flags choose start (header) and end (footer) layouts: (true, false)
                // updates only the header, and (false, true) below only the footer.
                listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                break;
            }
            case PULL_FROM_END: {
                listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                break;
            }
        }
        listView.onRefreshComplete();
    }

    /**
     * Inflates a fresh empty view on every call. With a null or empty message, the layout's own
     * text is kept.
     */
    public static void setEmptyLayout(PullToRefreshAdapterViewBase<?> listView, LayoutInflater inflater,
                                      String message) {
        View v = inflater.inflate(R.layout.empty_layout, null);
        if (!TextUtils.isEmpty(message)) {
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(message);
        }
        listView.setEmptyView(v);
    }

    /**
     * Returns 0 for a missing key, so a stored 0 and an absent key look the same.
     */
    public static long getLongPreference(Context context, String key) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getLong(key, 0);
    }

    public static boolean isNightMode(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String flag = mPrefs.getString("bind_flag", "");
        return "ok".equalsIgnoreCase(flag);
    }

    /**
     * Turns the ANDROID_ID bytes into a name-based UUID, so the same id always yields the same
     * string. When ANDROID_ID equals the listed value, the telephony device id is hashed the same
     * way. If that id is null, a random UUID is generated, and it differs on every call. If the
     * "utf8" charset is reported unsupported, the fixed string is returned.
     */
    public static String getDeviceUuid(Context ctx) {
        String id;
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // This ANDROID_ID value is shared by many devices, so fall back to the telephony device id
            if (!"9774d56d682e549c".equals(androidId)) {
                id = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
            } else {
                final String deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
                id = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString()
                        : UUID.randomUUID().toString();
            }
        } catch (UnsupportedEncodingException e) {
            id = "123123123123123";
        }
        return id;
    }
}
