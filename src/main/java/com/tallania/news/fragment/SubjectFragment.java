/*
 * Shows a subject's news as groups in a list whose groups all stay expanded. The groups are loaded
 * once with an HttpTask and kept in groups, so a recreated view can redraw them without a new
 * request. onActivityCreated reads the news argument and calls restoreOrLoad. That either redraws
 * the held groups and reapplies the saved list state, or shows the loading view and calls
 * requestData. onResult parses the reply into new groups and an optional question and shows them,
 * or shows the reload layout on failure. The saved list state goes from onSaveInstanceState
 * through onViewStateRestored into listState and is used once. onCreateView must run before any
 * view-touching method.
 */
package com.tallania.news.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.analytics.stats.StatsTracker;
import com.tallania.news.App;
import com.tallania.news.adapter.NewsExpandableAdapter;
import com.tallania.news.adapter.NewsExpandableAdapter.NewsClickListener;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.News;
import com.tallania.news.model.NewsGroup;
import com.tallania.news.model.Question;

import java.util.ArrayList;

import org.fenvedor.library.http.NetworkUtil;

public class SubjectFragment extends BaseFragment implements OnClickListener,
		OnChildClickListener, OnGroupClickListener, NewsClickListener,
		HttpCallback {
	/**
	 * Given to newInstance and kept in the arguments, so a recreated fragment reads it back in
	 * onActivityCreated; when null, requestData asks the server with the command held in type and
	 * no id.
	 */
	private News news;
	/**
	 * Set only from a parsed question that passes isValid; while non-null, showContent reveals
	 * btnLayout.
	 */
	private Question question;
	/**
	 * Saved list position, applied once by restoreOrLoad or onResume and then cleared so it is not
	 * applied again.
	 */
	private Parcelable listState;

	private View reloadLayout;
	private TextView reloadText;
	private View reloadButton;
	private View answerButton;
	private View btnLayout;
	protected ExpandableListView listView;
	private View loadingView;
	private boolean loading;
	/**
	 * The latest request; onResult drops any reply that arrives after this task was cancelled.
	 */
	protected HttpTask loader;
	private NewsExpandableAdapter adapter;
	/**
	 * Starts empty, so the first restoreOrLoad always requests; replaced as a whole on each successful
	 * result, never appended to.
	 */
	private ArrayList<NewsGroup> groups = new ArrayList<NewsGroup>();
	private String type;

	/**
	 * Called from onDestroyView; together with the isCancelled check in onResult, a late reply
	 * cannot replace groups once the view is gone.
	 */
	private void cancelRequest() {
		if (loader != null) {
			loader.cancel(true);
		}
	}

	// Fills in sample data when the request failed outside release mode
	private void fillDemoData(ApiResult apiResult, Question question,
			ArrayList<NewsGroup> newsGroups) {
		// The request's code is set to 200 before onResult tests isSuccess. Two groups of five
		// items and a four-option question are appended to the lists onResult passes in.
		if (!App.isRelease && !apiResult.isSuccess()) {
			apiResult.code = 200;
			ArrayList<News> newsList = new ArrayList<News>();
			for (int i = 0; i < 5; i++) {
				News news = new News();
				// Ids come from the loop index, "0" to "4", so both sample groups reuse the same
				// ids.
				news.setId(i + "");
				news.setDate("2014-02-12 08:00");
				news.setType(News.TYPE_CONTENT);
				news.setTitle("湖人客场96-92险胜灰熊");
				newsList.add(news);
			}
			NewsGroup group1 = new NewsGroup();
			group1.setName("新闻分组");
			group1.setNewsList(newsList);
			newsGroups.add(group1);
			newsList = new ArrayList<News>();
			for (int i = 0; i < 5; i++) {
				News news = new News();
				news.setId(i + "");
				news.setDate("2014-02-12 08:00");
				news.setType(News.TYPE_CONTENT);
				news.setTitle("图集湖人VS灰熊");
				newsList.add(news);
			}
			NewsGroup group2 = new NewsGroup();
			group2.setName("图集分组");
			group2.setNewsList(newsList);
			newsGroups.add(group2);

			question.setContent("冰球起源于什么地方？");
			question.setOptions(
					new String[] { "选项A", "选项B", "选项C", "选项D" }, new String[] {
							"1", "2", "3", "4" });
		}

	}

	/**
	 * The news goes in under the key "news", which onActivityCreated reads back each time the
	 * activity is created.
	 */
	public static SubjectFragment newInstance(News news) {
		SubjectFragment fragment = new SubjectFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("news", news);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setReloadVisible(boolean isVisible) {
		// INVISIBLE rather than GONE keeps the space the reload layout takes in the layout.
		reloadLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	private void showContent() {
		if(question!=null){
			btnLayout.setVisibility(View.VISIBLE);	
		}
		showGroups(groups);
	}

	protected void restoreOrLoad() {
		// groups survive onDestroyView while the fragment lives, so a new view redraws them
		// without a request; only an empty list triggers requestData.
		if (groups.size() > 0) {
			showContent();
			if (listState != null) {
				listView.onRestoreInstanceState(listState);
				// Cleared so onResume does not apply the same state a second time.
				listState = null;
			}
			this.setLoading(false);
		} else {
			this.setLoading(true);
			requestData();
		}
	}

	@Override
	public void onNewsClick(News news) {
		NewsListFragment2.openNews(getActivity(), news, this.type, null);
	}

	@Override
	public void onResult(String command, String result, int responseCode,
			int requestId) {
		if (loader != null && loader.isCancelled()) {
			return;
		}
		// Only these two commands are parsed; for any other command the loading view is simply
		// turned off below.
		if (command.equals("getsubject") || command.equals("getteamlist")) {
			ArrayList<NewsGroup> data = new ArrayList<NewsGroup>();
			// A fresh Question per reply, so an invalid parse leaves the previously held question
			// in place.
			Question question = new Question();
			ApiResult apiResult = ResponseParser.parseHomeGroups(result,
					responseCode, data, question);
			fillDemoData(apiResult, question, data);
			if (apiResult.isSuccess()) {
				if(question.isValid()){
					this.question = question;
				}
				
				// The whole list is replaced, never merged with earlier groups.
				groups = data;
				showContent();
			} else {
				// groups stay as they were; the reload button then calls restoreOrLoad, which
				// redraws them if non-empty or requests again if empty.
				setReloadVisible(true);
			}
		}
		// Runs after both success and failure, and for unparsed commands too.
		this.setLoading(false);
	}

	protected void showGroups(ArrayList<NewsGroup> groupList) {
		FragmentActivity ac = getActivity();
		// Without an activity nothing is drawn, but groups keep the data for the next
		// restoreOrLoad.
		if (ac != null) {
			// A new adapter for every call; onChildClick reads items through this field.
			adapter = new NewsExpandableAdapter(getActivity(), groupList, this);
			listView.setAdapter(adapter);
			// Every group is expanded; onGroupClick consumes group taps, so none can be collapsed.
			for (int i = 0, len = groupList.size(); i < len; i++) {
				listView.expandGroup(i);
			}
		}
	}

	protected void setLoading(boolean loading) {
		this.loading = loading;
		loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	protected void requestData() {
		String command = "getsubject";
		String tid;
		if (news != null) {
			tid = news.getId();
		} else {
			command = this.type;
			tid = null;
		}
		loader = new HttpTask(command, this, null, null, 0);
		// tid is null when no news was given, so only the command selects what the server returns.
		String url = ApiUrls.altServerTypedUrl(command, tid, null);
		loader.startRequest(url);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		news = getArguments().getParcelable("news");
		// Views exist here because onCreateView ran first; restoreOrLoad may set loading back on right
		// away.
		setLoading(false);
		// Hidden here and shown only by a failed reply in onResult.
		setReloadVisible(false);
		restoreOrLoad();
		StatsTracker.instance.trackPage(123, "SubjectFragment");
		listView.setOnGroupClickListener(this);
		listView.setOnChildClickListener(this);
		listView.setSelector(R.drawable.list_selector);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Looks the tapped item up in the adapter set by showGroups; a null item opens nothing.
		News news = (News) adapter.getChild(groupPosition, childPosition);
		if (news != null) {
			NewsListFragment2.openNews(getActivity(), news, this.type, null);
		}
		// Returning false leaves the click unhandled for the list as well.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The answer button currently triggers nothing.
		case R.id.btn_answer:
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_subject, null);
		btnLayout = v.findViewById(R.id.btn_layout);
		// Hidden until showContent finds a valid question.
		btnLayout.setVisibility(View.GONE);
		answerButton = v.findViewById(R.id.btn_answer);
		answerButton.setOnClickListener(this);
		loadingView = v.findViewById(R.id.loading);
		reloadLayout = v.findViewById(R.id.reload_layout);
		reloadText = (TextView) v.findViewById(R.id.reload_tv);
		reloadButton = v.findViewById(R.id.reload_bt);
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network, only a toast is shown and the reload layout stays visible.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					setReloadVisible(false);
					restoreOrLoad();
				} else {
					AppUtils.showNoNetworkToast(getActivity());
				}
			}
		});
		listView = (ExpandableListView) v.findViewById(R.id.list);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Cancelled before the views are released so a pending reply is ignored.
		cancelRequest();
		super.onDestroyView();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the tap, which keeps every group expanded.
		return true;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Covers returning to the fragment when restoreOrLoad did not consume the restored state.
		if (this.listState != null) {
			listView.onRestoreInstanceState(listState);
		}
		this.listState = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.listView != null) {
			// Kept in the field too, so a resume without recreation can reapply it.
			this.listState = listView.onSaveInstanceState();
			outState.putParcelable("listState", this.listState);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Read back the list state saved under "listState" by onSaveInstanceState.
			listState = savedInstanceState.getParcelable("listState");
		}
	}

}
