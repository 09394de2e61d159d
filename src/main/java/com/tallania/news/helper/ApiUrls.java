/*
 * Builds the GET request URLs for the news backend. Each builder joins a host path, a cmd
 * parameter and optional query fields, then ends with authSuffix. authSuffix adds a token, a
 * signature over that token and the current millisecond time, the timestamp itself and an app id.
 * User endpoints go to /api/user, while the server and alt-server builders go to /api/server on
 * two hosts. Several builders read the logged-in user from App to add a sid, and serverUrl falls
 * back to the config's DID.
 */
package com.tallania.news.helper;

import android.text.TextUtils;

import com.tallania.news.App;
import com.tallania.news.model.User;

import org.fenvedor.library.util.Digest;

import java.util.Calendar;

public class ApiUrls {

    /**
     * Signs the literal "checkupdate:" plus the token instead of using authSuffix, so this URL
     * carries no t or appid and its sign is identical on every call.
     */
    public static String checkUpdateUrl() {
        return "http://news-api.example/api/server?"
                + "cmd=checkupdate"
                + "&token=" + "YOUR_API_TOKEN"
                + "&sign=" + Digest.md5("checkupdate:"
                + "YOUR_API_TOKEN");
    }

    //用户相关
    public static String loginUrl(String name, String password) {
        // Name and password go through Uri.encode, so characters such as & or = inside them cannot
        // split the query.
        String url = "http://news-api.example/api/user?" + "cmd=login"
                + "&name=" + android.net.Uri.encode(name) + "&pwd=" + android.net.Uri.encode(password);

        return url + authSuffix();
    }

    /**
     * cmd comes from the caller, so one builder serves each user command that takes a name, a code
     * and a password; all three values are encoded.
     */
    public static String registerUrl(String cmd, String name, String regCode,
                                     String password) {
        String url = "http://news-api.example/api/user?" + "cmd=" + cmd
                + "&name=" + android.net.Uri.encode(name) + "&code=" + android.net.Uri.encode(regCode)
                + "&pwd=" + android.net.Uri.encode(password);

        return url + authSuffix();
    }

    public static String regCodeUrl(String name) {
        // name is appended without encoding, so callers must pass a value that is already
        // URL-safe.
        String url = "http://news-api.example/api/user?" + "cmd=regcode&name=" + name;
        return url + authSuffix();
    }

    public static String userInfoUrl(User user) {
        // A null user still produces the sid parameter, with an empty value.
        String url = "http://news-api.example/api/user?" + "cmd=getuserinfo&sid=" + (user != null ? user.getId() : "");
        return url + authSuffix();
    }

    /**
     * index and size are copied verbatim, e.g. cmd "list", index 2, size 20 gives
     * ...cmd=list&page=2&size=20. id is added for any non-null userId, even an empty one, and sid
     * only when a logged-in user exists.
     */
    public static String userPagedUrl(String cmd, String userId, int index, int size) {
        String url = "http://news-api.example/api/user?" + "cmd=" + cmd + "&page=" + index + "&size=" + size;
        if (userId != null) {
            url += "&id=" + userId;
        }

        User user = App.getInstance().getCurrentUser();
        if (user != null && user.isLogined()) {
            url += "&sid=" + user.getId();
        }

        return url + authSuffix();
    }

    /**
     * Unlike userPagedUrl, this drops an empty userId or type as well as a null one.
     */
    public static String userTypedUrl(String cmd, String userId, String type) {
        String serverUrl = "http://news-api.example/api/user?" + "cmd=" + cmd;
        User user = App.getInstance().getCurrentUser();

        if (user != null && user.isLogined()) {
            serverUrl += ("&sid=" + user.getId());
        }

        if (userId != null && !userId.equals("")) {
            serverUrl += "&id=" + userId;
        }

        if (!TextUtils.isEmpty(type)) {
            serverUrl += "&type=" + type;
        }
        return serverUrl + authSuffix();
    }


    public static String changePortraitUrl() {
        User user = App.getInstance().getCurrentUser();
        String url = "http://news-api.example/api/user?" + "cmd=changeportrait&sid=" + (user != null ? user.getId() : "");

        return url + authSuffix();
    }

    //server related
    public static String serverPagedUrl(String cmd, String objectId, int index, int size) {
        String url = "http://news-api.example/api/server?" + "cmd=" + cmd + "&page=" + index + "&size=" + size;
        if (objectId != null) {
            url += "&id=" + objectId;
        }

        return url + authSuffix();
    }

    public static String serverTypedUrl(String cmd, String objectId, String type) {
        String url = "http://news-api.example/api/server?" + "cmd=" + cmd;
        if (objectId != null && !objectId.equals("")) {
            url += "&id=" + objectId;
        }

        if (type != null && !type.equals("")) {
            url += "&type=" + type;
        }
        return url + authSuffix();
    }

    /**
     * Dereferences the current user with no null check, so App must return a User object here.
     * Logged-in users are identified by sid and everyone else by the config's DID.
     */
    public static String serverUrl(String cmd) {
        String url = "http://news-api.example/api/server?" + "cmd=" + cmd;
        User user = App.getInstance().getCurrentUser();
        if (user.isLogined()) {
            url += "&sid=" + user.getId();
        } else {
            url += "&did=" + App.getInstance().getConfig().getDID();
        }
        return url + authSuffix();
    }

    public static String altServerPagedUrl(String cmd, String objectId, int index, int size) {
        String url = "http://media-api.example/api/server?" + "cmd=" + cmd + "&page=" + index + "&size=" + size;
        if (objectId != null) {
            url += "&id=" + objectId;
        }

        return url + authSuffix();
    }

    public static String altServerTypedUrl(String cmd, String objectId, String type) {
        String url = "http://media-api.example/api/server?" + "cmd=" + cmd;
        if (objectId != null && !objectId.equals("")) {
            url += "&id=" + objectId;
        }

        if (type != null && !type.equals("")) {
            url += "&type=" + type;
        }
        return url + authSuffix();
    }

    /**
     * The server can only check sign by rebuilding the same token:secret:time string, so the
     * separator and the order must stay as they are.
     */
    private static String signature(String token, long time) {
        String raw = token + ":YOUR_SIGN_SECRET:" + time;
        return Digest.md5(raw);
    }

    // Token, timestamped signature and app id appended to every request
    private static String authSuffix() {
        // time is read once and used both inside the signature and as the t parameter. Reading the
        // clock twice could make the two differ and the signature would not match.
        long time = Calendar.getInstance().getTimeInMillis();
        String auth = "&token=" + "YOUR_API_TOKEN" + "&sign="
                + signature("YOUR_API_TOKEN", time) + "&t=" + time;
        return auth + "&appid=" + "YOUR_APP_ID";
    }


}
