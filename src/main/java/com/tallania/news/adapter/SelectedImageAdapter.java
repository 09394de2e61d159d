/*
 * Shows a grid of selected image or video paths as thumbnail tiles, with one extra add tile at the
 * end while fewer than maxCount paths are held. getItemCount adds that extra slot, and
 * getItemViewType marks the position equal to the list size as the add tile. Every tile uses the
 * same layout, and bindHolder decides what each one becomes. Taps on the add tile send action 0
 * and taps on a delete area send action 1 to the OnImageActionListener, along with the holder's
 * current adapter position. setImages swaps the whole list but does not notify the adapter, so the
 * caller has to refresh the view after calling it.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.tallania.news.fengjie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.support.v7.widget.RecyclerView} adapter helps to display a image list.
 * 
 */
public class SelectedImageAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;
	private Context context;
	// The paths of the displayed images.
	private List<String> images = new ArrayList<String>();
	// The max count is 8 if user didn't set
	private int maxCount = 8;

	/**
	 * Click handlers call this listener with no null check, so it must be non-null before any tile
	 * is tapped.
	 */
	private OnImageActionListener actionListener;
	/**
	 * Nothing in this class assigns this listener; it is read when an image tile is bound.
	 */
	protected OnImageClickListener clickListener;

	public SelectedImageAdapter(Context context, OnImageActionListener listener) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.actionListener = listener;
	}

	/**
	 * An interface help to notify the action position.
	 * 
	 */
	public static interface OnImageActionListener {
		/**
		 * <p>
		 * Notify which view has been the clicked and its' action position.
		 * </p>
		 * 
		 * @param action
		 *            The action type.
		 * @param position
		 *            The action position.
		 */
		public void onAction(int action, int position);
	}

	/**
	 * An interface helps to notify the on click listener.
	 * 
	 */
	public static interface OnImageClickListener {
		/**
		 * <p>
		 * It&#39;s called when the outside implementation tries to handle a click event.
		 * </p>
		 * 
		 * @param id
		 * 			A id value.
		 * @param view
		 *            The view who has been the clicked.
		 */
		public void onImageClick(int id, View view);
	}

	/**
	 * Returns true only for the slot just past the last path. With 3 paths, positions 0 to 2 are
	 * images and position 3 is the add tile.
	 */
	private boolean isAddPosition(int position) {
		return position == images.size();
	}

	/**
	 * viewType is ignored because every tile inflates the same layout.
	 */
	public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.gv_filter_image, parent, false);
		return new ImageViewHolder(view);
	}

	/**
	 * The new cap takes effect the next time getItemCount is called. No change notification is
	 * sent.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void bindHolder(final ImageViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_ADD) {
			// INVISIBLE hides the delete area but keeps its space in the layout.
			holder.imageView.setImageResource(R.drawable.addimg_1x);
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// action 0: add an image
					actionListener.onAction(0, holder.getAdapterPosition());
				}
			});
			holder.deleteLayout.setVisibility(View.INVISIBLE);
		} else {
			// The delete area is made visible again because a recycled holder may have been an add
			// tile before.
			holder.deleteLayout.setVisibility(View.VISIBLE);
			// Set on every bind, so a holder that was the add tile drops its add listener.
			holder.imageView.setOnClickListener(clickListener == null ? null : new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read when the click happens rather than captured at
					// bind, so it reflects moves made since the holder was bound.
					clickListener.onImageClick(holder.getAdapterPosition(), v);
				}
			});
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// action 1: delete the image at this position
					actionListener.onAction(1, holder.getAdapterPosition());
				}
			});
			// This branch never runs for the add slot, whose index equals images.size() and would
			// be out of range.
			String path = images.get(position);
			// The match is case-sensitive, so only paths ending exactly in ".mp4" take the first
			// loading chain. All other paths take the second chain, which includes a colour
			// resource.
			if (path.endsWith(".mp4")) {
                Glide.with(context)
                        .load(path)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.imageView);
            } else {
                Glide.with(context)
                        .load(path)
                        .asBitmap()
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.color.common_bg2)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.imageView);
            }
		}
	}

	/**
	 * <p>
	 * Called when we need to refresh the image list.
	 * </p>
	 * 
	 * @param images
	 *            The image list.
	 */
	public void setImages(List<String> images) {
		// The caller's list is kept by reference, so later changes the caller makes to it show up
		// here once the adapter is notified.
		this.images = images;
	}

	@Override
	public int getItemCount() {
		// With maxCount 8, five paths give 6 items (the last is the add tile) and eight paths give
		// 8 items with no add tile. If there are more paths than maxCount, all of them are shown.
		return images.size() < maxCount ? images.size() + 1 : images.size();
	}

	/**
	 * View type for the add tile; every image tile reports type 2.
	 */
	private static final int TYPE_ADD = 1;

	@Override
	public int getItemViewType(int position) {
		return isAddPosition(position) ? TYPE_ADD : 2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever returns an ImageViewHolder.
		bindHolder((ImageViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createImageHolder(parent, viewType);
	}
	
	public static class ImageViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		LinearLayout deleteLayout;

		public ImageViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.fiv);
			deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_del);
		}

	}
}
