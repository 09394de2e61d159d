/*
 * Shows video categories as swipeable tabs. After the activity is created, the fragment asks the
 * alternate server for the category list. The reply in onResult either builds tabs through
 * TabPagerAdapter, one NewsListFragment2 per category, or shows a reload prompt whose button asks
 * again. The categoryTask field keeps a single request in flight and is cleared when the reply is
 * handled or the view is destroyed. Selecting a page scrolls the horizontal tab strip so the
 * chosen tab comes into view.
 */
package com.tallania.news.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.analytics.stats.StatsTracker;
import com.tallania.news.App;
import com.tallania.news.adapter.TabPagerAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.Category;

import java.util.ArrayList;

public class VideoListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        HttpTask.HttpCallback{

    private TabHost tabHost;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private HorizontalScrollView tabScrollView;
    private ImageView backgroundImage;
    private View noGameView;
    private View reloadLayout;
    private TextView reloadText;
    private View reloadButton;
    private View loadingView;
    private HttpTask categoryTask;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }
    /**
     * Binds the views and hides both the tab strip and the loading view. setupTabs shows the strip
     * again only when there are two or more categories. The reload button hides its prompt and
     * requests the categories again.
     */
    private void initViews(View view) {
        backgroundImage = (ImageView) view.findViewById(R.id.img_bg);

        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.getTabWidget().setVisibility(View.GONE);
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabScrollView = (HorizontalScrollView)view.findViewById(R.id.scroll);
        noGameView = view.findViewById(R.id.no_game);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.INVISIBLE);
        reloadLayout = view.findViewById(R.id.reload_layout);
        reloadText = (TextView) view.findViewById(R.id.reload_tv);
        reloadButton = view.findViewById(R.id.reload_bt);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReloadVisible(false);
                loadCategories();
            }
        });
    }

    private void applyResultStatus(ApiResult result, ArrayList<Category> categories) {
        // Outside release builds a failed parse is rewritten to code 200, so onResult takes the
        // success branch and the reload prompt is only reachable in release builds.
        if (!App.isRelease && !result.isSuccess()) {
            result.code = 200;
        }
    }
    /**
     * Rebuilds all tabs from the list. The old adapter's tabs are cleared first, so a repeated
     * load replaces the tabs instead of adding to them. The tab spec tag is the category name.
     */
    private void setupTabs(ArrayList<Category> categories){

        if (pagerAdapter != null) {
            pagerAdapter.clearTabs();
        }
        pagerAdapter = new TabPagerAdapter(getActivity(),
                getChildFragmentManager(), tabHost, pager, this);

        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            String name = category.getName();

            LinearLayout indicator = (LinearLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.category_item, null);
            ((TextView) indicator.findViewById(R.id.tv_title)).setText(name);

            // Each tab's fragment receives the category id under "keyid" and the command
            // "getvideolist".
            Bundle bundle = new Bundle();
            bundle.putString("keyid", category.getId());
            bundle.putString("cmd", "getvideolist");
            pagerAdapter.addTab(tabHost.newTabSpec(name)
                            .setIndicator(indicator),
                    NewsListFragment2.class, bundle);
        }
        pagerAdapter.notifyDataSetChanged();

        // Zero categories show the no_game view. A single category leaves the strip hidden as
        // initViews set it, and two or more make it visible.
        int count = categories.size();
        if (count == 0) {
            noGameView.setVisibility(View.VISIBLE);
        } else if (count != 1) {
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
        }
    }

    private void setReloadVisible(boolean visible) {
        reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean hasCategoryTask() {
        return categoryTask != null;
    }

    /**
     * Only one category request runs at a time: categoryTask is set while it runs and cleared when
     * its result has been handled, so the reload button can fetch again.
     */
    private void loadCategories() {
        if (hasCategoryTask()) {
            return;
        }
        showLoading(true);
        categoryTask = new HttpTask("getcate", this, null, null, 0);
        String url = ApiUrls.altServerTypedUrl("getcate",
                null, null);
        categoryTask.startRequest(url);

    }
    private void showLoading(boolean loading) {
        setLoadingVisible(loading);


    }
    /**
     * Handles the getcate reply. The parser fills the categories list and returns a result whose
     * msg field holds the background image URL.
     */
    @Override
    public void onResult(String cmd, String data, int httpStatus, int requestId) {
        if(! categoryTask.isCancelled()){
            ArrayList<Category> categories = new ArrayList<Category>();
            ApiResult result = ResponseParser.parseCategories(data,
                    httpStatus, categories);
            applyResultStatus(result, categories);
            if (result.isSuccess()) {
                String imageUrl = result.msg;
                // A null or empty URL leaves the background unchanged. Otherwise Glide fades the
                // image in and shows the placeholder while loading and on error.
                if (!TextUtils.isEmpty(imageUrl)) {
                    Glide.with(getContext())
                            .load(imageUrl)
                            .crossFade()
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder)
                            .into(backgroundImage);
                }
                setupTabs(categories);
            } else {
                String error = result.getErrorMessage();
                // An empty message keeps the reload text the layout already has.
                if (!error.equals("")) {
                    reloadText.setText(error);
                }
                setReloadVisible(true);

            }
            // Both branches hide the loading view and clear categoryTask, so a later
            // loadCategories call from the reload button is not blocked.
            showLoading(false);
            categoryTask = null;
        }
    }

    public void setLoadingVisible(boolean visible){
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * The no-data view and the reload prompt are hidden before the request starts, so only this
     * load's outcome decides which of them shows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        StatsTracker.instance.trackPage(123, "VideoMain");

        noGameView.setVisibility(View.INVISIBLE);
        onRetry();
        setReloadVisible(false);
        loadCategories();
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    /*
     * This method does not consider the situation where the next tab width
     * is not equal to the last one.
     * */
    @Override
    public void onPageSelected(int position) {
        // The first tab never triggers a scroll. A later tab moves the strip only when its left or
        // right edge lies outside the visible span.
        if (position > 0) {
            TabWidget tabWidget = tabHost.getTabWidget();
            View currentTabView = tabWidget.getChildTabViewAt(position);
            int left = currentTabView.getLeft();
            int right = currentTabView.getRight();

            if (left < tabScrollView.getScrollX()
                    || right > tabScrollView.getScrollX() + tabScrollView.getWidth()) {
                //start to scroll tabScrollView
                View preTabView = tabWidget.getChildTabViewAt(position - 1);
                int preTabWidth = preTabView.getWidth();
                // Example: a tab at left 300 and right 400, with the strip at scroll 0 and 350
                // wide. Since 400 > 350 the strip scrolls, and a previous tab 100 wide gives
                // scrollTo(200), which brings the previous tab to the left edge.
                left = left - preTabWidth;
                tabScrollView.scrollTo(left, 0);
            }
        }
    }

    /**
     * Any click delivered here opens the login dialog on UserFragment's shared instance. This
     * fragment is also handed to TabPagerAdapter in setupTabs.
     */
    @Override
    public void onClick(View v) {
        UserFragment.getInstance().showLoginDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list_main, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A reply after the views are gone is dropped; a new view loads again in onActivityCreated.
        if (categoryTask != null) {
            categoryTask.cancel(true);
            categoryTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
