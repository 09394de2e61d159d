/*
 * Drives a four-tab bottom bar. The constructor looks up each tab's icon, label and badge under
 * rootView, marks the main tab selected and hides every badge. A click on a tab moves the
 * highlight through selectTab and then asks MainActivity to switch content by the tab's view id;
 * updateTitle maps the same ids to title strings. The selected view, icon and label fields are the
 * state these methods share. updateBadges shows a badge for each tab whose date key Config reports
 * as new.
 */
package com.tallania.news.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallania.news.MainActivity;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.Config;

public class MainTabBar implements View.OnClickListener {
    private ImageView mainIcon;
    private ImageView authorIcon;
    private ImageView reporterIcon;
    private ImageView newsIcon;
    private TextView mainLabel;
    private TextView authorLabel;
    private TextView reporterLabel;
    private TextView newsLabel;

    /**
     * These track the current tab, so the next selection can clear its highlight and a repeated
     * click on it can be ignored.
     */
    private View selectedView;
    private ImageView selectedIcon;
    private TextView selectedLabel;
    private View rootView;

    private View mainTab;

    private View mainBadge;
    private View authorBadge;
    private View reporterBadge;
    private View newsBadge;

    public MainTabBar(View rootView) {
        this.rootView = rootView;
        this.mainIcon = (ImageView) rootView.findViewById(R.id.img_news_main);
        this.authorIcon = (ImageView) rootView.findViewById(R.id.img_news_author);
        this.reporterIcon = (ImageView) rootView.findViewById(R.id.img_reporter);
        this.newsIcon = (ImageView) rootView.findViewById(R.id.img_news);
        this.mainLabel = (TextView) rootView.findViewById(R.id.tv_news_main);
        this.authorLabel = (TextView) rootView.findViewById(R.id.tv_news_author);
        this.reporterLabel = (TextView) rootView.findViewById(R.id.tv_reporter);
        this.newsLabel = (TextView) rootView.findViewById(R.id.tv_news);
        View mainTab = rootView.findViewById(R.id.action_main);
        mainTab.setOnClickListener(this);
        // Selecting the main tab here ensures selectedView is set before updateTitle or onClick
        // can run. The other three tabs get their listeners afterwards.
        selectTab(mainTab);
        this.mainTab = mainTab;
        rootView.findViewById(R.id.action_authors).setOnClickListener(this);
        rootView.findViewById(R.id.action_reporters).setOnClickListener(this);
        rootView.findViewById(R.id.action_news).setOnClickListener(this);

        this.mainBadge = rootView.findViewById(R.id.img_badge_main);
        this.mainBadge.setVisibility(View.INVISIBLE);
        this.authorBadge = rootView.findViewById(R.id.img_badge_author);
        this.authorBadge.setVisibility(View.INVISIBLE);
        this.reporterBadge = rootView.findViewById(R.id.img_badge_reporter);
        this.reporterBadge.setVisibility(View.INVISIBLE);
        this.newsBadge = rootView.findViewById(R.id.img_badge_news);
        this.newsBadge.setVisibility(View.INVISIBLE);
    }

    public void updateTitle() {
        // Reads selectedView, so the title follows whichever tab selectTab last recorded,
        // including one set by restoreSelectedTab.
        switch (this.selectedView.getId()) {
            case R.id.action_main:
                MainActivity.getInstance().setTitleRes(R.string.action_main);
                return;
            case R.id.action_authors:
                MainActivity.getInstance().setTitleRes(R.string.action_authors);
                return;
            case R.id.action_reporters:
                MainActivity.getInstance().setTitleRes(R.string.action_reporters);
                return;
            case R.id.action_news:
                MainActivity.getInstance().setTitleRes(R.string.action_news);
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the tab already shown does nothing, so MainActivity.switchTab runs only when
        // the tab actually changes.
        if (this.selectedView != v) {
            selectTab(v);
            MainActivity.getInstance().switchTab(v.getId());
        }

    }

    public void selectTab(View tabView) {
        // The previous icon and label are cleared first. Both are null only on the first call,
        // which comes from the constructor.
        if (this.selectedIcon != null) {
            this.selectedIcon.setSelected(false);
        }
        if (this.selectedLabel != null) {
            this.selectedLabel.setSelected(false);
        }
        // An id outside the four tab ids leaves every icon and label unhighlighted, but that view
        // is still recorded as selectedView.
        switch (tabView.getId()) {
            case R.id.action_main:
                this.selectedIcon = this.mainIcon;
                this.selectedLabel = this.mainLabel;
                this.selectedIcon.setSelected(true);
                this.selectedLabel.setSelected(true);
                break;
            case R.id.action_authors:
                this.selectedIcon = this.authorIcon;
                this.selectedLabel = this.authorLabel;
                this.selectedIcon.setSelected(true);
                this.selectedLabel.setSelected(true);
                break;
            case R.id.action_reporters:
                this.selectedIcon = this.reporterIcon;
                this.selectedLabel = this.reporterLabel;
                this.selectedIcon.setSelected(true);
                this.selectedLabel.setSelected(true);
                break;
            case R.id.action_news:
                this.selectedIcon = this.newsIcon;
                this.selectedLabel = this.newsLabel;
                this.selectedIcon.setSelected(true);
                this.selectedLabel.setSelected(true);
                break;
        }
        this.selectedView = tabView;
    }

    public void updateBadges(Config config) {
        // Each badge is driven by its own Config key. For example, if hasNew("date_author") is
        // true and the rest are false, only the authors badge is shown.
        this.mainBadge.setVisibility(config.hasNew("date_main") ? View.VISIBLE : View.INVISIBLE);
        this.authorBadge.setVisibility(config.hasNew("date_author") ? View.VISIBLE : View.INVISIBLE);
        this.reporterBadge.setVisibility(config.hasNew("date_reporter") ? View.VISIBLE : View.INVISIBLE);
        this.newsBadge.setVisibility(config.hasNew("date_news") ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only moves the highlight back to the main tab. It calls neither MainActivity.switchTab nor
     * updateTitle, so the caller must switch the content and the title itself when needed.
     */
    public void restoreSelectedTab() {
        selectTab(this.mainTab);
    }
}
