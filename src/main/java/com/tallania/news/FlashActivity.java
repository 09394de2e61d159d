/*
 * Shows a splash image for a few seconds, then opens the main screen, unless the skip button does
 * so first or the user leaves with a double back press. onCreate shows the image URL kept in
 * preferences, asks the server for a newer one and starts a once-per-second countdown on the
 * handler. onResult stores and shows a new URL only when it differs from the cached one. The
 * countdown's end, the skip button and the exiting back press each clear the handler's pending
 * messages.
 */
package com.tallania.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.bumptech.glide.Glide;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;

import org.fenvedor.library.log.Logger;

public class FlashActivity extends Activity implements HttpTask.HttpCallback {

    private ImageView imageView;
    private Button skipButton;
    /**
     * Starts at 4, so the label first reads 4 and the main screen opens on the third tick, when
     * count reaches 1.
     */
    private int count = 4;
    private Animation animation;
    /**
     * Read from preferences in onCreate and compared with the server's answer, so an unchanged
     * image is neither stored nor loaded again.
     */
    private String cachedUrl;
    protected HttpTask currentTask;

    // Counts the skip timer down; at 1 the main screen is opened
    private int countTime() {
        // Traced from 4, the ticks return 3, then 2, then 1, and the call that returns 1 also
        // launches MainActivity and finishes this activity.
        count--;
        if(count == 1) {
            MainActivity.start(FlashActivity.this);
            finish();
            handler.removeCallbacksAndMessages(null);
        }
        return count;
    }

    private void loadSplash(String url) {
        Logger.info("FlashActivity", "splash " + url);

        // The bundled splash drawable shows while the download runs and stays if it fails, so a
        // broken URL still leaves an image on screen.
        Glide.with(this).load(url)
                .crossFade().placeholder(R.drawable.splash)
                .error(R.drawable.splash).into(imageView);
    }

    private void requestSplash() {
        currentTask = new HttpTask("getsplash", FlashActivity.this, null, null, 0);
        String url = ApiUrls.altServerTypedUrl("getsplash", null, null);
        currentTask.startRequest(url);
    }

    @Override
    public void onResult(String apiName, String jsonString, int code, int what) {

        ResponseParser.ApiResult result = ResponseParser.parseImageResult(jsonString, code);
        if (result.isSuccess()) {
            try {
                // A data value that is not a String makes this cast throw; the catch below ignores
                // it and the current image stays.
                String newUrl = (String) result.data;
                if (newUrl != null && !newUrl.equals(cachedUrl)) {
                    // Saved before loading, so the next launch can show this image from the cache
                    // straight away.
                    AppUtils.putStringPreference(this, "splash_url", newUrl);
                    loadSplash(newUrl);
                }
            } catch (Exception e) { }
        }

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The label shows the value after the decrement, so starting from 4 it reads 3,
                // then 2, then 1.
                skipButton.setText("跳过" + countTime());
                if (count != 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);

        App.init(this.getApplicationContext());

        imageView = (ImageView) this.findViewById(R.id.image);
        skipButton = (Button) this.findViewById(R.id.keep_bt);
        animation = AnimationUtils.loadAnimation(this, R.anim.text_animation);
        skipButton.setText("跳过" + count);
        cachedUrl = AppUtils.getPrefString(this, "splash_url");
        if (cachedUrl != null && !cachedUrl.equals("")) {
            loadSplash(cachedUrl);
        }

        requestSplash();

        // In release builds the first tick comes after one second, so the screen stays about three
        // seconds; otherwise the first tick is immediate and it stays about two.
        int timeout = App.isRelease ? 1000 : 0;
        handler.sendEmptyMessageDelayed(0, timeout);

        // Skipping takes the same steps as the countdown's end: open the main screen, finish, and
        // clear pending ticks.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.start(FlashActivity.this);
                finish();
                handler.removeCallbacksAndMessages(null);
            }
        });

    }

    /** -- lifecycle -- */

    @Override
    protected void onResume() {
        // Stats errors are only printed, so a tracker failure does not stop the lifecycle call
        // from reaching super.
        try {
            StatsTracker.onResume(this, "FlashActivity");
        } catch(Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            StatsTracker.onPause(this, "FlashActivity");
        } catch(Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long lastClick = 0;
    
    public void onBackPressed() {
        // A second press within 2000 ms of the hint exits without opening the main screen; a later
        // press shows the hint again and restarts the window.
        if (System.currentTimeMillis() - lastClick < 2000) {
            handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.press_to_exit, Toast.LENGTH_SHORT).show();
            lastClick = System.currentTimeMillis();
        }
    }
}
