/*
 * One Robolectric test opens MainActivity's reporters tab against the stub server and shares the
 * first row through every position of the share sheet. Positions 0 and 1 send WeChat requests to
 * session and timeline. Positions 2 and 3 record QQ and Qzone shares on the app's Tencent object.
 * Position 4 starts WeiboShareActivity, which hands on an ACTION_SEND intent and finishes. The
 * share helper taps the row's button and a sheet item, checking that the sheet opens and then
 * closes.
 */
package com.tallania.news.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Taps the row's share button and the sheet's item at position; the sheet closes. */
    private static void share(View row, int position) {
        // Each call opens a new sheet from the same row, so the latest dialog is always the one
        // just shown.
        row.findViewById(R.id.btn_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((GridView) sheet.findViewById(R.id.share_gridview)).performItemClick(null, position, position);
        assertFalse(sheet.isShowing());
    }

    /**
     * A WeChat request must target the given scene and carry the item's title, description and
     * URL, plus thumbnail bytes.
     */
    private static void assertWechat(SendMessageToWX.Req req, News news, int scene) {
        assertEquals(scene, req.scene);
        assertEquals(news.getTitle(), req.message.title);
        assertEquals(news.getDesc(), req.message.description);
        assertEquals(news.getUrl(), req.message.mediaObject.webpageUrl);
        assertNotNull(req.message.thumbData);
    }

    private static void assertQQ(Bundle params, News news) {
        assertEquals(news.getTitle(), params.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals(news.getUrl(), params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
    }

    @Test
    public void videoRowShareButtonHandsTheItemToEachService() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Switches to the reporters tab. executePendingTransactions attaches its fragment at once,
        // so findFragmentById finds it.
        main.findViewById(R.id.action_reporters).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment reporters = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The list is wrapped by a pull-to-refresh view, and getRefreshableView returns the inner
        // ListView that holds the adapter.
        final ListView list = (ListView) ((PullToRefreshBase<?>) reporters.getView().findViewById(R.id.list))
                .getRefreshableView();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        News news = (News) list.getAdapter().getItem(0);
        // getView builds a fresh row for position 0 outside the layout. Its share button still
        // acts on the item at that position.
        View row = list.getAdapter().getView(0, null, list);

        // The app's WeChat API object is cast to the Api type that records sent requests in order.
        final WXAPIFactory.Api wx = (WXAPIFactory.Api) App.getInstance().wxApi;
        share(row, 0);
        // WeChat requests arrive in the background and are polled for. The QQ and Qzone shares
        // below are checked right after the tap.
        TestSupport.idleUntil(() -> wx.sentRequests.size() == 1);
        share(row, 1);
        TestSupport.idleUntil(() -> wx.sentRequests.size() == 2);
        assertWechat((SendMessageToWX.Req) wx.sentRequests.get(0), news, SendMessageToWX.Req.WXSceneSession);
        assertWechat((SendMessageToWX.Req) wx.sentRequests.get(1), news, SendMessageToWX.Req.WXSceneTimeline);

        Tencent tencent = App.getInstance().tencent;
        share(row, 2);
        assertQQ(tencent.qqShares.get(0), news);
        share(row, 3);
        assertQQ(tencent.qzoneShares.get(0), news);
        // Qzone also gets the item's first image URL as the first entry of its image list.
        assertEquals(news.getImg(0),
                tencent.qzoneShares.get(0).getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL).get(0));

        share(row, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WeiboShareActivity weibo = Robolectric.buildActivity(WeiboShareActivity.class, intent).setup().get();
        // The Weibo activity finishes as soon as it is set up. The intent it started wraps the
        // send intent in EXTRA_INTENT.
        assertTrue(weibo.isFinishing());
        Intent send = shadowOf(weibo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title and the URL joined by one space.
        assertEquals(news.getTitle() + " " + news.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
