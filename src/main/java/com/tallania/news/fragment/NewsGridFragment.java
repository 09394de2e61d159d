/*
 * Shows a server-fed list of news items, or category entries for the getcate command, in a
 * three-column pull-to-refresh grid with a focus strip above it. The arguments set by newInstance
 * give the command and key id that onCreateView reads back. onActivityCreated wires up the grid
 * and calls loadNews, which either rebinds a list still held in the fields or starts a first
 * request. HttpTask hands the reply to onResult, which parses it, updates page and total, and then
 * replaces or extends newsList depending on the refresh flag set by the last pull. The loading
 * flag blocks overlapping requests, and listState carries the grid's scroll position across item
 * clicks and saved instance state.
 */
package com.tallania.news.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tallania.news.App;
import com.tallania.news.adapter.NewsExpandableAdapter;
import com.tallania.news.adapter.NewsGridAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.Category;
import com.tallania.news.model.News;
import com.tallania.news.view.FocusListView;

import org.fenvedor.library.log.Logger;
import org.fenvedor.library.http.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class NewsGridFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<GridView>, NewsExpandableAdapter.NewsClickListener, HttpTask.HttpCallback {

    /**
     * Builds a fragment whose arguments carry the request command and key id used later to build
     * the paged URLs.
     */
    public static NewsGridFragment newInstance(String cmd, String keyId, int type) {
        NewsGridFragment fragment = new NewsGridFragment();
        fragment.putArguments(cmd, keyId, type);
        return fragment;
    }

    /**
     * Variant with no key id and a type of 0.
     */
    public static NewsGridFragment newInstance(String cmd) {
        NewsGridFragment fragment = new NewsGridFragment();
        fragment.putArguments(cmd, null, 0);
        return fragment;
    }

    protected PullToRefreshGridView refreshView;
    private FocusListView focusView;
    /**
     * Next page number to ask for on a pull up; onResult sets it to the returned page plus one, so
     * after page 1 arrives it holds 2.
     */
    protected int page = 1;
    /**
     * Total count from the last successful reply; onRefresh allows a pull up only while page is
     * not above it.
     */
    protected int total = 0;
    protected ArrayList<News> newsList = new ArrayList<News>();
    protected ArrayList<News> focusList = new ArrayList<News>();
    protected HttpTask newsTask;
    /**
     * True when the pending reply should replace newsList, false when it should be appended;
     * onRefresh sets it from the pull direction.
     */
    protected boolean refresh = true;
    private View loadingView;
    private View reloadLayout;
    private NewsGridAdapter adapter;
    private String command;
    private String keyId;
    private View reloadButton;
    private TextView reloadText;
    /**
     * Grid scroll state captured before leaving the grid or while saving instance state; it is
     * applied once when the grid is shown again and then cleared.
     */
    private Parcelable listState;
    /**
     * Set while a request is in flight; onRefresh starts nothing new while it holds.
     */
    private boolean loading;

    private void putArguments(String cmd, String keyId, int type) {
        Bundle args = new Bundle();
        args.putString("cmd", cmd);
        args.putString("keyid", keyId);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Must run before any request, because requestNews builds its URL from command and keyId;
     * onCreateView calls it first.
     */
    private void readArguments() {
        Bundle args = getArguments();
        command = args.getString("cmd");
        keyId = args.getString("keyid");
    }

    private void setReloadVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the reload layout keeps its space in the layout when
        // hidden.
        reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // Calls onRefreshComplete() later via the refresh view's message queue
    private void finishRefresh() {
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
            }
        });
    }

    protected void loadNews() {
        // A non-empty newsList is rebound to the new grid without a network call, and any saved
        // scroll state is applied once and then dropped.
        if (newsList.size() > 0) {
            setupAdapter(newsList, focusList);
            if (listState != null) {
                GridView gridView = refreshView.getRefreshableView();
                gridView.onRestoreInstanceState(listState);
                listState = null;
            }
            setLoading(false);
        } else {
            // With an empty list, show the spinner and fetch the first page of 20 rows.
            setLoading(true);
            requestNews(1, 20);
        }
    }

    protected void requestNews(int page, int rows) {
        // Each request replaces newsTask, and onResult checks only this latest task for
        // cancellation.
        newsTask = new HttpTask(command, this, null, null, 0);
        String url = ApiUrls.serverPagedUrl(command, keyId, page, rows);
        newsTask.startRequest(url);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // A pull down asks for page 1 again and replaces the list; a pull up appends the next page
        // while the server has one. While a request is in flight, or when there is no next page, a
        // pull starts no new request. The pull indicator is still released on the next message loop
        // pass so it does not stay stuck.
        boolean pullUp = refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END;
        // For example, after page 2 has arrived, page is 3: with total 3 a pull up requests page
        // 3, while with total 2 it only releases the indicator.
        if (!isLoading() && (!pullUp || page <= total)) {
            setLoading(true);
            setReloadVisible(false);
            refresh = !pullUp;
            requestNews(refresh ? 1 : page, 20);
        } else {
            finishRefresh();
        }
    }

    protected void addTestData(ApiResult result, ArrayList<News> newsList, ArrayList<News> focusList) {
        // Runs only in non-release builds and for the getnewslist command: it adds one sample item
        // of each of the four types to both lists and sets the result code to 200.
        if (!App.isRelease && command.equals("getnewslist")) {
            final String titles[] = {
                    "测试视频类型", "测试图文类型", "测试图集类型", "测试MAGMA"
            };
            final int types[] = {
                    News.TYPE_VIDEO, News.TYPE_CONTENT, News.TYPE_ALBUM, News.TYPE_MAGMA
            };
            Calendar cal = Calendar.getInstance();
            String date = AppUtils.dateTimeSecondFormat.format(cal.getTime());
            // Each item is inserted at index 0, so the samples end up at the top of newsList in
            // reverse order, while focusList gets them in array order at its end.
            for (int i = 0; i < titles.length; i++) {
                News news = new News();
                // Ids are the loop index as text, "0" through "3".
                news.setId("" + i);
                news.setDate(date);
                news.setType(types[i]);
                news.setTitle(titles[i]);
                newsList.add(0, news);
                focusList.add(news);
            }
            result.code = 200;
        }
    }

    @Override
    public void onNewsClick(News news) {
        NewsListFragment2.openNews(getActivity(), news, command, keyId);
    }

    @Override
    public void onResult(String cmd, String result, int statusCode, int id) {
        // A reply that arrives after onDestroyView cancelled the task is dropped, so no view is
        // touched after the view is gone.
        if (!newsTask.isCancelled()) {
            // The reply is parsed into fresh local lists that shadow the fields of the same names,
            // so the fields change only on success.
            ArrayList<News> newsList = new ArrayList<News>();
            ArrayList<News> focusList = new ArrayList<News>();
            ApiResult apiResult;
            // Categories are wrapped as News entries so that the same grid adapter can show them.
            if (cmd.equals("getcate")) {
                ArrayList<Category> cates = new ArrayList<Category>();
                apiResult = ResponseParser.parseCategories(result, statusCode, cates);
                if (apiResult.isSuccess()) {
                    for (int i = 0; i < cates.size(); i++) {
                        News news = new News();
                        Category cate = cates.get(i);
                        news.setId(cate.getId());
                        news.setPicurl(cate.getImg());
                        news.setTitle(cate.getName());
                        // TYPE_VIDEO_LIST marks a category entry, not a news item.
                        news.setType(News.TYPE_VIDEO_LIST);
                        newsList.add(news);
                    }
                }
            } else {
                apiResult = ResponseParser.parseNewsPage(result, statusCode, newsList, focusList);
            }

            addTestData(apiResult, newsList, focusList);

            if (apiResult.isSuccess()) {
                // A reply for page 1 sets page to 2 for the next pull up.
                page = apiResult.page + 1;
                total = apiResult.totalCount;
                Logger.info("NewsGridFragment", "page: " + apiResult.page + " total:" + apiResult.totalCount);
                // The focus list is replaced on every success, including appended pages.
                this.focusList = focusList;
                showNews(newsList);
                focusView.setFocusList(focusList);
            } else {
                // On failure the message goes into the pull header's last-updated label; the
                // reload panel appears only when nothing has been loaded yet, so an error on a
                // later page keeps the current items visible.
                String message = apiResult.getErrorMessage();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(message);
                // An empty message leaves the reload text as it was.
                if (!message.equals("")) {
                    reloadText.setText(message);
                }
                if (this.newsList.size() == 0) {
                    setReloadVisible(true);
                }
            }
            // Clearing loading here covers both outcomes and also releases the pull indicator.
            setLoading(false);
        }
    }

    protected void showNews(ArrayList<News> newsList) {
        // A refresh swaps in the new list and builds a new adapter, while an append extends the
        // existing list and notifies the current adapter.
        if (refresh) {
            this.newsList = newsList;
            setupAdapter(this.newsList, focusList);
        } else {
            this.newsList.addAll(newsList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (this.newsList.size() == 0) {
            AppUtils.setEmptyLayout(refreshView, getLayoutInflater(null), null);
        }
    }

    protected void setupAdapter(ArrayList<News> newsList, ArrayList<News> focusList) {
        FragmentActivity activity = getActivity();
        // getActivity() returns null once the fragment is detached, and then nothing is bound.
        if (activity != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            if (newsList.size() == 0) {
                String errorText = getString(R.string.e_no_data);
                AppUtils.setEmptyLayout(refreshView, inflater, errorText);
            }

            if (focusList.size() != 0) {
                focusView.setFocusList(focusList);
            }

            // A new adapter is created on each call rather than reused.
            adapter = new NewsGridAdapter(activity, newsList);
            refreshView.setAdapter(adapter);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clearing the flag also calls onRefreshComplete() on the refresh view, which every path that finishes a
     * request relies on.
     */
    protected void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading) {
            refreshView.onRefreshComplete();
        }
        setLoadingVisible(loading);
    }

    protected boolean isLoading() {
        return loading;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // BOTH enables a pull down to refresh and a pull up for the next page; onRefresh tells
        // them apart by the current mode.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnItemClickListener(this);
        refreshView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.snow_progress));

        setReloadVisible(false);
        loadNews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_news_grid, null);
        refreshView = (PullToRefreshGridView) rootView.findViewById(R.id.gridView);
        GridView gridView = refreshView.getRefreshableView();
        // The grid always uses three columns.
        gridView.setNumColumns(3);

        focusView = (FocusListView) rootView.findViewById(R.id.focusview);
        loadingView = rootView.findViewById(R.id.list_loading_view);
        reloadLayout = rootView.findViewById(R.id.reload_layout);
        reloadButton = rootView.findViewById(R.id.reload_bt);
        reloadText = (TextView) rootView.findViewById(R.id.reload_tv);

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reload button retries page 1 only when a network is available; otherwise it
                // shows a toast and leaves the panel visible.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    setReloadVisible(false);
                    setLoading(true);
                    requestNews(1, 20);
                } else {
                    AppUtils.showNoNetworkToast(getActivity());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending task makes onResult ignore a late reply.
        if (newsTask != null) {
            newsTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GridView gridView = refreshView.getRefreshableView();
        // The item is taken by position from the grid's own adapter.
        News news = (News) gridView.getAdapter().getItem(position);

        // The scroll state is saved before the item opens, so onResume or loadNews can restore it
        // on return.
        listState = gridView.onSaveInstanceState();
        NewsListFragment2.openNews(getActivity(), news, command, keyId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listState != null) {
            GridView gridView = refreshView.getRefreshableView();
            gridView.onRestoreInstanceState(listState);
        }
        // Cleared after use so that a later resume does not jump back to an old position.
        listState = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // refreshView is still null if state is saved before onCreateView has run.
        if (refreshView != null && refreshView.getRefreshableView() != null) {
            GridView gridView = refreshView.getRefreshableView();
            listState = gridView.onSaveInstanceState();
            outState.putParcelable("listState", listState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored state waits in listState until onResume applies it.
            listState = savedInstanceState.getParcelable("listState");
        }
    }
}
