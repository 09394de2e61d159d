// Stand-in for JieCao video player's JCVideoPlayer (fm.jiecao.jcvideoplayer_lib): holds the
// video url and a playing state, no decoding or rendering. At most one player plays at a time;
// releaseAllVideos stops it. There is no fullscreen, so backPress never consumes the key.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public abstract class JCVideoPlayer extends FrameLayout {
	private static WeakReference<JCVideoPlayer> playingPlayer;

	private String url;
	private boolean playing;

	public JCVideoPlayer(Context context) {
		super(context);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the video to play; screen is the real player's layout kind, unused here. */
	public boolean setUp(String url, int screen, Object... objects) {
		setPlaying(false);
		this.url = url;
		return true;
	}

	public String getUrl() {
		return url;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Starts (stopping any other player) or stops; a player without a url does not start. */
	protected void setPlaying(boolean play) {
		if (play == playing || (play && (url == null || url.length() == 0))) {
			return;
		}
		if (play) {
			releaseAllVideos();
			playingPlayer = new WeakReference<JCVideoPlayer>(this);
		} else if (playingPlayer != null && playingPlayer.get() == this) {
			playingPlayer = null;
		}
		playing = play;
		onPlayingChanged(play);
	}

	protected abstract void onPlayingChanged(boolean playing);

	public void pause() {
		setPlaying(false);
	}

	public void resume() {
		setPlaying(true);
	}

	public static void releaseAllVideos() {
		JCVideoPlayer player = playingPlayer != null ? playingPlayer.get() : null;
		if (player != null) {
			player.setPlaying(false);
		}
	}

	public static boolean backPress() {
		return false;
	}

	/** Turns a playing video fullscreen when the device is turned; no fullscreen here. */
	public static class JCAutoFullscreenListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
