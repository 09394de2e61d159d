/*
 * Runs the app's main screen. The home fragment stays in the fragment0 container and is only shown
 * or hidden, while tab pages are swapped into the fragment container on a back stack. On create it
 * requests configuration through an HttpTask. The reply arrives in onResult and goes to the user
 * fragment and the tab bar badges; on failure a reload panel appears, and its button retries.
 * Incoming intents are checked for a key id, an APK to install or a pushed news item, and release
 * builds check for an upgrade at most hourly.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.AuthorListFragment;
import com.tallania.news.fragment.BaseFragment;
import com.tallania.news.fragment.HomeFragment;
import com.tallania.news.fragment.NewsListFragment2;
import com.tallania.news.fragment.UserFragment;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.MainTabBar;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.model.Category;
import com.tallania.news.model.Config;
import com.tallania.news.model.News;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.fenvedor.library.http.NetworkUtil;
import org.fenvedor.library.log.Logger;
import org.fenvedor.upgrade.ApkInstaller;
import org.fenvedor.upgrade.ProgressListener;
import org.fenvedor.upgrade.UpgradeManager;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends NightModeActivity implements View.OnClickListener, HttpTask.HttpCallback {

    private static final String TAG = "MainActivity";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static MainActivity instance = null;

    /**
     * Read once in onCreate to open the news tab instead of home, then reset to false so it
     * applies to a single creation.
     */
    public static boolean showNewsOnCreate = false;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service or the
     * application, start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // key id, apk install and push news are tried in turn; the first one that applies wins
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A new key id is stored and ends the chain with true; a repeated or absent key id falls
        // through to the APK check and then the push check.
        if (!handleKeyId(intent)) {
            if (!handleInstallApk(intent)) {
                handlePush(intent);
            }
        }
    }

    /**
     * Goes through the static instance, so it works only while a MainActivity exists; the page is
     * pushed on top of the current back stack rather than replacing it.
     */
    public static void openPage(Fragment fragment, String title) {
        MainActivity.getInstance().replaceFragment(fragment, false);
    }

    private MainTabBar toolbar;

    public TextView titleText;

    public ImageButton titleButton;

    private View reloadButton;

    private View loadingView;

    private View progressView;

    private View reloadLayout;

    private TextView reloadText;

    private HomeFragment mainFragment;

    private UserFragment userFragment;

    private AuthorListFragment authorFragment;

    private NewsListFragment2 reporterFragment;

    /**
     * Non-null while a config request is in flight; onResult clears it on the getconfig reply,
     * which is what lets loadConfig start another.
     */
    private HttpTask configTask;

    /**
     * Non-null while an upgrade check runs; the progress listener resets it so a later
     * checkUpgrade can start a new check.
     */
    private UpgradeManager upgradeTask;

    /**
     * Counts failed category replies; each of the first three triggers loadConfig again and the
     * fourth shows the reload panel.
     */
    private int categoryRetryCount;

    /**
     * Time of the last Back press that showed the exit toast; starting at 0 makes the first such
     * press always show the toast.
     */
    private long lastBackPressTime = 0;

    private void replaceFragment(Fragment f, boolean clearStack) {
        FragmentManager fm = getSupportFragmentManager();
        if (f == null || fm == null) {
            return;
        }
        int entryCount = fm.getBackStackEntryCount();
        // An empty back stack means the home fragment is the visible page, so it is hidden before
        // the first page goes over it, which also releases any playing video.
        if (entryCount == 0) {
            showMainFragment(false);
        }
        // With clearStack the stack is popped from its bottom entry inclusive, so switching tabs
        // leaves one page: a stack of [authors] becomes [user] when switching to the user tab, not
        // [authors, user].
        if (clearStack && entryCount > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
            fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment, f);
        // Each page goes on the back stack so Back returns to the page below, and to home once the
        // stack empties.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * userFragment and toolbar are both created in onCreate, so this must run after it.
     */
    private void applyConfig(Config config) {
        userFragment.onConfigLoaded(config);
        toolbar.updateBadges(config);
    }

    /**
     * Compares the fetched list with the stored one in order, element by element; a null list on
     * either side or a size difference gives false. Stored [A, B] against fetched [B, A] is false,
     * so the new order gets saved.
     */
    private boolean isSameCategories(ArrayList<Category> categories) {
        boolean result = false;
        App app = App.getInstance();
        ArrayList<Category> appCategories = app.getCategories();
        if (categories != null && appCategories != null && categories.size() == appCategories.size()) {
            result = true;
            for (int i = 0; categories != null && i < categories.size(); i++) {
                Category category = categories.get(i);
                Category appCategory = appCategories.get(i);
                if (! category.equals(appCategory)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    private void saveCategories(ArrayList<Category> categories) {
        App.getInstance().saveCategories(categories);
    }

    /**
     * The last key id is kept in preferences; true only when the incoming id differs from the
     * stored one.
     */
    private boolean handleKeyId(Intent intent) {
        String keyId = intent.getStringExtra("keyid");
        if (keyId != null)
        {
            String prefKeyId = AppUtils.getPrefString(this, "keyid");
            if (! prefKeyId.equals(keyId)) {
                AppUtils.putStringPreference(this, "keyid", keyId);
                return true;
            }
        }
        return false;
    }

    /**
     * Installs only when the path differs from the last one handled and the archive is this app's
     * own package, so redelivering the same intent does not start a second install.
     */
    private boolean handleInstallApk(Intent intent) {
        String apkFile = intent.getStringExtra("installapk");
        boolean handled = false;
        if (apkFile != null) {
            String preApk = AppUtils.getPrefString(this, "installapk");
            if (! preApk.equals(apkFile) && isOwnPackageArchive(apkFile)) {
                AppUtils.putStringPreference(this, "installapk", apkFile);
                ApkInstaller.install(this, new File(apkFile));
                handled = true;
            }
        }
        return handled;
    }

    // only an archive of this app's own package is handed to the installer
    private boolean isOwnPackageArchive(String apkFile) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apkFile, 0);
        return info != null && getPackageName().equals(info.packageName);
    }

    /**
     * Pops every page including the bottom entry and shows home, the state the home tab expects.
     */
    private void resetToMain() {
        FragmentManager fm = getSupportFragmentManager();
        int size = fm.getBackStackEntryCount();
        if (size > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
            fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showMainFragment(true);
    }

    private void initViews() {
        this.titleText = ((TextView) findViewById(R.id.titlebar_text));
        this.titleButton = ((ImageButton) findViewById(R.id.titlebar_bt));
        this.reloadText = ((TextView) findViewById(R.id.reload_tv));
        this.loadingView = findViewById(R.id.loading_main);
        this.loadingView.setVisibility(View.INVISIBLE);
        this.reloadLayout = findViewById(R.id.reload_layout_main);
        this.titleButton.setOnClickListener(this);
        this.reloadButton = findViewById(R.id.reload_bt);
        this.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the network is up; otherwise a toast is shown and the reload
                // panel stays visible.
                if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    MainActivity.this.setReloadVisible(false);
                    MainActivity.this.loadConfig();
                    return;
                }
                AppUtils.showNoNetworkToast(MainActivity.this);
            }
        });
    }

    /**
     * The home fragment is added to fragment0 once, on the first show, and afterwards only
     * toggled, so its state survives tab switches; hiding also releases all videos so nothing
     * keeps playing behind another page.
     */
    private void showMainFragment(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mainFragment == null && show) {
            mainFragment = HomeFragment.newInstance();
            ft.add(R.id.fragment0, mainFragment, MAIN_FRAGMENT_TAG);
        }
        if (show) {
            ft.show(mainFragment);
        } else {
            JCVideoPlayer.releaseAllVideos();
            ft.hide(mainFragment);
        }
        ft.commit();
    }

    private void setReloadVisible(boolean visible) {
        if (visible) {
            reloadLayout.setVisibility(View.VISIBLE);
        } else {
            reloadLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The last opened news id is kept in preferences, so the same push delivered twice opens the
     * article once and only logs the repeat.
     */
    private boolean handlePush(Intent intent) {
        News news = intent.getParcelableExtra("news");
        if (news != null) {
            boolean opened = false;
            String preNews = AppUtils.getPrefString(this, "news");
            String id = news.getId();
            if (! preNews.equals(id)) {
                AppUtils.putStringPreference(this, "news", news.getId());
                NewsListFragment2.openNews(this, news, null, null);
                opened = true;
            } else {
                Logger.info(TAG, "push same id:" + preNews);
            }
            return opened;
        } else {
            return false;
        }
    }

    /**
     * Does nothing while a request is pending; the reply comes back to onResult under the
     * "getconfig" command.
     */
    private void loadConfig() {
        if (! isConfigLoading()) {
            setLoading(true);
            configTask = new HttpTask("getconfig", this, null, null, 0);
            String url = ApiUrls.serverUrl("getconfig");
            configTask.startRequest(url);
        }
    }

    private void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    private boolean isConfigLoading() {
        return configTask != null;
    }

    // checks for a new version at most once an hour
    private void checkUpgrade() {
        if (! NetworkUtil.isNetworkAvailable(this)) {
            AppUtils.showNoNetworkToast(this);
        } else if (upgradeTask == null) {
            long last = AppUtils.getLongPreference(this, "last_check");
            long now = System.currentTimeMillis();
            long distance = now - last;
            long hour = 1000L * 60 * 60;
            // The timestamp is saved before the check runs, so even a failed check waits another
            // hour. A last check 30 minutes ago gives 1,800,000 ms, under the 3,600,000 ms hour,
            // so nothing happens.
            if (distance >= hour) {
                AppUtils.putLongPreference(this, "last_check", now);
                upgradeTask = new UpgradeManager(this, MainActivity.class);
                String url = ApiUrls.checkUpdateUrl();
                Logger.info(TAG, "check upgrade:" + url);
                upgradeTask.setCheckUrl(url);
                Resources res = getResources();
                upgradeTask.setAppName(res.getString(R.string.app_name));
                upgradeTask.setLaterText(res.getString(R.string.btn_remind_later));
                upgradeTask.setUpdateText(res.getString(R.string.btn_update_now));
                upgradeTask.setIgnoreText(res.getString(R.string.btn_ignore_version));
                upgradeTask.setListener(new ProgressListener() {
                    @Override
                    public void onProgress(int action) {
                        int msgId = R.string.update_newest;
                        switch (action) {
                            case 101:
                            case 102:
                                break;
                            case 103:
                                msgId = R.string.update_ignored;
                                break;
                            default:
                                msgId = 0;
                                break;
                        }
                        // Clearing the field on any progress action lets the next call start a
                        // fresh check.
                        upgradeTask = null;
                    }
                });
                upgradeTask.check();
            }
        }
    }

    public void setTitleRes(int resId) {
        setTitleText(getText(resId));
    }

    /**
     * Hiding uses GONE so the title bar lays out without the button; the resource id is applied
     * only when showing.
     */
    public void setTitleButton(int resId, boolean visible) {
        if (!visible) {
            titleButton.setVisibility(View.GONE);
        } else {
            titleButton.setImageResource(resId);
            titleButton.setClickable(visible);
            titleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty text falls back to the app name; the title is hidden only if that name is itself
     * empty.
     */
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

    @Override
    public void onResult(String command, String data, int code, int what) {
        if (command.equals("getcate")) {
            ArrayList<Category> categories = new ArrayList<Category>();
            ResponseParser.ApiResult result = ResponseParser.parseCategories(data, code, categories);
            if (result.isSuccess()) {
                boolean same = isSameCategories(categories);
                // The category list is saved only when it differs from the stored one and is not
                // empty; configuration loading follows either way.
                if (!same && categories.size() > 0) {
                    saveCategories(categories);
                }
                setLoading(false);
                loadConfig();
            } else {
                setLoading(false);
                // Each of the first three failures raises the count and calls loadConfig again;
                // after that the reload panel is shown instead.
                if (categoryRetryCount < 3) {
                    categoryRetryCount++;
                    loadConfig();
                } else {
                    setReloadVisible(true);
                }
            }
        } else if (command.equals("getconfig")) {
            // Cleared before parsing so that even a failed reply lets the reload button start a
            // new request.
            configTask = null;
            Config config = App.getInstance().getConfig();
            // The parser is given the app's shared Config object, and that same object is then
            // applied to the user fragment and the tab bar.
            ResponseParser.ApiResult result = ResponseParser.parseConfig(data, code, config);
            if (result.isSuccess()) {
                setLoading(false);
                applyConfig(config);
            } else {
                setLoading(false);
                setReloadVisible(true);
            }
        }
    }

    public void setProgressVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showAgreement() {
        AgreementActivity.start(this);
    }

    /**
     * Home pops all pages and shows the home fragment. The other tabs create their fragment once,
     * keep it in a field for reuse and replace the stack with it.
     */
    public void switchTab(int tabId) {
        BaseFragment f = null;
        switch (tabId) {
            case R.id.action_main:
                setTitleRes(R.string.action_main);
                resetToMain();
                setTitleButton(0, false);
                break;
            case R.id.action_authors:
                setTitleRes(R.string.action_authors);
                if (authorFragment == null) {
                    authorFragment = AuthorListFragment.newInstance("getauthorlist");
                }
                f = authorFragment;
                setTitleButton(0, false);
                break;
            case R.id.action_reporters:
                setTitleRes(R.string.action_reporters);
                if (reporterFragment == null) {
                    reporterFragment = NewsListFragment2.newInstance("getlist", "382611", 0);
                }
                f = reporterFragment;
                break;
            case R.id.action_news:
                setTitleRes(R.string.action_news);
                if (userFragment == null) {
                    userFragment = (UserFragment) UserFragment.newInstance();
                }
                f = userFragment;
                setTitleButton(0, false);
                break;
        }
        if (f != null) {
            replaceFragment(f, true);
        }
    }

    public void setShowNews(boolean show) {
        MainActivity.showNewsOnCreate = show;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) { // the post screen, started from the user tab's sheet
            userFragment.onActivityResult(requestCode, resultCode, data);
        }
        // Results other than RESULT_OK are only logged.
        if (resultCode != RESULT_OK) {
            Logger.info(TAG, "requestCode = " + requestCode);
            Logger.info(TAG, "resultCode = " + resultCode);
            Logger.info(TAG, "data = " + data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the video player, then to the fragment back stack; the two-press exit
        // rule applies only when both decline it.
        if (! JCVideoPlayer.backPress()) {
            FragmentManager fm = getSupportFragmentManager();
            if (!fm.popBackStackImmediate()) {
                long now = System.currentTimeMillis();
                long duration = now - lastBackPressTime;
                // A second press within 2000 ms exits. Pressing at t and again at t+1500 ms exits,
                // while t+2500 ms shows the toast again and restarts the window.
                if (duration < 2000) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast.makeText(this, R.string.press_to_exit, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = now;
                }
            }
            setTitleButton(R.drawable.ic_launcher, false);
            // Once the stack is empty the home fragment is visible again and the tab bar reselects
            // its saved tab.
            if (fm.getBackStackEntryCount() == 0) {
                showMainFragment(true);
                toolbar.restoreSelectedTab();
            }
            toolbar.updateTitle();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The title button behaves as Back.
            case R.id.titlebar_bt:
                setTitleButton(R.drawable.ic_launcher, false);
                onBackPressed();
                break;
        }
    }

    public static final String MAIN_FRAGMENT_TAG = "mainFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        // Set before fragments and helpers are created so getInstance works during the rest of
        // setup.
        instance = this;
        App.initSdks(getApplicationContext());
        initViews();
        setTitleButton(R.drawable.ic_launcher, false);
        setTitleRes(R.string.action_main);
        // Created here so applyConfig and onActivityResult have a target before the user tab is
        // opened; switchTab then reuses it.
        userFragment = new UserFragment();
        toolbar = new MainTabBar(findViewById(R.id.toolbar_layout));
        // After recreation the restored home fragment is found by its tag, so showMainFragment
        // toggles it instead of adding a second copy.
        mainFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        // The news-tab start needs a restored home fragment to hide; without one, home is shown as
        // usual.
        if (showNewsOnCreate && mainFragment != null) {
            showMainFragment(false);
            View tabBar = findViewById(R.id.toolbar_layout);
            View tab = tabBar.findViewById(R.id.action_news);
            toolbar.selectTab(tab);
            toolbar.updateTitle();
        } else {
            showMainFragment(true);
        }
        showNewsOnCreate = false;
        setProgressVisible(false);
        setReloadVisible(false);
        // Configuration is requested on every creation, before the launching intent is handled.
        loadConfig();
        handleIntent(getIntent());
        if (App.isRelease) {
            checkUpgrade();
        }
    }

    @Override
    protected void onDestroy() {
        App.stopServices();
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "on new intent " + intent);
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        StatsTracker.onPause(this, TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        App.getInstance().applyThemeMode(this);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
