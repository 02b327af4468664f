package com.evdazo.huilin.yiye.widget.listfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;

/**
 * Vertical bar of the letters A to Z and "#" beside a letter-grouped list. Touching or sliding
 * over it reports the letter under the finger (once per change) and shows it in the TextView
 * given to setTextView, which is hidden again when the finger lifts.
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int COLOR_CHOSEN = 0xff3399ff;
	private static final int COLOR_NORMAL = 0xff666666;

	private OnTouchingLetterChangedListener mListener;
	/** 当前按着的字母, -1 表示没有 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;
	/** 12sp, 但不超过每个字母高度的 0.8; 在 onSizeChanged 里算 */
	private float mTextSize;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view that shows the touched letter in large type, usually centred over the list.
	 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float singleHeight = (float) h / LETTERS.length;
		mTextSize = Math.min(12 * getResources().getDisplayMetrics().scaledDensity,
				singleHeight * 0.8f);
		mPaint.setTextSize(mTextSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? COLOR_CHOSEN : COLOR_NORMAL);
			mPaint.setFakeBoldText(i == mChoose);
			float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
			float y = singleHeight * i + singleHeight / 2f + mTextSize / 2f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int index = (int) (event.getY() / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				mChoose = index;
				invalidate();
			}
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		/**
		 * @param s the letter now under the finger, "A" to "Z" or "#"
		 */
		public void onTouchingLetterChanged(String s);
	}
}
