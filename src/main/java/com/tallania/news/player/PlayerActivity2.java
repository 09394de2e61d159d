/*
 * Plays one news item's stream in a JCVideoPlayer view and shows a list of related news below it.
 * Callers use start or startPlayerWithVideo, which pack the item, a list command and a key
 * id into the intent. onCreate binds the views, then initFromIntent sends two HttpTasks: one for
 * the related list and one for the item's detail. Both answers return through onResult, which
 * branches on the command string. A detail answer builds a VideoInfo and starts playback; a list
 * answer fills the adapter. Tapping a row replays that item through the same detail request, and
 * likes are kept locally as MyLove rows.
 */
package com.tallania.news.player;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tallania.news.App;
import com.tallania.news.adapter.NewsAdapter;
import com.tallania.news.adapter.NewsExpandableAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;
import com.tallania.news.share.ShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.fenvedor.library.db.DbHelper;
import org.fenvedor.library.http.NetworkUtil;
import org.fenvedor.library.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlayerActivity2 extends AppCompatActivity implements AdapterView.OnItemClickListener,
		NewsExpandableAdapter.NewsClickListener, HttpTask.HttpCallback {

	/**
	 * If the item already has a video url, a VideoInfo is built here and sent under "videoinfo",
	 * with the item under "staticnews". Otherwise the item goes under "news". Either way
	 * initFromIntent still sends the detail request.
	 */
	public static void start(Context context, News news, String cmd, String keyId) {
		App.getInstance().setReady(false);
		if (!TextUtils.isEmpty(news.getVideourl())) {
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setUrl(news.getVideourl());
			videoInfo.setTitle(news.getTitle());
			videoInfo.setPicUrl(news.getPicurl());
			// Type 33 is treated as live here and in onResult; playVideo then turns on live mode
			// and hides the info arrow.
			if (news.getType() == News.TYPE_LIVE) {
				videoInfo.setLive(1);
			}
			startPlayerWithVideo(context, videoInfo, news, cmd, keyId);
			return;
		}
		Intent intent = new Intent(context, PlayerActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("news", news);
		bundle.putString("cmd", cmd);
		bundle.putString("keyid", keyId);
		intent.putExtras(bundle);
		context.startActivity(intent);
		// The slide transition is applied only when the caller is an activity; other contexts get
		// the default transition.
		if (context instanceof FragmentActivity)
		{
			((FragmentActivity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public static void startPlayerWithVideo(Context context, VideoInfo videoInfo,
			News news, String cmd, String keyId) {
		Intent intent = new Intent(context, PlayerActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putString("cmd", cmd);
		bundle.putString("keyid", keyId);
		bundle.putSerializable("videoinfo", videoInfo);
		bundle.putParcelable("staticnews", news);
		intent.putExtras(bundle);
		context.startActivity(intent);
		if (context instanceof FragmentActivity)
		{
			((FragmentActivity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	// Static data
	private News staticNews;
	// Live news intent
	private News news;
	// Video src info
	private VideoInfo videoInfo;

	// Recommend list data
	protected ArrayList<News> newsList = new ArrayList<News>();
	private ArrayList<News> pendingList = new ArrayList<News>();

	// Recommend list stuff
	private ListView listView;
	private NewsAdapter newsAdapter;
	private View listLoadingView;
	// List loading flag
	private boolean isLoading;

	// Request stuff
	private long savedPosition = 0;
	/**
	 * The list command from the intent. loadList picks the url by it, and the list task is tagged
	 * with it.
	 */
	private String command;
	/**
	 * The key id from the intent. The value "382611" swaps which url builder loadVideoDetail uses.
	 */
	private String keyId;

	// Ui stuff
	private boolean isInfoExpanded = false;

		// Ui stuff
	private TextView authorView;
	private TextView visitView;
	private TextView loveView;
	private TextView timeView;
	private TextView fromView;

	private ImageView hideButton;
	private ImageView loveButton;
	private ImageView shareButton;
	private ImageView sizeButton;

	// Logic stuff
	private JCVideoPlayerStandard videoPlayer;
	/**
	 * True once a MyLove row exists for the item or a postlove succeeds. The like button sends a
	 * request only while this is false.
	 */
	private boolean isLoved;
	private TextView titleView;
	private ImageButton backButton;
	private int playListPos;
	private LinearLayout infoLayout;

	// Reload stuff
	private View reloadLayout;
	private TextView reloadText;
	private View reloadButton;

	/**
	 * Acts only outside release builds and when the detail request failed. It then forces
	 * the result to success and puts a fixed test stream and title on the item, so onResult goes
	 * on to play it.
	 */
	private void fallbackToTestVideo(ResponseParser.ApiResult apiResult, News news) {
		if (!App.isRelease && !apiResult.isSuccess()) {
			apiResult.code = 200;
			news.setVideourl("http://asp.cntv.lxdns.com/asp/hls/450/0303000a/3/default/e74278c505174b128d0fa7315f830db9/450.m3u8");
			news.setTitle("测试视频");
		}
	}

	/**
	 * 数据库保存
	 */
	private DbHelper dbHelper;

	/**
	 * Any failure is logged and swallowed, so the caller carries on as if the row were stored.
	 */
	private void saveRecord(Object record) {
		try {
			dbHelper.ensureOpen();
			dbHelper.insert(record);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("PlayerActivity2", "error in saveRecord " + e.getMessage());
		}
	}

	/**
	 * Keeps only type 0 items, in their order, so items of other types such as 3 and 33 never
	 * reach the related list. An empty input gives an empty list.
	 */
	private ArrayList<News> filterNormalNews(ArrayList<News> newsList) {
		ArrayList<News> filtered = new ArrayList<News>();
		for (int i = 0; i < newsList.size(); i++) {
			if (newsList.get(i).getType() == News.TYPE_VIDEO) {
				filtered.add(newsList.get(i));
			}
		}
		return filtered;
	}

	/**
	 * Looks for a MyLove row whose id equals the current item's id, escaped as a SQL string
	 * literal, and sets both the flag and the button image from the result. staticNews must be set
	 * before this runs.
	 */
	private void refreshLoveState() {
		dbHelper.ensureOpen();
		if (dbHelper.queryOne(MyLove.class,
				"id=" + DatabaseUtils.sqlEscapeString(String.valueOf(staticNews.getId()))) != null) {
			loveButton.setImageResource(R.drawable.digup_tabbar_pressed);
			isLoved = true;
		} else {
			isLoved = false;
			loveButton.setImageResource(R.drawable.digup_tabbar_normal);
		}
	}

	/**
	 * A null or empty date or author hides its view, while a missing source falls back to the app
	 * name.
	 */
	private void showNewsInfo(News newsObj) {
		if (newsObj.getDateString() != null && !newsObj.getDateString().equals("")){
			timeView.setText(newsObj.getDateString() + "发布");
			timeView.setVisibility(View.VISIBLE);
		} else {
			timeView.setVisibility(View.GONE);
		}
		
		if (newsObj.getAuthor() != null && !newsObj.getAuthor().equals("")){
			authorView.setText("作者：" + newsObj.getAuthor());
			authorView.setVisibility(View.VISIBLE);
		} else {
			authorView.setVisibility(View.GONE);
		}
		
		if (newsObj.getFrom() != null && !newsObj.getFrom().equals("")){
			fromView.setText("来自：" + newsObj.getFrom());
		} else {
			fromView.setText("来自：" + getText(R.string.app_name));
		}

		// 阅读和点赞不显示
		if (newsObj.getVisit() != null && !newsObj.getVisit().equals("")){
			// Both branches keep the view hidden; the text is set but not shown.
			visitView.setVisibility(View.GONE);
			visitView.setText("阅：" + news.getVisit());
		} else {
			visitView.setVisibility(View.GONE);
		}

		// 阅读和点赞不显示
		if (newsObj.getLove() != null && !newsObj.getLove().equals("")){
			loveView.setVisibility(View.GONE);
			loveView.setText("点赞：" + news.getLove());
		} else {
			loveView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the extras, shows the loading state, then starts the list request and the detail
	 * request. Both are in flight at once, and onResult handles them in whichever order they
	 * arrive. The reload button calls this again, so it rereads the intent and ignores any item
	 * chosen since through playNews.
	 */
	private void initFromIntent(Bundle savedInstanceState) {
		// Init messages from intent
		Intent intent = getIntent();

		videoInfo = (VideoInfo)intent.getSerializableExtra("videoinfo");
		playListPos = intent.getIntExtra("VideoPlayListPos", 0);
		command = intent.getStringExtra("cmd");
		keyId = intent.getStringExtra("keyid");
		news = intent.getParcelableExtra("news");
		staticNews = intent.getParcelableExtra("staticnews");

		setLoading(true);
		setReloadVisible(false);

		loadList();

		// An item under "news" wins and is copied into staticNews; otherwise the one under
		// "staticnews" is used. At least one must be present because loadVideoDetail reads news.
		if (news != null) {
			staticNews = news;
			loadVideoDetail();
		}
		else {
			news = staticNews;
			loadVideoDetail();
		}

		refreshLoveState();
	}

	private void loadList() {
		String url = null;
		// A pushed news or an article's related item comes without a command and gets the home
		// list. For example, getlivelist with key 12 builds a gethomelist url for page 1 with 10
		// items.
		if (command == null) {
			command = "gethomelist";
		}
		if (command.equals("getlivelist")) {
			url = ApiUrls.serverPagedUrl("gethomelist",
					keyId, 1, 10);
		}
		else if (command.equals("getdiarylist")) {
			url = ApiUrls.serverPagedUrl(command,
					keyId, 1, 10);
		} else if (command.equals("getlist")) {
			// getlist is served by the alt server (as NewsListFragment2 requests it), for the key id
			// "382611" and any other.
			if (keyId != null && keyId.equals("382611")) {
				url = ApiUrls.altServerPagedUrl(command, keyId, 1, 10);
			} else {
				url = ApiUrls.altServerPagedUrl(command, keyId, 1, 10);
			}
		} else {
			url = ApiUrls.serverPagedUrl(command,
					keyId, 1, 10);
		}


		// The task is tagged with the intent's command, not the url's command name, and onResult
		// branches on that tag.
		requestTask = new HttpTask(command,
				this, null, null, 0);
		requestTask.startRequest(url);
	}

	/**
	 * Switches the screen to another item. Both item fields point to it, the like state is reread,
	 * and a new detail request goes out. The current video keeps playing until playVideo releases
	 * it.
	 */
	private void playNews(News news) {
		this.news = news;
		this.staticNews = news;
		refreshLoveState();
		loadVideoDetail();
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the hidden reload area keeps its space in the layout.
	 */
	private void setReloadVisible(boolean visible) {
		reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Every request overwrites this field, so it holds only the most recently started task.
	 */
	private HttpTask requestTask;
	/**
	 * Type 3 items are requested with getaudio and all others with getvod. The type is sent as its
	 * decimal string, so type 33 becomes "33". The alt-server builder is the default here and key
	 * "382611" selects the other builder.
	 */
	private void loadVideoDetail() {
		String url = null;
		String cmd = "getvod";
		if (news.getType() == News.TYPE_AUDIO) {
			cmd = "getaudio";
		}
		requestTask = new HttpTask(cmd,
				this, null, null, 0);

		String id = news.getId();
		url = ApiUrls.altServerTypedUrl(cmd, id, news.getType() + "");
		if (keyId != null && keyId.equals("382611")) {
			url = ApiUrls.serverTypedUrl(cmd, id, news.getType() + "");
		}

		requestTask.startRequest(url);
	}

	/**
	 * Both branches share staticNews, which initFromIntent and playNews keep equal to news.
	 */
	private void shareNews() {
		if (news != null) {
			ShareHelper.shareNews(this, App.getInstance().wxApi, staticNews);
		} else {
			ShareHelper.shareNews(this, App.getInstance().wxApi, staticNews);
		}
	}

	/**
	 * Given to the Tencent SDK when a share activity returns. All three callbacks are empty, so
	 * share results are ignored.
	 */
	public IUiListener shareListener = new IUiListener() {

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwards the share activity's result to the Tencent SDK, which reports it to
		// shareListener.
		Tencent.onActivityResultData(requestCode, resultCode, intent, shareListener);
	}

	private long lastPlayTime = 0;
	/**
	 * Requires videoInfo to be set; onResult builds it just before calling. An empty url shows an
	 * error toast and posts message 8 to the handler after 1500 ms.
	 */
	void playVideo() {
		String videoUrl = videoInfo.getUrl();
		if (videoUrl == null || videoUrl.equals("")) {
			Toast.makeText(this, R.string.err_vod_url, Toast.LENGTH_LONG)
					.show();
			handler.sendEmptyMessageDelayed(8, 1500);
			return;
		}

		// Stops every player instance first, so a replay started by playNews does not leave the
		// previous stream running.
		JCVideoPlayer.releaseAllVideos();

		videoPlayer.setTitle(false);
		videoPlayer.setUp(videoUrl, 0,
				videoInfo.getTitle());
		Glide.with(this).load(videoInfo.getPicUrl()).centerCrop().into(videoPlayer.thumbImageView);

		// Live mode and the hidden arrow are switched on here for a live item, and off again for any
		// other.
		if (videoInfo.getLive() == 1) {
			videoPlayer.setIsLive(true);
			hideButton.setVisibility(View.GONE);
		} else {
			videoPlayer.setIsLive(false);
			hideButton.setVisibility(View.VISIBLE);
		}
		videoPlayer.startButton.performClick(); // 模拟一次点击 自动播放
	}

	/**
	 * With clockwise true the arrow turns from 180 to 0 degrees, and with false from 0 to 180,
	 * about its centre over 300 ms. setFillAfter keeps the final angle. The title click passes
	 * isInfoExpanded, so the first click (false) turns 0 to 180 and the next click turns it back.
	 */
	public void rotateArrow(ImageView arrowView, boolean clockwise) {
		float fromDegrees = 180.0f;
		float toDegrees = 0.0f;
		float centerX = arrowView.getWidth() / 2.0f;
		float centerY = arrowView.getHeight() / 2.0f;
		
		if (!clockwise) {
			fromDegrees = 0.0f;
			toDegrees = 180.0f;
		}
		
		RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
		anim.setDuration(300);
		anim.setFillAfter(true);
		arrowView.startAnimation(anim);
	}

	@Override
	public void onNewsClick(News news) {
		playNews(news);
	}

	/**
	 * The like flag and the local record are set only when onResult sees a successful postlove
	 * answer.
	 */
	public void postLove(String newsId) {
		requestTask = new HttpTask("postlove", this, null, null, 0);
		String url = ApiUrls.userTypedUrl("postlove", newsId, null);
		requestTask.startRequest(url);
	}

	/**
	 * Answers that arrive after finish() are dropped before any view is touched. Every other
	 * answer clears the loading state at the end, whatever branch it takes.
	 */
	@Override
	public void onResult(String cmd, String response, int code, int requestId) {
		if (isFinishing()) return;

		if (cmd.equals("getvod") || cmd.equals("getaudio")) {
			// parseVideo is given the current item, and on success the url, title and cover are
			// then read from that same item.
			ResponseParser.ApiResult apiResult = ResponseParser.parseVideo(
					response, code, news);
			fallbackToTestVideo(apiResult, news);
			if (apiResult.isSuccess()) {
				videoInfo = new VideoInfo();
				videoInfo.setUrl(news.getVideourl());
				videoInfo.setTitle(news.getTitle());

				// Set video cover from news item cover
				videoInfo.setPicUrl(news.getPicurl());
				if (news.getType() == News.TYPE_LIVE) {
					videoInfo.setLive(1);
				}

				titleView.setText(news.getTitle());
				showNewsInfo(news);
				playVideo();
				// Hide the list loading view on vod success
				setListLoading(false);
			} else {
				setReloadVisible(true);

				handler.sendEmptyMessageDelayed(8, 1500);
				Toast.makeText(this, R.string.err_load_vod, Toast.LENGTH_LONG)
						.show();
			}
		} else if (cmd.equals("gethomelist")) {
			// Related-list answers: only the first list passed to parseNewsPage reaches showList,
			// and the second is discarded. An empty error message leaves the reload text
			// unchanged.
			ArrayList<News> newsList = new ArrayList<News>();
			ResponseParser.ApiResult apiResult = ResponseParser.parseNewsPage(
					 response, code, newsList, new ArrayList<News>());
			if (apiResult.isSuccess()) {
				showList(newsList);
			} else {
				String message = apiResult.getErrorMessage();
				if (!message.equals("")) {
					reloadText.setText(message);
				}

				if (news == null && videoInfo == null) {
					setReloadVisible(true);
				}
			}
		}
		else if (cmd.equals("getvideolist")) {
			ArrayList<News> newsList = new ArrayList<News>();
			ResponseParser.ApiResult apiResult = ResponseParser.parseNewsPage(
					 response, code, newsList, new ArrayList<News>());
			if (apiResult.isSuccess()) {
				showList(newsList);
			} else {
				String message = apiResult.getErrorMessage();
				if (!message.equals("")) {
					reloadText.setText(message);
				}

				if (news == null && videoInfo == null) {
					setReloadVisible(true);
				}
			}
		}

		else if (cmd.equals("getlist")) {
			ArrayList<News> newsList = new ArrayList<News>();
			ResponseParser.ApiResult apiResult = ResponseParser.parseNewsPage(
					 response, code, newsList, new ArrayList<News>());
			if (apiResult.isSuccess()) {
				showList(newsList);
			} else {
				String message = apiResult.getErrorMessage();
				if (!message.equals("")) {
					reloadText.setText(message);
				}

				if (news == null && videoInfo == null) {
					setReloadVisible(true);
				}
			}
		}


		else if (cmd.equals("postlove")) {
			// On success the like is stored as a MyLove row keyed by the item id, so
			// refreshLoveState finds it later. On failure the button is reset and any server
			// message goes into the reload text.
			ResponseParser.ApiResult apiResult = ResponseParser.parseStatus(
					 response, code);
			if (apiResult.isSuccess()) {
				isLoved = true;
				saveRecord(new MyLove(staticNews.getId()));
				Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
				loveButton.setImageResource(R.drawable.digup_tabbar_pressed);
			} else {
				loveButton.setImageResource(R.drawable.digup_tabbar_normal);
				isLoved = false;
				String message = apiResult.getErrorMessage();
				if (!message.equals("")) {
					reloadText.setText(message);
				}
			}
		} else {
			// Any other tag, such as getlivelist or getdiarylist, is parsed as a news page in the
			// same way as the branches above.
			ArrayList<News> newsList = new ArrayList<News>();

			ResponseParser.ApiResult apiResult = ResponseParser.parseNewsPage(
					 response, code, newsList, new ArrayList<News>());
			if (apiResult.isSuccess()) {
				showList(newsList);
			} else {
				String message = apiResult.getErrorMessage();
				if (!message.equals("")) {
					reloadText.setText(message);
				}

				if (news == null && videoInfo == null) {
					setReloadVisible(true);
				}
			}
		}
		setLoading(false);
	}

	/**
	 * Filters twice: newsList keeps one filtered copy for onItemClick, and the adapter gets
	 * another with the same content. List positions therefore line up with newsList. A new adapter
	 * is built on every call.
	 */
	protected void showList(ArrayList<News> list) {
		newsList = filterNormalNews(list);
		newsAdapter = new NewsAdapter(this,
				filterNormalNews(list), null, this, 0, "gethomelist");
		listView.setAdapter(newsAdapter);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
	}

	public void setListLoading(boolean isLoading) {
		listLoadingView.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Stores the flag and shows or hides the list spinner to match it.
	 */
	protected void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		setListLoading(isLoading);
	}

	/**
	 * The player gets the back press first, for example to leave fullscreen. The activity closes
	 * with the reverse slide only when the player does not consume the press.
	 */
	@Override
	public void onBackPressed() {
		if (!JCVideoPlayer.backPress()) {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player2);

		dbHelper = App.getInstance().getDbHelper();

		infoLayout = (LinearLayout) findViewById(R.id.info_ly);
		infoLayout.setVisibility(View.GONE);

		hideButton = (ImageView) findViewById(R.id.btn_hide);

		loveButton = (ImageView) findViewById(R.id.btn_love);
		shareButton = (ImageView) findViewById(R.id.btn_share);
		sizeButton = (ImageView) findViewById(R.id.btn_size);

		listView = (ListView) findViewById(R.id.list);

		timeView = (TextView) findViewById(R.id.video_time);
		authorView = (TextView) findViewById(R.id.video_author);
		fromView = (TextView) findViewById(R.id.video_from);
		loveView = (TextView) findViewById(R.id.video_love);
		visitView = (TextView) findViewById(R.id.video_visit);

		backButton = (ImageButton) findViewById(R.id.paly_backBt);
		titleView = (TextView) findViewById(R.id.video_title);

		videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.jc);

		listLoadingView = findViewById(R.id.list_loading_view);
		reloadLayout = findViewById(R.id.reload_layout);
		reloadText = (TextView) findViewById(R.id.reload_tv);
		reloadButton = findViewById(R.id.reload_bt);
		// Retries only when a network is available, rerunning the whole intent flow; otherwise it
		// shows the no-network toast.
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtil.isNetworkAvailable(PlayerActivity2.this)) {
					setReloadVisible(false);
					setLoading(true);
					initFromIntent(savedInstanceState);
				} else {
					AppUtils.showNoNetworkToast(PlayerActivity2.this);
				}
			}
		});
		initFromIntent(savedInstanceState);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				onBackPressed();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareNews();
			}
		});

		// A like that is already recorded only shows a toast; otherwise a postlove request is sent
		// for staticNews.
		loveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoved) {
					Toast.makeText(PlayerActivity2.this, "已赞", Toast.LENGTH_SHORT).show();
				}
				else {
					postLove(staticNews.getId());
				}
			}
		});
		// Toggles the info panel and turns the arrow. isInfoExpanded is read before it is flipped,
		// so it gives the direction for the current click.
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateArrow(hideButton, isInfoExpanded);

				if (infoLayout.getVisibility() == View.GONE) {
					infoLayout.setVisibility(View.VISIBLE);
				} else {
					infoLayout.setVisibility(View.GONE);
				}

				if (isInfoExpanded) {
					isInfoExpanded = false;
				} else {
					isInfoExpanded = true;
				}
			}
		});

		// The accelerometer listener is registered in onResume and removed in onPause, so it runs
		// only while the screen is in the foreground.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorListener = new JCVideoPlayer.JCAutoFullscreenListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		staticNews = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes newsList, which showList filled with the same filtered items as the
		// adapter.
		playNews(newsList.get(position));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// All players are released on pause, and onResume does not restart them, so playback does
		// not resume by itself.
		sensorManager.unregisterListener(sensorListener);
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		savedPosition = savedInstanceState.getLong("mMediacurrentTime");
		videoInfo = (VideoInfo) savedInstanceState.getSerializable("VideoInfo");
		playListPos = savedInstanceState.getInt("VideoPlayListPos", 0);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(sensorListener, accSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("mMediacurrentTime", savedPosition);
		outState.putSerializable("VideoInfo", videoInfo);
		outState.putInt("VideoPlayListPos", playListPos);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Holds the activity through a WeakReference, so a delayed message such as message 8 does not
	 * keep a closed activity alive. Messages for an activity that has been collected or is
	 * finishing are dropped.
	 */
	private static class WeakHandler extends Handler {
		private WeakReference<PlayerActivity2> activityRef;

		public WeakHandler(PlayerActivity2 activity) {
			activityRef = new WeakReference<PlayerActivity2>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final PlayerActivity2 activity = activityRef.get();
			
			if (activity != null) {
				if (activity.isFinishing()) return;
				switch (msg.what) {
				default:
					break;
				}
			}
		}
	};

	WeakHandler handler = new WeakHandler(this);

	SensorManager sensorManager;
	JCVideoPlayer.JCAutoFullscreenListener sensorListener;
}
