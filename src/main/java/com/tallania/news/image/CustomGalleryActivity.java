/*
 * Lets the user pick photos from the external media store, either one at a time or several up to
 * PhotoUploadActivity.maxPhotos. The "index" extra chooses the mode. A value of -1 makes a tap
 * return that photo's path at once. A value of zero or more enables checkboxes and counts as
 * photos already chosen, so the running total is that number plus the current ticks. Images load
 * on a background thread and reach GalleryAdapter on the UI thread. Selection lives as flags on
 * the shared ImageItem objects, which the OK button, the preview screen and the returned arrays
 * all read.
 */
package com.tallania.news.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.PhotoSelectActivity;
import com.tallania.news.PhotoUploadActivity;
import com.tallania.news.fengjie.R;
import org.fenvedor.library.ImageUtils;
import org.fenvedor.library.log.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class CustomGalleryActivity extends Activity {
    GalleryAdapter adapter;
    GridView gridGallery;
    Handler handler;
    TextView okButton;
    View loadingView;

    /**
     * Photos counted toward the limit: initialIndex plus the items ticked here. onCheckClick
     * compares it with maxPhotos.
     */
    private int selectedCount;
    /**
     * Holds the "index" extra, or -1 when it is absent. It serves both as the single-select flag
     * and as the count of earlier picks.
     */
    private int initialIndex;

    private void initViews() {
        handler = new Handler();
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(true);
        // Any index of 0 or more opens multi-select. There, tapping a photo opens the preview
        // screen, and ticking goes through the checkbox.
        if (initialIndex >= 0) {
            gridGallery.setOnItemClickListener(photoClickListener);
            adapter.setMultiSelect(true);
        } else if (initialIndex == -1) {
            gridGallery.setOnItemClickListener(singleClickListener);
            adapter.setMultiSelect(false);
        }
        gridGallery.setAdapter(adapter);
        loadingView = findViewById(R.id.list_loading_view);
        okButton = (TextView) findViewById(R.id.btnGalleryOk);
        okButton.setOnClickListener(okClickListener);
        // The media query runs off the UI thread. The results are applied through runOnUiThread
        // because the adapter and loading view may only be touched on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final ArrayList<ImageItem> images = loadImages();
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.setItems(images);
                        hideLoading();
                    }
                });
            }
        };
        thread.start();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Queries every external image with a positive size, ordered by ascending _ID, then reverses
     * the list so the highest IDs come first. Any exception is printed, and whatever was collected
     * up to that point is still returned, possibly an empty list.
     */
    private ArrayList<ImageItem> loadImages() {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        try {
            final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media._ID };
            String orderBy = MediaStore.Images.Media._ID;
            Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    "_size > 0", null, orderBy);
            // The cursor is closed after the loop, empty or not, but not if the loop throws.
            if (imagecursor != null) {
                while (imagecursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    int columnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    item.path = imagecursor.getString(columnIndex);
                    columnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    item.orientation = imagecursor.getInt(columnIndex);
                    columnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                    item.imageId = imagecursor.getInt(columnIndex);
                    images.add(item);
                }
                imagecursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(images);
        return images;
    }

    /**
     * Returns the ticked items' paths and orientations as parallel arrays under "key_path" and
     * "key_orien", so entry i of one matches entry i of the other. With nothing ticked, both
     * arrays are empty but the result is still RESULT_OK. The view argument is unused, which lets
     * onActivityResult call this with null.
     */
    OnClickListener okClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<ImageItem> selectedItems = adapter.getSelectedItems();
            String[] paths = new String[selectedItems.size()];
            int[] orientations = new int[selectedItems.size()];
            for (int i = 0; i < paths.length; i++) {
                ImageItem item = selectedItems.get(i);
                paths[i] = item.path;
                orientations[i] = item.orientation;
            }
            Intent data = new Intent();
            data.putExtra("key_path", paths);
            data.putExtra("key_orien", orientations);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Recounts ticks by scanning every item, so any flag set on the shared items is picked up. For
     * example, initialIndex 2 with 3 ticks shows the count as 5 over maxPhotos. A total of 0 or
     * less shows the bare label.
     */
    protected void updateOkButton() {
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageItem item = adapter.getItemAt(i);
            if (item.selected) {
                count += 1;
            }
        }
        selectedCount = initialIndex + count;
        String text = getString(R.string.btn_ok);
        if (selectedCount > 0) {
            text += "(" + selectedCount + "/" + PhotoUploadActivity.maxPhotos + ")";
        }
        okButton.setText(text);
    }

    /**
     * Hands the adapter's live list, the tapped position and the current selectedCount to the
     * preview screen.
     */
    OnItemClickListener photoClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<ImageItem> photos = adapter.getItems();
            PhotoSelectActivity.start(CustomGalleryActivity.this, photos, position, selectedCount);
        }
    };

    /**
     * In single-select mode, returns the tapped photo's path under "single_path" and closes at
     * once without ticking anything.
     */
    OnItemClickListener singleClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageItem item = adapter.getItemAt(position);
            Intent data = new Intent().putExtra("single_path", item.path);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Any OK result is handled the same way whatever the requestCode. With no data, the grid and
     * button are refreshed from the item flags. With data, the current ticks are returned at once,
     * as if OK were pressed. Other result codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data == null) {
                adapter.notifyDataSetChanged();
                updateOkButton();
            } else {
                okClickListener.onClick(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery);
        Intent intent = getIntent();
        initialIndex = intent.getIntExtra("index", -1);
        // Starting at the earlier picks makes the limit check in onCheckClick correct before
        // updateOkButton has run.
        selectedCount = initialIndex;
        adapter = new GalleryAdapter(this);
        initViews();
        // The count is shown up front only when there are earlier picks; -1 and 0 keep the plain
        // label.
        if (selectedCount > 0) {
            String text = getString(R.string.btn_ok) + "(" + selectedCount + "/" + PhotoUploadActivity.maxPhotos + ")";
            okButton.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        handler = null;
        gridGallery = null;
        super.onDestroy();
    }

    /**
     * Holds the grid items and draws each one as a rotated media-store mini thumbnail, with a
     * checkbox in multi-select mode. Because selection is the selected flag on each ImageItem,
     * getSelectedItems and the activity's count read the same objects.
     */
    public class GalleryAdapter extends BaseAdapter {
        private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        private LayoutInflater inflater;
        private boolean multiSelect = false;
        CustomGalleryActivity activity;

        public GalleryAdapter(CustomGalleryActivity activity) {
            this.activity = activity;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A known media-store orientation is used as is. The default -1 triggers reading EXIF from
         * the file. The switch maps EXIF codes to 0, 90, 180 or 270 degrees, and -1 to 0. Any
         * other value passes through as degrees, so 90 from the media store stays 90.
         */
        private float getRotationAngle(ImageItem item) {
            int orientation = item.orientation;
            if (orientation == -1) {
                orientation = ImageUtils.readExifOrientation(item.path);
            }
            float angle = 0;
            switch (orientation) {
                case -1:
                case ExifInterface.ORIENTATION_NORMAL:
                    angle = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    // Media store orientation is already given in degrees
                    angle = orientation;
            }
            Logger.info("CustomGallery", "orientation:" + orientation + " angle:" + angle);
            return angle;
        }

        public ImageItem getItemAt(int position) {
            return items.get(position);
        }

        public ArrayList<ImageItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Flips the item's flag and copies it to the clicked view's selected state; from
         * onCheckClick that view is the checkbox.
         */
        public void toggleSelection(View view, int position) {
            if (items.get(position).selected) {
                items.get(position).selected = false;
            } else {
                items.get(position).selected = true;
            }
            view.setSelected(items.get(position).selected);
        }

        /**
         * Replaces the contents in place, so the list object that getItems returns stays the same,
         * then redraws. A null argument makes addAll throw; the exception is caught, and the list
         * is left empty.
         */
        public void setItems(ArrayList<ImageItem> data) {
            try {
                items.clear();
                items.addAll(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        public void setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
        }

        /**
         * Builds a new list in grid order, and that order becomes the order of the returned paths.
         */
        public ArrayList<ImageItem> getSelectedItems() {
            ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    selected.add(items.get(i));
                }
            }
            return selected;
        }

        public class ViewHolder {
            ImageView thumbnail;
            ImageView checkBox;
        }

        /**
         * Only adding a tick is blocked, and only when the count equals maxPhotos. Removing a tick
         * is always allowed and lowers the count by one.
         */
        protected void onCheckClick(View v, int position) {
            if (!activity.adapter.getItemAt(position).selected
                    && activity.selectedCount == PhotoUploadActivity.maxPhotos) {
                Toast.makeText(activity, R.string.e_max_photos, Toast.LENGTH_LONG).show();
            } else {
                activity.adapter.toggleSelection(v, position);
                activity.updateOkButton();
            }
        }

        /**
         * A recycled view keeps its holder. Checkbox visibility is set only on first inflation,
         * which works because multiSelect is fixed before the adapter is attached. The thumbnail
         * is fetched from the media store on every bind. An exception leaves whatever image the
         * view already showed.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_item, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgQueue);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
                if (multiSelect) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (multiSelect) {
                // Bound on every call so a recycled view toggles its current position
                holder.checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryAdapter.this.onCheckClick(v, position);
                    }
                });
            }
            holder.thumbnail.setTag(position);
            try {
                ImageItem item = items.get(position);
                Bitmap bitmap = Thumbnails.getThumbnail(activity.getContentResolver(), item.imageId,
                        Thumbnails.MINI_KIND, null);
                float angle = getRotationAngle(item);
                // Rotation happens only for a positive angle. The rotated copy replaces the
                // source, which is recycled to free its pixels right away.
                if (angle > 0) {
                    Bitmap newBitmap = ImageUtils.rotateBitmap(bitmap, angle);
                    bitmap.recycle();
                    bitmap = newBitmap;
                }
                holder.thumbnail.setImageBitmap(bitmap);
                if (multiSelect) {
                    holder.checkBox.setSelected(items.get(position).selected);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
