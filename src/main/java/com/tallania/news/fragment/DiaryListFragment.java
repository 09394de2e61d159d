/*
 * Shows one author's diaries in a list that reloads from the first page on pull-down and appends
 * the next page on pull-up, 20 entries per request. The author comes from the arguments in
 * onCreateView. onActivityCreated wires both pull directions and calls restoreOrLoad, which
 * reshows held diaries or requests page 1. Every request goes through requestDiaries, and onResult
 * parses the page and records the next page number and total. It then hands the page to
 * appendDiaries, which replaces or extends the list according to isRefresh. markDays flags the
 * first diary of each calendar day. The inner list's scroll position is kept in listState across
 * navigation and saved state.
 */
package com.tallania.news.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.stats.StatsTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.adapter.DiaryAdapter;
import com.tallania.news.adapter.DiaryAdapter.DiaryCallback;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;
import org.fenvedor.library.http.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class DiaryListFragment extends BaseFragment implements OnItemClickListener,
		OnRefreshListener2<ListView>, DiaryCallback, HttpCallback {
	/**
	 * Next page to request, set to the returned page plus one after each successful load.
	 */
	protected int currentPage = 1;
	/**
	 * Set from the result's totalCount and compared against currentPage on pull-up.
	 */
	protected int pageCount = 0;
	protected ArrayList<Diary> diaries = new ArrayList<Diary>();
	/**
	 * Chooses whether the next arriving page replaces the list (pull-down, the initial value) or
	 * is appended to it (pull-up).
	 */
	protected boolean isRefresh = true;
	protected PullToRefreshListView listView;
	private boolean loading;
	protected HttpTask loadTask;
	private View loadingView;
	private View reloadLayout;
	private TextView reloadText;
	private View reloadButton;
	private Parcelable listState;
	private DiaryAdapter adapter;
	/**
	 * Parcelled into the arguments by newInstance under the news key and read back in
	 * onCreateView; requestDiaries uses its id.
	 */
	private Author author;
	private String authorId;

	public static DiaryListFragment newInstance(Author a) {
		DiaryListFragment fragment = new DiaryListFragment();
		Bundle args = new Bundle();
		args.putParcelable("news", a);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Resets the day flag on every diary, because markDays only sets flags and never clears them.
	 */
	private void clearDayFlags(ArrayList<Diary> diaryList) {
		for (int i = 0; i < diaryList.size(); i++) {
			Diary diary = diaryList.get(i);
			diary.clearShowDay();
		}
	}
	
	private void setReloadLayoutVisible(boolean visible) {
		reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	// Marks the first diary of each calendar day with its date
	private ArrayList<Diary> markDays(ArrayList<Diary> diaryList) {
		// Zero for all three never matches a real date, so the first diary is always flagged. Only
		// neighbouring entries are compared, so same-day entries must be adjacent: dates of 5
		// March 10:00, 5 March 08:00 and 4 March flag the first and third.
		int lastDay = 0;
		int lastMonth = 0;
		int lastYear = 0;
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < diaryList.size(); i++) {
			Diary diary = diaryList.get(i);
			long date = diary.getDate();
			c.setTimeInMillis(date);
			int day = c.get(Calendar.DAY_OF_MONTH);
			int month = c.get(Calendar.MONTH);
			int year = c.get(Calendar.YEAR);
			if ((lastYear != year || lastMonth != month || day != lastDay)) {
				// Calendar months count from 0, so one is added before the month is passed on.
				diary.showDay(year, month + 1, day);
				lastDay = day;
				lastMonth = month;
				lastYear = year;
			}
		}
		return diaryList;
	}

	protected void restoreOrLoad() {
		if (diaries.size() > 0) {
			showDiaries(diaries);
			if (listState != null) {
				listView.getRefreshableView()
						.onRestoreInstanceState(listState);
				listState = null;
			}
			setLoading(false);
		} else {
			// An adapter over the still empty list and the author is set before the first request,
			// which asks for page 1 with 20 entries.
			adapter = new DiaryAdapter(getActivity(), author, diaries, this);
			listView.setAdapter(adapter);
			loading = true;
			requestDiaries(1, 20);
		}
	}

	protected void requestDiaries(int pageIndex, int pageSize) {
		loadTask = new HttpTask("getdiarylist", this, null, null, 0);
		// authorId is refreshed on every request and is later passed along when an item is opened.
		authorId = author.getId();
		String url = ApiUrls.serverPagedUrl("getdiarylist", authorId, pageIndex, pageSize);
		loadTask.startRequest(url);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Marks the coming result as a replacement; the request itself is skipped while another is
		// loading.
		isRefresh = true;
		if (!isLoading()) {
			setLoading(true);
			requestDiaries(1, 20);
		}
	}

	// Fills the list with placeholder diaries when the request failed
	protected void addMockDiaries(ApiResult result, ArrayList<Diary> diaryList) {
		// Placeholders are added only outside release builds and when parsing failed; setting code
		// to 200 makes the caller treat them as real data.
		if ((!App.isRelease) && !result.isSuccess()) {
			Calendar c = Calendar.getInstance();
			// Fifteen placeholders with ids 0 to 14; each timestamp moves the shared calendar
			// forward by a random 0 to 119 minutes, so later entries have later times.
			for (int i = 0; i < 15; i++) {
				Diary d = new Diary();
				d.setId("" + i);
				c.add(Calendar.MINUTE, (int) (Math.random() * 120));
				d.setDate(c.getTimeInMillis());
				d.setViewedNum((int) (Math.random() * 10000));
				d.setLoveNum((int) (Math.random() * 10000));
				d.setContent("\u610f\u5927\u5229\u9009\u624b\u610f\u5916\u6454\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012");
				d.setTitle("\u610f\u5927\u5229\u9009\u624b\u610f\u5916\u6454\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012");
				diaryList.add(d);
			}
			result.code = 200;
		}
	}

	@Override
	public void onResult(String cmd, String response, int responseCode, int contextType) {
		// After onDestroyView cancels the task, a late response is dropped here, so views that are
		// gone are not touched.
		if (loadTask.isCancelled()) {
			return;
		}
		ArrayList<Diary> newDiaries = new ArrayList<Diary>();
		ApiResult result = ResponseParser.parseDiaries(response, responseCode, newDiaries);
		// In non-release builds a failed parse becomes a successful page of placeholders before
		// the check below.
		addMockDiaries(result, newDiaries);
		if (result.isSuccess()) {
			// Example: a result for page 2 with totalCount 3 sets currentPage to 3, so the next
			// pull-up requests page 3; after that, currentPage 4 exceeds 3 and pull-up stops
			// fetching.
			currentPage = result.page + 1;
			pageCount = result.totalCount;
			// Stored before appendDiaries runs, so an adapter built there is given the updated
			// author.
			author.setImageBg(result.msg);
			appendDiaries(newDiaries);
			AppUtils.updateLastUpdatedLabel(listView,
					PullToRefreshBase.Mode.BOTH, null);
		} else {
			String errorMsg = result.getErrorMessage();
			AppUtils.updateLastUpdatedLabel(listView,
					PullToRefreshBase.Mode.BOTH, errorMsg);
			// On failure the diaries already shown stay, and the reload panel appears only when
			// there are none.
			if (diaries.size() == 0) {
				setReloadLayoutVisible(true);
			}
		}
		// Ends the pull animation for either direction and hides the loading view, whether or not
		// the request succeeded.
		setLoading(false);
	}

	protected void showDiaries(ArrayList<Diary> diaryList) {
		FragmentActivity ac = getActivity();
		// With no activity the fragment is detached and there is no context for an adapter, so
		// nothing is shown.
		if (ac == null) {
			return;
		}
		adapter = new DiaryAdapter(ac, author, diaryList, this);
		listView.setAdapter(adapter);
	}

	public void setLoadingVisible(boolean visible) {
		loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When pages remain, pull-up asks for currentPage. Otherwise it only ends the pull, posted
		// to the list so that it runs after this callback returns rather than inside it.
		if (currentPage <= pageCount) {
			isRefresh = false;
			requestDiaries(currentPage, 20);
		} else {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
		}
	}

	protected void appendDiaries(ArrayList<Diary> newDiaries) {
		// A refresh re-marks the new page and builds a new adapter; an append extends the held
		// list in place.
		if (isRefresh) {
			diaries = markDays(newDiaries);
			showDiaries(diaries);
		} else {
			// Flags are cleared and recomputed over the merged list, so the day boundary between
			// the old last entry and the new first entry is decided in one ordered pass.
			clearDayFlags(diaries);
			diaries.addAll(newDiaries);
			markDays(diaries);
			// The existing adapter is told its data changed instead of being rebuilt.
			adapter.notifyDataSetChanged();
		}
	}

	protected void setLoading(boolean loading) {
		this.loading = loading;
		if (!loading) {
			listView.onRefreshComplete();
		}
		setLoadingVisible(loading);
	}

	protected boolean isLoading() {
		return loading;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setMode(PullToRefreshBase.Mode.BOTH);// both pulldown and pullup to refresh
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.snow_progress));
		setLoadingVisible(true);
		setReloadLayoutVisible(false);
		restoreOrLoad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The author must be read before any request or adapter uses it.
		Bundle args = getArguments();
		author = args.getParcelable("news");
		View layout = inflater.inflate(R.layout.fragment_diary_list, null);
		listView = (PullToRefreshListView) layout.findViewById(R.id.list);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setDividerHeight(0);
		loadingView = layout.findViewById(R.id.list_loading_view);
		reloadLayout = layout.findViewById(R.id.reload_layout);
		reloadText = (TextView) layout.findViewById(R.id.reload_tv);
		reloadButton = layout.findViewById(R.id.reload_bt);
		reloadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry restarts from page 1, and only with a network connection; otherwise a
				// toast is shown and the panel stays.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					setReloadLayoutVisible(false);
					requestDiaries(1, 20);
				} else {
					AppUtils.showNoNetworkToast(getActivity());
				}
			}
		});
		return layout;
	}

	@Override
	public void onDestroyView() {
		if (loadTask != null) {
			// Cancelling lets onResult ignore a response that arrives after the views are gone.
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView list = listView.getRefreshableView();
		Diary diary = (Diary) list.getAdapter().getItem(position);
		// Rows without a diary item are ignored. Otherwise the scroll position is saved before the
		// diary opens as a news page with this command and author id.
		if (diary != null) {
			listState = list.onSaveInstanceState();
			NewsListFragment2.openNews(getActivity(), diary.toNews(), "getdiarylist", authorId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listState != null) {
			// Applies a position saved by onItemClick or read in onViewStateRestored, then clears
			// it so it is used once.
			listView.getRefreshableView().onRestoreInstanceState(listState);
		}
		listState = null;
		StatsTracker.instance.trackPage(123, "DiaryList");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view may not exist yet, or may already be gone, when state is saved, hence the null
		// checks.
		if (listView != null && listView.getRefreshableView() != null) {
			// Kept in the field as well, so restoreOrLoad can restore it when the view is rebuilt.
			listState = listView.getRefreshableView().onSaveInstanceState();
			outState.putParcelable("listState", listState);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// This hook runs after onActivityCreated, so a position read here is applied by
			// onResume rather than by restoreOrLoad.
			listState = savedInstanceState.getParcelable("listState");
		}
	}
}
