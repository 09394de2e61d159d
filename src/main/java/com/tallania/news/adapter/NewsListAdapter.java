/*
 * Lists news rows (image, title, date) for NewsListFragment2's list types 1 and 2. A row whose
 * News carries a day label (News.showDay, set on the first item of each day) shows it as a
 * heading above the row. Read items have a grey title.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.model.News;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<News> newsList;

	/** cmd is the list's command; the rows look the same for every command. */
	public NewsListAdapter(Context context, ArrayList<News> newsList, String cmd) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder holder;
		if (convertView != null && convertView.getTag() instanceof NewsHolder) {
			holder = (NewsHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.list_item_news, null);
			holder = new NewsHolder(convertView);
			convertView.setTag(holder);
		}
		holder.bindNews(newsList.get(position));
		return convertView;
	}

	public class NewsHolder {
		TextView dayText;
		ImageView image;
		ImageView typeIcon;
		TextView titleText;
		TextView descText;

		public NewsHolder(View convertView) {
			dayText = (TextView) convertView.findViewById(R.id.day);
			image = (ImageView) convertView.findViewById(R.id.image);
			typeIcon = (ImageView) convertView.findViewById(R.id.type);
			titleText = (TextView) convertView.findViewById(R.id.title);
			descText = (TextView) convertView.findViewById(R.id.desc);
		}

		public void bindNews(News news) {
			if (news.getDay().equals("")) {
				dayText.setVisibility(View.GONE);
			} else {
				dayText.setText(news.getMonth() + news.getDay());
				dayText.setVisibility(View.VISIBLE);
			}
			Glide.with(context)
					.load(news.getPicurl())
					.placeholder(R.drawable.image_placeholder)
					.error(R.drawable.image_placeholder)
					.into(image);
			typeIcon.setVisibility(View.VISIBLE);
			AppUtils.setTypeIcon(typeIcon, news);
			titleText.setText(news.getTitle());
			titleText.setTextColor(context.getResources().getColor(
					news.getReaded() == 1 ? R.color.common_text_gray : R.color.common_text_black));
			descText.setText(news.getDateString());
		}
	}
}
