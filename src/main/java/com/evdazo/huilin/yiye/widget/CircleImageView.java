/*
 * Draws the image as a circle by painting a circle with a BitmapShader built from the current
 * drawable, then strokes an optional ring inside the view bounds. Image setters and size changes
 * only mark the shader dirty; onDraw rebuilds the bitmap and shader lazily on the next draw. The
 * circle is centred in the view and sized to its shorter side, and the image area is shrunk by the
 * border width.
 */
package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdazo.huilin.yiye.R;

/**
 * ImageView that shows its image cropped to a circle (scaled to fill it, centred), with an
 * optional ring around it: attributes border_width (default 0, no ring) and border_color
 * (default black).
 */
public class CircleImageView extends ImageView {

	/**
	 * init copies border width and color into mBorderPaint once, so the attribute constructor
	 * reads them before calling init.
	 */
	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	/** 图片或大小变了, 下次绘制前要重新生成 shader */
	private boolean mDirty = true;
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mDirty = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mDirty = true;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		mDirty = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mDirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float outerRadius = Math.min(getWidth(), getHeight()) / 2f;
		// Example: a 120x80 view with border 4 has outerRadius 40 and image radius 36.
		float radius = outerRadius - mBorderWidth;
		if (mDirty) {
			// Cleared first so that a drawable yielding no bitmap is not retried on every frame.
			mDirty = false;
			mBitmap = toBitmap(drawable);
			if (mBitmap != null) {
				updateShader(cx, cy, radius);
			}
		}
		if (mBitmap != null) {
			canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			// A stroke is centred on its path, so in the example radius 38 with width 4 covers 36
			// to 40. That meets the image edge on the inside and the view's short side on the
			// outside.
			canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * Scales the bitmap so that it covers the circle, centred on it.
	 */
	private void updateShader(float cx, float cy, float radius) {
		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		float diameter = radius * 2;
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// The larger ratio makes the bitmap cover the whole diameter. For example, diameter 72 and
		// a 144x72 bitmap give max(0.5, 1) = 1, leaving 144x72 with the sides cut off by the
		// circle.
		float scale = Math.max(diameter / bw, diameter / bh);
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// Shifts the scaled bitmap so its centre lands on the circle's centre.
		mShaderMatrix.postTranslate(cx - bw * scale / 2f, cy - bh * scale / 2f);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is used directly, without a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			// 纯色等没有固有大小的图, 按控件大小画
			w = getWidth();
			h = getHeight();
		}
		// Any other drawable is rendered once, at its intrinsic size, into a new ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
