/*
 * Shows one list_item_home row per Diary. getView reuses a recycled row when its tag holds a
 * NewsDiaryViewHolder and otherwise inflates a new one. bind then fills the title, first image,
 * author name, viewed count and publish date.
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
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;

import java.util.ArrayList;

public class NewsDiaryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Diary> diaries;
	private NewsDiaryCallback listener;
	private News news;
	
	public Context context;

	
	public NewsDiaryAdapter(Context c, News news, ArrayList<Diary> diaries, NewsDiaryCallback listener) {
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.diaries = diaries;
		this.listener = listener;
		this.news = news;
	}

	@Override
	public int getCount() {
		return diaries.size();
	}

	@Override
	public Object getItem(int position) {
		return diaries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with a diary when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewsDiaryViewHolder holder = null;
		// A recycled row without a holder tag is not reused; a fresh row is inflated instead.
		if (convertView != null) {
			holder = (NewsDiaryViewHolder)convertView.getTag();
		}
		if (holder == null) {
			convertView = inflater.inflate(R.layout.list_item_home,
					null);
			holder = new NewsDiaryViewHolder(convertView);
			convertView.setTag(holder);
		} 
		holder.bind((Diary)getItem(position));
		
		return convertView;
	}

	
	private class NewsDiaryViewHolder {
		ImageView image;
		ImageView typeIcon;
		TextView title;
		TextView desc, from;
		TextView author;
		
		public NewsDiaryViewHolder(View convertView){
			image = (ImageView)convertView.findViewById(R.id.image);
			typeIcon = (ImageView)convertView.findViewById(R.id.type);
			title = (TextView)convertView.findViewById(R.id.title);
			desc = (TextView)convertView.findViewById(R.id.desc);
			from = (TextView)convertView.findViewById(R.id.from);
			author = (TextView)convertView.findViewById(R.id.author);
		}
		
		public void bind(Diary item){
			
			title.setText(item.getTitle());
			String url = item.getImage(0);
			// Only the first image is used; without one the image view is GONE, which also removes
			// its space.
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
			
			// Without a name the label is cleared, so a recycled row keeps no previous author.
			if(item.getName() != null){
				author.setText("作者：" + item.getName());
			}else{
				author.setText("");
			}
			// from and desc are checked for null because findViewById gives null when the layout
			// lacks that id.
			if(from != null){
				String viewString = context.getResources().getString(R.string.btn_viewed)
						+ item.getViewedString();
				from.setText(viewString);
			}
			// The date is written only when getNormalDateString() is not a single space; that
			// method must not return null here.
			if(desc != null && !item.getNormalDateString().equals(" ")){
				desc.setText("发布：" + item.getNormalDateString());
			}
		}
		
	}
	
	public interface NewsDiaryCallback {

	}
}
