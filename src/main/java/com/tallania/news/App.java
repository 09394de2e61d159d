/*
 * Holds process-wide state reached through the static getInstance: the current user, cached and
 * mirrored in the database, the lazily loaded Config, the DbHelper, a category list and the share
 * SDK handles. init must run before getInstance returns a usable value or any database method
 * runs; onCreate calls it. init can be called again with any Context and only creates the database
 * once. initSdks and stopServices set and clear the two SDK handles on that same instance.
 */
package com.tallania.news;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.tallania.news.helper.AppUtils;
import com.tallania.news.model.Category;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.model.Config;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.fenvedor.library.db.DbHelper;

import java.util.ArrayList;

/**
 * The application: keeps the user, the config, the database and the share SDK handles.
 */
public class App extends Application {

    /** The app as shipped is a release build: real requests, the upgrade check, no demo data. */
    public static boolean isRelease = true;

    /**
     * Set by init; null until then.
     */
    private static App instance;

    public IWXAPI wxApi;

    public Tencent tencent;

    private User user;

    private Config config;

    private DbHelper dbHelper;

    private ArrayList<Category> categories;

    private boolean active;

    private boolean sharing;

    private boolean ready;

    public static App getInstance() {
        return instance;
    }

    public static void init(Context context) {
        App app = (App) context.getApplicationContext();
        instance = app;
        // The null check makes repeated init calls reuse the open database instead of building a
        // second DbHelper.
        if (app.dbHelper == null) {
            ArrayList<Class<?>> tables = new ArrayList<Class<?>>();
            tables.add(ChannelItem.class);
            tables.add(MyLove.class);
            tables.add(User.class);
            // Three tables, one per model class, at schema version 1.
            app.dbHelper = new DbHelper(app, tables, 1);
            app.dbHelper.ensureOpen();
        }
    }

    public static void initSdks(Context context) {
        instance.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        instance.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public static void stopServices() {
        instance.wxApi = null;
        instance.tencent = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /** Not getUser(): Context already declares getUser() for its UserHandle. */
    public User getCurrentUser() {
        // Loaded lazily: the first call reads the stored user and later calls return the cached
        // one. With nothing stored, an empty User is returned.
        if (user == null) {
            user = dbHelper.queryOne(User.class, null);
            if (user == null) {
                user = new User();
            }
        }
        return user;
    }

    public void setUser(User user) {
        // A null argument becomes an empty User, so getCurrentUser never returns null afterwards.
        this.user = user != null ? user : new User();
        // The stored row is always deleted first, so at most one user is kept, and only a
        // logged-in user is written back.
        dbHelper.delete(User.class, null);
        if (this.user.isLogined()) {
            this.user.setDate();
            dbHelper.insert(this.user);
        }
    }

    public Config getConfig() {
        // Built and filled from the preferences on first use, then reused.
        if (config == null) {
            config = new Config();
            config.loadPrefs(this);
        }
        return config;
    }

    public DbHelper getDbHelper() {
        // Reopens the database if it was closed before handing it out. recordLike goes through
        // this method for the same reason.
        dbHelper.ensureOpen();
        return dbHelper;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void saveCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void recordLike(String id) {
        getDbHelper().insert(new MyLove(id));
    }

    /** Applies the stored night mode (the pref the user tab's switch shows) to the activity. */
    public void applyThemeMode(Activity activity) {
        // Sets the process default first, then applies it at once to the given activity when it is
        // an AppCompatActivity. Other activities only get the default.
        AppCompatDelegate.setDefaultNightMode(AppUtils.isNightMode(activity)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getDelegate().applyDayNight();
        }
    }

    public void setNightMode(AppCompatActivity activity, boolean night) {
        // Saved before applying, because applyThemeMode reads the mode back from the stored pref.
        AppUtils.saveNightMode(activity, night);
        applyThemeMode(activity);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
