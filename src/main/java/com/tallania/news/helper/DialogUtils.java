/*
 * Builds and shows the app's picker sheets and prompt dialogs, all on the MMTheme_DataSheet style.
 * Each method inflates a layout and wires click listeners that close the local final Dialog. It
 * then sets cancellation, calls show() and returns the live dialog so callers can close it later.
 * The two pickers reuse fragment_share2 with a ShareAdapter grid and route by grid position, so
 * the adapter's item order decides which action runs. Confirm buttons call dismiss(), while close
 * buttons and outside touches call cancel(), and only cancel() reaches an OnCancelListener.
 */
package com.tallania.news.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tallania.news.App;
import com.tallania.news.PhotoUploadActivity;
import com.tallania.news.adapter.ShareAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;
import com.tallania.news.share.ShareHelper;
import com.tallania.news.share.WeiboShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;

// ShowDialog utils
public final class DialogUtils {
    /**
     * Shows a bottom sheet of three upload choices, each of which opens PhotoUploadActivity from
     * the given activity.
     */
    public static Dialog showPostDialog(final Activity activity, String title) {
        final Dialog dialog = new Dialog(activity, R.style.MMTheme_DataSheet);
        View view_dialog = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.fragment_share2, null);
        GridView shareview = (GridView) view_dialog.findViewById(R.id.share_gridview);
        ShareAdapter shareAdapter = new ShareAdapter(activity);
        // Labels and icons are matched by index, so both arrays must keep the same length and
        // order as the cases in the switch below.
        shareAdapter.setNames(new String[]{"文字", "图片", "视频"});
        shareAdapter.setIcons(new int[]{R.drawable.weitoutiao_allshare, R.drawable.image_allshare, R.drawable.video_allshare});
        shareview.setAdapter(shareAdapter);
        shareview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 both launch PhotoUploadActivity with (7, 1), and position 2
                // launches it with (7, 2). Every branch, the default one included, ends by
                // dismissing the dialog.
                switch (position) {
                    case 0:
                        PhotoUploadActivity.launch(activity, 7, 1);
                        dialog.dismiss();
                        break;
                    case 1:
                        PhotoUploadActivity.launch(activity, 7, 1);
                        dialog.dismiss();
                        break;
                    case 2:
                        PhotoUploadActivity.launch(activity, 7, 2);
                        dialog.dismiss();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

        TextView shareTitle = (TextView) view_dialog.findViewById(R.id.share_title);
        // The layout may lack a title view, so each optional view is looked up and null-checked
        // before use. An empty or null title collapses the view with GONE instead of leaving a
        // blank row.
        if (null != shareTitle) {
            if (TextUtils.isEmpty(title)) {
                shareTitle.setVisibility(View.GONE);
            } else {
                shareTitle.setText(title);
            }
        }
        View btn_cancel = view_dialog.findViewById(R.id.btn_close);
        if (null != btn_cancel)
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

        // Touches outside the window cancel it. The root-view listener below also cancels on taps
        // on the sheet's own background that no child view handles.
        dialog.setCanceledOnTouchOutside(true);

        view_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(view_dialog);
        // The window is adjusted after show(). Bottom gravity plus a full-width, content-height
        // layout turns the dialog into a sheet along the bottom edge.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Shows the share sheet for one news item. Unlike showPostDialog, it sets no names or icons on
     * the ShareAdapter, so the five cases below rely on the adapter's own item order. The cases
     * are WeChat with false, WeChat with true, QQ, Qzone and Weibo.
     */
    public static Dialog showShareDialog(final Context context, String title, final News news,
                                         final IWXAPI api) {
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        View view_dialog = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.fragment_share2, null);
        GridView shareview = (GridView) view_dialog.findViewById(R.id.share_gridview);
        ShareAdapter shareAdapter = new ShareAdapter(context);
        shareview.setAdapter(shareAdapter);
        shareview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // shareToWechat can throw IOException and runs on a new thread, off the UI
                        // thread. Failures are only printed, and the dialog is dismissed at once
                        // without waiting for the thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    ShareHelper.shareToWechat(context, api, news, false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        dialog.dismiss();
                        break;
                    case 1:
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    ShareHelper.shareToWechat(context, api, news, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        dialog.dismiss();
                        break;
                    case 2:
                        // QQ and Qzone sharing run synchronously on the calling thread, using the
                        // tencent field of the App singleton.
                        ShareHelper.shareToQQ(context, news, App.getInstance().tencent);
                        dialog.dismiss();
                        break;
                    case 3:
                        ShareHelper.shareToQzone(context, news, App.getInstance().tencent);
                        dialog.dismiss();
                        break;
                    case 4:
                        // Weibo sharing goes through its own activity, which receives the item
                        // under the "news" extra key. The receiving side must read that same key.
                        Intent weiIntent = new Intent(context, WeiboShareActivity.class);
                        weiIntent.putExtra("news", news);
                        context.startActivity(weiIntent);
                        dialog.dismiss();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

        TextView shareTitle = (TextView) view_dialog.findViewById(R.id.share_title);
        if (null != shareTitle) {
            if (TextUtils.isEmpty(title)) {
                shareTitle.setVisibility(View.GONE);
            } else {
                shareTitle.setText(title);
            }
        }

        View btn_cancel = view_dialog.findViewById(R.id.btn_close);
        if (null != btn_cancel)
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

        dialog.setCanceledOnTouchOutside(true);

        view_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(view_dialog);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    // the alert dialog
    public static Dialog showAlertDialog(Context context, String text, String button, int resId,
                                         final View.OnClickListener listener,
                                         DialogInterface.OnCancelListener cancelListener) {
        // A resId of 0 selects the default alert_dialog_brasil layout. A custom layout must
        // contain a TextView with id text, because tv_txt is used without a null check; btn_ok and
        // btn_close are optional.
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        View view_dialog = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                resId == 0 ? R.layout.alert_dialog_brasil : resId, null);
        // A minimum width of 10000 px exceeds the window, so the content stretches to the widest
        // the dialog window allows.
        view_dialog.setMinimumWidth(10000);
        TextView tv_txt = (TextView) view_dialog.findViewById(R.id.text);
        tv_txt.setText(text);
        TextView tv_ok = (TextView) view_dialog.findViewById(R.id.btn_ok);

        if (null != tv_ok) {
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Using dismiss() rather than cancel() means cancelListener is not called on
                    // confirm. The caller's listener receives the clicked view.
                    dialog.dismiss();
                    if (null != listener) {
                        listener.onClick(v);
                    }
                }
            });
            // An empty button text keeps the label defined in the layout.
            if (!TextUtils.isEmpty(button)) {
                tv_ok.setText(button);
            }
        }

        View btn_cancel = view_dialog.findViewById(R.id.btn_close);
        if (null != btn_cancel)
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

        dialog.setCanceledOnTouchOutside(true);
        // The cancel listener fires for the close button and outside touches, not for btn_ok.
        if (null != cancelListener) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setContentView(view_dialog);
        dialog.show();
        return dialog;
    }

    // the ask dialog
    public static Dialog showAskDialog(Context context, String text, String okText, String cancelText,
                                       int resId, final View.OnClickListener listener,
                                       DialogInterface.OnCancelListener cancelListener) {
        // Works like showAlertDialog but with two buttons. A resId of 0 selects
        // alert_dialog_brasil_ask, and here the text view is optional and hidden when text is
        // empty.
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        View view_dialog = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                resId == 0 ? R.layout.alert_dialog_brasil_ask : resId, null);
        view_dialog.setMinimumWidth(10000);

        TextView tv_txt = (TextView) view_dialog.findViewById(R.id.text);
        if (null != tv_txt) {
            if (TextUtils.isEmpty(text)) {
                tv_txt.setVisibility(View.GONE);
            } else {
                tv_txt.setText(text);
            }
        }

        TextView tv_ok = (TextView) view_dialog.findViewById(R.id.btn_ok);
        if (null != tv_ok) {
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != listener) {
                        listener.onClick(v);
                    }
                }
            });
            if (!TextUtils.isEmpty(okText)) {
                tv_ok.setText(okText);
            }
        }

        TextView tv_cancel = (TextView) view_dialog.findViewById(R.id.btn_cancel);
        if (null != tv_cancel) {
            // btn_ok and btn_cancel both dismiss and call the same listener with the clicked view.
            // Callers tell them apart by v, for example by comparing v.getId() with R.id.btn_ok.
            // Only btn_close and outside touches reach cancelListener.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != listener) {
                        listener.onClick(v);
                    }
                }
            });
            if (!TextUtils.isEmpty(cancelText)) {
                tv_cancel.setText(cancelText);
            }
        }

        View btn_cancel = view_dialog.findViewById(R.id.btn_close);
        if (null != btn_cancel)
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

        dialog.setCanceledOnTouchOutside(true);
        if (null != cancelListener) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setCancelable(true);
        dialog.setContentView(view_dialog);
        dialog.show();
        // No gravity is set here, unlike the pickers, so the full-width window keeps its default
        // position.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
