/*
 * Wraps a MediaPlayer for one audio stream and mirrors its progress onto a SeekBar and a time
 * label. A Timer ticks every second on its own thread. While playback runs and the bar is not
 * pressed, it posts to a Handler tied to the creating thread's looper, which updates the views.
 * Callers load a url with setSource, which prepares in the background, then call play or pause, and
 * end with release. A play that comes before the source is ready starts it once it is.
 */
package com.tallania.news.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallania.news.helper.TimeFormatter;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	public MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private Timer timer = new Timer();
	private TextView timeView;
	private boolean prepared;
	private boolean playWhenPrepared;
	/*
	 * timer执行的任务，用来更新播放进度条
	 */
	TimerTask progressTask = new TimerTask() {
		@Override
		public void run() {
			// release() holds the same lock, so the player is not released between the null check
			// and isPlaying. This null check makes ticks after release() do nothing.
			synchronized (AudioPlayer.this) {
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
					progressHandler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	/*
	 * 用来刷新播放进度条和更新播放时间内容的handler
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// 计算进度（获取进度条最大刻度*当前时间/总时间）
				long pos = seekBar.getMax() * position / duration;
				// 设置进度条的主要进度，表示当前的播放进度
				seekBar.setProgress((int) pos);
				// 刷新播放时间内容
				timeView.setText(TimeFormatter.format(position));
			}
		}
	};
	
	// 初始化 音频播放器
	public AudioPlayer(SeekBar seekBar, TextView timeView) {
		this.seekBar = seekBar;
		this.timeView = timeView;

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first tick runs at once, then one every 1000 ms.
		timer.schedule(progressTask, 0, 1000);
	}

	public void play() {
		playWhenPrepared = true;
		if (prepared) {
			mediaPlayer.start();
		}
	}

	/**
	 * prepareAsync() returns at once and onPrepared reports the source ready. Errors are only
	 * printed, leaving the player unprepared.
	 */
	public void setSource(String path) {
		prepared = false;
		seekBar.setEnabled(false);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync(); // 准备
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		playWhenPrepared = false;
		if (prepared) {
			mediaPlayer.pause();
		}
	}
	
	/**
	 * Ends the timer and drops ticks already queued. After the first call the field is null, so a
	 * second call does nothing more.
	 */
	public synchronized void release() {
		timer.cancel();
		progressHandler.removeMessages(0);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public String getDurationText() {
		return TimeFormatter.format(mediaPlayer.getDuration());
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		seekBar.setEnabled(true);
		if (playWhenPrepared) {
			mp.start();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// MediaPlayer reports percent as 0 to 100, and it is written to the bar as is.
		seekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp)  {
		// The player is reset on completion, so setSource must be called again before the next
		// play().
		mp.seekTo(0);
		mp.reset();
	}
}
