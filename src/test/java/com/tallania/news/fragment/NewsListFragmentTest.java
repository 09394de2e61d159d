/*
 * A single Robolectric test of deleting a user's own post from the "getmypost" list in
 * MainActivity2, run against a stub server, with user id 10001 set as the current user in setUp.
 * The test first creates the post through a direct HttpTask form post. It then starts
 * MainActivity2 from a plain host activity and waits for the list to show that one post with its
 * delete button. Finally it drives the confirm dialog, waits for the list to empty and checks the
 * success toast.
 */
package com.tallania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.MainActivity2;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.model.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		User user = new User();
		// This matches the seeded session named in UserFragmentTest.signedIn, so user-scoped
		// requests made as this user are accepted.
		user.setId("10001");
		App.getInstance().setUser(user);
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	@Test
	public void deleteAsksAndRemovesThePost() {
		// A one-slot array lets the lambda store the reply, since a lambda can only capture locals
		// that are effectively final.
		final String[] reply = new String[1];
		HttpTask.HttpCallback callback = (tag, result, status, id) -> reply[0] = result;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", "要删除的新闻"));
		new HttpTask("postnews", callback, params, null, 0).startRequest(ApiUrls.userTypedUrl("postnews", null, null));
		// Waiting for the reply makes sure the post exists before the list asks for it.
		TestSupport.idleUntil(() -> reply[0] != null);

		Activity host = Robolectric.setupActivity(Activity.class);
		// The started intent is read from the host's shadow and built into a real MainActivity2,
		// so the screen sees the same extras the app passes.
		MainActivity2.start(host, "getmypost", null, "");
		MainActivity2 page = Robolectric.buildActivity(MainActivity2.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
		// The list loads asynchronously; the test waits for exactly one row and for that row's
		// delete button to exist, because findViewById returns null until the row is laid out.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& list.findViewById(R.id.btn_del) != null);
		list.findViewById(R.id.btn_del).performClick();

		// The delete click opens a confirm dialog whose text must begin with the question and
		// quote the post's content.
		Dialog ask = ShadowDialog.getLatestDialog();
		String text = ((TextView) ask.findViewById(R.id.text)).getText().toString();
		assertTrue(text, text.startsWith("您确定要删除这条新闻吗？") && text.contains("要删除的新闻"));
		ask.findViewById(R.id.btn_ok).performClick();
		// Confirming sends the delete request, and the row disappears only after the reply has
		// been handled.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}
}
