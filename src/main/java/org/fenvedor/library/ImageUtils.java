/*
 * Decodes image files into bitmaps that are sampled down, turned upright from their EXIF
 * orientation and scaled to a requested size. decodeScaledBitmap drives the path: it reads only
 * the bounds, takes a power-of-two sample from calculateSampleSize, decodes, rotates through
 * rotateBitmap by the angle getRotationAngle derives from readExifOrientation, then scales with a
 * matrix fit. Caught failures are printed and surface as a null bitmap or a -1 orientation.
 */
package org.fenvedor.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fenvedor.library.log.Logger;

public class ImageUtils {

	/**
	 * Doubles the sample while both halved dimensions divided by it still exceed the request, so
	 * the decoded size stays at or above it; e.g. 4000x3000 with 1136x1136 requested: 2000 and
	 * 1500 both exceed 1136 at 1, 1000 does not at 2, so 2 is returned.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static int readExifOrientation(String filePath) {
		int ori = -1;
		ExifInterface exif;

		try {
			exif = new ExifInterface(filePath);

			ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return ori;
	}

	public static Bitmap rotateBitmap(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);

		Bitmap b = null;
		try {
			b = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns null, not the original pixels, when the file already fits within w by h and needs no
	 * rotation, and also after any caught failure.
	 */
	public static Bitmap decodeScaledBitmap(String file, float angle, int w, int h) {

		Bitmap bitmap = null;

		try {

			InputStream stream = new FileInputStream(file);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only pass fills outWidth and outHeight without pixels, which is why the
			// stream is reopened for the real decode.
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(stream, null, opts);
			stream.close();

			int bw = opts.outWidth;
			int bh = opts.outHeight;

			// a negative angle means: take it from the EXIF orientation
			if (angle < 0) {
				angle = getRotationAngle(file);
			}

			if (((bw > w) || (bh > h)) || !(angle <= 0)) {

				opts.inSampleSize = calculateSampleSize(opts, w, h);

				opts.inJustDecodeBounds = false;
				stream = new FileInputStream(file);
				Bitmap decoded = BitmapFactory.decodeStream(stream, null, opts);

				if (angle > 0) {
					Bitmap rotated = rotateBitmap(decoded, angle);
					decoded.recycle();
					decoded = rotated;
				}

				stream.close();
				stream = null;

				// Create the matrix to scale it
				Matrix matrix = new Matrix();
				// CENTER keeps the aspect ratio, so both scale factors read back from the matrix
				// are equal.
				matrix.setRectToRect(new RectF(0, 0, decoded.getWidth(), decoded.getHeight()), new RectF(0, 0, w, w), Matrix.ScaleToFit.CENTER);

				float[] values = new float[9];
				matrix.getValues(values);

				bw = (int) (decoded.getWidth() * values[Matrix.MSCALE_X]);
				bh = (int) (decoded.getHeight() * values[Matrix.MSCALE_Y]);

				bitmap = Bitmap.createScaledBitmap(decoded, bw, bh, true);

				// createScaledBitmap may return its input when the size is unchanged; recycling it
				// then would destroy the result.
				if (bitmap != decoded) {
					decoded.recycle();
				} else {
					Logger.info("IMG", "same image returned by createScaledBitmap");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * ROTATE_90/180/270 give 90/180/270; any other value, including -1 for a missing tag, gives 0.
	 */
	public static float getRotationAngle(String path) {
		int orientation = readExifOrientation(path);
		float angle = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			angle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			angle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270;
			break;
		}

		Logger.info("IMG", "orientation:"+orientation+" angle:"+angle);
		return angle;
	}
}
