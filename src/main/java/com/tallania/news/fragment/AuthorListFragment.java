/*
 * Shows a pull-to-refresh list of authors fetched with the command passed to newInstance, and
 * opens a tapped author's diary list. onCreateView finds the views. onActivityCreated reads the
 * command, wires the list listeners and calls restoreOrLoad, which either reshows authors this
 * instance still holds or starts an HttpTask. The task reports back through onResult, which parses
 * the response and swaps in the new list or shows the reload panel. Unless the task was cancelled,
 * onResult then ends the loading state. The inner list's scroll position is kept in listState
 * across navigation and saved state, and is applied once by restoreOrLoad or onResume.
 */
package com.tallania.news.fragment;

import android.os.Bundle;
import android.os.Parcelable;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.adapter.AuthorAdapter;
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

public class AuthorListFragment extends BaseFragment implements OnItemClickListener,
		OnRefreshListener<ListView>, DiaryCallback, HttpCallback {
	/**
	 * The pull-to-refresh wrapper; the real ListView, whose scroll state is saved and restored,
	 * comes from getRefreshableView.
	 */
	protected PullToRefreshListView listView;
	/**
	 * True while a request is in flight; onRefresh starts no new request while it is set.
	 */
	private boolean loading;
	/**
	 * Only the newest request is held here; onResult checks it for cancellation and onDestroyView
	 * cancels it.
	 */
	protected HttpTask loadTask;
	private View loadingView;
	private View reloadLayout;
	private TextView reloadText;
	private View reloadButton;
	/**
	 * Saved scroll state of the inner ListView, or null when none is pending; it is cleared once
	 * applied.
	 */
	private Parcelable listState;
	private AuthorAdapter adapter;
	/**
	 * Held on the fragment instance rather than the view, so it outlives onDestroyView and lets
	 * restoreOrLoad skip the network when the view is rebuilt.
	 */
	protected ArrayList<Author> authors = new ArrayList<Author>();
	/**
	 * Read from the arguments in onActivityCreated; requestAuthors builds its task and URL from
	 * it.
	 */
	private String cmd;

	/**
	 * The command goes into the arguments bundle, so it is available again if the fragment is
	 * recreated.
	 */
	public static AuthorListFragment newInstance(String cmd) {
		AuthorListFragment fragment = new AuthorListFragment();
		Bundle args = new Bundle();
		args.putString("cmd", cmd);
		fragment.setArguments(args);
		return fragment;
	}

	// Fills the list with placeholder authors when the request failed
	private void addMockAuthors(ApiResult result, ArrayList<Author> authorList) {
		// Placeholders are added only outside release builds and when parsing failed; forcing code
		// to 200 makes the caller treat the result as a success.
		if ((!App.isRelease) && !result.isSuccess()) {
			// Each placeholder's diary moves the shared calendar forward by a random 0 to 119
			// minutes, so times grow down the list: steps of 30 and 90 put the first two diaries
			// 30 and 120 minutes after now.
			Calendar c = Calendar.getInstance();
			for (int i = 0; i < 8; i++) {
				Author a = new Author();
				a.setName("张三梓");
				a.setDesc("特约评论员");
				Diary d = new Diary();
				d.setContent("宣传片拍了一天，腿走丢了");
				c.add(Calendar.MINUTE, (int) (Math.random() * 120));
				d.setDate(c.getTimeInMillis());
				d.setImages(new String[] { "" });
				d.setViewedNum((int) (Math.random() * 100000));
				d.setLoveNum((int) (Math.random() * 1000000));
				a.setDiary(d);
				authorList.add(a);
			}
			result.code = 200;
		}
	}
	
	private void setReloadLayoutVisible(boolean visible) {
		// INVISIBLE rather than GONE, so the panel keeps its layout space while hidden.
		reloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	protected void restoreOrLoad() {
		// A non-empty list means this instance loaded data before its view was destroyed, so the
		// data is shown again and any saved scroll position is applied once.
		if (authors.size() > 0) {
			showAuthors(authors);
			if (listState != null) {
				listView.getRefreshableView().onRestoreInstanceState(listState);
				listState = null;
			}
			setLoading(false);
		} else {
			// Marks loading without touching views; onActivityCreated has already made the loading
			// view visible.
			loading = true;
			requestAuthors();
		}
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The failure panel is hidden as soon as the user pulls; a pull during an active request
		// starts nothing and waits for that request, whose onResult ends the pull animation.
		setReloadLayoutVisible(false);
		if (!isLoading()) {
			requestAuthors();
		}
	}

	@Override
	public void onResult(String cmd, String response, int responseCode, int contextType) {
		// After onDestroyView cancels the task, a late response is dropped here, so views that are
		// gone are not touched.
		if (loadTask.isCancelled()) {
			return;
		}

		// Both author list commands share one parsing path. On failure the previous list stays on
		// screen, and the reload panel appears only when there is nothing to show.
		if (cmd.equals("getauthorlist") || cmd.equals("getreporterlist")) {
			ArrayList<Author> newAuthors = new ArrayList<Author>();
			ApiResult result = ResponseParser.parseAuthors(response, responseCode, newAuthors);
			// Runs before the success check, so in non-release builds a failed parse turns into
			// eight placeholder authors handled as a success.
			addMockAuthors(result, newAuthors);
			if (result.isSuccess()) {
				updateAuthors(newAuthors);
				AppUtils.updateLastUpdatedLabel(listView,
						PullToRefreshBase.Mode.BOTH, null);
				// Each successful author load passes the date_author key to the app config's
				// updateLocal.
				App.getInstance().getConfig().updateLocal("date_author");
			} else {
				String errorMsg = result.getErrorMessage();
				AppUtils.updateLastUpdatedLabel(listView,
						PullToRefreshBase.Mode.BOTH, errorMsg);
				if (authors.size() == 0) {
					setReloadLayoutVisible(true);
				}
			}
		} else if (cmd.equals("postlove")) {
			ApiResult result = ResponseParser.parseStatus(response, responseCode);
			if (result.isSuccess()) {
				
			}
		}
		// Reached for every uncancelled result, including failures and postlove, so the pull
		// indicator and loading view are cleared after each response.
		setLoading(false);
	}

	protected void showAuthors(ArrayList<Author> authors) {
		// With no activity the fragment is detached and there is no context for an adapter, so
		// nothing is shown.
		if (getActivity() == null) {
			return;
		}
		// A new adapter is built for every update instead of refreshing the old one; the fragment
		// is passed as its DiaryCallback.
		adapter = new AuthorAdapter(getActivity(), authors, this);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}

	public void setLoadingVisible(boolean visible) {
		loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	protected void requestAuthors() {
		// Each call replaces loadTask, so onDestroyView cancels, and onResult checks, only the
		// newest request.
		loadTask = new HttpTask(cmd, this, null, null, 0);
		String url = ApiUrls.altServerTypedUrl(cmd, null, null);
		loadTask.startRequest(url);
	}

	protected void updateAuthors(ArrayList<Author> newAuthors) {
		// The new list replaces the old one entirely; nothing is merged.
		authors = newAuthors;
		showAuthors(authors);
	}

	protected void setLoading(boolean loading) {
		this.loading = loading;
		// Only switching loading off ends the pull animation; switching it on leaves an active
		// pull as it is.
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
		Bundle args = getArguments();
		// cmd stays null until this line, and the request that restoreOrLoad may start below
		// depends on it.
		cmd = args.getString("cmd");
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// only
																					// allow
																					// pulldown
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
		View layout = inflater.inflate(R.layout.fragment_author_list, null);
		listView = (PullToRefreshListView) layout.findViewById(R.id.list);
		View emptyView = inflater.inflate(R.layout.empty_layout, null);
		listView.setEmptyView(emptyView);
		// Stays hidden until showAuthors gives it an adapter.
		listView.setVisibility(View.INVISIBLE);
		loadingView = layout.findViewById(R.id.list_loading_view);
		reloadLayout = layout.findViewById(R.id.reload_layout);
		reloadText = (TextView) layout.findViewById(R.id.reload_tv);
		reloadButton = layout.findViewById(R.id.reload_bt);
		reloadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries only with a network connection; otherwise a toast is shown and the
				// reload panel stays visible.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					setReloadLayoutVisible(false);
					requestAuthors();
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
		Author a = (Author) list.getAdapter().getItem(position);
		// The position is saved before the diary page opens, so coming back lands at the same
		// place through onResume or restoreOrLoad.
		listState = list.onSaveInstanceState();
		MainActivity.openPage(DiaryListFragment.newInstance(a), a.getName());
		MainActivity.getInstance().titleText.setText(a.getName());
		MainActivity.getInstance().setTitleButton(R.drawable.ic_back_white, true);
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
		StatsTracker.instance.trackPage(123, "AuthorListFragment");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view may not exist yet, or may already be gone, when state is saved, hence the null
		// checks.
		if (listView != null && listView.getRefreshableView() != null) {
			// Kept in the field as well, so restoreOrLoad can restore it when the view is rebuilt
			// without a new bundle.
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
