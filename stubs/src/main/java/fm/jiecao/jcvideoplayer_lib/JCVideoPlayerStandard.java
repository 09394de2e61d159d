// Stand-in for JieCao video player's JCVideoPlayerStandard (fm.jiecao.jcvideoplayer_lib): the
// player view with a thumbnail, a title and a start button; a click on the start button toggles
// playing (the thumbnail hides while playing). Built in code, so it inflates from XML as is.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {
	public ImageView thumbImageView;
	public ImageView startButton;
	private TextView titleTextView;
	private boolean live;

	public JCVideoPlayerStandard(Context context) {
		super(context);
		init(context);
	}

	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		thumbImageView = new ImageView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleTextView = new TextView(context);
		addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
		startButton = new ImageView(context);
		startButton.setImageResource(android.R.drawable.ic_media_play);
		addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPlaying(!isPlaying());
			}
		});
	}

	/** objects[0], when given, is the title shown over the video. */
	@Override
	public boolean setUp(String url, int screen, Object... objects) {
		super.setUp(url, screen, objects);
		titleTextView.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
		return true;
	}

	public void setTitle(boolean show) {
		titleTextView.setVisibility(show ? VISIBLE : GONE);
	}

	public void setIsLive(boolean live) {
		this.live = live;
	}

	@Override
	protected void onPlayingChanged(boolean playing) {
		thumbImageView.setVisibility(playing ? GONE : VISIBLE);
		startButton.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}
}
