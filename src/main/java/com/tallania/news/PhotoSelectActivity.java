/*
 * Pages through a list of local images so the user can tick them, up to
 * PhotoUploadActivity.maxPhotos. The list arrives through a static field that start sets and
 * onDestroy clears. A tick flips the selected flag on the list's own ImageItem objects, so the
 * caller's list holds the choices. The pager adapter loads each image with Glide, the title shows
 * the position and the finish text shows the selected count against the limit.
 */
package com.tallania.news;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.bumptech.glide.Glide;
import com.tallania.news.fengjie.R;
import com.tallania.news.image.ImageItem;

import java.util.ArrayList;

public class PhotoSelectActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

    /**
     * The same list object the caller passed, not a copy sent in the intent; if it is null on
     * create, the activity ends at once.
     */
    private static ArrayList<ImageItem> photos;

    private ViewPager pager;

    private View infoView;

    private TextView titleText;

    private TextView finishText;

    private TextView checkBox;

    /**
     * Starts from the count the caller passes and moves by one with each tick or untick.
     */
    private int selectedCount;

    /**
     * The "keyid" extra carries the start position and "index" carries the current selected count;
     * the result comes back under request code 0.
     */
    public static void start(Activity act, ArrayList<ImageItem> list, int position, int selectedCount) {
        Intent intent = new Intent(act, PhotoSelectActivity.class);
        intent.putExtra("keyid", position);
        intent.putExtra("index", selectedCount);
        photos = list;
        act.startActivityForResult(intent, 0);
    }

    private void initViews() {
        infoView = findViewById(R.id.infos);
        titleText = (TextView) findViewById(R.id.title);
        finishText = (TextView) findViewById(R.id.finish);
        checkBox = (TextView) findViewById(R.id.checkbox);
        titleText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }

    private void updateIndicator(int position) {
        // Positions are 0-based, so position 2 of 5 images reads 3/5.
        titleText.setText((position + 1) + "/" + photos.size());
        checkBox.setSelected(photos.get(position).selected);
    }

    private void toggleInfo() {
        if (infoView.getVisibility() == View.VISIBLE) {
            infoView.setVisibility(View.INVISIBLE);
        } else {
            infoView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateFinishText(int selectedCount) {
        int max = PhotoUploadActivity.maxPhotos;
        // With 2 selected and a limit of 9 this reads as the OK label followed by (2/9).
        String text = getString(R.string.btn_ok) + "(" + selectedCount + "/" + max + ")";
        finishText.setText(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pager:
                toggleInfo();
                break;
            case R.id.checkbox:
                int pos = pager.getCurrentItem();
                ImageItem photo = photos.get(pos);
                // Unticking is always allowed; a new tick at the limit only shows a toast, so with
                // a limit of 9 and 9 selected the tenth is refused.
                if (!photo.selected && selectedCount == PhotoUploadActivity.maxPhotos) {
                    Toast.makeText(this, R.string.e_max_photos, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (photo.selected) {
                    selectedCount--;
                } else {
                    selectedCount++;
                }
                photo.selected = !photo.selected;
                v.setSelected(photo.selected);
                updateFinishText(selectedCount);
                break;
            case R.id.finish:
                Intent intent = new Intent();
                // Both exits return RESULT_OK; the results differ only by this cmd extra of 1,
                // which the title exit leaves out.
                intent.putExtra("cmd", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.title:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_select);
        if (photos == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        int pos = intent.getIntExtra("keyid", 0);
        selectedCount = intent.getIntExtra("index", 0);
        initViews();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOnPageChangeListener(this);
        pager.setOnClickListener(this);
        // Moving to a non-zero page fires onPageSelected, which updates the indicator; page 0
        // fires no change, so it is updated directly.
        if (pos > 0) {
            pager.setCurrentItem(pos);
        } else {
            updateIndicator(0);
        }
        updateFinishText(selectedCount);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared list so the next start supplies a fresh one.
        photos = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    protected void onPause() {
        StatsTracker.onPause(this, PhotoSelectActivity.class.getSimpleName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatsTracker.onResume(this, PhotoSelectActivity.class.getSimpleName());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pos", pager.getCurrentItem());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Taken from the enclosing activity when the adapter is built in onCreate.
         */
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.pager_album, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            View loadingView = imageLayout.findViewById(R.id.list_loading_view);
            ImageItem photo = photos.get(position);
            String imageUri = "file://" + photo.path;
            loadingView.setVisibility(View.GONE);
            Glide.with(PhotoSelectActivity.this).load(imageUri).into(imageView);
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
