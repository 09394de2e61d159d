/*
 * Shows one piece of content under a title bar with a close button. start packs a command, a News
 * item and a key id into the intent, and onCreate turns them into a single fragment in fragment0.
 * The News type decides the fragment when an item is given; otherwise the command string does.
 * Activity results go to the Tencent SDK, and menu items other than home go to the fragment
 * currently in fragment0.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.BaseFragment;
import com.tallania.news.fragment.NewsDetailFragment;
import com.tallania.news.fragment.NewsGridFragment;
import com.tallania.news.fragment.NewsListFragment;
import com.tallania.news.fragment.NewsListFragment2;
import com.tallania.news.fragment.SubjectFragment;
import com.tallania.news.fragment.VideoListFragment;
import com.tallania.news.fragment.WebViewFragment;
import com.tallania.news.model.News;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class MainActivity2 extends NightModeActivity {

    private String command;

    private String keyId;

    private News news;

    /**
     * Filled as a side effect of createFragment and read by onCreate for the title bar; stays null
     * when no case matches.
     */
    private String title = null;

    private TextView titleText;

    private ImageButton titleButton;

    // picks the fragment from the news type, or from the command when there is no news
    private Fragment createFragment(String command, String keyId, News news) {
        Fragment result = null;
        if (news != null) {
            // A news type not listed here leaves the result null, so no fragment is shown and the
            // title falls back to the app name.
            switch (news.getType()) {
                case News.TYPE_AD:
                case News.TYPE_WEB:
                    title = news.getTitle();
                    result = WebViewFragment.newInstance(news.getUrl(), null);
                    break;
                case News.TYPE_VIDEO_LIST:
                    title = news.getTitle();
                    result = NewsListFragment2.newInstance("getvideolist", news.getId(), 0);
                    break;
                case News.TYPE_SUBJECT:
                    title = news.getTitle();
                    result = SubjectFragment.newInstance(news);
                    break;
                case News.TYPE_CONTENT:
                case News.TYPE_CONTENT_DIARY:
                    title = news.getTitle();
                    result = NewsDetailFragment.newInstance(news, keyId, command);
                    break;
            }
        } else if (command != null) {
            if (command.equals("getlivelist")) {
                title = getString(R.string.action_live);
                result = NewsGridFragment.newInstance(command, null, 0);
            } else if (command.equals("getvideolist")) {
                title = getString(R.string.action_video);
                result = VideoListFragment.newInstance();
            } else if (command.equals("getservicelist")) {
                title = getString(R.string.action_service);
                result = NewsGridFragment.newInstance(command, null, 0);
            } else if (command.equals("getotherlist")) {
                title = getString(R.string.action_other);
                result = NewsGridFragment.newInstance(command, null, 0);
            } else if (command.equals("getmypost")) {
                title = getString(R.string.action_my_news);
                result = NewsListFragment.newInstance();
            }
        }
        return result;
    }

    private void initTitleViews() {
        titleText = (TextView) findViewById(R.id.titlebar_text);
        titleButton = (ImageButton) findViewById(R.id.titlebar_bt);
    }

    /**
     * Ad and web items without a URL are dropped here and the activity is never started; any other
     * item, or none, is passed on with all three extras.
     */
    public static void start(Context context, String command, News news, String keyId) {
        if (news != null) {
            switch (news.getType()) {
                case News.TYPE_AD:
                case News.TYPE_WEB:
                    if (TextUtils.isEmpty(news.getUrl())) {
                        return;
                    }
                    break;
            }
        }
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("cmd", command);
        intent.putExtra("news", news);
        intent.putExtra("keyid", keyId);
        context.startActivity(intent);
    }

    /**
     * Added without a back stack entry, so Back finishes the activity instead of removing the
     * fragment.
     */
    private void showFragment(Fragment f) {
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment0, f);
            ft.show(f);
            ft.commit();
        }
    }

    /**
     * Returns null when fragment0 is empty and expects any fragment there to extend BaseFragment.
     */
    private BaseFragment currentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment0);
        return fragment != null ? (BaseFragment) fragment : null;
    }

    public void setTitleRes(int resId) {
        setTitleText(getText(resId));
    }

    /**
     * Unlike the main screen, this never hides the button; visible only controls whether it takes
     * clicks.
     */
    public void setTitleButton(int resId, boolean visible) {
        titleButton.setImageResource(resId);
        titleButton.setClickable(visible);
    }

    public void setTitleText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            text = getText(R.string.app_name);
        }
        if (text == null || text.equals("")) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(text);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handed to Tencent.onActivityResultData so the SDK can deliver the outcome of its UI flows.
     */
    public IUiListener tencentListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
    }

    @Override
    public void onBackPressed() {
        // The video player gets the first chance to consume Back; otherwise the activity closes.
        if (! JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main2);
        initTitleViews();
        setTitleButton(R.drawable.ic_back_white, true);
        Bundle extras = getIntent().getExtras();
        command = extras.getString("cmd");
        keyId = extras.getString("keyid");
        news = extras.getParcelable("news");
        // createFragment also runs on recreation because it is what sets the title used below.
        Fragment fragment = createFragment(command, keyId, news);
        if (savedInstanceState == null) { // a recreated activity gets its fragment back from the saved state
            showFragment(fragment);
        }
        // An empty title falls back to the app name through setTitleRes.
        if (! TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            setTitleRes(R.string.app_name);
        }
        titleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title button closes the screen outright, bypassing the video player's Back
                // handling.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The action bar's home item behaves like Back.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                // Any other item id goes to the fragment in fragment0 as a position change.
                BaseFragment f = currentFragment();
                if (f != null) {
                    f.onPositionChanged(item.getItemId());
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
