/*
 * Drives a channel-management grid whose adapter positions run as follows: 0 is the close header,
 * 1 the edit header, 2 to myChannels.size()+1 the user's channels, myChannels.size()+2 the
 * other-channels header, then the other channels. For example, with 5 of mine the others start at
 * 8. Click handlers built in onCreateViewHolder move items between the two lists, notify the
 * adapter and animate a bitmap copy to the new slot. Edit mode, entered from the header or a long
 * press, shows remove icons and lets the ItemTouchHelper drag rows, which calls back onItemMove.
 */
package com.tallania.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ItemMoveListener;
import com.tallania.news.helper.ItemTouchViewHolder;
import com.tallania.news.model.ChannelItem;

import java.util.List;

/**
 * 频道管理 RecycleView 适配器
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

	private static String TAG = "ChannelAdapter";
	private boolean changed = false;

	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}

	private final Context context;
	private LayoutInflater inflater;
	private boolean editMode;
	private ItemClickListener listener;
	private ItemTouchHelper touchHelper;
	private List<ChannelItem> myChannels;
	private List<ChannelItem> otherChannels;
	// item点击状态标识，防止多次添加item
	private boolean clickEnabled = true;
	// true while moveToMineDelayed's notify is still to come: adapter positions are stale until then
	private boolean refreshPending;
	private long touchDownTime;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the adapter.
	 */
	private Handler handler = new Handler();

	public ChannelAdapter(Context context, ItemTouchHelper touchHelper, List<ChannelItem> myChannels,
			List<ChannelItem> otherChannels) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.touchHelper = touchHelper;
		this.myChannels = myChannels;
		this.otherChannels = otherChannels; // 2个频道list
	}

	/**
	 * 执行动画。通过 {@link TranslateAnimation} 和 {@link Animation.AnimationListener} 实现item
	 * addView/removeView 的动画。 首先添加一个ImageView到 RecyclerView的父view上面。
	 */
	private void animate(final RecyclerView recyclerView,final View animeTargetView,// 执行动画的目标View
    		float toX, // 目标View移动的坐标
            float toY) {
		final ViewGroup parent = (ViewGroup) recyclerView.getParent(); // 追加View到 RecyclerView的父类
		final ImageView animeView = createDragView(parent, recyclerView, animeTargetView);
		// The animation is relative to the copy's start, so the target left and top, taken from
		// child views of the same RecyclerView, become offsets from the item's own left and top.
		Animation anime = createMoveAnimation(toX-animeTargetView.getLeft(),
				toY-animeTargetView.getTop());
		// 隐藏目标Holder
		animeTargetView.setVisibility(View.INVISIBLE);
		// Only the floating copy is seen moving; the listener set next removes it and shows the
		// original again when the run ends.
		animeView.startAnimation(anime);

		anime.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				parent.removeView(animeView);
				if (animeTargetView.getVisibility() == View.INVISIBLE) {
					animeTargetView.setVisibility(View.VISIBLE);
				}

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * 创建平移动画
	 */
	private TranslateAnimation createMoveAnimation(float xValue, float yValue) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, xValue,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, yValue);
		// 360 ms, the same delay moveToMineDelayed waits before it notifies the adapter.
		translateAnimation.setDuration(360L);
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}
	/**
	 * 拷贝item来生成一个动画View
	 */
	private ImageView createDragView(ViewGroup animeParentView, RecyclerView recyclerView, View view) {
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		ImageView imageView = new ImageView(recyclerView.getContext());
		// destroyDrawingCache above drops any older cache, so this snapshot shows the item as it
		// is drawn now.
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		imageView.setImageBitmap(cache);
		view.setDrawingCacheEnabled(false);
		int[] itemPosition = new int[2];
		view.getLocationOnScreen(itemPosition);
		int[] locationArray = new int[2];
		recyclerView.getLocationOnScreen(locationArray);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cache.getWidth(), cache.getHeight());
		// Left margin is the item's screen x, and top margin is its screen y minus the
		// RecyclerView's screen y, placing the copy over the item.
		lp.setMargins(itemPosition[0], itemPosition[1] - locationArray[1], 0, 0);

		animeParentView.addView(imageView, lp);
		return imageView;
	}

	/**
	 * 进入编辑/栏目管理模式
	 */
	private void showEditIcons(RecyclerView recyclerView) {
		editMode = true;
		// Entering edit mode alone already counts as a change for isChanged.
		changed = true;
		// Only attached children are updated here; rows bound later read editMode in
		// onBindViewHolder.
		int count = recyclerView.getChildCount();
		for (int i=0; i<count; i++) {
			View item = recyclerView.getChildAt(i);
			ImageView editIcon = (ImageView)item.findViewById(R.id.img_edit);
			if (editIcon != null) {
				// Skips the first my-channel item (adapter position 2), wherever the list is
				// scrolled; it never gets an edit icon and cannot be removed.
				if (recyclerView.getChildAdapterPosition(item) == 2) {
					continue;
				} else{
					editIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 隐藏删除图标
	 */
	private void hideEditIcons(RecyclerView recyclerView) {
		editMode = false;
		int count = recyclerView.getChildCount();
		for (int i=0; i<count; i++) {
			View item = recyclerView.getChildAt(i);
			ImageView editIcon = (ImageView)item.findViewById(R.id.img_edit);
			if (editIcon != null) {
				editIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 我的频道移动到其他频道
	 */
	private void moveToOther(final MyChannelViewHolder holder) {
		final int currentPosition = holder.getAdapterPosition();
		// Converts the adapter position to a myChannels index; index 0, the first channel, and
		// out-of-range indexes are ignored.
		int realPosition = currentPosition -2;
		if ((realPosition > myChannels.size() - 1) || (realPosition == 0)) {
			return;
		}

		ChannelItem moveItem = myChannels.get(realPosition);
		myChannels.remove(realPosition);
		otherChannels.add(0, moveItem);
		changed = true;
		// After the removal the first other channel sits at myChannels.size()+3. For example, with
		// 5 of mine and a click at position 4, size becomes 4 and the item moves to 7, just after
		// the header at 6.
		notifyItemMoved(currentPosition, myChannels.size() + 3);
	}

	// 把其他频道的item加入我的频道，返回原位置，无效时返回-1
	private int moveOtherToMine(final OtherChannelViewHolder holder) {
		final int currentPosition = holder.getAdapterPosition();
		// With 5 of mine the header is at 7, so position 9 gives index 9 - 5 - 3 = 1.
		int realPosition = currentPosition - myChannels.size()-3;
		if (realPosition > otherChannels.size() - 1) {
			return -1;
		}
		ChannelItem moveItem = otherChannels.get(realPosition);
		otherChannels.remove(realPosition);
		// Only the lists change here; the caller must notify the adapter, either at once or later.
		myChannels.add(moveItem);
		return currentPosition;
	}

	/**
	 * 其他频道移动到我的频道末尾
	 */
	private void moveToMine(final OtherChannelViewHolder holder) {
		int currentPosition = moveOtherToMine(holder);
		if (currentPosition == -1)
			return;

		changed = true;
		// The target is the last my-channel slot after the append. With 5 of mine, size becomes 6
		// and the item moves to 6 - 1 + 2 = 7.
		notifyItemMoved(currentPosition, myChannels.size() - 1 + 2); // 增量刷新
	}

	/**
	 * 其他频道移动到我的频道末尾，等动画结束后再刷新
	 */
	private void moveToMineDelayed(final OtherChannelViewHolder holder) {
		final int currentPosition = moveOtherToMine(holder);
		if (currentPosition == -1)
			return;

		// Notification is deferred until the move animation ends so the target slot does not shift
		// under the floating view; item taps are ignored until then.
		refreshPending = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// myChannels.size() is read when the runnable runs; the click handlers skip moves
				// while refreshPending is true, so the size still matches this append.
				notifyItemMoved(currentPosition, myChannels.size()
						- 1 + 2);
				refreshPending = false;
			}
		}, 360);
		changed = true;
	}

	public List<ChannelItem> getMyChannels() {
		return myChannels;
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// Drag positions map to list indexes by subtracting 2. Nothing may be dropped on position
		// 2, so the first channel keeps its place, and the list is reordered before
		// notifyItemMoved.
		if (toPosition != 2){
			ChannelItem item = myChannels.get(fromPosition -2);
			myChannels.remove(fromPosition-2);
			myChannels.add(toPosition-2, item);
			notifyItemMoved(fromPosition, toPosition);
		}
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public List<ChannelItem> getOtherChannels() {
		return otherChannels;
	}

	/**
	 * Becomes true once edit mode is entered or an item moves between lists, and is never reset in
	 * this class.
	 */
	public boolean isChanged() {
		return changed;
	}

	@Override
	public int getItemCount() {
		return myChannels.size() + otherChannels.size() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		if (position == 1)
			return 1;
		// With 5 of mine: 0 and 1 are headers, 2 to 6 give type 2, 7 gives 3, and 8 onward give 4.
		if (position == myChannels.size() + 2) { // 其他频道标题
            return 3;
        } else if (position > 0 && position < myChannels.size() + 2) {
			return 2;
		}
		return 4;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MyChannelViewHolder) {
			MyChannelViewHolder myChannelHolder = (MyChannelViewHolder) holder;
			// Position 2, the first channel, never shows the remove icon. Every bind sets the icon
			// either way, so recycled rows lose any stale state.
			ChannelItem localChannel = myChannels.get(position - 2);
			myChannelHolder.label.setText(localChannel.getName());

			if(editMode && position != 2){
				myChannelHolder.editIcon.setVisibility(View.VISIBLE);
			}else{
				myChannelHolder.editIcon.setVisibility(View.INVISIBLE);
			}
		} else if(holder instanceof OtherChannelViewHolder) {
			OtherChannelViewHolder otherChannelHolder = (OtherChannelViewHolder) holder;
			int realPosition = position - myChannels.size()-3;
			ChannelItem ch = otherChannels.get(realPosition);
			otherChannelHolder.label.setText(ch.getName());
		} else if(holder instanceof EditHeaderViewHolder){
			EditHeaderViewHolder editHolder = (EditHeaderViewHolder)holder;
			if(editMode){
				editHolder.editButton.setText("完成");
			}else{
				editHolder.editButton.setText("编辑");
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder;
		switch (viewType) {
		case 4: //other channel
			view = inflater.inflate(R.layout.item_other, parent, false);
			final OtherChannelViewHolder otherHolder = new OtherChannelViewHolder(view);
			holder = otherHolder;
			otherHolder.label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guard against re-entry during one click; it is reset at the end of the same
					// handler. A delayed refresh still to come also blocks the click.
					if (clickEnabled && !refreshPending) {
						clickEnabled = false;
						RecyclerView recyclerView = (RecyclerView) parent;
						RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
						// The clicked position and its view are read before the move, while
						// positions still match the views on screen.
						int moveIndex = otherHolder.getAdapterPosition();
						final View animeTargetView = layoutManager.findViewByPosition(moveIndex);
						// targetIndex is the current last my-channel position. The copy is
						// animated only when that view is an attached child; otherwise the item
						// moves without animation.
						int targetIndex = myChannels.size() - 1+2;
						View lastView = layoutManager.findViewByPosition(targetIndex);
						if (recyclerView.indexOfChild(lastView)>=0) {
							// 目标位置：我的频道最后一个item的右边，或者新一行的开头
							int toLeftToX = lastView.getLeft();
							int toLeftToY = lastView.getTop();

							int lineItemCount = ((GridLayoutManager)layoutManager).getSpanCount();
							// position is the other-channels header. A remainder of 0 means my
							// channel count is a multiple of the span, so the new item starts a
							// row where the header now is (e.g. span 4 with 8 of mine). With 6 of
							// mine it lands right of the last item instead.
							int position = myChannels.size()-1+3;
							if (((position-2) % lineItemCount) == 0) {
								View otherHeader = layoutManager.findViewByPosition(position);
								toLeftToX = otherHeader.getLeft();
								toLeftToY = otherHeader.getTop();
							} else {
								toLeftToX+=lastView.getWidth();
								/*在当前屏幕中是否见到最后一个 itemView*/
								boolean isSeeLast = (getItemCount() - 1) ==
										((GridLayoutManager) layoutManager).findLastVisibleItemPosition(); // 最后
								// otherCount is the number of other channels left after the move.
								// When the list's end is on screen and that count is a multiple of
								// the span, the target y is corrected: by the top child's offset
								// while position 0 is only partly visible, or by one row height
								// otherwise.
								if (isSeeLast) {
									int otherCount = getItemCount() -1 - myChannels.size()-3;
									if (otherCount % lineItemCount == 0) {
										if (((GridLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0) {
											// 第一个完全可见的View不为0时，减去顶部的偏移
											if ((((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() != 0)) {
												View view = recyclerView.getChildAt(0);
                                                int offset = recyclerView.getPaddingTop() + view.getTop();
                                                toLeftToY = -offset + toLeftToY;
                                            }
										} else {
											toLeftToY+=lastView.getHeight();
										}
									}
								} else {
									System.out.println("current--No");
								}
							}
							if (moveIndex == ((GridLayoutManager) layoutManager).findLastVisibleItemPosition() &&
									((position-2) % lineItemCount) != 0) {
								// 点击的是最后一个可见item，且目标不在新一行的开头：延迟刷新
								moveToMineDelayed(otherHolder);
							} else {
								moveToMine(otherHolder);
							}
							animate(recyclerView, animeTargetView, toLeftToX, toLeftToY);
						} else {
							moveToMine(otherHolder);
						}
					}
					clickEnabled = true;
				}
			});
			break;
		case 2: //my channel
			view = inflater.inflate(R.layout.item_my_channel, parent, false);
			final MyChannelViewHolder myChannelHolder = new MyChannelViewHolder(view);
			holder = myChannelHolder;
			myChannelHolder.label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickEnabled && !refreshPending) {
						clickEnabled = false;
					int position = myChannelHolder.getAdapterPosition();
					if (editMode && position != 1) {
						RecyclerView recyclerView = (RecyclerView) parent;
						RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
						// In edit mode a tap removes the channel. The first other-channel view, at
						// myChannels.size()+3 before the move, gives the target slot, and the
						// animation runs only when that view is attached.
						View lastView = layoutManager.findViewByPosition(myChannels.size() + 3);
						View animeTargetView = layoutManager.findViewByPosition(position);
						if (recyclerView.indexOfChild(lastView)>=0) {
							int lineItemCount = ((GridLayoutManager) layoutManager).getSpanCount();
							int x=0, y=0;
							// (size - 1) % span == 0 means removing one channel empties a row, so
							// the target is the other header's current slot (e.g. span 4 with 5 of
							// mine). With 6 of mine the target is the current first other channel.
							if (((myChannels.size() -2 + 1) % lineItemCount) == 0) {
								View otherHeader = layoutManager.findViewByPosition(myChannels.size() + 3 - 1);
								x = otherHeader.getLeft();
								y = otherHeader.getTop();
							} else {
								x = lastView.getLeft();
								y = lastView.getTop();
							}
							moveToOther(myChannelHolder);
							animate(recyclerView, animeTargetView, x, y);
						} else {
							moveToOther(myChannelHolder);
						}
					} else {
						// Outside edit mode a tap reports the myChannels index to the listener,
						// which must have been set through setListener.
						listener.onItemClick(view, position - 2);
					}
					}
					clickEnabled = true;
				}
			});
			myChannelHolder.label.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press enters edit mode. The edit header is not rebound here, so it is
					// updated directly, but only when it is the second attached child, meaning the
					// list is at its top.
					if(!editMode){
						RecyclerView recyclerView = (RecyclerView) parent;
						showEditIcons(recyclerView);
						View secondChild = recyclerView.getChildAt(1);
						View editHeader = recyclerView.getLayoutManager().findViewByPosition(1);
						if(secondChild == editHeader){
							((TextView) editHeader.findViewById(R.id.tv_btn_edit)).setText("完成");
							editHeader.findViewById(R.id.tip_tv).setVisibility(View.VISIBLE);
						}
					}
					// A drag starts on every long press, in or out of edit mode; returning true
					// consumes the long press so no click follows.
					touchHelper.startDrag(myChannelHolder);
					return true;
				}
			});
			myChannelHolder.label.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v,MotionEvent event) {
					// "推荐"频道不可拖动
					String text = myChannelHolder.label.getText().toString();
					// Returning true consumes every touch on this label, so it gets no click, long
					// press or drag.
					if (text.equals("推荐")) {
						return true;
					}
					// In edit mode a drag starts when a move arrives more than 100 ms after the
					// down; UP and CANCEL reset the time. Returning false lets the label's click
					// and long-click handling still run.
					if (editMode) {
						switch (MotionEventCompat.getActionMasked(event)) {
							case MotionEvent.ACTION_MOVE:
								long moveTime = System.currentTimeMillis();
								if (moveTime - touchDownTime > 100) {
									touchHelper.startDrag(myChannelHolder);
								}
								break;
							case MotionEvent.ACTION_DOWN:
								touchDownTime = System.currentTimeMillis();
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								touchDownTime = 0;
								break;
							default: break;
						}
					}
					return false;
				}
			});
			break;
		case 1: //my channel header
			view = inflater.inflate(R.layout.item_my_channel_header, parent, false);
			final EditHeaderViewHolder editHolder = new EditHeaderViewHolder(view);
			holder = editHolder;
			editHolder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles edit mode. The button and tip are set on this holder directly, while
					// my-channel rows are updated by showEditIcons or hideEditIcons.
					if (!editMode) {
						showEditIcons((RecyclerView) parent);
						editHolder.editButton.setText("完成");
						editHolder.tipText.setVisibility(View.VISIBLE);
					} else {
						hideEditIcons((RecyclerView)parent);
						editHolder.editButton.setText("编辑");
						editHolder.tipText.setVisibility(View.GONE);
					}
				}
			});
			break;
		case 0: //close header
			view = inflater.inflate(R.layout.item_close_channel_header, parent, false);
			final CloseHeaderViewHolder closeHolder = new CloseHeaderViewHolder(view);
			holder = closeHolder;
			// The context must be an Activity; closing goes through its back handling.
			closeHolder.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) context).onBackPressed();
				}
			});
			break;
		case 3: //Other Header
			view = inflater.inflate(R.layout.item_other_channel_header, parent, false);
			// The other-channels header has no fields to bind, so a plain anonymous ViewHolder is
			// enough.
			holder = new RecyclerView.ViewHolder(view) {};
			break;
		default:
			return null;
		}
		return holder;
	}

	class EditHeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView editButton;
		private TextView tipText;

		public EditHeaderViewHolder(View view) {
			super(view);
			editButton = ((TextView) view.findViewById(R.id.tv_btn_edit));
			tipText = ((TextView) view.findViewById(R.id.tip_tv));
		}
	}

	class CloseHeaderViewHolder extends RecyclerView.ViewHolder {
		private ImageButton closeButton;
		public CloseHeaderViewHolder(View view) {
			super(view);
			closeButton = (ImageButton) view.findViewById(R.id.channel_closeBt);
		}
	}

	class OtherChannelViewHolder extends RecyclerView.ViewHolder {
		private TextView label;
		public OtherChannelViewHolder(View view) {
			super(view);
			label = (TextView) view.findViewById(R.id.tv);
		}
	}

	class MyChannelViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
		private TextView label;
		private ImageView editIcon;
		public MyChannelViewHolder(View view) {
			super(view);
			label = (TextView) view.findViewById(R.id.tv);
			editIcon = (ImageView) view.findViewById(R.id.img_edit);
		}

		@Override
		public void onItemSelected() {
			label.setBackgroundResource(R.drawable.bg_channel_p);
		}

		@Override
		public void onItemClear() {
			label.setBackgroundResource(R.drawable.bg_channel);
		}
	}
}
