/*
 * Feeds a ListView of news rows and, when bannerList is non-empty, puts a banner header at row 0,
 * which moves every news row down by one. requestType decides the row layout and holder.
 * "getvideolist" and "getlist" give video rows, and "gethomelist" picks by news type.
 * "getlivelist" gives live rows, and any other value gives home rows; in that case layoutType 3
 * switches to the stadium layout. The header is built once, when first needed. It creates a
 * FocusPagerAdapter whose page selections come back through onIndexSelected to update the n/total
 * counter. Touching the banner pauses its auto-scroll, and lifting the finger resumes it.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallania.news.App;
import com.tallania.news.adapter.NewsExpandableAdapter.NewsClickListener;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.model.News;
import com.tallania.news.share.ShareHelper;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

/**
 * It helps to display a news adapter.
 * 
 */
public class NewsAdapter extends BaseAdapter implements FocusPagerAdapter.OnFocusIndexListener {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<News> newsList;
	private ArrayList<News> bannerList;
	private NewsClickListener newsClickListener;
	private FocusPagerAdapter bannerAdapter;
	/**
	 * The value 3 selects the stadium layout for the default case and makes the holders skip their
	 * description, type and source fields.
	 */
	private int layoutType;
	/**
	 * This value is compared with equals and no null check in getView, so it must be non-null.
	 */
	private String requestType;
	/**
	 * Created on the first call to getHeaderView and reused for every later request for row 0.
	 */
	private View headerView;

	private RadioGroup indicatorGroup;
	private TextView indexText;
	private ViewPager bannerPager;
	private ArrayList<VideoHolder> videoHolders = new ArrayList<VideoHolder>();

	public NewsAdapter(Context context, ArrayList<News> newsList, ArrayList<News> bannerList,
			NewsClickListener newsClickListener, int layoutType, String requestType) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		this.newsList = newsList;
		this.bannerList = bannerList;
		this.newsClickListener = newsClickListener;
		this.layoutType = layoutType;
		this.requestType = requestType;
	}

	private void setupBanner(ArrayList<News> bannerList) {
		bannerAdapter = new FocusPagerAdapter(bannerList, inflater, newsClickListener,
				bannerPager, this);
		bannerPager.setAdapter(bannerAdapter);
		if (bannerList.size() > 1) {
			// The % is applied before the subtraction, so the start lands near the middle on a
			// page that maps to index 0. Integer.MAX_VALUE / 2 is 1073741823. With 4 items,
			// 1073741823 % 4 is 3, so the pager starts at 1073741820, and 1073741820 % 4 is 0.
			bannerPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2
					% bannerList.size());
		}

		bannerPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					bannerAdapter.stopAutoScroll();
					break;
				case MotionEvent.ACTION_UP:
					bannerAdapter.startAutoScroll();
					break;
				default:
					bannerAdapter.startAutoScroll();
				}
				return false;
			}
		});
		// Scrolling starts right away; startAutoScroll itself ignores banners with fewer than two
		// items.
		bannerAdapter.startAutoScroll();
	}

	private void updateIndex(int pageIndex) {
		// The counter is 1-based, so index 0 of 5 shows "1/5".
		indexText.setText((pageIndex + 1) + "/" + bannerList.size());
	}

	private boolean hasBanner() {
		// A banner exists only when the list is non-null and non-empty. That alone decides whether
		// row 0 is the header.
		return bannerList != null && bannerList.size() > 0;
	}

	/**
	 * On the first call this finds the banner views, sets the counter to the first item and builds
	 * the banner. The header is never tagged, so if the list hands it back as convertView for a
	 * news row, no holder matches and a fresh row is inflated.
	 */
	private View getHeaderView() {
		if (headerView != null)
			return headerView;
		headerView = inflater.inflate(R.layout.list_item_subject_focus, null);
		bannerPager = (ViewPager) headerView.findViewById(R.id.image_pager);
		indicatorGroup = (RadioGroup) headerView.findViewById(R.id.radio_group);
		indexText = (TextView) headerView.findViewById(R.id.itemcount);
		// The counter is set before the banner is built; indexText must already be found when
		// updateIndex runs.
		updateIndex(0);
		setupBanner(bannerList);
		return headerView;
	}

	@Override
	public int getCount() {
		return hasBanner() ? newsList.size() + 1 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// When a banner is present, the header sits at row 0 with no News, and every row after it
		// maps to the list index one lower.
		return hasBanner() ? newsList.get(position - 1) : newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The inline player of a video row that is playing now, or null.
	 */
	public JCVideoPlayerStandard getCurrentPlayer() {
		for (VideoHolder holder : videoHolders) {
			if (holder.videoPlayer.isPlaying()) {
				return holder.videoPlayer;
			}
		}
		return null;
	}

	/**
	 * Returns null until getHeaderView has built the banner.
	 */
	public FocusPagerAdapter getBannerAdapter() {
		return bannerAdapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (hasBanner()) {
			if (position == 0)
				return getHeaderView();
			// Turns the list row into a newsList index once the header row is accounted for.
			position -= 1;
		}
		News news = newsList.get(position);
		HomeNewsHolder homeViewHolder = null;
		AlbumHolder albumHolder = null;
		VideoHolder videoViewHolder = null;
		LiveHolder liveHolder = null;
		// A recycled row is reused only when its tag matches the holder needed below. A
		// PlaceholderHolder tag leaves every holder null, which forces a fresh inflation.
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof HomeNewsHolder) {
				homeViewHolder = (HomeNewsHolder) tag;
			} else if (tag instanceof VideoHolder) {
				videoViewHolder = (VideoHolder) tag;
			} else if (tag instanceof AlbumHolder) {
				albumHolder = (AlbumHolder) tag;
			} else if (tag instanceof PlaceholderHolder) {
				;
			} else if (tag instanceof LiveHolder) {
				liveHolder = (LiveHolder) tag;
			}
		}
		// If a recycled row's holder type does not match, the needed holder is still null, so a
		// new row is inflated and tagged.
		if (requestType.equals("getvideolist") || requestType.equals("getlist")) {
			if (videoViewHolder == null) {
				convertView = inflater.inflate(R.layout.list_item_video, null);
				videoViewHolder = new VideoHolder(convertView);
				convertView.setTag(videoViewHolder);
				videoHolders.add(videoViewHolder);
			}
		} else if (requestType.equals("gethomelist")) {
			// Types 0, 1, 3 and the other kinds share the home layout and holder, and type 2 uses the
			// album layout.
			switch (news.getType()) {
			case News.TYPE_VIDEO:
				if (homeViewHolder == null) {
					convertView = inflater.inflate(R.layout.list_item_home, null);
					homeViewHolder = new HomeNewsHolder(convertView);
					convertView.setTag(homeViewHolder);
				}
				break;
			case News.TYPE_CONTENT:
				if (homeViewHolder == null) {
					convertView = inflater.inflate(R.layout.list_item_home, null);
					homeViewHolder = new HomeNewsHolder(convertView);
					convertView.setTag(homeViewHolder);
				}
				break;
			case News.TYPE_ALBUM:
				if (albumHolder == null) {
					convertView = inflater.inflate(R.layout.list_item_album, null);
					albumHolder = new AlbumHolder(convertView);
					convertView.setTag(albumHolder);
				}
				break;
			case News.TYPE_AUDIO:
			default:
				if (homeViewHolder == null) {
					convertView = inflater.inflate(R.layout.list_item_home, null);
					homeViewHolder = new HomeNewsHolder(convertView);
					convertView.setTag(homeViewHolder);
				}
				break;
			}
		} else if (requestType.equals("getlivelist")) {// 直播
			if (liveHolder == null) {
				// Live rows reuse the generic news item layout.
				convertView = inflater.inflate(R.layout.list_item_news, null);
				liveHolder = new LiveHolder(convertView);
				convertView.setTag(liveHolder);
			}
		} else {
			if (homeViewHolder == null) {
				if (layoutType == 3) {
					convertView = inflater.inflate(R.layout.list_item_news_stadium, null);
				} else {
					convertView = inflater.inflate(R.layout.list_item_home, null);
				}
				homeViewHolder = new HomeNewsHolder(convertView);
				convertView.setTag(homeViewHolder);
			}
		}

		// Binding branches on requestType the same way as the inflation above, so the holder
		// prepared there is the one filled here.
		if (requestType.equals("getvideolist") || requestType.equals("getlist")) {
			videoViewHolder.bindVideo(news);
		} else if (requestType.equals("getlivelist")) {
			liveHolder.bindLive(news);
		} else if (requestType.equals("gethomelist")) {
			switch (news.getType()) {
			case News.TYPE_VIDEO:
				// The colour is set on every bind because a recycled row keeps the colour from its
				// earlier item. A read flag of 1 turns the title gray, and any other value turns
				// it black.
				if (news.getReaded() == 1) {
					homeViewHolder.titleText.setTextColor(context.getResources().getColor(
							R.color.common_text_gray));
				}
				else{
					 homeViewHolder.titleText.setTextColor(context.getResources().getColor(
							 R.color.common_text_black));
				}
				homeViewHolder.bindHome(news);
				break;
			case News.TYPE_CONTENT:
				if (news.getReaded() == 1) {
					homeViewHolder.titleText.setTextColor(context.getResources().getColor(
							R.color.common_text_gray));
				}
				else{
					  homeViewHolder.titleText.setTextColor(context.getResources().getColor(
							  R.color.common_text_black));
				}
				homeViewHolder.bindHome(news);
				break;
			case News.TYPE_ALBUM:
				if (news.getReaded() == 1) {
					albumHolder.titleText.setTextColor(context.getResources().getColor(
							R.color.common_text_gray));
				}
				else{
					  albumHolder.titleText.setTextColor(context.getResources().getColor(
							  R.color.common_text_black));
				}
				albumHolder.bindAlbum(news);
				break;
			case News.TYPE_AUDIO:
			default:
				if (news.getReaded() == 1) {
					homeViewHolder.titleText.setTextColor(context.getResources().getColor(
							R.color.common_text_gray));
				}
				else{
					  homeViewHolder.titleText.setTextColor(context.getResources().getColor(
							  R.color.common_text_black));
				}
				homeViewHolder.bindHome(news);
				break;
			}
		} else {
			// The default case uses the same read-state colouring before binding the home row.
			if (news.getReaded() == 1) {
				homeViewHolder.titleText.setTextColor(context.getResources().getColor(
						R.color.common_text_gray));
			}
			else{
				  homeViewHolder.titleText.setTextColor(context.getResources().getColor(
						  R.color.common_text_black));
			}
			homeViewHolder.bindHome(news);
		}

		return convertView;
	}

	@Override
	public void onIndexSelected(int focusIndex) {
		updateIndex(focusIndex);
	}

	/**
	 * This only replaces the reference. The banner pager is not re-attached, and building the
	 * header later overwrites this value.
	 */
	public void setBannerAdapter(FocusPagerAdapter bannerAdapter) {
		this.bannerAdapter = bannerAdapter;
	}

	/**
	 * Marker type with no fields; getView recognises it but never reuses a row that carries it.
	 */
	public class PlaceholderHolder {

	}

	public class LiveHolder {
		ImageView image;
		TextView descText;
		TextView titleText;
		ImageView typeIcon;

		public LiveHolder(View convertView) {
			image = (ImageView) convertView.findViewById(R.id.image);
			typeIcon = (ImageView) convertView.findViewById(R.id.type);
			titleText = (TextView) convertView.findViewById(R.id.title);
			descText = (TextView) convertView.findViewById(R.id.desc);
		}

		public void bindLive(News news) {
			Glide.with(context)
					.load(news.getPicurl())
					.crossFade()
					.placeholder(R.drawable.image_placeholder)
					.error(R.drawable.image_placeholder)
					.into(image);
			titleText.setText(news.getTitle());
			// In layout 3 the description text is left as it was.
			if (layoutType != 3)
				descText.setText(news.getDesc());
		}
	}

	public class AlbumHolder {
		ImageView firstImage;
		ImageView secondImage;
		ImageView thirdImage;

		TextView titleText;
		TextView descText;
		TextView sourceText;
		TextView authorText;

		public AlbumHolder(View convertView) {
			firstImage = (ImageView) convertView.findViewById(R.id.image0);
			secondImage = (ImageView) convertView.findViewById(R.id.image1);
			thirdImage = (ImageView) convertView.findViewById(R.id.image2);

			titleText = (TextView) convertView.findViewById(R.id.title);
			descText = (TextView) convertView.findViewById(R.id.desc);
			sourceText = (TextView) convertView.findViewById(R.id.from);
			authorText = (TextView) convertView.findViewById(R.id.author);
		}

		public void bindAlbum(News news) {
			// The first image is always requested. The second and third fall back to the launcher
			// icon when getImg returns null for them.
			Glide.with(context)
					.load(news.getImg(0))
					.crossFade()
					.placeholder(R.drawable.image_placeholder)
					.error(R.drawable.image_placeholder)
					.into(firstImage);

			if (news.getImg(1) != null) {
				Glide.with(context)
						.load(news.getImg(1))
						.crossFade()
						.placeholder(R.drawable.image_placeholder)
						.error(R.drawable.image_placeholder)
						.into(secondImage);
			} else {
				secondImage.setImageResource(R.drawable.ic_launcher);
			}
			if (news.getImg(2) != null) {
				Glide.with(context)
						.load(news.getImg(2))
						.crossFade()
						.placeholder(R.drawable.image_placeholder)
						.error(R.drawable.image_placeholder)
						.into(thirdImage);
			} else {
				thirdImage.setImageResource(R.drawable.ic_launcher);
			}

			titleText.setText(news.getTitle());
			// The description view shows the news date, not its description.
			descText.setText(news.getDateString());
			// Source and author views are hidden when their text is empty; otherwise they get a
			// fixed label prefix.
			if (sourceText == null || news.getFrom().equals("")) {
				sourceText.setVisibility(View.GONE);
			} else {
				sourceText.setText("来源: " + news.getFrom());
				sourceText.setVisibility(View.VISIBLE);
			}
			if (authorText == null || news.getAuthor().equals("")) {
				authorText.setVisibility(View.GONE);
			} else {
				authorText.setText("记者: " + news.getAuthor());
				authorText.setVisibility(View.VISIBLE);
			}
		}
	}

	public class HomeNewsHolder {
		ImageView image;
		TextView descText;
		TextView titleText;
		ImageView typeIcon;
		TextView sourceText;
		TextView authorText;

		public HomeNewsHolder(View convertView) {
			image = (ImageView) convertView.findViewById(R.id.image);
			typeIcon = (ImageView) convertView.findViewById(R.id.type);

			titleText = (TextView) convertView.findViewById(R.id.title);
			descText = (TextView) convertView.findViewById(R.id.desc);
			sourceText = (TextView) convertView.findViewById(R.id.from);
			authorText = (TextView) convertView.findViewById(R.id.author);

		}

		public void bindHome(News news) {
			// The image loads for every layout type. The date, type icon, source and author are
			// filled only when layoutType is not 3.
			Glide.with(context)
					.load(news.getPicurl())
					.crossFade()
					.into(image);

			titleText.setText(news.getTitle());
			if (layoutType != 3) {
				descText.setText(news.getDateString());
				typeIcon.setVisibility(View.VISIBLE);
				AppUtils.setTypeIcon(typeIcon, news);
				if (sourceText == null || news.getFrom().equals("")) {
					// When the source is empty, the TV_name string resource is shown in its place.
					sourceText.setText(context.getText(R.string.TV_name));
				} else {
					sourceText.setText("来源: " + news.getFrom());
				}
				if (authorText == null || news.getAuthor().equals("")) {
					authorText.setVisibility(View.GONE);
				} else {
					authorText.setText("记者: " + news.getAuthor());
					authorText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public class VideoHolder {
		ImageView shareButton;

		JCVideoPlayerStandard videoPlayer;
		TextView descText;
		ImageView cover;

		public VideoHolder(View convertView) {
			videoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.jc_videoplayer);
			cover = (ImageView) convertView.findViewById(R.id.image);
			descText = (TextView) convertView.findViewById(R.id.desc);
			shareButton = (ImageView) convertView.findViewById(R.id.btn_share);
		}

		public void bindVideo(final News news) {
			videoPlayer.setUp(news.getUrl(), 1, news.getTitle());
			// A non-empty URL is copied into the News object's video URL field. The object comes
			// from the shared list, so other code sees that change.
			if (!news.getUrl().equals(""))
				news.setVideourl(news.getUrl());
			Glide.with(context)
					.load(news.getPicurl())
					.crossFade()
					.placeholder(R.drawable.default_loading)
					.error(R.drawable.default_loading)
					.into(videoPlayer.thumbImageView);
			if (layoutType != 3) {
				descText.setText(context.getText(R.string.TV_name));
			}

			// The listener is set again on every bind, so a recycled row always shares its current
			// News along with the app's wxApi instance.
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareHelper.shareNews(context, App.getInstance().wxApi, news);
				}
			});

		}
	}

}
