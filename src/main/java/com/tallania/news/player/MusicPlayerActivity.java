/*
 * Shows one audio news item passed in through the launching intent, plays it, and lets the user
 * seek, share and like it. Creating the screen binds the views and an AudioPlayer, then loadNews
 * fires the getaudio request. onResult fills the views from news, sets the player source and
 * starts playback, and it answers the like request the same way. The loading flag is shared
 * between the request path and onResume so that resuming does not play before a source exists. The
 * lifecycle methods pause, resume and finally release the player.
 */
package com.tallania.news.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tallania.news.App;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.helper.TimeFormatter;
import com.tallania.news.model.News;
import com.tallania.news.share.ShareHelper;
import org.fenvedor.library.http.NetworkUtil;

import java.util.ArrayList;

/**
 * One instance serves as the player's completion and prepared listener, the click listener for
 * every button, and the HTTP callback for every request it starts.
 */
public class MusicPlayerActivity extends AppCompatActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
		HttpCallback {
	private final String tag = "MusicPlayerActivity";
	private ImageButton backButton;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private SeekBar progressBar;
	private TextView dateText;
	private TextView readCountText;
	private TextView currentTimeText;
	private TextView durationText;
	private TextView titleBarText;
	private TextView fromText;
	private TextView musicNameText;
	private TextView descText;
	private TextView nameText;
	private TextView lrcText;
	private ImageView coverImage;
	private ImageView coverImage2;
	private ImageView shareButton;
	private ImageView loveButton;

	private View loadingView;
	/**
	 * Set to true by loadNews and back to false at the end of every onResult, whether the request
	 * succeeded or failed.
	 */
	private boolean loading;
	/**
	 * Created in onCreate and set to null in onDestroy, which is why the lifecycle methods check
	 * it for null.
	 */
	private AudioPlayer audioPlayer;

	private News news;
	/**
	 * Reassigned by each request, so only the most recent task is held.
	 */
	private HttpTask requestTask;
	private View reloadLayout;
	private TextView reloadText;
	private View reloadButton;

	/**
	 * 启动音乐播放页，传递新闻对象
	 */
	public static void start(Context context, News news) {
		// The item travels as a Parcelable under the key "news", which loadNews reads back with
		// getParcelableExtra.
		Intent intent = new Intent(context, MusicPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("news", news);
		intent.putExtras(bundle);
		context.startActivity(intent);
		// The slide animation is applied only when the caller is a FragmentActivity; any other
		// context starts the screen with the default transition.
		if (context instanceof FragmentActivity) {
			((FragmentActivity) context).overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * The item is read from the intent again on each call, so a reload repeats the request for the
	 * same item. The result arrives later through onResult, which clears the loading state.
	 */
	private void loadNews() {
		Intent intent = getIntent();
		news = intent.getParcelableExtra("news");
		requestAudio();
		setLoading(true);
		setReloadVisible(false);
	}

	private void requestAudio() {
		requestTask = new HttpTask("getaudio", this, null, null, 0);
		// news must be non-null here. Its type is turned into a String by concatenation before
		// being placed in the URL.
		String url = ApiUrls.altServerTypedUrl("getaudio",
				news.getId(), news.getType() + "");
		requestTask.startRequest(url);
	}

	private void share() {
		if (news != null) {
			ShareHelper.shareNews(this, App.getInstance().wxApi, news);
		} else {
			ShareHelper.shareNews(this, App.getInstance().wxApi, news);
		}
	}

	private void setReloadVisible(boolean visible) {
		// INVISIBLE hides the layout but keeps its space, so the surrounding views do not shift
		// when it appears.
		reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Handled in the postlove branch of onResult, which sets the love icon and records the like.
	 */
	public void requestLove(String contentId) {
		requestTask = new HttpTask("postlove", this, null, null, 0);
		String url = ApiUrls.userTypedUrl("postlove", contentId,
				null);
		requestTask.startRequest(url);
	}

	@Override
	public void onResult(String command, String response, int code, int requestId) {
		// Responses that arrive after finish has begun are dropped without touching the views or
		// the loading state.
		if (isFinishing()) {
			return;
		}
		if (command.equals("getaudio")) {
			ApiResult result = ResponseParser.parseVideo(response, code,
					news);
			// This must run before the views are filled: in a debug build (!App.isRelease) a failure
			// writes fixed sample content into news and overwrites result.code, so the fields below
			// always come from news as it stands after this call.
			fillSampleNews(result, news);
			titleBarText.setText(news.getTitle());
			dateText.setText(news.getDateString());
			readCountText.setText("阅读量：" + news.getVisit());
			musicNameText.setText(news.getTitle());
			nameText.setText(news.getTitle());
			audioPlayer.setSource(news.getVideourl());
			descText.setText(news.getDesc());
			fromText.setText(news.getFrom());
			lrcText.setText(news.getContent());
			// Playback starts as soon as the source is prepared, as if play were pressed.
			onClick(playButton);
			// The placeholder is shown both while the cover loads and when it fails to load. Only
			// coverImage is filled; coverImage2 is left as it is.
			Glide.with(this).load(news.getPicurl()).crossFade()
					.placeholder(R.drawable.image_placeholder)
					.error(R.drawable.image_placeholder).into(coverImage);

			// The views have already been filled at this point, so on failure they keep whatever
			// news held, and the reload layout and toast are added on top.
			if (!result.isSuccess()) {
				setReloadVisible(true);
				Toast.makeText(this, R.string.err_load_vod, Toast.LENGTH_LONG)
						.show();
			}
		} else if (command.equals("gethomelist")) {
			ApiResult result = ResponseParser.parseNewsPage(response, code,
					new ArrayList<News>(), new ArrayList<News>());
			if (!result.isSuccess()) {
				setReloadVisible(true);
				String errMessage = result.getErrorMessage();
				if (!errMessage.equals("")) {
					reloadText.setText(errMessage);
				}
			}
		} else if (command.equals("postlove")) {
			ApiResult result = ResponseParser.parseStatus(response, code);
			// A failed like puts the icon back to its normal state. A successful one records the
			// id with App and shows the pressed icon.
			if (!result.isSuccess()) {
				loveButton.setImageResource(R.drawable.digup_tabbar_normal);
			} else {
				App.getInstance().recordLike(news.getId());
				Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
				loveButton.setImageResource(R.drawable.digup_tabbar_pressed);
			}

		}
		// Clearing the flag for every command lets a later onResume resume playback.
		setLoading(false);
	}

	public void setLoadingVisible(boolean visibility) {
		loadingView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Keeps the loading flag and the spinner's visibility in step.
	 */
	protected void setLoading(boolean loading) {
		this.loading = loading;
		setLoadingVisible(loading);
	}

	/**
	 * Converts the bar position into a playback position and seeks only when the touch ends, so
	 * dragging does not seek on every step.
	 */
	class ProgressListener implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// This runs for every change, user or programmatic, but the value is used only in
			// onStopTrackingTouch. Multiplying before dividing keeps the integer result exact: a
			// duration of 200000 ms, progress 25 and max 100 give 200000*25/100 = 50000 ms.
			this.progress = audioPlayer.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			audioPlayer.mediaPlayer.seekTo(progress);
			// The time label is updated at once rather than waiting for the player's next progress
			// update.
			currentTimeText.setText(TimeFormatter.format(progress));
		}

	}

	@Override
	public void onClick(View v) {

		// Play and pause swap visibility so that only one of the two buttons is ever shown.
		switch (v.getId()) {
		case R.id.startButton:
			playButton.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			audioPlayer.play();
			break;
		case R.id.stopButton:
			pauseButton.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);
			audioPlayer.pause();
			break;
		case R.id.btn_share:
			share();
			break;
		case R.id.btn_love:
			requestLove(news.getId());
			break;
		case R.id.titlebar_bt:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the bar is reset; the play and pause buttons keep their current state.
		progressBar.setProgress(0);
	}

	// The duration is known once the source is prepared.
	@Override
	public void onPrepared(MediaPlayer mp) {
		// AudioPlayer handles the prepared event first, so getDurationText reads the duration it
		// has just taken in.
		audioPlayer.onPrepared(mp);
		durationText.setText(audioPlayer.getDurationText());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicplayer);
		backButton = (ImageButton) findViewById(R.id.titlebar_bt);
		pauseButton = (ImageButton) findViewById(R.id.stopButton);
		playButton = (ImageButton) findViewById(R.id.startButton);
		loveButton = (ImageView) findViewById(R.id.btn_love);
		shareButton = (ImageView) findViewById(R.id.btn_share);
		dateText = (TextView) findViewById(R.id.music_date);
		readCountText = (TextView) findViewById(R.id.music_reder);
		currentTimeText = (TextView) findViewById(R.id.current_time);
		durationText = (TextView) findViewById(R.id.music_time);
		titleBarText = (TextView) findViewById(R.id.titlebar_text);
		fromText = (TextView) findViewById(R.id.music_from);
		musicNameText = (TextView) findViewById(R.id.music_name);
		descText = (TextView) findViewById(R.id.music_desc);
		nameText = (TextView) findViewById(R.id.name);
		lrcText = (TextView) findViewById(R.id.music_lrc);
		coverImage = (ImageView) findViewById(R.id.music_img);
		coverImage2 = (ImageView) findViewById(R.id.music_img2);

		backButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		loveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		progressBar = (SeekBar) findViewById(R.id.music_progress);

		// The player receives the seek bar and the current-time label to update as it plays. Its
		// listeners are attached right after it is built.
		audioPlayer = new AudioPlayer(progressBar, currentTimeText);

		audioPlayer.mediaPlayer.setOnCompletionListener(this);
		audioPlayer.mediaPlayer.setOnPreparedListener(this);
		progressBar.setOnSeekBarChangeListener(new ProgressListener());
		loadingView = findViewById(R.id.list_loading_view);
		reloadLayout = findViewById(R.id.reload_layout);
		reloadText = (TextView) findViewById(R.id.reload_tv);
		reloadButton = findViewById(R.id.reload_bt);
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection the reload is not attempted and only a toast is
				// shown.
				if (NetworkUtil.isNetworkAvailable(MusicPlayerActivity.this)) {
					loadNews();
				} else {
					AppUtils.showNoNetworkToast(MusicPlayerActivity.this);
				}
			}
		});
		// Runs last because onResult writes into every view and into audioPlayer, all of which
		// must already be bound.
		loadNews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (audioPlayer != null) {
			// release is called once and the reference is cleared, so later null checks skip the
			// player.
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (audioPlayer != null)
			audioPlayer.pause();
	}

	/**
	 * Resumes playback paused by onPause. The first resume comes while getaudio is still loading,
	 * with no source yet: playback then starts in onResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (audioPlayer != null && !loading)
			audioPlayer.play();
	}

	// 调试版本加载失败时填充示例数据
	private void fillSampleNews(ApiResult apiResult, News news) {
		// The check looks at the result as parseVideo returned it, and the code written here is
		// what the isSuccess check in onResult then sees.
		if (!App.isRelease && !apiResult.isSuccess()) {
			apiResult.code = 200;
			news.setVideourl("http://abv.cn/music/光辉岁月.mp3");
			news.setVisit("286");
			news.setDate("20160507");
			news.setTitle("十杯酒");
			news.setDesc("　　为大力发掘、弘扬、传承、推介巫山本土特色文化，巫山县委宣传部牵头，县文学艺术界联合会组建专门班子，组织骨干人员，深入乡镇村社，遍访民间艺人，深度发掘、广泛收录、分类整理了大量巫山山歌、民歌及民间歌曲样本。并精选15首具有代表性的民间歌曲，组织巫山本土歌手，赴成都专业机构完成录音。下一步还将拍摄巫山风土人情画面，制作《巫山民间歌曲集萃》专辑。\n\n请你欣赏： 十杯酒");
			news.setPicurl("http://i6.download.fd.pchome.net/t_600x1024/g1/M00/12/1C/ooYBAFbqCZaIZ3maAAVFiF93E2wAAC4CwLlHYUABUWg810.jpg");
			news.setFrom("来自巫山新闻");
			news.setContent("一杯一个酒儿（嘛哟也）慢慢斟（哟咦哟喂）\n我劝那个情哥（嘛咿呀咿得儿喂）要吃清（啰哟嗬哟）\n情哥一个不吃（嘛哟也）这杯酒哇（哟咦哟喂）\n枉会那个奴家（嘛咿呀咿得儿喂）一片心（啰哟嗬哟）。 \n\n二杯一个酒儿（嘛哟也），竹叶青（哟咦哟喂）\n口问那个情哥（嘛咿呀咿得儿喂）几时生（啰哟嗬哟）\n郎说一个正月（嘛哟也）大十五啊（哟咦哟喂）\n姐说那个十五（嘛咿呀咿得儿喂）看花灯（啰哟嗬哟）。\n\n三杯一个酒儿（嘛哟也），进桃园（哟咦哟喂）\n手扳那个桃树（嘛咿呀咿得儿喂）望郎还（啰哟嗬哟）\n花开一个花落（嘛哟也）年年在呀（哟咦哟喂）\n想起那个情哥（嘛咿呀咿得儿喂）花满园（啰哟嗬哟）。\n\n四杯一个酒儿（嘛哟也），麦儿黄（哟咦哟喂）\n情哥那个不在（嘛咿呀咿得儿喂）姐儿忙（啰哟嗬哟）\n屋里一个屋外（嘛哟也）一把抓呀（哟咦哟喂）\n上敬那个公婆（嘛咿呀咿得儿喂）下敬郎（啰哟嗬哟）。\n\n五杯一个酒儿（嘛哟也），是端阳（哟咦哟喂）\n情哥那个来到（嘛咿呀咿得儿喂）姐绣房（啰哟嗬哟）\n双手一个分开（嘛哟也）红罗帐啊（哟咦哟喂）\n无意那个惊动（嘛咿呀咿得儿喂）少年郎（啰哟嗬哟）。\n\n六杯一个酒儿（嘛哟也），三伏热（哟咦哟喂）\n绣房那个里面（嘛咿呀咿得儿喂）睡不得（啰哟嗬哟）\n我劝一个情哥（嘛哟也）买把扇啦（哟咦哟喂）\n不买那个莫来（嘛咿呀咿得儿喂）姐家歇（啰哟嗬哟）。\n\n七杯一个酒儿（嘛哟也），姐伤悲（哟咦哟喂）\n半年那个不见（嘛咿呀咿得儿喂）郎回归（啰哟嗬哟）\n有人一个招惹（嘛哟也）姐不理呀（哟咦哟喂）\n免得那个别人（嘛咿呀咿得儿喂）说是非（啰哟嗬哟）。\n\n八杯一个酒儿（嘛哟也），到台阶（哟咦哟喂）\n郎送那个丝巾（嘛咿呀咿得儿喂）姐送鞋（啰哟嗬哟）\n丝巾那个鞋儿（嘛哟也）放一边啦（哟咦哟喂）\n情哥一个情妹（嘛咿呀咿得儿喂）抱在怀（啰哟嗬哟）。\n\n九杯一个酒儿（嘛哟也），听鸡鸣（哟咦哟喂）\n情哥那个起床（嘛咿呀咿得儿喂）要动身（啰哟嗬哟）\n情妹儿一个说是（嘛哟也）鸟儿叫啊（哟咦哟喂）\n鸡叫那个三遍（嘛咿呀咿得儿喂）再启程（啰哟嗬哟）。\n\n十杯一个酒儿（嘛哟也），大天光（哟咦哟喂）\n手拿那个钥匙（嘛咿呀咿得儿喂）打开箱（啰哟嗬哟）\n一条一个手巾（嘛哟也）一双鞋啰（哟咦哟喂）\n送与那个情郎（嘛咿呀咿得儿喂）转回乡（啰哟嗬哟）。\n\n（对唱——小情哥呀：喂！小情妹儿啊：嗯！\n难 舍 难 丢 情哥哥难舍妹儿啊又难丢哇 \n 小情哥呀：喂！下呀不得楼啊  难舍把情丟）。");
		}
	}
}
