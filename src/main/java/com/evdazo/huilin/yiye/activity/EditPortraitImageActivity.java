/*
 * Lets the user pan and pinch-zoom a picture behind a square frame as wide as the visible window,
 * then cuts the framed square out of the bitmap and saves it as a JPEG at the destination path.
 * onCreate reads both paths from the intent and waits on a worker thread for the window frame
 * before posting initView to the main thread. initView sizes the square border, decodes the source
 * off the main thread, sets the starting matrix and scale limits, and only then attaches the touch
 * listener. onTouch edits mMatrix against a snapshot taken at touch-down, and the OK button reads
 * mMatrix and mCurrentScale to find the crop.
 */
package com.evdazo.huilin.yiye.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.DensityUtil;
import com.evdazo.huilin.yiye.util.ImageUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.io.File;
import java.io.FileOutputStream;

public class EditPortraitImageActivity extends BaseActivity implements
        View.OnTouchListener {
    private final String TAG = EditPortraitImageActivity.class.getSimpleName();
    private Bitmap mBitmap;
    private ImageView mImageView;
    /**
     * mMatrix is the live matrix shown by the ImageView; mSavedMatrix holds its value at the last
     * touch-down, so each move rebuilds from it instead of stacking deltas.
     */
    private Matrix mMatrix, mSavedMatrix;

    /**
     * mCurrentScale tracks only the zoom applied to the bitmap and is what the crop divides by;
     * release clamps it to the range from mMinScale to mMaxScale, which is ten times mMinScale.
     */
    private float mCurrentScale, mMinScale, mMaxScale;
    private float mCurrentTranslateX, mCurrentTranslateY;
    /**
     * Finger offset of the current drag, reset to 0 at each touch-down and reapplied after the
     * pinch scale while zooming and on release.
     */
    private float mTouchTranslateX, mTouchTranslateY;
    private final int TOUCH_MODE_NONE = 0;
    private final int TOUCH_MODE_DRAG = 1;
    private final int TOUCH_MODE_ZOOM = 2;
    private int mTouchMode = TOUCH_MODE_NONE;
    /**
     * Finger spacing and midpoint when the second pointer landed; the pinch factor is the current
     * spacing over this start spacing, pivoting on this midpoint.
     */
    private float mZoomStartDistance;
    private float mZoomCenterX, mZoomCenterY;
    private float mTouchStartX, mTouchStartY;
    /**
     * Visible window frame; its width is the square's side, and (height - mTitleHeight - width) /
     * 2 is the Y of the square's top, the offset shared by the initial placement, the release
     * clamp and the crop.
     */
    private Rect mFrameRect;
    private int mTitleHeight;
    private View mBorderView;

    private String mSrcFilePath, mDstFilePath;
    public static final String SRC_FILE_PATH = "src_file_path";
    public static final String DST_FILE_PATH = "dst_file_path";
    /**
     * Pinch factor of the current gesture relative to the touch-down snapshot; stays 1 unless a
     * zoom move happens.
     */
    private float mTouchScale;
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_portrait_image);
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.edit_self_data_avatar));
        HightLightButton btnRight = (HightLightButton) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.btn_ok));
        mSrcFilePath = getIntent().getStringExtra(SRC_FILE_PATH);
        mDstFilePath = getIntent().getStringExtra(DST_FILE_PATH);
        LogUtil.d(TAG, "src file path is " + mSrcFilePath);
        LogUtil.d(TAG, "dst file path is " + mDstFilePath);

        // waiting content view prepare complete
        new Thread(new Runnable() {

            @Override
            public void run() {
                mFrameRect = new Rect();
                // Polls without sleeping until the visible frame's top is positive; initView reads
                // mFrameRect, so it is posted to the main thread only after this loop ends.
                while (mFrameRect.top <= 0) {
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(
                            mFrameRect);
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initView();
                    }
                });
            }
        }).start();

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing to crop until initView's decode has finished and built the matrix.
                if (mBitmap == null || mMatrix == null) {
                    return;
                }
                new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        RectF rect = new RectF(0, 0, mBitmap.getWidth(),
                                mBitmap.getHeight());
                        // rect now holds the bitmap's on-screen bounds under the current pan and
                        // zoom.
                        mMatrix.mapRect(rect);

                        // x and y are the bitmap pixel under the square's top-left corner: the
                        // distance from the image edge to the square, divided by the scale and
                        // truncated to int. Example: an 800x600 bitmap in a 1080-wide frame starts
                        // at scale 1.8 with left -180, giving x = 100 and width = 1080 / 1.8 =
                        // 600, the centered column span.
                        int x = (int) (-rect.left / mCurrentScale);
                        int y = (int) ((((mFrameRect.height() - mTitleHeight - mFrameRect
                                .width()) / 2) - rect.top) / mCurrentScale);
                        int width = (int) (mFrameRect.width() / mCurrentScale);
                        // The crop is square, matching the border view.
                        int height = width;
                        Bitmap bitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // Copies the source square into a new bitmap of the same size, so the
                        // output is in bitmap pixels, not screen pixels.
                        canvas.drawBitmap(mBitmap, new Rect(x, y, x + width, y
                                + height), new Rect(0, 0, width, height), paint);
                        // Any exception while opening or writing the destination file yields null,
                        // which onPostExecute reports as a failed edit.
                        try {
                            FileOutputStream fos = new FileOutputStream(mDstFilePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close(); 
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap = null;
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        hideLoading();
                        if (result == null) {
                            showToast(getString(R.string.edit_self_data_avatar_failed));
                        } else {
                            // Only RESULT_OK is returned; the cropped image reaches the caller
                            // through the file at mDstFilePath.
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(0,
                                    R.anim.push_down_out);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        showLoading(R.string.please_wait);
                    }
                }.execute();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {

        // These 44 dp are subtracted from the frame height wherever the square's vertical offset
        // is computed.
        mTitleHeight = DensityUtil.dip2px(EditPortraitImageActivity.this, 44);
        // Re-reads the frame on the main thread now that the worker thread has seen it with a
        // positive top.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(mFrameRect);
        mBorderView = findViewById(R.id.border_view);
        ViewGroup.LayoutParams lp = mBorderView.getLayoutParams();
        // Gives the border a height equal to the frame width, the same side length the crop uses.
        lp.height = mFrameRect.width();
        mBorderView.setLayoutParams(lp);

        mImageView = (ImageView) findViewById(R.id.imageView);

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                // Files that ImageUtils reports as needing rotation are decoded rotated; both
                // branches pass 600, 600 to ImageUtils, and a null or thrown result ends in the
                // read-failure message.
                if (ImageUtils.needRotate(mSrcFilePath)) {
                    try {
                        bitmap = ImageUtils.getRotatedBitmap(mSrcFilePath, 600, 600);
                        if (bitmap == null) {
                            bitmap = null;
                        }
                    } catch (Exception e) {
                        bitmap = null;
                        e.printStackTrace();
                    }

                } else {
                    bitmap = ImageUtils.decode(new File(mSrcFilePath).toString(), 600, 600);

                }
                return bitmap;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showLoading(R.string.please_wait);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                hideLoading();
                // Without a bitmap no matrix or touch listener is installed, so the image stays
                // inert and OK does nothing.
                if (result == null) {
                    showMsg("读取文件失败");
                } else {
                    mBitmap = result;
                    mImageView.setImageBitmap(mBitmap);

                    // The shorter side is scaled to the frame width so the image just covers the
                    // square at minimum zoom, and the longer side is centered on it. Example:
                    // 600x800 bitmap, 1080x1920 frame, 132 px title: scale 1.8, offset (1920 - 132
                    // - 1080) / 2 = 354, translateY = -(1440 - 1080) / 2 + 354 = 174, so the image
                    // spans 174 to 1614 around the square at 354 to 1434.
                    if (mBitmap.getWidth() < mBitmap.getHeight()) {
                        mMinScale = mFrameRect.width() * 1f / mBitmap.getWidth();
                        mCurrentTranslateX = 0;
                        mCurrentTranslateY = -(mBitmap.getHeight() * mMinScale - mFrameRect
                                .width())
                                / 2 + (mFrameRect.height() - mTitleHeight - 
                                        mFrameRect.width()) / 2f;
                    } else {
                        mMinScale = mFrameRect.width() * 1f / mBitmap.getHeight();
                        mCurrentTranslateX = -(mBitmap.getWidth() * mMinScale - mFrameRect
                                .width()) / 2;
                        mCurrentTranslateY = (mFrameRect.height() - mTitleHeight - mFrameRect
                                .width()) / 2f;
                    }
                    mMaxScale = mMinScale * 10f;
                    mCurrentScale = mMinScale;

                    mSavedMatrix = new Matrix();
                    mMatrix = new Matrix();
                    // Scale is applied before translate, so the translation is in screen pixels.
                    mMatrix.postScale(mCurrentScale, mCurrentScale);
                    mMatrix.postTranslate(mCurrentTranslateX, mCurrentTranslateY);
                    mImageView.setImageMatrix(mMatrix);
                    // Attached only now because onTouch uses mMatrix, mSavedMatrix and mBitmap
                    // without null checks.
                    mImageView.setOnTouchListener(EditPortraitImageActivity.this);
                    LogUtil.d(TAG, "min scale is " + mMinScale);
                    LogUtil.d(TAG, "max scale is " + mMaxScale);
                }
            }
        }.execute();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index so multi-touch actions match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mTouchMode = TOUCH_MODE_DRAG;
                // Every move and the release rebuild from this snapshot, so offsets are measured
                // from touch-down rather than accumulated.
                mSavedMatrix.set(mMatrix);
                mTouchTranslateX = 0;
                mTouchTranslateY = 0;
                mTouchScale = 1;
                break;
            case MotionEvent.ACTION_MOVE: // DRAG or ZOOM
                if (mTouchMode == TOUCH_MODE_DRAG) {
                    mMatrix.set(mSavedMatrix);
                    mTouchTranslateX = event.getX() - mTouchStartX;
                    mTouchTranslateY = event.getY() - mTouchStartY;
                    mMatrix.postTranslate(mTouchTranslateX, mTouchTranslateY);
                } else if (mTouchMode == TOUCH_MODE_ZOOM) {
                    mMatrix.set(mSavedMatrix);
                    float newDist = spacing(event);
                    // A zero spacing would collapse the image to nothing, so that move is skipped.
                    if (newDist > 0) {
                        mTouchScale = newDist / mZoomStartDistance;
                        mMatrix.postScale(mTouchScale, mTouchScale, mZoomCenterX,
                                mZoomCenterY);
                        // The drag offset made before the second finger landed is kept while
                        // zooming.
                        mMatrix.postTranslate(mTouchTranslateX, mTouchTranslateY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting either finger ends the gesture; moves of the remaining finger are ignored
            // until the next touch-down.
            case MotionEvent.ACTION_POINTER_UP:

                if (mTouchMode != TOUCH_MODE_NONE) {
                    mMatrix.set(mSavedMatrix);
                    // Calculate scale
                    if (mTouchMode == TOUCH_MODE_ZOOM) {
                        // The pinch factor is clamped so the total zoom stays in range. Example:
                        // at mCurrentScale 1.8 equal to mMinScale, a pinch of 0.5 gives 0.9, so
                        // mTouchScale becomes 1 and the zoom is unchanged.
                        float newScale = mCurrentScale * mTouchScale;
                        if (newScale > mMaxScale) {
                            mTouchScale = mMaxScale / mCurrentScale;
                            mCurrentScale = mMaxScale;
                        } else if (newScale < mMinScale) {
                            mTouchScale = mMinScale / mCurrentScale;
                            mCurrentScale = mMinScale;
                        } else {
                            mCurrentScale = newScale;
                        }
                        mMatrix.postScale(mTouchScale, mTouchScale, mZoomCenterX, mZoomCenterY);
                    }
                    mMatrix.postTranslate(mTouchTranslateX, mTouchTranslateY);

                    // Ensure correct position
                    RectF rect = new RectF(0, 0, mBitmap.getWidth(),
                            mBitmap.getHeight());
                    mMatrix.mapRect(rect);
                    if (rect.left > 0) {
                        mMatrix.postTranslate(-rect.left, 0);
                    }
                    if (rect.right < mFrameRect.right) {
                        mMatrix.postTranslate(mFrameRect.right - rect.right, 0);
                    }
                    if (rect.top > ((mFrameRect.height() - mTitleHeight - mFrameRect
                            .width()) / 2f)) {
                        mMatrix.postTranslate(0,
                                ((mFrameRect.height() - mTitleHeight - mFrameRect
                                .width()) / 2f)
                                - rect.top);
                    }
                    if (rect.bottom < (mFrameRect.height() - mTitleHeight - 
                            mFrameRect.width()) / 2f + mFrameRect.width()) {
                        mMatrix.postTranslate(0,
                                (mFrameRect.height() - mTitleHeight - mFrameRect
                                .width()) / 2f + mFrameRect.width()
                                - rect.bottom);
                    }

                    // Resetting the mode makes this call return false.
                    mTouchMode = TOUCH_MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mTouchMode == TOUCH_MODE_DRAG) {
                    float distance = spacing(event);
                    // Pointers 10 px apart or closer do not start a zoom, and the gesture stays a
                    // drag.
                    if (distance > 10f) {
                        mZoomStartDistance = distance;
                        mZoomCenterX = (event.getX(0) + event.getX(1)) / 2;
                        mZoomCenterY = (event.getY(0) + event.getY(1)) / 2;
                        mTouchMode = TOUCH_MODE_ZOOM;
                    }
                }
                break;
            default:
                break;
        }
        mImageView.setImageMatrix(mMatrix);
        // True while a drag or zoom is active, including on touch-down, which keeps the rest of
        // the gesture coming to this listener.
        return mTouchMode != TOUCH_MODE_NONE;
    }

    /**
     * Distance between the first two pointers; only called on a second touch-down or during a
     * zoom, when at least two pointers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the decoded source bitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

}
