/*
 * Decodes images from file paths or content URIs at a reduced size, and can turn a decoded photo
 * upright using its EXIF orientation. Each decode path first reads only the image bounds. It then
 * passes those bounds to getSampleSize, which picks a power-of-two reduction, and decodes again
 * with that sample size. getRotatedBitmap chains decode with getExifDegrees and swaps in a rotated
 * copy when the angle is not zero.
 */
package com.evdazo.huilin.yiye.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按目标大小缩小解码图片，避免大图占用过多内存
 */
public class ImageUtils {

	/**
	 * 读取图片尺寸，算出不小于width x height的最大缩小倍数(2的幂)
	 * @return 可直接用于BitmapFactory.decodeFile的Options
	 */
	public static BitmapFactory.Options getOptions(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
		// bitmap, so the flag must be cleared before the same options drive the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * 解码图片文件，缩小到约width x height
	 * @return 不能解码时返回null
	 */
	public static Bitmap decode(String path, int width, int height) {
		return BitmapFactory.decodeFile(path, getOptions(path, width, height));
	}

	/**
	 * 解码相册等ContentProvider里的图片，缩小到约width x height
	 * @return 不能读取或解码时返回null
	 */
	public static Bitmap decodeFile(Context context, Uri uri, int width, int height) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			// The bounds pass consumes the stream, so a second stream is opened for the real
			// decode.
			in.close();

			options.inSampleSize = getSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			LogUtil.ex(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * 照片的EXIF方向是否需要旋转
	 */
	public static boolean needRotate(String path) {
		return getExifDegrees(path) != 0;
	}

	/**
	 * 解码图片并按EXIF方向转正
	 */
	public static Bitmap getRotatedBitmap(String path, int width, int height) {
		Bitmap bitmap = decode(path, width, height);
		int degrees = getExifDegrees(path);
		if (bitmap == null || degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes; recycling it then would
		// destroy the bitmap being returned.
		if (rotated != bitmap)
			bitmap.recycle();
		return rotated;
	}

	private static int getExifDegrees(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three plain rotations map to an angle. Mirrored orientations, a missing tag
			// and an unreadable file all give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			LogUtil.ex(e);
			return 0;
		}
	}

	private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// Unknown bounds from a failed bounds pass, or a non-positive target, mean no reduction.
		if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0)
			return sampleSize;
		// Doubles while both halved dimensions still reach the target. For a 4000x3000 image and a
		// 1000x800 target, at 2 the sizes 2000 and 1500 both fit, so sampleSize becomes 2. At 4
		// the height 750 is below 800, so it stops and the image decodes at 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
