/*
 * Shows an author's header row at position 0, followed by one row per Diary. getCount is therefore
 * the diary count plus one, and getItem(position) maps to diaries.get(position - 1). The header
 * view is inflated once, cached in header and filled by bindHeader, and only its background image
 * is reloaded on each request. Diary rows keep a DiaryViewHolder in the row's tag and are rebound
 * by bind for every position.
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
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;

import java.util.ArrayList;

public class DiaryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Diary> diaries;
	private DiaryCallback listener;
	/**
	 * Supplies the header's name, avatar and background image.
	 */
	private Author author;
	private View header;
	
	public Context context;

	
	public DiaryAdapter(Context c, Author author, ArrayList<Diary> diaries, DiaryCallback listener) {
		context = c;
		this.author = author;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.diaries = diaries;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return diaries.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and has no item.
		if (position == 0)
			return null;
		return diaries.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			// The cached header is returned for position 0 whatever convertView is, so the
			// author's name and avatar are set only once.
			if(header == null){
				header = inflater.inflate(R.layout.list_item_diary_header,
						null);
				bindHeader();
			}
			ImageView img_bg = (ImageView)header.findViewById(R.id.image_author_bg);
			Glide.with(context).load(author.getImageBg())
			.crossFade()
			.into(img_bg);
			convertView = header;
			return convertView;
		}
		DiaryViewHolder holder = null;
		// The header carries no tag, so if it comes back as convertView for a diary row, holder
		// stays null and a new row is inflated.
		if (convertView != null) {
			holder = (DiaryViewHolder)convertView.getTag();
		}
		if (holder == null) {
			convertView = inflater.inflate(R.layout.list_item_diary,
					null);
			holder = new DiaryViewHolder(convertView);
			convertView.setTag(holder);
		} 
		holder.bind((Diary)getItem(position));
		
		return convertView;
	}

	private void bindHeader() {
		ImageView img = (ImageView)header.findViewById(R.id.image_user);
		TextView name = (TextView)header.findViewById(R.id.name);
		name.setText(author.getName());
		Glide.with(context).load(author.getImage())
		.placeholder(R.drawable.icon_user)
		.crossFade()
		.error(R.drawable.icon_user)
		.into(img);
	}
	
	private class DiaryViewHolder {
		ImageView image;
		TextView title;
		TextView day, month;
		TextView love, viewed;
		
		public DiaryViewHolder(View convertView){
			image = (ImageView)convertView.findViewById(R.id.image);
			title = (TextView)convertView.findViewById(R.id.title);
			day = (TextView)convertView.findViewById(R.id.day);
			month = (TextView)convertView.findViewById(R.id.month);
			love = (TextView)convertView.findViewById(R.id.love);
			viewed = (TextView)convertView.findViewById(R.id.viewed);
		}
		
		public void bind(Diary dia){
			
			title.setText(dia.getTitle());
			day.setText(dia.getDay());
			month.setText(dia.getMonth());
			// Only the diary's first image is shown; a null URL hides the image view entirely.
			String url = dia.getImage(0);
			if(url!=null){
				image.setVisibility(View.VISIBLE);
				Glide.with(context).load(url)
				.crossFade()
				.placeholder(R.drawable.image_placeholder)
				.error(R.drawable.image_placeholder)
				.into(image);
			}else{
				image.setVisibility(View.GONE);
			}
			love.setText(dia.getLoveString());
			viewed.setText(dia.getViewedString());
			
			// Each count is prefixed with a label from the string resources.
			String loveString = context.getResources().getString(R.string.btn_love)
					+ dia.getLoveString();
			love.setText(loveString);
			String viewString = context.getResources().getString(R.string.btn_viewed)
					+ dia.getViewedString();
			viewed.setText(viewString);
		}
		
	}
	
	/**
	 * Has no methods; AuthorAdapter's constructor also takes this type.
	 */
	public interface DiaryCallback {

	}
}
