package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull-down-to-refresh and load-more at the bottom. Both are off until turned on
 * with setCanRefresh and setCanLoadMore. The pull header is the first header of the list, so
 * headers added by callers come after it. Load-more starts by itself when the list is scrolled to
 * its last row; the footer shows a spinner until onLoadMoreComplete.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部移动距离的比例 */
	private static final int RATIO = 2;

	// 头部的状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;

	private View mFootView;
	/** 底部里面的一层; 列表里隐藏底部本身仍会占一行的高度, 所以隐藏这一层 */
	private View mFootContentView;
	private ProgressBar mFootProgressBar;
	private TextView mPromptTextView;

	private RotateAnimation mArrowUpAnimation;
	private RotateAnimation mArrowDownAnimation;

	private int mState = DONE;
	/** 本次按下是否从列表顶部开始记录 */
	private boolean mIsRecored;
	private int mStartY;
	private boolean mIsBack;

	private boolean mCanRefresh = false;
	private boolean mCanLoadMore = false;
	private boolean mIsLoadingMore = false;

	private int mFirstVisibleItem;
	private PullRefreshListener mPullRefreshListener;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.pull_refresh_head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// 头部默认藏在列表顶部之上
		setHeadPadding(-mHeadHeight);
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.pull_refresh_load_more, this, false);
		mFootContentView = ((ViewGroup) mFootView).getChildAt(0);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.progressBar);
		mPromptTextView = (TextView) mFootView.findViewById(R.id.prompt_textView);
		mPromptTextView.setText("加载更多");
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFootView, null, false);
		mFootContentView.setVisibility(GONE);

		mArrowUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowUpAnimation.setInterpolator(new LinearInterpolator());
		mArrowUpAnimation.setDuration(250);
		mArrowUpAnimation.setFillAfter(true);
		mArrowDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowDownAnimation.setInterpolator(new LinearInterpolator());
		mArrowDownAnimation.setDuration(200);
		mArrowDownAnimation.setFillAfter(true);

		changeHeadViewByState();
		setOnScrollListener(this);
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		mPullRefreshListener = listener;
	}

	/**
	 * Turns pull-to-refresh on or off. Off by default.
	 */
	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/**
	 * Shows or hides the load-more footer. Off by default. Callers set it from the server's
	 * has-more flag after each page.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (!canLoadMore) {
			mIsLoadingMore = false;
		}
		changeFootViewByState();
	}

	/**
	 * Closes the refresh header. lastUpdated is shown under the tip; null shows the current time.
	 */
	public void onRefreshComplete(String lastUpdated) {
		if (lastUpdated == null) {
			lastUpdated = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
		}
		mLastUpdatedTextView.setText("最近更新: " + lastUpdated);
		mLastUpdatedTextView.setVisibility(VISIBLE);
		if (mState != DONE) {
			mState = DONE;
			changeHeadViewByState();
		}
	}

	/**
	 * Closes the load-more spinner, so the next scroll to the bottom may load again.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		changeFootViewByState();
	}

	/**
	 * Starts a refresh as if the user had pulled, and calls onRefresh. With showHeader the list
	 * goes back to the top and shows the refreshing header.
	 */
	public void triggerRefresh(boolean showHeader) {
		mState = REFRESHING;
		if (showHeader) {
			setSelection(0);
			changeHeadViewByState();
		}
		if (mPullRefreshListener != null) {
			mPullRefreshListener.onRefresh();
		}
	}

	private void loadMore() {
		if (!mCanLoadMore || mIsLoadingMore || mState == REFRESHING) {
			return;
		}
		mIsLoadingMore = true;
		changeFootViewByState();
		if (mPullRefreshListener != null) {
			mPullRefreshListener.onLoadMore();
		}
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(0, top, 0, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到最后一行时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanRefresh) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mFirstVisibleItem == 0 && !mIsRecored) {
				mIsRecored = true;
				mStartY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!mIsRecored && mFirstVisibleItem == 0) {
				mIsRecored = true;
				mStartY = tempY;
			}
			if (mState != REFRESHING && mIsRecored && !mIsLoadingMore) {
				int distance = (tempY - mStartY) / RATIO;
				if (mState == RELEASE_TO_REFRESH) {
					setSelection(0);
					if (distance < mHeadHeight && distance > 0) {
						// 往回推, 回到下拉刷新状态
						mState = PULL_TO_REFRESH;
						changeHeadViewByState();
					} else if (distance <= 0) {
						mState = DONE;
						changeHeadViewByState();
					}
				} else if (mState == PULL_TO_REFRESH) {
					setSelection(0);
					if (distance >= mHeadHeight) {
						mState = RELEASE_TO_REFRESH;
						mIsBack = true;
						changeHeadViewByState();
					} else if (distance <= 0) {
						mState = DONE;
						changeHeadViewByState();
					}
				} else if (mState == DONE) {
					if (distance > 0) {
						mState = PULL_TO_REFRESH;
						changeHeadViewByState();
					}
				}
				if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
					setHeadPadding(distance - mHeadHeight);
					// 拉动头部时不让列表自己滚动
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				changeHeadViewByState();
			} else if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				changeHeadViewByState();
				if (mPullRefreshListener != null) {
					mPullRefreshListener.onRefresh();
				}
			}
			mIsRecored = false;
			mIsBack = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeadViewByState() {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(VISIBLE);
			mHeadProgressBar.setVisibility(GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mArrowUpAnimation);
			mTipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(VISIBLE);
			mHeadProgressBar.setVisibility(GONE);
			mArrowImageView.clearAnimation();
			if (mIsBack) {
				// 从松开刷新退回时箭头转回朝下
				mIsBack = false;
				mArrowImageView.startAnimation(mArrowDownAnimation);
			}
			mTipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			setHeadPadding(0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(GONE);
			mHeadProgressBar.setVisibility(VISIBLE);
			mTipsTextView.setText("正在刷新...");
			break;
		case DONE:
		default:
			setHeadPadding(-mHeadHeight);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(VISIBLE);
			mHeadProgressBar.setVisibility(GONE);
			mTipsTextView.setText("下拉刷新");
			break;
		}
	}

	private void changeFootViewByState() {
		if (!mCanLoadMore) {
			mFootContentView.setVisibility(GONE);
			return;
		}
		mFootContentView.setVisibility(VISIBLE);
		if (mIsLoadingMore) {
			mFootProgressBar.setVisibility(VISIBLE);
			mPromptTextView.setText("正在加载...");
		} else {
			mFootProgressBar.setVisibility(GONE);
			mPromptTextView.setText("加载更多");
		}
	}

	/**
	 * Called on the UI thread when the user releases a pull past the header, or from
	 * triggerRefresh; and when the list is scrolled to its end while load-more is on. Each call
	 * must be answered with onRefreshComplete or onLoadMoreComplete.
	 */
	public interface PullRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
