package com.tallania.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.tallania.news.adapter.ChannelAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ItemTouchCallback;
import com.tallania.news.model.ChannelManage;

/**
 * 频道管理: my channels and the other channels in one grid (ChannelAdapter). On close the lists
 * are saved when they changed, and the result tells HomeFragment what happened: 10 changed, 11 a
 * channel picked, 12 both; the "position" extra is the picked channel.
 */
public class ChannelActivity extends AppCompatActivity implements ChannelAdapter.ItemClickListener {

	private static final int SPAN_COUNT = 4;

	private ChannelAdapter adapter;
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.channel_recycler);
		GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
		// Headers take a whole row, channels one cell each.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int viewType = adapter.getItemViewType(position);
				return viewType == 2 || viewType == 4 ? 1 : SPAN_COUNT;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback());
		touchHelper.attachToRecyclerView(recyclerView);

		ChannelManage manage = ChannelManage.getManage();
		adapter = new ChannelAdapter(this, touchHelper, manage.getUserChannel(), manage.getOtherChannel());
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(View view, int position) {
		selectedPosition = position;
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		boolean changed = adapter.isChanged();
		if (changed) {
			ChannelManage manage = ChannelManage.getManage();
			manage.deleteAllChannel();
			manage.saveUserChannel(adapter.getMyChannels());
			manage.saveOtherChannel(adapter.getOtherChannels());
		}
		Intent data = new Intent();
		data.putExtra("position", selectedPosition);
		if (selectedPosition >= 0) {
			setResult(changed ? 12 : 11, data);
		} else if (changed) {
			setResult(10, data);
		}
		super.onBackPressed();
	}
}
