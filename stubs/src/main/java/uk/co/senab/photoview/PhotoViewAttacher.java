// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview): holds the scale type and
// zoom scale of its ImageView; no pinch zoom here, the scale type is applied to the view.
package uk.co.senab.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
	private final ImageView imageView;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private float scale = 1.0f;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		update();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		update();
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/** Applies the settings again, e.g. after the view got a new drawable. */
	public void update() {
		imageView.setScaleType(scaleType);
	}
}
