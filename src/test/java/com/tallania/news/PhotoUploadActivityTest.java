/*
 * Posts pictures through the app's posting sheet and checks the results. Each post is written
 * through the sheet's picture entry, the gallery result and the send button. The tests cover a
 * post that then lists under the user's posts, a large picture that is compressed without
 * overwriting a file of the same name as its part, and a session that expires before sending.
 * login swaps App's current user, so each test sets it before writing a post.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.DialogUtils;
import com.tallania.news.model.News;
import com.tallania.news.model.User;

import org.fenvedor.library.http.HttpHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadActivityTest {
    private StubServer server;
    private Activity host;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // A plain Activity hosts the posting sheet; one test replaces it with MainActivity so that
        // the post's result reaches the user tab.
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private static void login(String sid) {
        User user = new User();
        user.setId(sid);
        App.getInstance().setUser(user);
    }

    /** The posting sheet's 图片, then the text and (through the add tile) the gallery's pictures. */
    private PhotoUploadActivity writePost(String text, String... pictures) {
        // Grid item 1 opens the picture post for result with request code 7, which the test checks
        // before building PhotoUploadActivity from that intent.
        Dialog sheet = DialogUtils.showPostDialog(host, null);
        GridView grid = (GridView) sheet.findViewById(R.id.share_gridview);
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult launched = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, launched.requestCode);
        PhotoUploadActivity post = Robolectric.buildActivity(PhotoUploadActivity.class, launched.intent).setup().get();
        TestSupport.idleUntil(() -> post.findViewById(R.id.fiv) != null);
        // The add tile starts the gallery; the test answers it directly with the chosen paths
        // under key_path.
        post.findViewById(R.id.fiv).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("key_path", pictures));
        ((EditText) post.findViewById(R.id.content)).setText(text);
        post.findViewById(R.id.btn_send).performClick();
        // Sending ends with the activity finishing, and the result code tells success apart from
        // an expired session.
        TestSupport.idleUntil(post::isFinishing);
        return post;
    }

    @Test
    public void postWithTextAndTwoPicturesListsInMyPosts() {
        login("10001");
        PhotoUploadActivity post = writePost("两张图片的新闻",
                new File("stubs/server/data/www/img/blue.png").getAbsolutePath(),
                new File("stubs/server/data/www/img/gray.png").getAbsolutePath());
        // A successful post finishes with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(post).getResultCode());

        // The empty key opens the current user's post list, and the newest post is expected as
        // item 0.
        MainActivity2.start(host, "getmypost", null, "");
        MainActivity2 page = Robolectric.buildActivity(MainActivity2.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        News news = (News) list.getAdapter().getItem(0);
        assertEquals("两张图片的新闻", news.getTitle());
        // the pictures reached the stub as the post's file parts: it serves them as <id>-0, <id>-1
        assertTrue(news.getImg(0).startsWith("http://news-api.example/upload/" + news.getId() + "-0"));
        // Swapping "-0." for "-1." gives the second picture's url, and HttpHelper.get returning
        // 200 shows the stub stored both parts.
        assertEquals(200, new HttpHelper().get(news.getImg(0).replace("-0.", "-1."), new StringBuilder()));
    }

    @Test
    public void compressedPictureLeavesTheFileNamedLikeItsPartAlone() throws Exception {
        File big = File.createTempFile("big", ".png");
        // A 1600 by 1200 PNG is large enough that the app compresses it before upload.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", big);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A file named img sits at the root of external storage, matching the picture's part name,
        // and its bytes must survive the upload unchanged.
        File mine = new File(Environment.getExternalStorageDirectory(), "img");
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), "mine".getBytes());
        login("10001");
        PhotoUploadActivity post = writePost("大图", big.getAbsolutePath());

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(post).getResultCode());
        assertEquals("mine", new String(Files.readAllBytes(mine.toPath())));
    }

    @Test
    public void expiredSessionAnswersOkAndTheUserTabLogsOut() {
        login("10001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.action_news).performClick();
        // the user tab has loaded the still valid session: only the post's answer can log it out
        TestSupport.idleUntil(() -> "测试用户".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        // From here the post's sheet and result belong to MainActivity, whose user tab holds the
        // session.
        host = main;
        login("99999"); // the session expires before the post is sent
        PhotoUploadActivity post = writePost("过期");
        // An expired session still finishes with RESULT_OK instead of RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The test delivers that result to MainActivity itself, and handling it must log the user
        // out.
        shadowOf(main).receiveResult(post.getIntent(), Activity.RESULT_OK, null);
        assertFalse(App.getInstance().getCurrentUser().isLogined());
    }
}
