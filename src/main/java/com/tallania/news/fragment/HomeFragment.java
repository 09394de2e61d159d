/*
 * Hosts a swipeable row of channel pages: it reads the user's channel list from ChannelManage,
 * turns each channel name into a child list or grid fragment, and hands that fragment list to a
 * ChannelPagerAdapter on the ViewPager. A MagicIndicator tab strip is bound to the same ViewPager,
 * with one title per entry in the channels field, so tapping a title and swiping keep each other
 * in step. The more button opens ChannelActivity for a result, and onActivityResult may reload
 * channels and fragments, notify both the navigator and the pager adapter, and jump to a returned
 * position. onCreateView sets the order: views, then channels and fragments, then adapter, then
 * indicator.
 */
package com.tallania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.tallania.news.ChannelActivity;
import com.tallania.news.adapter.ChannelPagerAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.model.ChannelManage;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Listens to its own ViewPager so that each selected page updates currentPosition and
 * currentChannelName.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public String fragmentTag = "HomeMainFragment2";

    private MagicIndicator magicIndicator;
    private CommonNavigator navigator;

    /**
     * Index and name of the page last reported by onPageSelected; before any selection they hold 0
     * and null.
     */
    private int currentPosition = 0;
    private String currentChannelName;

    /**
     * Set in onCreateView to the screen width minus 95 dp, and a sixth of that by integer
     * division; e.g. a 1080 px screen where dpToPx gives 285 yields 795 and 132.
     */
    private int contentWidth = 0;
    private int itemWidth = 0;

    private ImageButton moreButton;

    /**
     * channels drives the tab titles and fragments drives the pages; channels is replaced on
     * reload, while fragments is cleared and refilled in place, so the list object handed to
     * ChannelPagerAdapter in onCreateView stays in use.
     */
    private List<ChannelItem> channels = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private void initViews(View v) {
        magicIndicator = (MagicIndicator) v.findViewById(R.id.magic_indicator1);
        moreButton = (ImageButton) v.findViewById(R.id.main_cateMoreBtn);
        viewPager = (ViewPager) v.findViewById(R.id.main_newsViewPager);
        // ViewPager treats any limit below 1 as 1, so the pages next to the current one are still
        // created and kept.
        viewPager.setOffscreenPageLimit(0);
        // Registering this fragment routes page selections to onPageSelected, which keeps the
        // current channel fields in step.
        viewPager.addOnPageChangeListener(this);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChannelActivity.class);
                // Calling through the fragment rather than the activity delivers the result to
                // this fragment's onActivityResult, which checks for request code 1.
                HomeFragment.this.startActivityForResult(intent, 1);
            }
        });
    }

    private void setupIndicator() {
        magicIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.common_bg));

        // The navigator's adapter reads the channels field on every call, so after loadChannels
        // swaps the list, notifyDataSetChanged on the navigator is enough to rebuild the titles.
        navigator = new CommonNavigator(getActivity());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return channels.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(0);
                indicator.setColors(getActivity().getResources().getColor(R.color.colorPrimary));
                indicator.setLineHeight(UIUtil.dip2px(context, 1.5));

                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Each title fades between the normal and selected colours as the pager scrolls,
                // and captures its position so a tap moves the ViewPager to that page.
                SimplePagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(getActivity().getResources().getColor(R.color.common_text_black));
                title.setSelectedColor(getActivity().getResources().getColor(R.color.colorPrimary));
                title.setTextSize(16);
                title.setText(channels.get(position).getName());
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return title;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Bound after the pager already has its adapter, so the pager's scroll and selection
        // events drive the indicator line and title colours.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * buildFragments walks the channels field, so the user channel list has to be loaded first.
     */
    private void loadChannels(){
        loadUserChannels();
        buildFragments();
    }

    private void loadUserChannels(){
        // The cleared list is dropped at once and the field then points at whatever list
        // ChannelManage returns; the navigator adapter sees the new list because it reads the
        // field rather than a saved reference.
        channels.clear();
        channels = ChannelManage.getManage().getUserChannel();
    }

    private void buildFragments(){
        // Each channel name is matched exactly and the first matching branch picks the page type
        // and its request arguments; a name matching no branch adds no page. For example a channel
        // named "公告" yields NewsListFragment2.newInstance("getnewslist", "10131", 0).
        fragments.clear();
        for (ChannelItem item:channels
                ) {
            // Only this name uses newInstanceByCmd, with a command and nothing else; the other
            // list branches pass a command, an id string and 0.
            if (item.getName().equals("推荐")){
                NewsListFragment2 f = NewsListFragment2.newInstanceByCmd("gethomelist");
                fragments.add(f);
            }else if(item.getName().equals("新闻")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321115",0);
                fragments.add(f);
            }else if (item.getName().equals("点播")){
                // One of two grid pages: this branch passes only a command, while the "服务" branch
                // passes a command, an id and 0 like the list branches.
                NewsGridFragment f = NewsGridFragment.newInstance("getcate");
                fragments.add(f);
            }else if(item.getName().equals("公告")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getnewslist","10131",0);
                fragments.add(f);
            }else if (item.getName().equals("服务")){
                NewsGridFragment f = NewsGridFragment.newInstance("getnewslist","10515",0);
                fragments.add(f);
            }else if (item.getName().equals("时政")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321109",0);
                fragments.add(f);
            }else if (item.getName().equals("书记")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321120",0);
                fragments.add(f);
            }else if (item.getName().equals("县长")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321121",0);
                fragments.add(f);
            }else if (item.getName().equals("人大")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321123",0);
                fragments.add(f);
            }else if (item.getName().equals("部门")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321154",0);
                fragments.add(f);
            }else if (item.getName().equals("乡镇")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321116",0);
                fragments.add(f);
            }else if(item.getName().equals("MTV")) {
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist", "321152", 0);
                fragments.add(f);
            }else if (item.getName().equals("大舞台")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321151",0);
                fragments.add(f);
            }else if (item.getName().equals("奉节人")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321150",0);
                fragments.add(f);
            }else if (item.getName().equals("文旅")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321149",0);
                fragments.add(f);
            }else if (item.getName().equals("正气")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321148",0);
                fragments.add(f);
            }else if (item.getName().equals("家庭")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321147",0);
                fragments.add(f);
            }else if (item.getName().equals("记遗")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321146",0);
                fragments.add(f);
            }else if (item.getName().equals("平安")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321145",0);
                fragments.add(f);
            }else if (item.getName().equals("中医")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321144",0);
                fragments.add(f);
            }else if (item.getName().equals("卫生")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321143",0);
                fragments.add(f);
            }else if (item.getName().equals("纵横")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321142",0);
                fragments.add(f);
            }else if (item.getName().equals("节会")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321141",0);
                fragments.add(f);
            }else if (item.getName().equals("名片")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321140",0);
                fragments.add(f);
            }else if (item.getName().equals("旅游")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321137",0);
                fragments.add(f);
            }else if (item.getName().equals("今晚有约")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321136",0);
                fragments.add(f);
            }else if (item.getName().equals("两岸")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321135",0);
                fragments.add(f);
            }else if (item.getName().equals("乡村")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321134",0);
                fragments.add(f);
            }else if (item.getName().equals("民生")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321133",0);
                fragments.add(f);
            }else if (item.getName().equals("周末")){
                // From this branch down, most channels use the getnewslist command instead of
                // getvideolist; "奉节之声" is the one that stays on getvideolist.
                NewsListFragment2 f = NewsListFragment2.newInstance("getnewslist","321117",0);
                fragments.add(f);
            }else if (item.getName().equals("记者")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getnewslist","10122",0);
                fragments.add(f);
            }else if (item.getName().equals("酒店住宿")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getnewslist","10129",0);
                fragments.add(f);
            }else if (item.getName().equals("休闲娱乐")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getnewslist","10130",0);
                fragments.add(f);
            }else if (item.getName().equals("旅游频道")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getnewslist","10132",0);
                fragments.add(f);
            }else if (item.getName().equals("奉节之声")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getvideolist","321127",0);
                fragments.add(f);
            }else if (item.getName().equals("摄影")){
                NewsListFragment2 f = NewsListFragment2.newInstance("getnewslist","10142",0);
                fragments.add(f);
            }
        }
    }

    /**
     * Records the page index and its channel name; toPosition must be below channels.size(), or
     * get throws IndexOutOfBoundsException.
     */
    protected void updateCurrentChannel(int toPosition) {
        currentPosition = toPosition;
        ChannelItem toChannel = channels.get(toPosition);
        currentChannelName = toChannel.getName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the more button uses to open ChannelActivity.
        if (requestCode == 1) {
            // result codes from ChannelActivity: 10 channels changed, 12 changed and selected, 11 selected
            if (resultCode == 10) {
                // Both adapters are notified after the reload so the tab strip and the pages are
                // rebuilt from the new lists.
                loadChannels();
                navigator.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
            } else if (resultCode == 12) {
                // Reload and notify come before selecting cp, so the position is applied against
                // the edited channel list.
                loadChannels();
                navigator.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();

                // getIntExtra falls back to 0 when the extra is absent, so a missing position
                // selects the first page; the check only skips negative values such as -1.
                int cp = data.getIntExtra("position",0);
                if (cp>=0) {
                    viewPager.setCurrentItem(cp);
                }
            } else if (resultCode == 11){
                // Selection only: channels and pages stay as they were.
                int cp = data.getIntExtra("position",0);
                if (cp>=0) {
                    viewPager.setCurrentItem(cp);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout parameters are not resolved against
        // a container; the fragment system attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_home2, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        contentWidth = dm.widthPixels - AppUtils.dpToPx(getActivity(), 95.0F);
        itemWidth = contentWidth/6;
        // initViews must run first because setAdapter and setupIndicator use viewPager and
        // magicIndicator; setupIndicator runs last so the pager it binds to already has its
        // adapter.
        initViews(v);
        loadChannels();
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        setupIndicator();
        return v;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // updateCurrentChannel then reads channels at the same index, so this relies on page
        // positions matching channel positions.
        viewPager.setCurrentItem(position);
        updateCurrentChannel(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
