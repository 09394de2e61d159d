/*
 * Shows one row per Author in a list. getView inflates list_item_author only when no recycled row
 * is given, keeps an AuthorViewHolder in the row's tag, and calls bind for every position. bind
 * loads the avatar and up to three diary thumbnails through Glide, then fills the name, diary
 * title, latest date, and love and viewed counts. Because rows are recycled, bind must set every
 * field each time.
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

import java.util.ArrayList;

public class AuthorAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Author> authors;
	private DiaryAdapter.DiaryCallback listener;
	
	public Context context;

	
	public AuthorAdapter(Context c, ArrayList<Author> authors, DiaryAdapter.DiaryCallback listener) {
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.authors = authors;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return authors.size();
	}

	@Override
	public Object getItem(int position) {
		return authors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an author when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuthorViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_author,
					null);
			holder = new AuthorViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AuthorViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, so nothing from a previous author may
		// survive it.
		holder.bind((Author)getItem(position));
		return convertView;
	}
	
	public class AuthorViewHolder {
		ImageView avatar;
		private TextView name, title, desc, love, viewed;
		ImageView thumbs[] = new ImageView[3];
		View images;
		
		public AuthorViewHolder(View convertView){
			avatar = (ImageView)convertView.findViewById(R.id.image);
			name = (TextView)convertView.findViewById(R.id.name);
			title = (TextView)convertView.findViewById(R.id.title);
			desc = (TextView)convertView.findViewById(R.id.desc);
			love = (TextView)convertView.findViewById(R.id.love);
			viewed = (TextView)convertView.findViewById(R.id.viewed);
			images = convertView.findViewById(R.id.images);
			for(int i = 0; i < 3;i++){
				// Relies on the three thumbnail ids being consecutive resource ids starting at
				// image_thumb0.
				thumbs[i] = (ImageView)convertView.findViewById(R.id.image_thumb0+i);
			}
		}
		
		public void bind(Author author){
			Glide.with(context).load(author.getImage())
			.placeholder(R.drawable.icon_user)
			.error(R.drawable.icon_user)
			.into(avatar);
			int i = 0;
			// Stops at the first null or empty thumbnail URL, leaving i as the count of leading
			// thumbnails; e.g. URLs a, b, null give i = 2.
			for(i = 0;i<3;i++){
				String url = author.getDiaryThumb(i);
				if(url==null||url.equals("")){
					break;
				}
				thumbs[i].setVisibility(View.VISIBLE);
				Glide.with(context).load(url)
				.placeholder(R.drawable.image_placeholder)
				.error(R.drawable.image_placeholder)
				.into(thumbs[i]);
			}
			// With no thumbnail the whole strip is GONE. Otherwise the remaining slots (slot 2
			// when i = 2) are made INVISIBLE, so they keep their space and drop images from a
			// recycled row.
			if(i==0){
				images.setVisibility(View.GONE);
			}else{
				images.setVisibility(View.VISIBLE);
				for(;i<3;i++){
					thumbs[i].setVisibility(View.INVISIBLE);
				}
			}
			name.setText(author.getName());
			// getDiary() must not return null here, since its title and counts are read unchecked.
			title.setText(author.getDiary().getTitle());
			desc.setText("发表于: " + author.getLastestDate());
			String loveString = context.getResources().getString(R.string.btn_love)
					+ author.getDiary().getLoveString();
			love.setText(loveString);
			String viewString = context.getResources().getString(R.string.btn_viewed)
					+ author.getDiary().getViewedString();
			viewed.setText(viewString);
		}
		
	}
}
