/*
 * Shows the images of one news entry as swipeable pages, each drawn by a WebView, with a title and
 * description panel and one radio-button indicator per page. start passes the entry as a
 * Parcelable extra, and onCreate binds the views and calls loadData, which sends one server
 * request at a time, guarded by isLoadingFlag. onResult parses the answer into a fresh list and
 * match result and adds sample items in non-release builds when the request failed. It then builds
 * a new pager adapter, or shows the reload panel if nothing is on screen yet. Touches and page
 * changes show the info panel again and restart its three-second hide timer.
 */
package com.tallania.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.MessageHandler;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.model.MatchResult;
import com.tallania.news.model.News;

import org.fenvedor.library.http.NetworkUtil;

import java.util.ArrayList;

public class GIFActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnTouchListener, HttpTask.HttpCallback,
        MessageHandler.MessageTarget {

    private View infoView;
    private TextView titleView, descView;
    /**
     * Replaced by a new object on each server answer before parsing, so fillFallbackData always
     * has an object to write the sample scores into.
     */
    private MatchResult matchResult;
    private RadioGroup indicatorGroup;
    private ViewPager viewPager;

    private View loadingView;
    private View reloadLayout;
    private View reloadButton;

    private News news;

    private View pagerView;

    /**
     * True from the moment requestNews starts a request until onResult handles its answer, so no
     * second request starts in between.
     */
    private boolean isLoadingFlag;
    private HttpTask magmaRequest;

    /**
     * Builds one page per item in newsList and reads the list on each call, so showNews must
     * assign newsList before it sets a new adapter.
     */
    private class GifPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        GifPagerAdapter() {
            inflater = GIFActivity.this.getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return newsList.size();
        }

        @SuppressLint("NewApi")
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and added here; destroyItem removes the same view, and
            // isViewFromObject matches because the view itself is returned as the key.
            View view = inflater.inflate(R.layout.pager_gif, container, false);
            
            final WebView webView = (WebView) view.findViewById(R.id.image);
            final View progressBar = view.findViewById(R.id.loading);
            
            News news = newsList.get(position);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Software layer rendering goes with the transparent background on API 11 and later,
            // and both are applied again when the page finishes loading.
            if(Build.VERSION.SDK_INT >= 11) {
            	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The picture is wrapped in a small HTML page whose absolutely positioned img with
            // auto margins centres it in the WebView.
            String content = "<html><head><style>img{ position: absolute; margin: auto; top: 0;left: 0; right: 0; bottom: 0; }</style></head><center><img src='" + news.getPicurl() + "'/></center></html>";
            webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// The spinner shows from page start until a finished load or an error,
					// whichever comes first.
					progressBar.setVisibility(View.GONE);
					super.onPageFinished(view, url);
			        webView.setBackgroundColor(Color.TRANSPARENT);
			        if(Build.VERSION.SDK_INT >= 11) {
			        	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			        }
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progressBar.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					progressBar.setVisibility(View.GONE);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});

            webView.loadData(content,"text/html","UTF-8");
            // Adding at index 0 puts the new page beneath any views already in the container.
            container.addView(view, 0);
            return view;
            
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the adapter keeps no state of its own across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    private ArrayList<News> newsList;
    private TextView reloadText;

    private RadioButton createIndicator() {
        RadioButton rb = new RadioButton(this);
        // The size is 20 by 16 pixels, not density-independent units.
        rb.setLayoutParams(new FrameLayout.LayoutParams(20, 16));
        rb.setButtonDrawable(R.drawable.radio_button_selector);
        return rb;
    }

    public static void start(Context context, News news) {
        App.getInstance().setActive(false);
    	Intent intent = new Intent(context, GIFActivity.class);
        // onCreate reads this extra back under the same key and finishes at once if it is missing.
        intent.putExtra("news", news);
        context.startActivity(intent);
    }

    private void bindNews(News news) {
    	this.news = news;
        infoView = findViewById(R.id.infos);
        pagerView = findViewById(R.id.pager);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        indicatorGroup = (RadioGroup) findViewById(R.id.radio_group);
        
        reloadText = (TextView) findViewById(R.id.reload_tv);
        loadingView = findViewById(R.id.loading);
        reloadLayout = findViewById(R.id.reload_layout);
        
        reloadButton = findViewById(R.id.reload_bt);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Without a network, only a toast appears and the reload panel stays up.
            	if (NetworkUtil.isNetworkAvailable(GIFActivity.this)) {
            		GIFActivity.this.setReloadVisible(false);
                	loadData();
                } else {
                	AppUtils.showNoNetworkToast(GIFActivity.this);
                }
            }
        });
    }

    private void setLoadingVisible(boolean value) {
    	// INVISIBLE rather than GONE keeps the view's space in the layout, and setReloadVisible
    	// below does the same.
    	loadingView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }
    
    private void loadData() {
    	requestNews();
    }
    
    private void showIndicators(ArrayList<News> newsList) {
        indicatorGroup.removeAllViews();
        for (int i =0; i < newsList.size(); i++) {
            RadioButton radioButton = createIndicator();
            // The button id equals its page index, which lets onPageSelected select the right
            // indicator with indicatorGroup.check(position).
            radioButton.setId(i);
            indicatorGroup.addView(radioButton);
            // The current page's button is checked here because the buttons are rebuilt after
            // showPager has already selected the page.
            if (i == viewPager.getCurrentItem()) {
                radioButton.setChecked(true);
            }
        }
    }

    private void setReloadVisible(boolean value) {
    	reloadLayout.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }
    
    private void requestNews() {
    	// A call while a request is in flight does nothing, so repeated reload taps never start
    	// parallel requests.
    	if(!isLoading()) {
    		setLoading(true);
    		setLoadingVisible(true);
    		magmaRequest = new HttpTask("getmagma", this, null, null, 0);
            // The entry's type is turned into a String with + "" for the URL builder.
            String url = ApiUrls.altServerTypedUrl("getmagma", news.getId(), news.getType() + "");
            magmaRequest.startRequest(url);
        }
    }
    
    private void setLoading(boolean value) {
    	isLoadingFlag = value;
    	setLoadingVisible(value);
    }
    
    private boolean isLoading() {
    	return isLoadingFlag;
    }
    
    private void showPager() {
    	pagerView.setVisibility(View.VISIBLE);
    	// An empty list skips onPageSelected, which would otherwise fail on newsList.get.
    	if (newsList.size() > 0) {
    		onPageSelected(viewPager.getCurrentItem());
    	}
    }
    
    private void showInfoTemporarily() {
    	infoView.setVisibility(View.VISIBLE);
    	// Clearing the pending hide first makes each call restart the full 3000 ms, so the panel
    	// hides three seconds after the last touch or page change.
    	hideHandler.removeMessages(0);
    	hideHandler.sendEmptyMessageDelayed(0, 3000);
    }
    
    /**
     * Built with this activity as its target; the delayed message posted in showInfoTemporarily
     * ends up in onMessage, which hides the panel.
     */
    private MessageHandler hideHandler = new MessageHandler(this);
    
	@Override
	public void onMessage(Message msg) {
		infoView.setVisibility(View.INVISIBLE);
	}
	
	// Outside release mode a failed request is replaced by sample data
	protected void fillFallbackData(ResponseParser.ApiResult result, ArrayList<News> newsList) {
	    if (!App.isRelease && !result.isSuccess()) {
	        result.code = 200;
	        String[]      pics = new String[]{"http://photocdn.sohu.com/20130208/Img365855275.jpg", 
	        		"http://images2.fengjing.com/orginPic/20121126/20121126142451355.jpg"};
	        for (int i = 0; i < 4; i++) {
	            News news = new News();
	            news.setTitle("标题");
	            news.setDesc("简介");
	            // Math.random times 3 gives 0, 1 or 2, and the clamp maps 2 to 0, so the first
	            // picture is picked about two times in three.
	            int index = (int) (Math.random() * (pics.length + 1));
	            if (index >= pics.length) index = 0;
	            news.setPicurl(pics[index]);
	            newsList.add(news);
	        }
	        matchResult.player1 = "country1";
	        matchResult.player2 = "country2";
	        matchResult.score1 = "2";
	        matchResult.score2 = "0";
	    }
	}
	
	@Override
    public void onResult(String apiName, String jsonString, int code, int what) {
		
		if(!magmaRequest.isCancelled()) {
			ArrayList<News> gifs = new ArrayList<News>();
			// Assigned before fillFallbackData runs, because that method writes the sample players
			// and scores into it.
			matchResult = new MatchResult();
			ResponseParser.ApiResult result = ResponseParser.parseNewsAlbum(jsonString, code, gifs, matchResult);
	        // Runs between parsing and the success check, so a failed answer can be replaced by
	        // sample data before the branch below.
	        fillFallbackData(result, gifs);
	        if (result.isSuccess()) {
	            showNews(gifs);
	        } else {
	        	Toast.makeText(this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
	        	// The reload panel appears only when no pages are shown yet; after a failed
	        	// refresh, the old pages stay and only the toast appears.
	        	if(newsList == null || newsList.size() == 0) {
	        		setReloadVisible(true);
	        	}
	        }
			
			// Cleared in both branches, which also hides the loading view so a later reload can
			// start a new request.
			setLoading(false);
		}
    }

    protected void showNews(ArrayList<News> gifs) {
    	
    	newsList = gifs;
        // A new adapter is created on each answer, so old pages are dropped and rebuilt from the
        // new list.
        viewPager.setAdapter(new GifPagerAdapter());
        showPager();
        showIndicators(gifs);
        
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_web_view);

        News news = this.getIntent().getParcelableExtra("news");
        if (news == null) {
            finish();
        } else {
        	bindNews(news);
            int pos = 0;
            if (savedInstanceState != null) {
                // Written by onSaveInstanceState under the same "pos" key.
                pos = savedInstanceState.getInt("pos");
            }
            
            viewPager = (ViewPager) findViewById(R.id.pager);

            // The restored position is set before any adapter exists, so the pager drops it here; the
            // pager's own saved state brings the page back when showNews sets the adapter.
            viewPager.setCurrentItem(pos);
            viewPager.setOnPageChangeListener(GIFActivity.this);
            // onTouch returns false, so the pager still gets the swipe after the panel is shown.
            viewPager.setOnTouchListener(GIFActivity.this);
            
            showInfoTemporarily();
            setReloadVisible(false);
            
            // First request; onResult fills the pager when the answer comes back.
            loadData();
            
        }
    }

    /** -- OnPageChangeListener -- */

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // The position indexes newsList directly, the same list the adapter builds its pages from.
        News news = newsList.get(position);
        titleView.setText(news.getTitle());
        descView.setText(news.getDesc());
        indicatorGroup.check(position);
        
        showInfoTemporarily();
    }

    /** -- lifecycle -- */

    @Override
    protected void onPause() {
        StatsTracker.onPause(this, "GIFActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatsTracker.onResume(this, "GIFActivity");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so onCreate can hand the page back to the pager after recreation.
        int current = viewPager.getCurrentItem();
        outState.putInt("pos", current);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	showInfoTemporarily();
        return false;
    }
}
