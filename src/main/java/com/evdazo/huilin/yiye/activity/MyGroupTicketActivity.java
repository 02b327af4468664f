/*
 * Shows the user's group-buy tickets as three swipeable pages (unused, used and expired fragments)
 * under a tab strip of labels and underlines. All setup runs in onCreate, which reads an
 * uncommented-ticket count from the launching Intent, wires the tabs, builds the fragments and
 * attaches the pager. Tab taps change the pager page, and the page-change callback then redraws
 * the strip and tells an optional LoadTicketCurrentLisener which page is now shown. When a screen
 * started with REQUESTCODE_COMMENT returns RESULT_OK, the used-ticket data is reloaded.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.activity.fragment.GroupTicketExpired;
import com.evdazo.huilin.yiye.activity.fragment.GroupTicketUnUsed;
import com.evdazo.huilin.yiye.activity.fragment.GroupTicketUsed;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyGroupTicketActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Checked in onActivityResult; the used list is reloaded on return only for screens started
     * with this request code.
     */
    public static final int REQUESTCODE_COMMENT = 1;
    private String TAG = MyGroupTicketActivity.class.getSimpleName();
    public ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private PagerAdapter adapter;

    private View mFirstLine, mSecondLine, mThirdLine;
    private TextView mFirstText, mSecondText, mThirdText;
    private TextView mSecondTextWarn;

    GroupTicketUnUsed mGroupTicketUnUsed;
    GroupTicketUsed mGroupTicketUsed;
    GroupTicketExpired mGroupTicketExpired;
    private int unCommentTicketNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup_ticket);
        // If the extra is missing, the count is 0 and the first branch below is taken.
        unCommentTicketNum = getIntent().getIntExtra("un_comment_ticket_num", 0);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("我的团购");

        mViewPager = (ViewPager) findViewById(R.id.mygroup_ticket_viewpager);
        mFirstLine = findViewById(R.id.line_first);
        mSecondLine = findViewById(R.id.line_second);
        mThirdLine = findViewById(R.id.line_third);
        mFirstText = (TextView) findViewById(R.id.text_lable_first);
        mSecondText = (TextView) findViewById(R.id.text_lable_second);
        mSecondTextWarn = (TextView) findViewById(R.id.text_lable_second_warn);
        mThirdText = (TextView) findViewById(R.id.text_lable_third);
        // Set here because the page-change listener is attached after setCurrentItem(0) and never
        // runs for the initial page.
        mFirstText.setSelected(true);
        findViewById(R.id.layout_first).setOnClickListener(this);
        findViewById(R.id.layout_second).setOnClickListener(this);
        findViewById(R.id.layout_third).setOnClickListener(this);
        if (unCommentTicketNum <= 0) {
            mSecondTextWarn.setVisibility(View.GONE);
        } else {
            mSecondTextWarn.setVisibility(View.GONE);
            mSecondTextWarn.setText(String.valueOf(unCommentTicketNum));
        }
        mGroupTicketUnUsed = new GroupTicketUnUsed();
        mGroupTicketUsed = new GroupTicketUsed();
        mGroupTicketExpired = new GroupTicketExpired();
        // Insertion order fixes the page indices: 0 unused, 1 used, 2 expired. These match the tab
        // cases in onClick and onPageSelected.
        mFragments.add(0, mGroupTicketUnUsed);
        mFragments.add(1, mGroupTicketUsed);
        mFragments.add(2, mGroupTicketExpired);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        adapter = new MyViewPagerAdapter(mFragmentManager);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0, true);
        // A limit of 3 with three pages keeps every page alive however far the user jumps between
        // tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogUtil.e(TAG, "onPageSelected:" + position);
                // Runs before the strip is redrawn, on every page change, whether it came from a
                // swipe or a tab tap.
                if (lisener != null) {
                    lisener.onLoad(position);
                }
                // Each case leaves exactly one underline visible and one label selected; an index
                // outside 0–2 leaves the strip as it was.
                switch (position) {
                    case 0:
                        mFirstLine.setVisibility(View.VISIBLE);
                        mSecondLine.setVisibility(View.INVISIBLE);
                        mThirdLine.setVisibility(View.INVISIBLE);
                        mSecondText.setSelected(false);
                        mThirdText.setSelected(false);
                        mFirstText.setSelected(true);
                        break;
                    case 1:
                        mSecondLine.setVisibility(View.VISIBLE);
                        mFirstLine.setVisibility(View.INVISIBLE);
                        mThirdLine.setVisibility(View.INVISIBLE);
                        mFirstText.setSelected(false);
                        mThirdText.setSelected(false);

                        mSecondText.setSelected(true);
                        break;
                    case 2:
                        mThirdLine.setVisibility(View.VISIBLE);
                        mSecondLine.setVisibility(View.INVISIBLE);
                        mFirstLine.setVisibility(View.INVISIBLE);
                        mFirstText.setSelected(false);
                        mSecondText.setSelected(false);

                        mThirdText.setSelected(true);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Changing the current item triggers onPageSelected, which does the visual update; tapping
        // the tab of the page already shown changes nothing.
        switch (v.getId()) {
            case R.id.layout_first:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.layout_second:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.layout_third:
                mViewPager.setCurrentItem(2, true);
                break;
            case R.id.btn_back:
                this.finish();
                break;
        }
    }



    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built fragment; FragmentPagerAdapter asks for it only when that
            // position's fragment is not already held by the FragmentManager.
            return null != mFragments ? mFragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return null != mFragments ? mFragments.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Null until setLoadTicketCurrentLisener is called; onPageSelected skips the notification
     * while it is null.
     */
    LoadTicketCurrentLisener lisener;

    public void setLoadTicketCurrentLisener(LoadTicketCurrentLisener lisener) {
        this.lisener = lisener;
    }

    public interface LoadTicketCurrentLisener {
        void onLoad(int position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "onActivityResult");
        // Results that are not RESULT_OK, or that carry any other request code, are ignored apart
        // from the log line.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_COMMENT:
                    // Reloads through a static method on GroupTicketUsed, passing this activity,
                    // not through the mGroupTicketUsed instance held here.
                    GroupTicketUsed.reLoadGroupUsedData(MyGroupTicketActivity.this);
                    break;
                default:

                    break;

            }
        }
    }
}
