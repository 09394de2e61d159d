/*
 * Collects a text and up to three picture paths or one video path, then posts them in one
 * multipart request and reports the outcome to the caller through the result code. The shared
 * paths list feeds the adapter's grid. onAction either opens a picker or removes an entry, and
 * onActivityResult appends the picked paths. send builds the form fields and one file part per
 * path, and onResult re-enables sending and decides whether to finish.
 */
package com.tallania.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.tallania.news.adapter.SelectedImageAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.FullyGridLayoutManager;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.image.CustomGalleryActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.http.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Post screen: a text with pictures (mode 1) or with one video (mode 2), sent as one multipart
 * postnews. It answers RESULT_FIRST_USER after a post and RESULT_OK when the session expired (the
 * caller then logs out).
 */
public class PhotoUploadActivity extends Activity implements HttpTask.HttpCallback,
        SelectedImageAdapter.OnImageActionListener {

    // the pictures of one post (the server keeps them as img, img2, img3)
    public static final int maxPhotos = 3;

    /**
     * Request codes that tell the gallery result from the video picker result in onActivityResult.
     */
    private static final int REQUEST_PHOTOS = 1;
    private static final int REQUEST_VIDEO = 2;

    /**
     * 1 for pictures, 2 for a video; any value other than 2 behaves as picture mode.
     */
    private int mode;
    private EditText contentEdit;
    private View sendButton;
    private View loadingView;
    private SelectedImageAdapter adapter;
    /**
     * Passed to the adapter in onCreate. Every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<String> paths = new ArrayList<String>();

    public static void launch(Activity activity, int requestCode, int mode) {
        Intent intent = new Intent(activity, PhotoUploadActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_upload);
        // Defaults to picture mode when the extra is missing.
        mode = getIntent().getIntExtra("mode", 1);
        contentEdit = (EditText) findViewById(R.id.content);
        loadingView = findViewById(R.id.list_loading_view);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.titlebar_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new FullyGridLayoutManager(this, 4));
        adapter = new SelectedImageAdapter(this, this);
        // A video post takes a single file, so the grid is capped at one slot.
        adapter.setMaxCount(mode == 2 ? 1 : maxPhotos);
        adapter.setImages(paths);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onAction(int action, int position) {
        // Action 0 asks to add a file; any other action removes the entry at position.
        if (action == 0) {
            if (mode == 2) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO);
            } else {
                Intent intent = new Intent(this, CustomGalleryActivity.class);
                // Passes the number of paths already chosen as the "index" extra.
                intent.putExtra("index", paths.size());
                startActivityForResult(intent, REQUEST_PHOTOS);
            }
        } else {
            paths.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTOS) {
            String[] picked = data.getStringArrayExtra("key_path");
            if (picked != null) {
                // Appended after the existing paths, so two rounds of picking add up.
                paths.addAll(Arrays.asList(picked));
            }
        } else if (requestCode == REQUEST_VIDEO && data.getData() != null) {
            // The video's file path is read from the DATA column of the returned content URI. A
            // URI that yields no row adds nothing.
            String[] columns = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    paths.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void send() {
        String text = contentEdit.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input is rejected like empty input and
        // nothing is sent.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.e_post_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("content", text));
        // The type field is "0" for a video post and "1" for pictures.
        params.add(new BasicNameValuePair("type", mode == 2 ? "0" : "1"));
        HttpHelper.FilePart[] parts = new HttpHelper.FilePart[paths.size()];
        // Part i is made from path i, so a post with no files sends no file parts.
        for (int i = 0; i < parts.length; i++) {
            // distinct names: HttpHelper names each compressed picture's temporary file after its part
            parts[i] = new HttpHelper.FilePart(new File(paths.get(i)), i == 0 ? "img" : "img" + (i + 1));
            // Only pictures are compressed; a video file is sent as it is.
            parts[i].setCompress(mode != 2);
        }
        // The button stays disabled until onResult, so a second tap cannot start another post
        // while one is running.
        sendButton.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        HttpTask task = new HttpTask("postnews", this, params, parts, 0);
        task.startRequest(ApiUrls.userTypedUrl("postnews", null, null));
    }

    @Override
    public void onResult(String tag, String result, int statusCode, int requestId) {
        // Runs for success and failure alike, so the button and spinner are reset before the
        // result is read.
        sendButton.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        ApiResult ret = ResponseParser.parseStatus(result, statusCode);
        if (ret.isSuccess()) {
            Toast.makeText(this, R.string.post_ok, Toast.LENGTH_SHORT).show();
            // RESULT_FIRST_USER tells the caller that a post went out.
            setResult(RESULT_FIRST_USER);
            finish();
        } else {
            Toast.makeText(this, ret.getErrorMessage(), Toast.LENGTH_SHORT).show();
            // Code 420 closes the screen with RESULT_OK. Other errors keep the screen open, so the
            // user can send again.
            if (ret.code == 420) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
