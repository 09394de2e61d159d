/*
 * Turns the backend's JSON response strings into ApiResult objects and fills caller-supplied
 * models or lists with the parsed data. Each ApiResult starts with the HTTP status code; once the
 * body is parsed, that code is replaced by the body's code field, so isSuccess means 200 in both
 * senses. Some parsers read the body only when the status is 200 and otherwise return the bare
 * status, while the rest parse any body. An exception while parsing is logged and turns the result
 * into code 902 carrying the exception's message. Items already appended to an output list stay
 * there.
 */
package com.tallania.news.helper;

import com.tallania.news.model.Author;
import com.tallania.news.model.Category;
import com.tallania.news.model.Config;
import com.tallania.news.model.Diary;
import com.tallania.news.model.MatchRank;
import com.tallania.news.model.MatchResult;
import com.tallania.news.model.News;
import com.tallania.news.model.NewsGroup;
import com.tallania.news.model.Question;
import com.tallania.news.model.User;

import java.util.ArrayList;

import org.fenvedor.library.log.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * The outcome object the parsers return. code is the HTTP or body status, and page and
     * totalCount carry paging info when a list body sends it. msg holds the server's or the
     * exception's message, and data is set here only by parseImageResult.
     */
    public static class ApiResult {
        public int code;
        public int page;
        public int totalCount;
        public String msg;
        public Object data;

        /**
         * Private, so results are created only by the static parsers. totalCount starts at zero
         * and keeps that value unless a list body supplies total.
         */
        private ApiResult(int code) {
            this.totalCount = 0;
            this.code = code;
        }

        public boolean isSuccess() {
            return this.code == 200;
        }

        public String getErrorMessage() {
            // The text comes from ResultMessages keyed by code, so a parse failure (902) and an
            // HTTP error go through the same lookup.
            return ResultMessages.messageFor(this.code);
        }
    }

    public static ApiResult parseGold(String json, int statusCode) {
        ApiResult result = new ApiResult(statusCode);
        // A non-200 status returns without reading the body, leaving code equal to that status and
        // msg null.
        if (statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result.code = jsonObject.getInt("code");
                // The gold value is returned in the page field. The body's code is not checked
                // here, so callers test isSuccess themselves.
                result.page = jsonObject.optInt("gold");
            } catch (Exception e) {
                result.code = 902;
                result.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return result;
    }

    public static ApiResult parseDiaries(String jsonString, int statusCode, ArrayList<Diary> diaries) {
        ApiResult result = new ApiResult(statusCode);
        // No status check here: the body is parsed even for non-200 responses, and a body that is
        // not JSON ends as code 902.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                result.page = jsonObject.optInt("page");
                result.totalCount = jsonObject.optInt("total");
                // On success, msg carries the bgimg string rather than a message.
                result.msg = jsonObject.optString("bgimg");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int length = jsonArray.length();
                // Items are appended and never cleared, so the caller passes an empty list for a
                // first page. If the third of five elements is not a JSON object, the first two
                // stay in diaries while code becomes 902.
                for (int i = 0; i < length; i++) {
                    Diary diary = new Diary();
                    diary.setValue(jsonArray.getJSONObject(i));
                    diaries.add(diary);
                }
            } else {
                // A failing body code keeps page and totalCount at 0 and stores the server's msg.
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e) {
            result.code = 902;
            result.msg = e.getMessage();
            Logger.error("Parser", e.getMessage());
        }
        return result;
    }

    public static ApiResult parseNewsList(String jsonString, int statusCode, ArrayList<News> newsList) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                result.page = jsonObject.optInt("page");
                result.totalCount = jsonObject.optInt("total");
                // Items sit under data.album, not directly under data. Each item gets only the
                // list-view fields, and absent keys become "" or 0 through opt*.
                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("album");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    News news = new News();
                    JSONObject newsJson = array.getJSONObject(i);
                    news.setId(newsJson.optString("id"));
                    news.setTitle(newsJson.optString("title"));
                    news.setPicurl(newsJson.optString("img"));
                    news.setType(newsJson.optInt("type"));
                    news.setDate(newsJson.optString("time"));
                    news.setFrom(newsJson.optString("from"));
                    newsList.add(news);
                }
            } else {
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e) {
            result.code = 902;
            result.msg = e.getMessage();
            Logger.error("Parser", e.getMessage());
        }
        return result;
    }

    public static ApiResult parseUserInfo(String jsonResult, int statusCode, User user) {
        JSONObject jsonObject;
        ApiResult apiResult = new ApiResult(statusCode);
        // user is touched only when both codes are 200, so on any other status the caller's User
        // keeps its previous values.
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(jsonResult);
                apiResult.code = jsonObject.getInt("code");
                if (apiResult.isSuccess()) {
                    user.setValue(jsonObject.getJSONObject("data"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                apiResult.code = 902;
                apiResult.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return apiResult;
    }

    public static ApiResult parseVideo(String jsonResult, int statusCode, News news) {
        JSONObject jsonObject;
        ApiResult apiResult = new ApiResult(statusCode);
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(jsonResult);
                apiResult.code = jsonObject.getInt("code");
                if (apiResult.isSuccess()) {
                    // Only the playback and counter fields of the existing News are overwritten;
                    // title and the other list fields are kept.
                    JSONObject data = jsonObject.getJSONObject("data");
                    news.setVideourl(data.optString("url"));
                    news.setVid(data.optString("vid"));
                    news.setComments(data.optInt("comments"));
                    news.setComment(data.optInt("comment"));
                    news.setVisit(data.optString("visitNum"));
                    news.setLove(data.optString("loveNum"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                apiResult.code = 902;
                apiResult.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return apiResult;
    }

    public static ApiResult parseStatus(String jsonResult, int statusCode) {
        JSONObject jsonObject;
        ApiResult apiResult = new ApiResult(statusCode);
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(jsonResult);
                apiResult.code = jsonObject.getInt("code");
                // For endpoints that return only a status: msg is read even on success and is ""
                // when absent.
                apiResult.msg = jsonObject.optString("msg");
            } catch (Exception e) {
                apiResult.code = 902;
                apiResult.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return apiResult;
    }

    /**
     * Works on an already-parsed array and returns no ApiResult. A non-object element clears the
     * whole list, including entries that were there before the call, so ranks ends up either
     * complete or empty.
     */
    public static void parseMatchRanks(JSONArray jsonArr, ArrayList<MatchRank> ranks) {
        int len = jsonArr.length();
        for (int i = 0; i < len; i++) {
            try {
                MatchRank rank = new MatchRank();
                JSONObject obj = jsonArr.getJSONObject(i);
                rank.country = obj.optString("country");
                rank.image = obj.optString("img");
                rank.player = obj.optString("player");
                rank.rank = obj.optInt("rank");
                rank.score = obj.optString("score");
                ranks.add(rank);
            } catch (JSONException e) {
                e.printStackTrace();
                ranks.clear();
                return;
            }
        }
    }

    public static ApiResult parseNewsPage(String responseStr, int statusCode, ArrayList<News> newsList, ArrayList<News> focus) {
        ApiResult result = new ApiResult(statusCode);
        // Checks the HTTP status through isSuccess. This works because code still holds statusCode
        // at this point.
        if (result.isSuccess()) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                result.code = jsonObject.getInt("code");
                if (result.isSuccess()) {
                    result.page = jsonObject.optInt("page");
                    result.totalCount = jsonObject.optInt("total");
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    int len = dataArray.length();
                    for (int i = 0; i < len; i++) {
                        News news = new News();
                        // News.setValue reads each element as a whole, unlike parseNewsList, which
                        // maps single fields by hand.
                        news.setValue(dataArray.getJSONObject(i));
                        newsList.add(news);
                    }
                    // focus is optional and a missing array leaves the focus list untouched, while
                    // a missing data array ends in 902.
                    JSONArray focusArray = jsonObject.optJSONArray("focus");
                    if (focusArray != null) {
                        int focusLen = focusArray.length();
                        for (int i = 0; i < focusLen; i++) {
                            News focusItem = new News();
                            focusItem.setValue(focusArray.getJSONObject(i));
                            focus.add(focusItem);
                        }
                    }
                } else {
                    result.msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                result.code = 902;
                result.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return result;
    }

    public static ApiResult parseAuthors(String responseStr, int statusCode, ArrayList<Author> authors) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject object = new JSONObject(responseStr);
            result.code = object.getInt("code");
            if (result.isSuccess()) {
                // The authors body carries no page or total, so those fields stay at their
                // defaults.
                JSONArray authorsArray = object.getJSONArray("data");
                int len = authorsArray.length();
                for (int i = 0; i < len; i++) {
                    Author author = new Author();
                    author.setValue(authorsArray.optJSONObject(i));
                    authors.add(author);
                }
            } else {
                result.msg = object.optString("msg");
            }
        } catch (Exception e) {
            result.code = 902;
            result.msg = e.getMessage();
            Logger.error("Parser", e.getMessage());
        }
        return result;
    }

    public static ApiResult parseHomeGroups(String responseStr, int statusCode, ArrayList<NewsGroup> groups, Question question) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                // Groups are appended in display order: one FOCUS group first if focus has items,
                // then one CONTENT group per category that has news. For example, focus with 3
                // items and contents [A with 2 news, B with none] gives FOCUS(3) then A(2); B is
                // dropped.
                JSONObject groupsJson = jsonObject.getJSONObject("data");
                JSONArray focusArray = groupsJson.optJSONArray("focus");
                if (focusArray != null) {
                    int len = focusArray.length();
                    if (len > 0) {
                        NewsGroup group = new NewsGroup();
                        group.setGroupType(NewsGroup.GROUP_TYPE.FOCUS);
                        ArrayList<News> focusNews = new ArrayList<News>();
                        for (int i = 0; i < len; i++) {
                            News news = new News();
                            news.setValue(focusArray.getJSONObject(i));
                            focusNews.add(news);
                        }
                        group.setNewsList(focusNews);
                        groups.add(group);
                    }
                }
                // contents is required, so a body without it fails with 902 even after the focus
                // group was added to groups.
                JSONArray contentGroups = groupsJson.getJSONArray("contents");
                int contentGroupNum = contentGroups.length();
                for (int i = 0; i < contentGroupNum; i++) {
                    NewsGroup group = new NewsGroup();
                    JSONObject groupObj = contentGroups.getJSONObject(i);
                    group.setName(groupObj.optString("cate"));
                    group.setViewType(groupObj.optInt("type"));
                    ArrayList<News> newsList = new ArrayList<News>();
                    JSONArray groupNews = groupObj.optJSONArray("news");
                    // A category with no news array counts as zero items and is skipped by the
                    // size check below.
                    int newsCount = groupNews == null ? 0 : groupNews.length();
                    for (int j = 0; j < newsCount; j++) {
                        News news = new News();
                        news.setValue(groupNews.getJSONObject(j));
                        newsList.add(news);
                    }
                    if (newsList.size() > 0) {
                        group.setNewsList(newsList);
                        group.setGroupType(NewsGroup.GROUP_TYPE.CONTENT);
                        groups.add(group);
                    }
                }
                // The guess object is optional, and question is left unchanged when it is missing.
                JSONObject questionObj = groupsJson.optJSONObject("guess");
                if (questionObj != null) {
                    question.setValue(questionObj);
                }
            } else {
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e) {
            result.code = 902;
            result.msg = e.getMessage();
            Logger.error("Parser", e.getMessage());
        }
        return result;
    }

    public static ApiResult parseConfig(String responseStr, int statusCode, Config config) {
        JSONObject jsonObject;
        ApiResult apiResult = new ApiResult(statusCode);
        // Config is filled only when both the HTTP status and the body code are 200; otherwise the
        // passed Config is left untouched.
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(responseStr);
                apiResult.code = jsonObject.getInt("code");
                if (apiResult.isSuccess()) {
                    config.setValue(jsonObject.getJSONObject("data"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                apiResult.code = 902;
                apiResult.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return apiResult;
    }

    public static ApiResult parseUserLogin(String jsonResult, int statusCode, User user) {
        JSONObject jsonObject;
        ApiResult apiResult = new ApiResult(statusCode);
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(jsonResult);
                apiResult.code = jsonObject.getInt("code");
                if (apiResult.isSuccess()) {
                    // Unlike parseUserInfo, this hands the whole body, not its data object, to
                    // User.setValue.
                    user.setValue(jsonObject);
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                apiResult.code = 902;
                apiResult.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return apiResult;
    }

    public static ApiResult parseNewsDetail(String jsonResult, int statusCode, News news) {
        JSONObject jsonObject;
        ApiResult apiResult = new ApiResult(statusCode);
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(jsonResult);
                apiResult.code = jsonObject.getInt("code");
                if (apiResult.isSuccess()) {
                    // Fills the article body and counters into the News object the caller already
                    // holds.
                    JSONObject data = jsonObject.getJSONObject("data");
                    news.setContent(data.optString("content"));
                    news.setVid(data.optString("vid"));
                    news.setComments(data.optInt("comments"));
                    news.setComment(data.optInt("comment"));
                    news.setLove(data.optString("loveNum"));
                    news.setVisit(data.optString("visitNum"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                apiResult.code = 902;
                apiResult.msg = e.getMessage();
                Logger.error("Parser", e.getMessage());
            }
        }
        return apiResult;
    }

    public static ApiResult parseCategories(String responseStr, int statusCode, ArrayList<Category> categoryList) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                JSONArray categoriesArray = jsonObject.getJSONArray("data");
                int len = categoriesArray.length();
                for (int i = 0; i < len; i++) {
                    Category category = new Category();
                    // Each category is built from fixed keys. A missing key becomes "" for strings
                    // and 0 for ints, e.g. no hasfocus gives hasfocus 0, and the server's title
                    // becomes the name.
                    JSONObject cateJson = categoriesArray.getJSONObject(i);
                    category.setId(cateJson.optString("id"));
                    category.setName(cateJson.optString("title"));
                    category.setDesc(cateJson.optString("desc"));
                    category.setImg(cateJson.optString("img"));
                    category.setType(cateJson.optInt("type"));
                    category.setHasfocus(cateJson.optInt("hasfocus"));
                    category.setView(cateJson.optInt("view"));
                    category.setImg2(cateJson.optString("img2"));
                    category.setAdUrl(cateJson.optString("adUrl"));
                    category.setAdUrl2(cateJson.optString("adUrl2"));
                    categoryList.add(category);
                }
            } else {
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e) {
            result.code = 902;
            result.msg = e.getMessage();
            Logger.error("Parser", e.getMessage());
        }
        return result;
    }

    public static ApiResult parseNewsAlbum(String responseStr, int statusCode, ArrayList<News> newsList, MatchResult matchResult) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                JSONObject data = jsonObject.getJSONObject("data");
                // The match data is read from the same data object before the album list. Album
                // items get the same field mapping as in parseNewsList.
                matchResult.setValueWC(data);
                JSONArray newsArray = data.getJSONArray("album");
                int len = newsArray.length();
                for (int i = 0; i < len; i++) {
                    News news = new News();
                    JSONObject newsJson = newsArray.getJSONObject(i);
                    news.setId(newsJson.optString("id"));
                    news.setTitle(newsJson.optString("title"));
                    news.setPicurl(newsJson.optString("img"));
                    news.setType(newsJson.optInt("type"));
                    news.setDate(newsJson.optString("time"));
                    news.setFrom(newsJson.optString("from"));
                    newsList.add(news);
                }
            } else {
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e) {
            result.code = 902;
            result.msg = e.getMessage();
            Logger.error("Parser", e.getMessage());
        }
        return result;
    }

    public static ApiResult parseImageResult(String responseStr, int statusCode) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                // On success, data holds the string from data.img. getString makes a missing img a
                // 902 failure rather than an empty string.
                result.data = jsonObject.getJSONObject("data").getString("img");
            } else {
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e) {
            result.code = 902;
            result.msg = e.getMessage();
            Logger.error("Parser", e.getMessage());
        }
        return result;
    }
}
