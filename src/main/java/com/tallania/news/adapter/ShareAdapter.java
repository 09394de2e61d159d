package com.tallania.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallania.news.fengjie.R;

/**
 * The items of a share sheet's grid: an icon over a name. Without names and icons set, the five
 * share services in the order DialogUtils handles them: WeChat session, WeChat timeline, QQ,
 * Qzone and Weibo.
 */
public class ShareAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] names = {"微信好友", "朋友圈", "QQ", "QQ空间", "微博"};
	private int[] icons = {R.drawable.share_wechat, R.drawable.share_timeline, R.drawable.share_qq,
			R.drawable.share_qzone, R.drawable.share_weibo};

	public ShareAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public void setIcons(int[] icons) {
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.share_name)).setText(names[position]);
		return convertView;
	}
}
