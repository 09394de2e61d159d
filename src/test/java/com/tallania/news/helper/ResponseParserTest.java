/*
 * Robolectric tests of ResponseParser and of a few model classes, run with a plain
 * android.app.Application instead of the app's own. Each parse method takes the raw reply text,
 * the HTTP status and the list or object to fill, and returns an ApiResult carrying the code, the
 * message, the paging numbers and a success flag. The tests cover a parcel round trip, Schedule
 * equality by id, news pages with focus items, skipping empty home groups, error codes,
 * unparseable replies, a failed HTTP status, and the parsing of login, categories and authors.
 */
package com.tallania.news.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallania.news.TestSupport;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.Author;
import com.tallania.news.model.Category;
import com.tallania.news.model.Goods;
import com.tallania.news.model.News;
import com.tallania.news.model.NewsGroup;
import com.tallania.news.model.Question;
import com.tallania.news.model.Schedule;
import com.tallania.news.model.User;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResponseParserTest {

	@Test
	public void goodsKeepApplicationAndTypeThroughAParcel() throws Exception {
		Goods g = new Goods();
		g.setValue(new JSONObject("{\"id\":\"1\",\"applied\":1,\"goodsid\":\"9\",\"type\":1}"));
		// The copy comes from TestSupport.throughParcel with Goods.CREATOR, and the checks below
		// show which fields survive the round trip.
		Goods copy = TestSupport.throughParcel(g, Goods.CREATOR);

		assertTrue(copy.hasApplied());
		// goodsid is what getApplyId returns, and type 1 reads as not virtual.
		assertEquals("9", copy.getApplyId());
		assertFalse(copy.isVirtual());
	}

	@Test
	public void schedulesWithOneIdAreOneInAHashSet() {
		// These are two distinct objects with the same id; a set size of 1 shows that equals and
		// hashCode go by id.
		HashSet<Schedule> set = new HashSet<Schedule>();
		for (int i = 0; i < 2; i++) {
			Schedule s = new Schedule();
			s.setId("5");
			set.add(s);
		}
		assertEquals(1, set.size());
	}

	@Test
	public void newsPageReadsPagingItemsAndFocus() {
		ArrayList<News> news = new ArrayList<News>();
		ArrayList<News> focus = new ArrayList<News>();
		// The reply carries page 1, a total of 3, one data item and one focus item; the parse
		// fills both lists and returns the paging numbers in the result.
		ApiResult result = ResponseParser.parseNewsPage("{\"code\":200,\"page\":1,\"total\":3,"
				+ "\"data\":[{\"id\":\"7\",\"title\":\"A\",\"type\":1,\"time\":\"2026-01-02 03:04:05\"}],"
				+ "\"focus\":[{\"id\":\"8\",\"title\":\"F\",\"type\":0}]}", 200, news, focus);
		assertTrue(result.isSuccess());
		assertEquals(1, result.page);
		assertEquals(3, result.totalCount);
		assertEquals("A", news.get(0).getTitle());
		assertEquals(1, news.get(0).getType());
		assertEquals("8", focus.get(0).getId());
	}

	@Test
	public void homeGroupWithoutNewsIsSkippedAndTheOthersKept() {
		ArrayList<NewsGroup> groups = new ArrayList<NewsGroup>();
		// The first group, E, has no news array and is dropped, so only G remains.
		ApiResult result = ResponseParser.parseHomeGroups("{\"code\":200,\"data\":{\"contents\":[{\"cate\":\"E\"},"
				+ "{\"cate\":\"G\",\"news\":[{\"id\":\"9\",\"title\":\"N\"}]}]}}", 200, groups, new Question());
		assertTrue(result.isSuccess());
		assertEquals(1, groups.size());
		assertEquals("G", groups.get(0).getName());
	}

	@Test
	public void errorCodeParseErrorAndHttpStatus() {
		User user = new User();
		// Code 426 under HTTP 200 is still a failure: msg keeps the server's text, getErrorMessage
		// gives the app's own message for 426, and the user stays logged out.
		ApiResult wrong = ResponseParser.parseUserLogin("{\"code\":426,\"msg\":\"bad\"}", 200, user);
		assertEquals(426, wrong.code);
		assertEquals("bad", wrong.msg);
		assertEquals("用户名或密码错误", wrong.getErrorMessage());
		assertFalse(user.isLogined());

		// Text that is not JSON yields code 902 and an empty error message.
		ApiResult broken = ResponseParser.parseUserLogin("<html>", 200, user);
		assertEquals(902, broken.code);
		assertEquals("", broken.getErrorMessage());

		// With an empty body and HTTP 500, the status itself becomes the code.
		ApiResult status = ResponseParser.parseStatus("", 500);
		assertFalse(status.isSuccess());
		assertEquals(500, status.code);
	}

	@Test
	public void loginCategoriesAndAuthors() {
		User user = new User();
		// userid fills the id and nickname fills the name.
		assertTrue(ResponseParser.parseUserLogin("{\"code\":200,\"userid\":\"u1\",\"nickname\":\"N\"}", 200, user)
				.isSuccess());
		assertEquals("u1", user.getId());
		assertEquals("N", user.getName());

		ArrayList<Category> categories = new ArrayList<Category>();
		// A category's title fills its name, and img is kept as is.
		ResponseParser.parseCategories("{\"code\":200,\"data\":[{\"id\":\"c1\",\"title\":\"T\",\"img\":\"i\"}]}",
				200, categories);
		assertEquals("T", categories.get(0).getName());
		assertEquals("i", categories.get(0).getImg());

		ArrayList<Author> authors = new ArrayList<Author>();
		ResponseParser.parseAuthors("{\"code\":200,\"data\":[{\"id\":\"a1\",\"name\":\"Li\",\"thumbs\":[\"t0\"],"
				+ "\"diary\":{\"id\":\"d1\",\"title\":\"Day\",\"date\":\"2026-01-02 03:04\"}}]}", 200, authors);
		Author author = authors.get(0);
		assertEquals("Li", author.getName());
		// getDiaryThumb returns null past the end of thumbs, here index 1 for a one-entry array.
		assertEquals("t0", author.getDiaryThumb(0));
		assertEquals(null, author.getDiaryThumb(1));
		assertEquals("Day", author.getDiary().getTitle());
	}
}
