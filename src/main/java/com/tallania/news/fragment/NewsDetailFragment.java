/*
 * Shows one news article in a web view that sits in a list header, with related news or diary
 * entries listed below it. onActivityCreated reads the news, key id and command that newInstance
 * stored, then loadContent either renders the content the news already carries or fetches the
 * detail first; in both cases fetchList then requests the related list. Every request reports to
 * onResult, which branches on its command string, binds views and clears the shared loading flag.
 * The task field holds the latest request, which onResult checks for cancellation and
 * onDestroyView cancels. A successful like stores a MyLove row, which bindDetail looks up to show
 * the article as already liked.
 */
package com.tallania.news.fragment;

import android.annotation.SuppressLint;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.tallania.news.AlbumActivity;
import com.tallania.news.App;
import com.tallania.news.GIFActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.NewsAdapter;
import com.tallania.news.adapter.NewsDiaryAdapter;
import com.tallania.news.adapter.NewsDiaryAdapter.NewsDiaryCallback;
import com.tallania.news.adapter.NewsExpandableAdapter.NewsClickListener;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.Diary;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;
import com.tallania.news.player.MusicPlayerActivity;
import com.tallania.news.player.PlayerActivity2;
import com.tallania.news.share.ShareHelper;
import com.tallania.news.view.VideoChromeClient;
import com.tallania.news.view.VideoEnabledWebView;
import org.fenvedor.library.db.DbHelper;
import org.fenvedor.library.http.NetworkUtil;
import org.fenvedor.library.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own listener for clicks, diary taps, news clicks and HTTP results, so each request
 * started here reports back to onResult with its command string.
 */
public class NewsDetailFragment extends BaseFragment implements OnClickListener, OnItemClickListener, NewsDiaryCallback,
		NewsClickListener, HttpCallback {

	/**
	 * Holds only the most recently started request; each fetch or like replaces it, so onResult's
	 * cancel check and onDestroyView's cancel both apply to that latest one.
	 */
	protected HttpTask task;
	private DbHelper database;

	private VideoEnabledWebView webView;
	private VideoChromeClient chromeClient = null;

	private View listLoadingView;
	private View reloadLayout;
	private TextView reloadTv;
	private TextView titleTv ;
	private TextView dateTv;

	/**
	 * Set through setLoadingState; fetchDetail does nothing while it is true, and onResult clears
	 * it after each response.
	 */
	private boolean loading;

	protected ArrayList<News> newsList = new ArrayList<News>();
	private ArrayList<Diary> diaryList = new ArrayList<Diary>();
	private ListView listView;

	private View headerView;
	private News news;
	private String keyId;

	private NewsDiaryAdapter diaryAdapter;
	private NewsAdapter newsAdapter;

	private ImageView sizeBtn;
	private TextView loveTv;
	private TextView visitTv;
	private TextView recommendTv;

	private ImageView loveBtn;

	private View reloadBt;

	/**
	 * True once the article is found in the MyLove table or a like post succeeds; while true the
	 * like button only shows a toast instead of posting again.
	 */
	private boolean loved;
	private View shareBtn;
	private View sizeLayout;

	/**
	 * The three keys must match the ones read back in onActivityCreated; the news parcel is needed
	 * because loadContent reads its content straight away.
	 */
	public static NewsDetailFragment newInstance(News news, String keyId, String apiMethod) {
		NewsDetailFragment fragment = new NewsDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("news", news);
		bundle.putString("cmd", apiMethod);
		bundle.putString("keyid", keyId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * All five buttons share one listener, and the fragment's onClick tells them apart by view id.
	 */
	public static void setSizeClickListeners(View layout, View.OnClickListener listener) {
		layout.findViewById(R.id.size_1).setOnClickListener(listener);
		layout.findViewById(R.id.size_2).setOnClickListener(listener);
		layout.findViewById(R.id.size_3).setOnClickListener(listener);
		layout.findViewById(R.id.size_default).setOnClickListener(listener);
		layout.findViewById(R.id.btn_close).setOnClickListener(listener);
	}

	private void setTextSize(TextSize textSize) {
		this.webView.getSettings().setTextSize(textSize);
	}

	/**
	 * Insert failures are logged and swallowed, so a successful like still shows as liked even if
	 * its row was not stored; bindDetail would then not find it on a later visit.
	 */
	private void saveRecord(Object record) {
		try {
			database.insert(record);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("NewsDetailFragment", "error in saveRecord " + e.getMessage());
		}
	}

	/**
	 * Builds a new list holding only TYPE_CONTENT items in their original order, for example
	 * [content, video, content] gives the two content items.
	 */
	private ArrayList<News> filterNews(ArrayList<News> newsList) {
		ArrayList<News> list = new ArrayList<News>();
		for (int i = 0; i < newsList.size(); i++) {
			News news = newsList.get(i);
			if (news.getType() == News.TYPE_CONTENT) {
				list.add(news);
			}
		}
		return list;
	}

	/**
	 * Marks the first diary of each run of same-date entries so the adapter can show a day
	 * heading; only neighbouring entries are compared, so the list is expected in date order.
	 * Calendar.MONTH counts from zero, hence month + 1. Example: 3 Mar 09:00, 3 Mar 15:00, 4 Mar
	 * 08:00 marks the first and third. The same list is changed in place and returned.
	 */
	private ArrayList<Diary> fillDays(ArrayList<Diary> diaryList) {
		Calendar calendar = Calendar.getInstance();
		int lastDay = 0;
		int lastMonth = 0;
		int lastYear = 0;

		for (int i = 0; i < diaryList.size(); i++) {
			Diary diary = diaryList.get(i);
			calendar.setTimeInMillis(diary.getDate());
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			if (lastYear != year || lastMonth != month || day != lastDay) {
				diary.showDay(year, month + 1, day);
				lastDay = day;
				lastMonth = month;
				lastYear = year;
			}
		}

		return diaryList;
	}

	/**
	 * Content already present is shown at once and the list requested; otherwise the detail
	 * request runs first and onResult binds it and then requests the list, so the article is only
	 * rendered once it has content.
	 */
	private void loadContent() {
		String content = news.getContent();
		if (content != null && !content.equals("")) {
			setLoadingVisible(false);
			fetchList(1, 10);
			bindDetail();
		} else {
			fetchDetail();
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the reload layout's space in the layout.
	 */
	private void setReloadVisible(boolean visible) {
		reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Like and visit counts are shown only when the server supplied them; otherwise those views
	 * keep their layout visibility.
	 */
	private void bindDetail() {
		titleTv.setText(this.news.getTitle());
		dateTv.setText(this.news.getDateString());

		if (this.news.getLove() != null) {
			loveTv.setText("点赞：" + this.news.getLove());
			loveTv.setVisibility(View.VISIBLE);
		}

		if (this.news.getVisit() != null) {
			visitTv.setText("阅读：" + this.news.getVisit());
			visitTv.setVisibility(View.VISIBLE);
		}

		// The id is escaped as a SQL string literal before it goes into the where clause; a found
		// row makes the button start pressed, while no row leaves loved as it was.
		if (database.queryOne(MyLove.class, "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.news.getId()))) != null) {
			loveBtn.setImageResource(R.drawable.digup_tabbar_pressed);
			loved = true;
		}

		String html = AppUtils.buildArticleHtml(news.getTitle(), news.getFrom(), news.getDateString(), news.getContent(),
				18);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// This client toggles the loading view around page loads and adds image click and
		// long-click handling once a page finishes.
		webView.setWebViewClient(new DetailWebViewClient());
	}

	/**
	 * Because of the loading guard, repeated reload taps cannot start overlapping detail requests;
	 * onResult clears the flag whether the request succeeded or failed. The URL carries the news
	 * id and its type as a string.
	 */
	private void fetchDetail() {
		if (!isLoading()) {
			setLoadingState(true);
			setLoadingVisible(true);
			task = new HttpTask("getdetail", this, null, null, 0);
			String url = ApiUrls.serverTypedUrl("getdetail", news.getId(), news.getType() + "");
			task.startRequest(url);
		}
	}

	private String cmd;

	/**
	 * A command from the arguments wins; when it is missing or empty, a key id selects getnewslist
	 * and no key id selects gethomelist. The choice is stored in the field, so later calls and
	 * openNews reuse it. Example: an empty cmd with keyId "12" requests getnewslist, page 1, 10
	 * items.
	 */
	protected void fetchList(int pageIndex, int pageSize) {
		if (cmd == null || cmd.equals("")) {
			cmd = "getnewslist";
			if (keyId == null || keyId.equals("")) {
				cmd = "gethomelist";
			}
		}
		task = new HttpTask(cmd, this, null, null, 0);
		String url = ApiUrls.serverPagedUrl(cmd, keyId, pageIndex, pageSize);
		task.startRequest(url);
	}

	/**
	 * Marks the item read before dispatching on its type: article-like types open in MainActivity2
	 * with this fragment's command, the other listed types go to their own activities, and an
	 * unlisted type gets only the read mark. A null item is ignored.
	 */
	public void openNews(FragmentActivity activity, News n, String keyId) {
		if (n == null) {
			return;
		}
		n.setReaded(1);
		switch (n.getType()) {
		case News.TYPE_CONTENT:
		case News.TYPE_AD:
		case News.TYPE_SUBJECT:
		case News.TYPE_WEB:
		case News.TYPE_VIDEO_LIST:
		case News.TYPE_CONTENT_DIARY:
			MainActivity2.start(activity, cmd, n, keyId);
			return;
			
		case News.TYPE_AUDIO:
			MusicPlayerActivity.start(activity, n);
			return;
			
		case News.TYPE_ALBUM:
			AlbumActivity.start(activity, n);
			return;
			
		case News.TYPE_LIVE:
			// One specific live id plays in PlayerActivity2; any other live item is retyped as
			// TYPE_WEB on the passed object itself and opened as a web page with no command.
			if(n.getId().equals("b653f05fafa40205")) {
				PlayerActivity2.start(activity, n, null , keyId);
			}else{
				n.setType(News.TYPE_WEB);
				MainActivity2.start(activity,null, n,keyId);
			}
			return;
			
		case News.TYPE_VIDEO:
			
			PlayerActivity2.start(activity, n, null , keyId);
			return;

		case News.TYPE_MAGMA:
			GIFActivity.start(activity, n);
			return;
		}

	}

	@Override
	public void onNewsClick(News news) {
		openNews(getActivity(), news, keyId);
	}

	/**
	 * The reply is handled in onResult's postlove branch, which sets loved and stores the MyLove
	 * row only on success, so a failed post can be tried again.
	 */
	public void postLove(String newsId) {
		task = new HttpTask("postlove", this, null, null, 0);
		String url = ApiUrls.userTypedUrl("postlove", newsId, null);
		task.startRequest(url);
	}
	
	/**
	 * The cancel check reads the task field, so it reflects the latest request rather than
	 * necessarily the one this reply belongs to; once that request is cancelled, every reply is
	 * dropped before views are touched.
	 */
	@Override
	public void onResult(String cmd, String response, int statusCode, int requestId) {
		if (task.isCancelled()) {
			return;
		}
		if (cmd.equals("getdetail")) {
			// The current news object is handed to the parser, and on success bindDetail renders
			// from that same object.
			ApiResult result = ResponseParser.parseNewsDetail(response, statusCode, news);
			if (result.isSuccess()) {
				bindDetail();
				fetchList(1, 10);
			} else {
				String msg = result.getErrorMessage();
				// An empty error message leaves the reload text as it was.
				if (!msg.equals("")) {
					reloadTv.setText(msg);
				}
				setReloadVisible(true);
			}
		} else if (cmd.equals("postlove")) {
			ApiResult result = ResponseParser.parseStatus(response, statusCode);
			if (result.isSuccess()) {
				loved = true;
				saveRecord(new MyLove(news.getId()));
				Toast.makeText(getActivity(), "已赞", Toast.LENGTH_SHORT).show();
				loveBtn.setImageResource(R.drawable.digup_tabbar_pressed);
				
			} else {
				// A failed post resets the button image and clears loved so another tap posts
				// again.
				loveBtn.setImageResource(R.drawable.digup_tabbar_normal);
				loved = false;
				// 提示失败
				String msg = result.getErrorMessage();
				if (!msg.equals("")) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (cmd.equals("getnewslist")) {
			ArrayList<News> list = new ArrayList<News>();
			ApiResult result = ResponseParser.parseNewsPage(response, statusCode, list, new ArrayList<News>());
			if (result.isSuccess()) {
				// newsList keeps the unfiltered response; filterNews only narrows what the adapter
				// shows, so the recommend header below counts items that may not be displayed.
				newsList = list;
				// This branch passes "gethomelist" to the adapter rather than the command that was
				// sent.
				showNews(list, "gethomelist");
				setLoadingState(false);
			} else {
				reloadTv.setText("加载失败");
				// The reload layout appears only when there is no article; with an article
				// present, a failed list just sets the text and the layout stays hidden.
				if (news == null) {
					setReloadVisible(true);
				}
			}
		} else if (cmd.equals("getdiarylist")) {
			ArrayList<Diary> list = new ArrayList<Diary>();
			ApiResult result = ResponseParser.parseDiaries(response, statusCode, list);
			if (result.isSuccess()) {
				diaryList = list;
				showDiaries(list);
				setLoadingState(false);
			} else {
				reloadTv.setText("加载失败");
				if (news == null) {
					setReloadVisible(true);
				}
			}

		} else if (cmd.equals("gethomelist")) {
			ArrayList<News> list = new ArrayList<News>();
			ApiResult result = ResponseParser.parseNewsPage(response, statusCode, list, new ArrayList<News>());
			if (result.isSuccess()) {
				newsList = list;
				showNews(list, cmd);
				setLoadingState(false);
			} else {
				reloadTv.setText("加载失败");
				if (news == null) {
					setReloadVisible(true);
				}
			}
		}

		// The recommend header shows when either stored list has entries; with both empty, such as
		// after a failed first list request, it is set to GONE.
		if (newsList.size() == 0 && diaryList.size() == 0) {
			recommendTv.setVisibility(View.GONE);
		} else {
			recommendTv.setVisibility(View.VISIBLE);
		}
		// Clears the loading flag too, so the reload button can fetch the detail again after a
		// failure.
		setLoadingState(false);
	}

	/**
	 * Returns early when the fragment is detached, since the adapter needs an activity. The header
	 * is added before setAdapter, which older ListView versions require. Diary taps go to this
	 * fragment's onItemClick.
	 */
	protected void showDiaries(ArrayList<Diary> diaryList) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		diaryAdapter = new NewsDiaryAdapter(activity, news, fillDays(diaryList), this);
		listView.addHeaderView(headerView);
		listView.setAdapter(diaryAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * The web view header joins the list only here or in showDiaries, so the article appears once
	 * the related list has loaded.
	 */
	protected void showNews(ArrayList<News> newsList, String cmd) {
		newsAdapter = new NewsAdapter(this.getActivity(), filterNews(newsList), null, this, 0, cmd);
		listView.addHeaderView(headerView);
		listView.setAdapter(newsAdapter);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With a header added, ListView hands back a wrapping adapter whose positions
				// include the header, so position matches getItem here; the header row gives null,
				// which openNews ignores.
				News news = (News) listView.getAdapter().getItem(position);
				openNews(getActivity(), news, keyId);
			}
		});
	}

	/**
	 * JavaScript is turned on at both page start and finish. The image click script is injected
	 * again after each finished load, because a newly loaded page does not keep script injected
	 * into an earlier one.
	 */
	private class DetailWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			setLoadingVisible(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			setLoadingVisible(false);
			super.onPageFinished(view, url);
			webView.injectImageClickScript();
			webView.enableImageLongClick();
		}

		/**
		 * The base implementation returns false, so links load inside this same web view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	/**
	 * The web view, like and visit counts and recommend header live in a separate header layout
	 * rather than in root, and the title and date views in root start hidden. The inflated header
	 * has no parent until showNews or showDiaries adds it to the list.
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		database = App.getInstance().getDbHelper();
		View root = inflater.inflate(R.layout.fragment_news_detail, null);
		titleTv = (TextView) root.findViewById(R.id.title);
		dateTv = (TextView) root.findViewById(R.id.date);

		headerView = inflater.inflate(R.layout.list_item_webview, null);
		webView = (VideoEnabledWebView) headerView.findViewById(R.id.web_news);
		loveTv = (TextView) headerView.findViewById(R.id.loveTv);
		visitTv = (TextView) headerView.findViewById(R.id.visitTv);
		recommendTv = (TextView) headerView.findViewById(R.id.tuijian);

		titleTv.setVisibility(View.GONE);
		dateTv.setVisibility(View.GONE);

		sizeBtn = (ImageView) root.findViewById(R.id.btn_size);
		loveBtn = (ImageView) root.findViewById(R.id.btn_love);
		shareBtn = root.findViewById(R.id.btn_share);
		shareBtn.setVisibility(View.VISIBLE);

		loveBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		listView = (ListView) root.findViewById(R.id.list);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		// LOAD_NO_CACHE makes the web view load resources such as article images from the network
		// rather than its cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setUseWideViewPort(false);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadWithOverviewMode(true);

		View nonVideoLayout = root.findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) root.findViewById(R.id.video_layout);
		chromeClient = new VideoChromeClient(nonVideoLayout, videoLayout);
		webView.setWebChromeClient(chromeClient);

		sizeLayout = root.findViewById(R.id.size_layout);
		sizeLayout.setVisibility(View.GONE);
		setSizeClickListeners(sizeLayout, this);
		listLoadingView = root.findViewById(R.id.list_loading_view);
		reloadLayout = root.findViewById(R.id.reload_layout);
		reloadTv = (TextView) root.findViewById(R.id.reload_tv);

		// Cycles NORMAL, LARGER, LARGEST and back to NORMAL; any other current size restarts at
		// NORMAL.
		sizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.getSettings().getTextSize() == TextSize.NORMAL) {
					setTextSize(TextSize.LARGER);
				} else if (webView.getSettings().getTextSize() == TextSize.LARGER) {
					setTextSize(TextSize.LARGEST);
				} else {
					setTextSize(TextSize.NORMAL);
				}
			}
		});

		reloadBt = root.findViewById(R.id.reload_bt);
		// With no network the tap only shows a toast and the reload layout stays up; while a load
		// is running, fetchDetail ignores the call.
		reloadBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					setReloadVisible(false);
					fetchDetail();
				} else {
					AppUtils.showNoNetworkToast(getActivity());
				}
			}
		});

		return root;
	}

	public void setLoadingVisible(boolean visible) {
		listLoadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	protected boolean isLoading() {
		return loading;
	}

	public News getNews() {
		return news;
	}

	/**
	 * Keeps the flag and the loading view in step; callers that only want the view use
	 * setLoadingVisible.
	 */
	protected void setLoadingState(boolean isLoading) {
		this.loading = isLoading;
		setLoadingVisible(isLoading);
	}

	/**
	 * Arguments are read here, after onCreateView, because loadContent and the replies it triggers
	 * write to views built there. Both the loading and reload views are hidden first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		StatsTracker.instance.trackPage(123, "NewsDetailFragment");
		news = getArguments().getParcelable("news");
		keyId = getArguments().getString("keyid");
		cmd = getArguments().getString("cmd");
		setLoadingVisible(false);
		setReloadVisible(false);
		loadContent();
	}

	/**
	 * size_1 and size_default both select NORMAL, and btn_close only hides the size layout. Share
	 * passes the same news object that is bound on screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.size_1:
			setTextSize(TextSize.NORMAL);
			break;
		case R.id.size_2:
			setTextSize(TextSize.LARGER);
			break;
		case R.id.size_3:
			setTextSize(TextSize.LARGEST);
			break;
		case R.id.size_default:
			setTextSize(TextSize.NORMAL);
			break;
		case R.id.btn_close:
			sizeLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_love:
			if (loved) {
				Toast.makeText(getActivity(), "已赞", Toast.LENGTH_SHORT).show();
			} else {
				postLove(news.getId());
			}
			break;
		case R.id.btn_share:
			ShareHelper.shareNews(getActivity(), App.getInstance().wxApi, getNews());
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Failures of the reflective call are only printed, so the fragment still resumes.
	 */
	@Override
	public void onResume() {
		// 如果api版本小于11，就不用操心这件事了
		if (webView != null && Build.VERSION.SDK_INT >= 11) {
			// 因为onResume方法是API 11加入的，所以in order to be backward compatible我们用反射去调用view的onResume方法
			try {
				webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		if (webView != null && Build.VERSION.SDK_INT >= 11) {
			// 因为onPause方法是API
			// 11加入的，所以inorder to be backward compatible我们用反射去调用view的onPause方法
			try {
				webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	/**
	 * The null check covers a fragment whose view was never created.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Tell the videoView to close and release it's resources before the
		// activity is shutdown .
		if (webView != null) {
			webView.reload();
			webView.destroy();
		}
	}

	/**
	 * Only the request held in task is cancelled; afterwards onResult drops any reply, since it
	 * checks this same field.
	 */
	@Override
	public void onDestroyView() {
		if (task != null) {
			task.cancel(true);
		}

		super.onDestroyView();
	}

	/**
	 * This handler is registered only by showDiaries, so the list's items here are Diary objects.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same position rule as the news list: the header gives no item and opens nothing. Each
		// diary is turned into a News before it is opened.
		Diary diary = (Diary) listView.getAdapter().getItem(position);
		if (diary != null) {
			openNews(getActivity(), diary.toNews(), keyId);
		}
	}
}
