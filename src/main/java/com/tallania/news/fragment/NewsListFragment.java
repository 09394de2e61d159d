/*
 * Shows the user's own posts in a pull-to-refresh list, loads them from the server page by page,
 * and lets each row be deleted after a confirmation dialog. onCreateView finds the views, and
 * onActivityCreated reads the command from the arguments and calls restoreOrLoad, which either
 * rebinds the kept newsList or requests page 1. Every request goes through the single loadTask
 * with this fragment as its callback, and onResult branches on the command string. The shared
 * loading flag stops a second request from starting while one is still running. The ListView
 * scroll state is saved on item click and on instance save, then put back on resume or rebind.
 */
package com.tallania.news.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.DialogUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.model.News;

import org.fenvedor.library.http.NetworkUtil;
import org.fenvedor.library.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class NewsListFragment extends BaseFragment implements 
					AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, HttpCallback{
	protected PullToRefreshListView listView;
	private View loadingView;
	private View reloadLayout;
	private TextView reloadText;
	private View reloadButton;
	
    /**
     * Next page to request. After each successful list load it is set to the returned page plus
     * one, so it becomes 2 after page 1.
     */
    protected int page = 1;
    /**
     * Filled from result.totalCount; onPullUpToRefresh compares page against it to decide whether
     * another page is requested.
     */
    protected int totalPages = 0;

	/**
	 * Most recent request. onResult checks this task's cancelled flag, and onDestroyView cancels
	 * it.
	 */
	protected HttpTask loadTask;
	
	/**
	 * Item waiting for a delmypost response; on success it is removed from newsList.
	 */
	private News pendingNews;
	private String cmd;
	private NewsAdapter adapter;
	/**
	 * True while a request is running. It makes pull-down, pull-up and delete do nothing until
	 * that request finishes.
	 */
	private boolean loading;
	/**
	 * Saved ListView state. It is applied and then cleared in onResume or restoreOrLoad.
	 */
	private Parcelable listState;
	/**
	 * Kept across view recreation, so restoreOrLoad can rebind it without fetching again.
	 */
	protected ArrayList<News> newsList = new ArrayList<News>();
	/**
	 * Tells displayNews whether results replace newsList or are added to its end.
	 */
	protected boolean firstPage = true;

	/**
	 * The arguments carry the getmypost command, which readArguments later copies into cmd.
	 */
	public static NewsListFragment newInstance() {
		NewsListFragment fragment = new NewsListFragment();
		fragment.setCommand("getmypost", null, 0);
		return fragment;
	}

	/**
	 * The dialog listener deletes only when the clicked view is the OK button; any other view does
	 * nothing here.
	 */
	private void confirmDelete(final News news) {
		String title = "您确定要删除这条新闻吗？"+"\n《"+news.getTitle()+"》";
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_ok) {
					deleteNews(news);
				}
			}
		};
		DialogUtils.showAskDialog(getActivity(), title, null, null,
				0, listener, null);
	}
	
	/**
	 * Builds a new arguments bundle holding cmd under the key "cmd", replacing any earlier
	 * arguments.
	 */
	private void setCommand(String cmd, String limit, int typesBitmask) {
		Bundle args = new Bundle();
		args.putString("cmd", cmd);
		setArguments(args);
	}
	
	private void deleteNews(News news) {
		// Skipped while loading is set, so a delete tapped during a page load is dropped. The
		// reply reaches onResult under the delmypost command.
		if (!isLoading()) {
			setLoading(true);
			pendingNews = news;
			loadTask = new HttpTask("delmypost", this, null, null, 0);
			String url = ApiUrls.userTypedUrl("delmypost", news.getId(), null);
			loadTask.startRequest(url);
		}
	}

	private void setReloadVisible(boolean show) {
		// INVISIBLE rather than GONE keeps the panel's space in the layout.
		reloadLayout.setVisibility(show?View.VISIBLE:View.INVISIBLE);
	}

	private void readArguments() {
		Bundle args = getArguments();
		cmd = args.getString("cmd");
	}

	private void finishRefresh() {
		// Posted to run after the current refresh callback returns. It is used when a pull is
		// refused, so the pull header does not stay in its refreshing state.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}
	protected void loadPage(int page, int pageSize) {
		// Replaces loadTask, so the cancelled check in onResult now applies to this newest
		// request.
		loadTask = new HttpTask(cmd, this, null, null, 0);
		String url = ApiUrls.userPagedUrl(cmd, null, page, pageSize);
		loadTask.startRequest(url);		
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!isLoading()) {
			// Resets to page 1 and sets firstPage so displayNews replaces the list instead of
			// adding to it.
			firstPage = true;
			setReloadVisible(false);
			setLoading(true);
			loadPage(1, 20);
		}else{
			finishRefresh();
		}
	}

	// Adds one sample post per news type when the app is not a release build
	protected void fillTestData(ApiResult result, ArrayList<News> newsArray, ArrayList<News> focusItems) {
		if (!App.isRelease){
			if (cmd.equals("getmypost")) {
				String[] titles = {"测试视频类型", "测试图文类型","测试图集类型","测试MAGMA"};
				int[] types = {News.TYPE_VIDEO, News.TYPE_CONTENT, News.TYPE_ALBUM, News.TYPE_MAGMA};
				Calendar c = Calendar.getInstance();
				String today = AppUtils.dateTimeSecondFormat.format(c.getTime());

				for (int i = 0; i < titles.length; i++) {
					News news = new News();
					news.setId(i + "");
					news.setDate(today);
					news.setType(types[i]);
					news.setTitle(titles[i]);
					newsArray.add(0, news);

					focusItems.add(news);
				}
				result.code = 200;
			}
		}
	}
	
	@Override
	public void onResult(String command, String json, int statusCode,
			int requestId) {
		// Responses are ignored once loadTask is cancelled, for example after onDestroyView, so
		// views are not touched.
		if (!loadTask.isCancelled()) {
			if (command.equals("getmypost")) {
	            final ArrayList<News> news = new ArrayList<News>();
	            final ArrayList<News> focusItems = new ArrayList<News>();
	            // parseNewsPage fills news and focusItems and returns the status; fillTestData may
	            // then add items and set the code to 200.
	            ApiResult result = ResponseParser.parseNewsPage(json, statusCode, news, focusItems);
	            fillTestData(result, news, focusItems);
	            
		        if (result.isSuccess()) {
		            // For example, a response for page 1 sets page to 2, the page the next pull-up
		            // requests.
		            page = result.page + 1;
		            totalPages = result.totalCount;
		            Logger.info("NewsList", "page: " + result.page + " total:"+ result.totalCount);
		            displayNews(news);
		            // Shows an empty layout when the list holds nothing after this load.
		            if (newsList.size() == 0) {
		                AppUtils.setEmptyLayout(listView, getLayoutInflater(null), null);
		            }
		            AppUtils.updateLastUpdatedLabel(listView, PullToRefreshBase.Mode.BOTH, null);
		        } else {
		            String text = result.getErrorMessage();
		            AppUtils.updateLastUpdatedLabel(listView, PullToRefreshBase.Mode.BOTH, text);
		            // Keeps the old reload text when no message came back. The reload panel shows
		            // only when the list is empty, so a failed later page leaves the loaded items
		            // on screen.
		            if (!text.equals("")) {
		                reloadText.setText(text);
		            }
		            if (newsList.size() == 0) {
		                setReloadVisible(true);
		            }
		        }
			}else if (command.equals("delmypost")) {
	            ApiResult ret = ResponseParser.parseStatus(json, statusCode);
	            
	            if (ret.isSuccess()) {
	                // Removes the item the dialog was opened for.
	                newsList.remove(pendingNews);
	                pendingNews = null;
	                adapter.notifyDataSetChanged();
	                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
	            } else {
	                Toast.makeText(getActivity(), ret.getErrorMessage(), Toast.LENGTH_SHORT).show();
	            }
			}
			// Clears loading after either command, on success or failure, which also ends the pull
			// animation.
			setLoading(false);
		}
	}

	/**
	 * On the first page the new list and a new adapter are swapped in. Later pages are added to
	 * the same list object the adapter holds, so notifyDataSetChanged is enough.
	 */
	protected void displayNews(ArrayList<News> news) {
		if (firstPage) {
			newsList = news;
			bindAdapter(newsList, null);
		} else {
			newsList.addAll(news);
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void bindAdapter(ArrayList<News> news, ArrayList<News> focusItems) {
	    FragmentActivity activity = getActivity();
	    // Returns without creating an adapter when the fragment has no activity.
	    if (activity == null) {
	        return;
	    }
	    LayoutInflater inflater = LayoutInflater.from(activity);
	    adapter = new NewsAdapter(inflater, news);
	    listView.setAdapter(adapter);
	    listView.setVisibility(View.VISIBLE);
	}
	
	public void setLoadingVisible(boolean show) {
		loadingView.setVisibility(show?View.VISIBLE:View.INVISIBLE);
	}
	
	protected void restoreOrLoad() {
		// A non-empty list means data outlived the view: rebind it and reapply any saved scroll
		// state instead of fetching.
		if (newsList.size() > 0) {
			bindAdapter(newsList, null);
			if (listState != null) {
				listView.getRefreshableView().onRestoreInstanceState(listState);
				listState = null;
			}
			setLoading(false);
		} else {
			// Sets the flag directly, not through setLoading, since onActivityCreated has already
			// shown the loading view.
			loading = true;
			loadPage(1, 20);
		}
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stops after the last page. With page 3 and totalPages 2 the pull only completes.
		if (page <= totalPages) {
			if (!isLoading()) {
				firstPage = false;
				setLoading(true);
				loadPage(page, 20);
			}else {
				finishRefresh();
			}
		}else {
			finishRefresh();
		}
	}
	protected void setLoading(boolean loading) {
		this.loading = loading;
		// Turning loading off also ends any pull refresh; the loading view follows the flag either
		// way.
		if (loading == false) {
			listView.onRefreshComplete();
		}
		setLoadingVisible(loading);
	}
	protected boolean isLoading() {
		return loading;
	}

	/**
	 * Holds the very list it was built with, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	private class NewsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<News> news;

		public NewsAdapter(LayoutInflater inflater, ArrayList<News> news) {
			this.inflater = inflater;
			this.news = news;
		}

		@Override
		public int getCount() {
			return news.size();
		}

		@Override
		public Object getItem(int position) {
			return news.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final News item = news.get(position);
			ViewHolder holder = null;
			// Reuses a recycled row only when its tag is a ViewHolder; otherwise it inflates a new
			// row and tags it.
			if (convertView != null) {
				Object tag = convertView.getTag();
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder) tag;
				}
			}
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_my_post, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			
			// The listener is set again on every call because a recycled row may still point at
			// another item.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(item);
				}
			});
			holder.bind(item);

			return convertView;
		}

		public class ViewHolder {
			ImageView poster;
			ImageView typeIcon;
			TextView title;
			TextView description;
			View deleteButton;

			public ViewHolder(View view) {
				poster = (ImageView) view.findViewById(R.id.image);
				typeIcon = (ImageView) view.findViewById(R.id.type);
				title = (TextView) view.findViewById(R.id.title);
				description = (TextView) view.findViewById(R.id.desc);
				deleteButton = view.findViewById(R.id.btn_del);
			}

			public void bind(News item) {
				// Glide shows the placeholder while loading and when the image fails.
				Glide.with(getContext()).load(item.getPicurl()).crossFade()
				.placeholder(R.drawable.image_placeholder)
				.error(R.drawable.image_placeholder).into(poster);
				title.setText(item.getTitle());
				description.setText(item.getDateString());
				typeIcon.setVisibility(View.VISIBLE);
				AppUtils.setTypeIcon(typeIcon, item);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reads cmd before loadPage or onResult need it.
		readArguments();
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.snow_progress));
		
		// Without a command nothing loads, and both the loading and reload views are hidden.
		if (TextUtils.isEmpty(cmd)) {
			Toast.makeText(getActivity(), R.string.e_no_cmd, Toast.LENGTH_LONG).show();
			setLoadingVisible(false);
			setReloadVisible(false);
		} else {
			setLoadingVisible(true);
			setReloadVisible(false);
			restoreOrLoad();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_list, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		loadingView = view.findViewById(R.id.list_loading_view);
		reloadLayout = view.findViewById(R.id.reload_layout);
		reloadText = (TextView) view.findViewById(R.id.reload_tv);
		reloadButton = view.findViewById(R.id.reload_bt);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload starts again from page 1, and only when a network is available.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    setReloadVisible(false);
                    setLoading(true);
                    loadPage(1, 20);
                } else {
                    AppUtils.showNoNetworkToast(getActivity());
                }
				
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling makes onResult skip any later response for this request.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		super.onDestroyView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = listView.getRefreshableView();
		News news = (News) lv.getAdapter().getItem(position);
		
		// Saved before opening the news so onResume can restore the scroll position on return.
		listState = lv.onSaveInstanceState();
		
		NewsListFragment2.openNews(getActivity(), news, cmd, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listState != null) {
			listView.getRefreshableView().onRestoreInstanceState(listState);
		}
		// Cleared so a later resume does not apply an old state.
		listState = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// listView is null before onCreateView, so the state is saved only once views exist.
		if (listView != null && listView.getRefreshableView() != null) {
			listState = listView.getRefreshableView().onSaveInstanceState();
			outState.putParcelable("listState", listState);
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// The read state is applied in onResume, which runs after this.
			listState = savedInstanceState.getParcelable("listState");
		}
	}

}
