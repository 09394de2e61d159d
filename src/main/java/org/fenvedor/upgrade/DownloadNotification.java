/*
 * Builds a notification whose content view comes from the download layout and whose tap opens the
 * given target class, dismissing itself once tapped.
 */
package org.fenvedor.upgrade;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.fenvedor.library.ResourceIds;

public class DownloadNotification extends Notification {
	private Context mContext;
	private Class<?> target;
	
	public DownloadNotification(Context context, Class<?> target, int icon, CharSequence tickerText, long when){
		super(icon, tickerText, when);
		mContext = context;
		this.target = target;
		flags = Notification.FLAG_AUTO_CANCEL;
		contentView = new RemoteViews(mContext.getPackageName(), ResourceIds.Layout.download_layout);
		Intent targetIntent = new Intent(mContext, this.target);
		// SINGLE_TOP reuses the target activity when it is already on top.
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes instances for the same target share one
		// PendingIntent, which is updated in place.
		this.contentIntent = PendingIntent.getActivity(mContext, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
}
