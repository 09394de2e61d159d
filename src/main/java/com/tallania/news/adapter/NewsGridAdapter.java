/*
 * Lists news items as a grid of image-and-title cells. getView reuses a recycled cell only when
 * its tag is a NewsGridHolder; otherwise it inflates a fresh cell, tags it and binds the News at
 * that position.
 */
package com.tallania.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;

import java.util.ArrayList;

/**
 * It helps to display a simple news adapter.
 * 
 */
public class NewsGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<News> newsList;

	public NewsGridAdapter(Activity activity, ArrayList<News> newsList) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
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
		// Ids are plain positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsGridHolder holder = null;
		News news = newsList.get(position);
		if (convertView != null) {
			Object tag = convertView.getTag();
			// instanceof is false for a null tag, so a cell with a missing or foreign tag is
			// inflated afresh.
			if (tag instanceof NewsGridHolder) {
				holder = (NewsGridHolder) tag;
			}
		}

		if (holder == null) {
			// With no parent passed, the item layout's root layout attributes are not applied when
			// it is inflated.
			convertView = inflater.inflate(R.layout.list_item_news_grid, null);
			holder = new NewsGridHolder(convertView);
			convertView.setTag(holder);
		}

		holder.bindNews(news);
		return convertView;
	}

	public class NewsGridHolder {
		ImageView image;
		TextView title;

		public NewsGridHolder(View convertView) {
			image = (ImageView) convertView.findViewById(R.id.image);
			title = (TextView) convertView.findViewById(R.id.title);
		}

		public void bindNews(News news) {
			// The image request sets placeholder resources and targets this cell's image view. The
			// title is set after it.
			Glide.with(activity)
					.load(news.getPicurl())
					.crossFade()
					.placeholder(R.drawable.image_placeholder)
					.error(R.drawable.image_placeholder)
					.into(image);
			title.setText(news.getTitle());
		}
	}
}
