/*
 * Checks the rows NewsAdapter builds for items made in memory, with no server involved. A type-2
 * row hides its source label when the source is empty and shows it again when the same view is
 * reused for an item that has one. The author line carries its prefix on both type-2 and type-1
 * rows.
 */
package com.tallania.news.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    /**
     * Only type, source and author vary; these are the fields whose visibility and text the
     * assertions read.
     */
    private static News news(int type, String from, String author) {
        News news = new News();
        news.setType(type);
        news.setTitle("t");
        news.setFrom(from);
        news.setAuthor(author);
        return news;
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void rowsShowSourceAndAuthorAlsoOnRecycledRows() {
        ArrayList<News> list = new ArrayList<News>();
        list.add(news(2, "", ""));
        list.add(news(2, "奉节融媒", "编辑部"));
        list.add(news(1, "", "编辑部"));
        NewsAdapter adapter = new NewsAdapter(RuntimeEnvironment.getApplication(), list,
                new ArrayList<News>(), null, 0, "gethomelist");
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View album = adapter.getView(0, null, parent);
        assertEquals(View.GONE, text(album, R.id.from).getVisibility());
        // Passing the first row back as convertView checks reuse: the adapter must return the same
        // view and turn the source label visible again, since position 0 left it GONE for its
        // empty source.
        assertSame(album, adapter.getView(1, album, parent));
        assertEquals(View.VISIBLE, text(album, R.id.from).getVisibility());
        assertEquals("记者: 编辑部", text(album, R.id.author).getText().toString());
        assertEquals(View.VISIBLE, text(album, R.id.author).getVisibility());

        // A type-1 item with an empty source still gets the prefixed author line.
        View home = adapter.getView(2, null, parent);
        assertEquals("记者: 编辑部", text(home, R.id.author).getText().toString());
        assertEquals(View.VISIBLE, text(home, R.id.author).getVisibility());
    }
}
