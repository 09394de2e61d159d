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

    public static class ApiResult {
        public int code;
        public int page;
        public int totalCount;
        public String msg;
        public Object data;

        private ApiResult(int code) {
            this.totalCount = 0;
            this.code = code;
        }

        public boolean isSuccess() {
            return this.code == 200;
        }

        public String getErrorMessage() {
            return ResultMessages.messageFor(this.code);
        }
    }

    public static ApiResult parseGold(String json, int statusCode) {
        ApiResult result = new ApiResult(statusCode);
        if (statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result.code = jsonObject.getInt("code");
                result.page = jsonObject.optInt("gold");
            } catch (Exception e2) {
                result.code = 902;
                result.msg = e2.getMessage();
                Logger.error("Parser", e2.getMessage());
            }
        }
        return result;
    }

    public static ApiResult parseDiaries(String jsonString, int statusCode, ArrayList<Diary> arrayList) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                result.page = jsonObject.optInt("page");
                result.totalCount = jsonObject.optInt("total");
                result.msg = jsonObject.optString("bgimg");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    Diary diary = new Diary();
                    diary.setValue(jsonArray.getJSONObject(i));
                    arrayList.add(diary);
                }
            } else {
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e2) {
            result.code = 902;
            result.msg = e2.getMessage();
            Logger.error("Parser", e2.getMessage());
        }
        return result;
    }

    public static ApiResult parseNewsList(String jsonString, int statusCode, ArrayList<News> arrayList) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                result.page = jsonObject.optInt("page");
                result.totalCount = jsonObject.optInt("total");
                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("album");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    News news = new News();
                    JSONObject jsonObject2 = array.getJSONObject(i);
                    news.setId(jsonObject2.optString("id"));
                    news.setTitle(jsonObject2.optString("title"));
                    news.setPicurl(jsonObject2.optString("img"));
                    news.setType(jsonObject2.optInt("type"));
                    news.setDate(jsonObject2.optString("time"));
                    news.setFrom(jsonObject2.optString("from"));
                    arrayList.add(news);
                }
            } else {
                result.msg = jsonObject.optString("msg");
            }
        } catch (Exception e2) {
            result.code = 902;
            result.msg = e2.getMessage();
            Logger.error("Parser", e2.getMessage());
        }
        return result;
    }

    public static ApiResult parseUserInfo(String jsonResult, int statusCode, User user) {
        JSONObject jsonObject;
        ApiResult apiResult = new ApiResult(statusCode);
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(jsonResult);
                apiResult.code = jsonObject.getInt("code");
                if (apiResult.isSuccess()) {
                    user.setValue(jsonObject.getJSONObject("data"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e2) {
                apiResult.code = 902;
                apiResult.msg = e2.getMessage();
                Logger.error("Parser", e2.getMessage());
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
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    news.setVideourl(jsonObject2.optString("url"));
                    news.setVid(jsonObject2.optString("vid"));
                    news.setComments(jsonObject2.optInt("comments"));
                    news.setComment(jsonObject2.optInt("comment"));
                    news.setVisit(jsonObject2.optString("visitNum"));
                    news.setLove(jsonObject2.optString("loveNum"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e2) {
                apiResult.code = 902;
                apiResult.msg = e2.getMessage();
                Logger.error("Parser", e2.getMessage());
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
                apiResult.msg = jsonObject.optString("msg");
            } catch (Exception e2) {
                apiResult.code = 902;
                apiResult.msg = e2.getMessage();
                Logger.error("Parser", e2.getMessage());
            }
        }
        return apiResult;
    }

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

    public static ApiResult parseNewsPage(String responseStr, int statusCode, ArrayList<News> news, ArrayList<News> focus) {
        ApiResult result = new ApiResult(statusCode);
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
                        News news1 = new News();
                        news1.setValue(dataArray.getJSONObject(i));
                        news.add(news1);
                    }
                    JSONArray dataArray2 = jsonObject.optJSONArray("focus");
                    if (dataArray2 != null) {
                        int len2 = dataArray2.length();
                        for (int i2 = 0; i2 < len2; i2++) {
                            News news2 = new News();
                            news2.setValue(dataArray2.getJSONObject(i2));
                            focus.add(news2);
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
                JSONArray contentGroups = groupsJson.getJSONArray("contents");
                int contentGroupNum = contentGroups.length();
                for (int i2 = 0; i2 < contentGroupNum; i2++) {
                    NewsGroup group2 = new NewsGroup();
                    JSONObject groupObj = contentGroups.getJSONObject(i2);
                    group2.setName(groupObj.optString("cate"));
                    group2.setViewType(groupObj.optInt("type"));
                    ArrayList<News> newsList = new ArrayList<News>();
                    JSONArray groupNews = groupObj.optJSONArray("news");
                    int newsCount = groupNews == null ? 0 : groupNews.length();
                    for (int j = 0; j < newsCount; j++) {
                        News news1 = new News();
                        news1.setValue(groupNews.getJSONObject(j));
                        newsList.add(news1);
                    }
                    if (newsList.size() > 0) {
                        group2.setNewsList(newsList);
                        group2.setGroupType(NewsGroup.GROUP_TYPE.CONTENT);
                        groups.add(group2);
                    }
                }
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
        if (statusCode == 200) {
            try {
                jsonObject = new JSONObject(responseStr);
                apiResult.code = jsonObject.getInt("code");
                if (apiResult.isSuccess()) {
                    config.setValue(jsonObject.getJSONObject("data"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e2) {
                apiResult.code = 902;
                apiResult.msg = e2.getMessage();
                Logger.error("Parser", e2.getMessage());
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
                    user.setValue(jsonObject);
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e2) {
                apiResult.code = 902;
                apiResult.msg = e2.getMessage();
                Logger.error("Parser", e2.getMessage());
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
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    news.setContent(jsonObject2.optString("content"));
                    news.setVid(jsonObject2.optString("vid"));
                    news.setComments(jsonObject2.optInt("comments"));
                    news.setComment(jsonObject2.optInt("comment"));
                    news.setLove(jsonObject2.optString("loveNum"));
                    news.setVisit(jsonObject2.optString("visitNum"));
                } else {
                    apiResult.msg = jsonObject.optString("msg");
                }
            } catch (Exception e2) {
                apiResult.code = 902;
                apiResult.msg = e2.getMessage();
                Logger.error("Parser", e2.getMessage());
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

    public static ApiResult parseNewsAlbum(String responseStr, int statusCode, ArrayList<News> news, MatchResult matchResult) {
        ApiResult result = new ApiResult(statusCode);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            result.code = jsonObject.getInt("code");
            if (result.isSuccess()) {
                JSONObject data = jsonObject.getJSONObject("data");
                matchResult.setValueWC(data);
                JSONArray newsArray = data.getJSONArray("album");
                int len = newsArray.length();
                for (int i = 0; i < len; i++) {
                    News news1 = new News();
                    JSONObject newsJson = newsArray.getJSONObject(i);
                    news1.setId(newsJson.optString("id"));
                    news1.setTitle(newsJson.optString("title"));
                    news1.setPicurl(newsJson.optString("img"));
                    news1.setType(newsJson.optInt("type"));
                    news1.setDate(newsJson.optString("time"));
                    news1.setFrom(newsJson.optString("from"));
                    news.add(news1);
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
