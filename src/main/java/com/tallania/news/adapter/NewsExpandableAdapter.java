/*
 * Lists NewsGroups in an ExpandableListView: a content group is a name heading over one news row
 * per item; the focus group is a banner of its items (FocusPagerAdapter) with no child rows. A tap
 * on a banner page goes to the NewsClickListener; child rows are opened by the list's own child
 * click listener (getChild gives the News).
 */
package com.tallania.news.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;
import com.tallania.news.model.NewsGroup;

import java.util.ArrayList;

public class NewsExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Receives taps on banner pages. It is handed to every FocusPagerAdapter this adapter builds.
	 */
	public interface NewsClickListener {
		void onNewsClick(News news);
	}

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Kept as given and read on every call, so changes to the list show after the caller notifies
	 * the adapter.
	 */
	private ArrayList<NewsGroup> groups;
	private NewsClickListener listener;

	public NewsExpandableAdapter(Activity activity, ArrayList<NewsGroup> groups, NewsClickListener listener) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.groups = groups;
		this.listener = listener;
	}

	/**
	 * Every per-position choice (child count, view type, layout) goes through this check.
	 */
	private boolean isFocus(int groupPosition) {
		return groups.get(groupPosition).getGroupType() == NewsGroup.GROUP_TYPE.FOCUS;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A focus group reports no children, so its items appear only on the banner, even when the
		// group is expanded.
		return isFocus(groupPosition) ? 0 : groups.get(groupPosition).getNewsList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Makes no focus check; the list calls it only for positions below getChildrenCount.
		return groups.get(groupPosition).getNewsList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		// Two group layouts, matching getGroupType's 0 for a heading and 1 for a banner, so the
		// list recycles each view only into its own kind.
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return isFocus(groupPosition) ? 1 : 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		NewsGroup group = groups.get(groupPosition);
		if (isFocus(groupPosition)) {
			// The banner is rebuilt on every call, so a recycled view never shows another group's
			// items.
			View view = inflater.inflate(R.layout.list_item_subject_focus, parent, false);
			ViewPager pager = (ViewPager) view.findViewById(R.id.image_pager);
			pager.setAdapter(new FocusPagerAdapter(group.getNewsList(), activity, inflater, listener));
			((TextView) view.findViewById(R.id.itemcount)).setText(String.valueOf(group.getNewsList().size()));
			return view;
		}
		// Heading views are reused; only the name is rebound.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_news_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(group.getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_news, parent, false);
		}
		News news = (News) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.title)).setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(news.getDateString());
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// The placeholder also covers a picture that fails to load.
		Glide.with(activity).load(news.getPicurl())
				.placeholder(R.drawable.image_placeholder)
				.error(R.drawable.image_placeholder)
				.into(image);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows must be selectable for the list's child click listener to fire.
		return true;
	}
}
