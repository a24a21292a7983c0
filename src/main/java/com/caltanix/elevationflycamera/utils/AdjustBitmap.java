package com.caltanix.elevationflycamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos sampled down to given bounds and turned upright by their EXIF orientation.
 */
public class AdjustBitmap {

	/**
	 * Decodes the image behind the Uri so that neither side exceeds maxSize, turned upright.
	 */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inSampleSize = sampleSize(options, maxSize, maxSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return rotate(bitmap, new ExifInterface(in));
		}
	}

	/**
	 * Decodes the file sampled down to fit height x width; null when it is missing or no image.
	 */
	public static Bitmap decodeFile(File file, int height, int width) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * Turns the bitmap by the file's EXIF orientation; an unreadable file leaves it as it is, and
	 * a null bitmap stays null.
	 */
	public static Bitmap adjustImageOrientation(File file, Bitmap bitmap) {
		try {
			return rotate(bitmap, new ExifInterface(file.getPath()));
		} catch (IOException e) {
			return bitmap;
		}
	}

	/**
	 * The smallest power of two that brings both sides within the bounds, e.g. 4000x3000 in
	 * 1280x1280 gives 4 (1000x750).
	 */
	private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sample = 1;
		// The decoder rounds sampled sides up, so the test does too.
		while ((options.outWidth + sample - 1) / sample > maxWidth
				|| (options.outHeight + sample - 1) / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
		if (bitmap == null) {
			return null;
		}
		int degrees;
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
