/*
 * Shows a pull-to-refresh list of news items that the server returns page by page, using the
 * request command, key id and list type passed in through the fragment arguments. loadOrFetch
 * either rebinds the items already held or asks for page 1. Every HTTP reply comes back through
 * onResult, which parses it according to its command and hands the items to showNews; showNews
 * replaces the list after a pull down and appends to it after a pull up, redrawing the day labels
 * either way. For "getlist" pages, and for "getvideolist" pages whose first item has no URL, one
 * "getvod" request is sent per item, and the list is shown only after all of those replies are in.
 * Taps open an activity chosen by item type through openNews, and the lifecycle methods pause,
 * resume and release the video players and the accelerometer-driven fullscreen listener.
 */
package com.tallania.news.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.AlbumActivity;
import com.tallania.news.App;
import com.tallania.news.GIFActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.NewsAdapter;
import com.tallania.news.adapter.NewsExpandableAdapter.NewsClickListener;
import com.tallania.news.adapter.NewsListAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.News;
import com.tallania.news.player.MusicPlayerActivity;
import com.tallania.news.player.PlayerActivity2;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import org.fenvedor.library.http.NetworkUtil;
import org.fenvedor.library.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance handles item taps, both refresh directions, card clicks from the adapter and every
 * HTTP reply it requests.
 */
public class NewsListFragment2 extends BaseFragment implements AdapterView.OnItemClickListener,
		OnRefreshListener2<ListView>, NewsClickListener,
		HttpCallback {
	protected PullToRefreshListView listView;
	/**
	 * Next page number to request; each successful parse sets it to the returned page plus one.
	 */
	protected int page = 1;
	/**
	 * Holds result.totalCount; a pull up only requests more while page is not above this, so with
	 * 0 no further page loads.
	 */
	protected int totalPages = 0;
	protected ArrayList<News> newsList = new ArrayList<News>();
	protected ArrayList<News> extraNewsList = new ArrayList<News>();
	/**
	 * True makes the next showNews replace the list, false makes it append; it starts true so the
	 * first load replaces.
	 */
	protected boolean isRefreshing = true;
	/**
	 * Only the most recent request is kept here; each requestPage or requestVideo overwrites it,
	 * and onDestroyView cancels just this one.
	 */
	protected HttpTask requestTask;
	private boolean isLoading;
	private View loadingView;
	private String command;
	private String keyId;
	/**
	 * Scroll state saved on an item tap or on instance save, restored once by onResume or
	 * loadOrFetch and then cleared.
	 */
	private Parcelable savedListState;
	/**
	 * At most one of these two adapters is created per setupAdapter call: newsAdapter for list
	 * types 1 and 2, videoAdapter for every other type.
	 */
	private NewsListAdapter newsAdapter;
	private NewsAdapter videoAdapter;
	private RelativeLayout fullScreenLayout;
	private View reloadLayout;
	private TextView reloadText;
	private View reloadButton;
	/**
	 * Types 1 and 2 turn on day labels and NewsListAdapter; type 1 also drops the dividers and the
	 * item selector.
	 */
	private int listType = 0;

	SensorManager sensorManager;
	JCVideoPlayer.JCAutoFullscreenListener orientationListener;
	private int selectedPosition = -1;
	private int lastPlayedPosition = -1;
	/**
	 * Items waiting for "getvod" replies; the index of each item matches the position sent with
	 * its request.
	 */
	private ArrayList<News> videoNews = new ArrayList<News>();
	/**
	 * Number of "getvod" replies received for the current videoNews batch; it is reset to 0 before
	 * each batch.
	 */
	private int vodReplies;

	public NewsListFragment2() {
		super();
	}

	public static NewsListFragment2 newInstance(String command, String param, int type) {
		NewsListFragment2 instance = new NewsListFragment2();
		instance.putArguments(command, param, type);

		return instance;
	}

	/**
	 * Maps the command to a page name for statistics and records the page view before building the
	 * fragment; the key id is null and the type is 0, so the list gets no day labels and uses
	 * NewsAdapter.
	 */
	public static NewsListFragment2 newInstanceByCmd(String cmd) {
		NewsListFragment2 instance = new NewsListFragment2();

		String statsID = null;
		if ("getspeakers".equals(cmd)) {
			statsID = "NewsSpeaker";
		} else if ("gethotlist".equals(cmd)) {
			statsID = "NewsRecommend";
		} else if ("getmagmalist".equals(cmd)) {
			statsID = "NewsMagma";
		} else if ("getnewslist".equals(cmd)) {
			statsID = "NewsList";
		} else {
			statsID = "NewsListFragment";
		}
		StatsTracker.instance.trackPage(123, statsID);

		instance.putArguments(cmd, null, 0);
		return instance;
	}

	/**
	 * Marks the item as read, then starts an activity chosen by its type. Video and live items
	 * both go to PlayerActivity2, and the content-like types go to MainActivity2, which is given
	 * the source command only when that command is "getdiarylist". Unknown types are marked read
	 * and nothing opens; a null item does nothing.
	 */
	public static void openNews(FragmentActivity a, News selectedNews,
			String from, String keyId) {
		if (selectedNews != null) {
			selectedNews.setReaded(1);
			switch (selectedNews.getType()) {
			case News.TYPE_VIDEO:
				PlayerActivity2.start(a, selectedNews, from, keyId);
				break;
			case News.TYPE_CONTENT:
			case News.TYPE_AD:
			case News.TYPE_SUBJECT:
			case News.TYPE_WEB:
			case News.TYPE_VIDEO_LIST:
			case News.TYPE_CONTENT_DIARY:
				MainActivity2.start(a, "getdiarylist".equals(from) ? from : null, selectedNews, keyId);
				break;
			case News.TYPE_ALBUM:
				AlbumActivity.start(a, selectedNews);
				break;
			case News.TYPE_AUDIO:
				MusicPlayerActivity.start(a, selectedNews);
				break;
			case News.TYPE_MAGMA:
				GIFActivity.start(a, selectedNews);
				break;
			case News.TYPE_LIVE:
				PlayerActivity2.start(a, selectedNews, from, keyId);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removes the day marker from every item in place, only for types 1 and 2, and returns the
	 * same list so showNews can append to it and relabel.
	 */
	private ArrayList<News> clearDayLabels(ArrayList<News> newsItems) {
		boolean hasDayLabels = isTypeOne() || isTypeTwo();
		if (hasDayLabels) {
			for (int i = 0; i < newsItems.size(); ++i) {
				News news = newsItems.get(i);
				news.clearShowDay();
			}
		}
		return newsItems;
	}

	private void putArguments(String cmd, String param, int type) {
		Bundle args = new Bundle();
		args.putString("cmd", cmd);
		args.putString("keyid", param);
		args.putInt("type", type);
		this.setArguments(args);
	}

	/**
	 * Marks the first item of each calendar day and assumes the items are ordered by date, so that
	 * items from the same day are adjacent. Example: items dated 3 May, 3 May and 2 May get labels
	 * on items 0 and 2. The first item is always labelled because no date has year 0. Calendar
	 * months start at 0, which is why one is added.
	 */
	private ArrayList<News> addDayLabels(ArrayList<News> newsItems) {
		boolean hasDayLabels = isTypeOne() || isTypeTwo();
		if (hasDayLabels) {
			Calendar calendar = Calendar.getInstance();
			int lastDay = 0;
			int lastMonth = 0;
			int lastYear = 0;
			for (int i = 0; i < newsItems.size(); ++i) {
				News news = newsItems.get(i);
				calendar.setTimeInMillis(news.getDate());
				int day = calendar.get(Calendar.DATE);
				int month = calendar.get(Calendar.MONTH);
				int year = calendar.get(Calendar.YEAR);

				if (lastYear != year || lastMonth != month || day != lastDay) {
					news.showDay(year, month + 1, day);
					lastDay = day;
					lastMonth = month;
					lastYear = year;
				}
			}
		}
		return newsItems;
	}

	/**
	 * Must run before any request or type check that relies on these fields; onActivityCreated
	 * calls it first.
	 */
	private void readArguments() {
		Bundle arguments = getArguments();
		this.command = arguments.getString("cmd");
		this.keyId = arguments.getString("keyid");
		this.listType = arguments.getInt("type");
	}

	private void setReloadVisible(boolean visible) {
		this.reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean isTypeOne() {
		return listType == 1;
	}

	private boolean isTypeTwo() {
		return listType == 2;
	}

	/**
	 * When items are already held, it rebinds them and restores the scroll position instead of
	 * fetching again; otherwise it requests page 1 with 20 items.
	 */
	protected void loadOrFetch() {
		if (newsList.size() > 0) {
			this.setupAdapter(newsList, extraNewsList);

			if (savedListState != null) {
				this.listView.getRefreshableView().onRestoreInstanceState(
						savedListState);
				savedListState = null;
			}
			setLoading(false);
		} else {
			isLoading = true;
			requestPage(1, 20);
		}

	}

	/**
	 * The "getlist" command builds its URL with the alternative server helper and every other
	 * command uses the default one. Request id 0 is passed.
	 */
	protected void requestPage(int pageNumber, int maxItem) {
		String url;
		this.requestTask = new HttpTask(this.command, this, null, null, 0);
		if (this.command.equals("getlist")) {
			url = ApiUrls.altServerPagedUrl(this.command, keyId, pageNumber,
					maxItem);
		} else {
			url = ApiUrls.serverPagedUrl(this.command, keyId, pageNumber,
					maxItem);
		}

		this.requestTask.startRequest(url);
	}

	/**
	 * The item's list position is sent as the request id and comes back as onResult's position, so
	 * the URL in the reply can be stored on the right videoNews entry.
	 */
	protected void requestVideo(int position, News news) {
		String subCommand = "getvod";
		this.requestTask = new HttpTask(subCommand, this, null, null, position);
		String id = news.getId();
		String url;
		if (this.command.equals("getlist")) {
			url = ApiUrls.altServerTypedUrl(subCommand, id, news.getType() + "");
		} else {
			url = ApiUrls.serverTypedUrl(subCommand, id, news.getType() + "");
		}
		this.requestTask.startRequest(url);
	}

	/**
	 * isRefreshing is set even when a load is already running, and in that case no new request is
	 * sent.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pull down
		this.isRefreshing = true;
		if (!isLoadingState()) {
			setLoading(true);
			setReloadVisible(false);
			requestPage(1, 20);
		}
	}

	/**
	 * Runs only in non-release builds for "getnewslist". It inserts four sample items, one for
	 * each tested type, at index 0 of the news list, so they end up in reverse array order, adds
	 * them to the focus list, and sets the result code to 200.
	 */
	protected void addDebugItems(ApiResult result, ArrayList<News> newsItems,
			ArrayList<News> focusItems) {
		if (App.isRelease || !this.command.equals("getnewslist")) {
			return;
		}

		String[] titles = { "测试视频类型", "测试图文类型", "测试图集类型", "测试MAGMA" };
		int[] types = { News.TYPE_VIDEO, News.TYPE_CONTENT, News.TYPE_ALBUM, News.TYPE_MAGMA };
		Calendar c = Calendar.getInstance();
		String dateString = AppUtils.dateTimeSecondFormat.format(c.getTime());

		for (int i = 0; i < titles.length; ++i) {
			News news = new News();
			news.setId(i + "");
			news.setDate(dateString);
			news.setType(types[i]);
			news.setTitle(titles[i]);
			newsItems.add(0, news);
			focusItems.add(news);
		}
		result.code = 200;
	}

	@Override
	public void onNewsClick(News news) {
		openNews(getActivity(), news, this.command, this.keyId);
	}

	@Override
	public void onResult(String requestCmd, String jsonData, int statusCode,
			int position) {
		if (this.requestTask.isCancelled() || this.requestTask == null) {
			return;
		}
		// Each of the four named commands gets its own branch, and any other command falls through
		// to the generic page branch at the end.
		boolean isLiveList = requestCmd.equals("getlivelist");
		boolean isGetList = requestCmd.equals("getlist");
		boolean isGetVod = requestCmd.equals("getvod");
		boolean isVideoList = requestCmd.equals("getvideolist");
		// Live lists do not update totalPages or extraNewsList, so a pull up stays limited by
		// whatever value they held before.
		if (isLiveList) {
			ArrayList<News> newsItems = new ArrayList<News>();
			ArrayList<News> focusItems = new ArrayList<News>();
			ApiResult result = ResponseParser.parseNewsPage(jsonData,
					statusCode, newsItems, focusItems);
			this.addDebugItems(result, newsItems, focusItems);
			if (result.isSuccess()) {
				this.page = result.page + 1;
				showNews(newsItems);
			} else {
				String errString = result.getErrorMessage();
				this.listView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(errString);
				// An empty error message leaves the reload text unchanged, and the reload layout
				// appears only when nothing is already shown.
				if (!errString.equals("")) {
					this.reloadText.setText(errString);
				}
				if (this.newsList.size() == 0) {
					setReloadVisible(true);
				}
			}
		} else if (isGetList) {
			// A "getlist" page is not shown directly; each item first gets its own "getvod"
			// request.
			ArrayList<News> newsItems = new ArrayList<News>();
			ArrayList<News> focusItems = new ArrayList<News>();
			ApiResult result = ResponseParser.parseNewsPage(jsonData,
					statusCode, newsItems, focusItems);
			this.addDebugItems(result, newsItems, focusItems);
			if (result.isSuccess()) {
				this.page = result.page + 1;
				this.totalPages = result.totalCount;
				this.videoNews = newsItems;
				this.vodReplies = 0;
				for (int i = 0; i < newsItems.size(); ++i) {
					this.requestVideo(i, newsItems.get(i));
				}
			} else {
				String errString = result.getErrorMessage();
				this.listView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(errString);
				if (!errString.equals("")) {
					this.reloadText.setText(errString);
				}
				if (this.newsList.size() == 0) {
					setReloadVisible(true);
				}
			}
		} else if (isGetVod) {
			// A failed reply still counts toward vodReplies, so the list appears once every reply
			// has arrived, with that item's URL left unset.
			News news = new News();
			ApiResult result = ResponseParser.parseVideo(jsonData, statusCode,
					news);
			if (result.isSuccess()) {
				this.videoNews.get(position).setUrl(news.getVideourl());
			} else {
				if (this.videoNews.size() == 0) {
					setReloadVisible(true);
				}
				Toast.makeText(getActivity(), R.string.err_load_vod,
						Toast.LENGTH_LONG).show();
			}
			// the list is shown once every video url request has answered
			if (++this.vodReplies == this.videoNews.size()) {
				this.showNews(this.videoNews);
			}

		} else if (isVideoList) {
			ArrayList<News> newsItems = new ArrayList<News>();
			ArrayList<News> focusItems = new ArrayList<News>();
			ApiResult result = ResponseParser.parseNewsPage(jsonData,
					statusCode, newsItems, focusItems);
			this.addDebugItems(result, newsItems, focusItems);
			if (result.isSuccess()) {
				this.page = result.page + 1;
				this.totalPages = result.totalCount;
				this.extraNewsList = focusItems;
				// URLs are fetched only when the first item has none; the other items are assumed
				// to match it.
				if (newsItems.size() > 0
						&& (newsItems.get(0).getUrl() == null || newsItems.get(0)
								.getUrl().equals(""))) {
					this.videoNews = newsItems;
					this.vodReplies = 0;
					for (int i = 0; i < newsItems.size(); ++i) {
						this.requestVideo(i, newsItems.get(i));
					}
				} else if (newsItems.size() == 0) {
					AppUtils.setEmptyLayout(listView, getLayoutInflater(null),
							null);
				} else {
					showNews(newsItems);
				}

				AppUtils.updateLastUpdatedLabel(this.listView,
						Mode.BOTH, null);
			} else {
				String errString = result.getErrorMessage();
				AppUtils.updateLastUpdatedLabel(this.listView,
						Mode.BOTH, errString);
				if (!errString.equals("")) {
					this.reloadText.setText(errString);
				}
				// Here the reload layout needs both the shown list and the pending video batch to
				// be empty.
				if (this.newsList.size() == 0 && this.videoNews.size() == 0) {
					setReloadVisible(true);
				}
			}
		} else {
			ArrayList<News> newsItems = new ArrayList<News>();
			ArrayList<News> focusItems = new ArrayList<News>();
			ApiResult result = ResponseParser.parseNewsPage(jsonData,
					statusCode, newsItems, focusItems);
			this.addDebugItems(result, newsItems, focusItems);
			if (result.isSuccess()) {
				this.page = result.page + 1;
				this.totalPages = result.totalCount;
				Logger.info("NewsListFragment", "page: " + result.page
						+ " total:" + result.totalCount);
				this.extraNewsList = focusItems;
				showNews(newsItems);
				// The empty layout is set after showNews, so it applies only when this reply left
				// newsList empty.
				if (newsList.size() == 0) {
					AppUtils.setEmptyLayout(listView, getLayoutInflater(null),
							null);
				}

				AppUtils.updateLastUpdatedLabel(this.listView,
						Mode.BOTH, null);
			} else {
				String errString = result.getErrorMessage();
				AppUtils.updateLastUpdatedLabel(this.listView,
						Mode.BOTH, errString);
				if (!errString.equals("")) {
					this.reloadText.setText(errString);
				}
				if (this.newsList.size() == 0) {
					setReloadVisible(true);
				}
			}
		}

		// This runs for every reply, including each single "getvod" reply.
		setLoading(false);
	}

	/**
	 * Example of a pull up: with 20 items held and 20 more arriving, labels are cleared on the 20
	 * held items, the new 20 are appended, and all 40 are relabelled, so a day that spans the page
	 * boundary keeps one label. The list is extended in place and whichever adapter exists is
	 * notified.
	 */
	protected void showNews(ArrayList<News> newsItems) {
		if (isRefreshing) {
			this.newsList = addDayLabels(newsItems);
			this.setupAdapter(this.newsList, this.extraNewsList);
		} else {
			ArrayList<News> newsAll = clearDayLabels(this.newsList);
			newsAll.addAll(newsItems);
			addDayLabels(newsAll);

			if (this.newsAdapter != null) {
				this.newsAdapter.notifyDataSetChanged();
			} else if (this.videoAdapter != null) {
				this.videoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does nothing while the fragment is detached; types 1 and 2 ignore focusItems.
	 */
	protected void setupAdapter(ArrayList<News> newsItems, ArrayList<News> focusItems) {
		FragmentActivity a = getActivity();
		if (a != null) {
			if (isTypeOne() || isTypeTwo()) {
				this.newsAdapter = new NewsListAdapter(a, newsItems, this.command);
				this.listView.setAdapter(this.newsAdapter);
			} else {
				this.videoAdapter = new NewsAdapter(a, newsItems, focusItems, this,
						this.listType, this.command);
				this.listView.setAdapter(this.videoAdapter);
			}
			listView.setVisibility(View.VISIBLE);
		}
	}

	public void setLoadingVisible(boolean visible) {
		this.loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Example: with page 3 and totalPages 2 no request is sent, and onRefreshComplete is posted so
	 * it runs after this callback returns.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pull up
		if (this.page <= this.totalPages) {
			this.isRefreshing = false;
			requestPage(this.page, 20);
		} else {
			this.listView.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Passing false also closes the pull-to-refresh indicator.
	 */
	protected void setLoading(boolean loading) {
		this.isLoading = loading;
		if (!isLoading) {
			this.listView.onRefreshComplete();
		}
		setLoadingVisible(isLoading);
	}

	protected boolean isLoadingState() {
		return this.isLoading;
	}

	/**
	 * With no command, both the spinner and the reload layout stay hidden and nothing is
	 * requested. sensorManager and orientationListener are created here because onPause and
	 * onResume use them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readArguments();
		this.listView.setMode(Mode.BOTH);
		this.listView.setOnRefreshListener(this);
		this.listView.setOnItemClickListener(this);
		// Set custom progress bar graphics
		this.listView.getLoadingLayoutProxy().setLoadingDrawable(
				this.getResources().getDrawable(R.drawable.snow_progress));

		if (TextUtils.isEmpty(this.command)) {
			Toast.makeText(this.getActivity(), R.string.e_no_cmd,
					Toast.LENGTH_LONG).show();
			setLoadingVisible(false);
			setReloadVisible(false);
		} else {
			setLoadingVisible(true);
			setReloadVisible(false);
			loadOrFetch();
		}

		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		orientationListener = new JCVideoPlayer.JCAutoFullscreenListener();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_list, null);
		this.listView = (PullToRefreshListView) view.findViewById(R.id.list);
		if (this.isTypeOne()) {
			this.listView.getRefreshableView().setDividerHeight(0);
			this.listView.getRefreshableView().setSelector(
					new ColorDrawable(Color.TRANSPARENT));
		}
		this.fullScreenLayout = (RelativeLayout) view
				.findViewById(R.id.full_screen);
		this.loadingView = view.findViewById(R.id.list_loading_view);
		this.reloadLayout = view.findViewById(R.id.reload_layout);
		this.reloadText = (TextView) view.findViewById(R.id.reload_tv);
		this.reloadButton = view.findViewById(R.id.reload_bt);
		// Checks the network before retrying page 1, and shows a toast instead when there is none.
		this.reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					setReloadVisible(false);
					setLoading(true);
					requestPage(1, 20);
				} else {
					AppUtils.showNoNetworkToast(getActivity());
				}
			}
		});

		return view;
	}

	/**
	 * Cancels only the latest request, so replies from a view that no longer exists are dropped.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (this.requestTask != null) {
			this.requestTask.cancel(true);
		}
	}

	/**
	 * Saves the scroll position after opening the item so onResume can restore it on return.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		ListView list = this.listView.getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		News selectedNews = (News) adapter.getItem(position);
		openNews(this.getActivity(), selectedNews, this.command, this.keyId);
		this.savedListState = list.onSaveInstanceState();
	}

	/**
	 * The sensor listener is unregistered here and registered again in onResume, so the two calls
	 * stay paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(orientationListener);
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.savedListState != null) {
			this.listView.getRefreshableView().onRestoreInstanceState(
					savedListState);
		}
		this.savedListState = null;

		// Resumes the player that videoAdapter reports as current, if any.
		if (this.videoAdapter != null && this.videoAdapter.getCurrentPlayer() != null) {
			this.videoAdapter.getCurrentPlayer().resume();
		}

		final Sensor accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(orientationListener,
				accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Stored under "listState" and read back in onViewStateRestored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.listView != null && this.listView.getRefreshableView() != null) {
			
			this.savedListState = this.listView.getRefreshableView()
					.onSaveInstanceState();
			outState.putParcelable("listState", this.savedListState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (this.videoAdapter != null && this.videoAdapter.getCurrentPlayer() != null) {
			this.videoAdapter.getCurrentPlayer().pause();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			this.savedListState = savedInstanceState
					.getParcelable("listState");
		}
	}

	/**
	 * Stops all video playback whenever the fragment is reported as not visible to the user.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			JCVideoPlayer.releaseAllVideos();
		}
	}
}
