/*
 * Full-screen pager over a barber's job photos passed in the intent, opened at a given index, with
 * a current/total page label. onCreate reads the list and the index, then initViews builds the
 * pager on PrizeBigImageAdapter and initListener keeps the label in step with swipes. A default
 * bitmap is decoded once and recycled in onDestroy.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.adapter.PrizeBigImageAdapter;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.util.List;

public class BarberPrizeBigImageActivity extends BaseActivity {
    private ViewPager mViewPager;
    private Bitmap mDefaultBitmap;
    private TextView mPageText;
    private PrizeBigImageAdapter adapter;
    private List<BarberInfoBean.EmployeeJobPhotos> jobs;
    
    /**
     * Zero-based start page from the current_index extra; it is 0 when the extra is missing.
     */
    int currentIndex ;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barber_prize_big_image);
        Intent intent = getIntent();
        jobs = (List<BarberInfoBean.EmployeeJobPhotos>) intent.getSerializableExtra("barber_jobs_list");
        currentIndex = intent.getIntExtra("current_index", 0);
        LogUtil.i("index", "index= " + currentIndex);
        LogUtil.i("jobs", "jobs.size= " + jobs.size());
        initViews();
        initListener();
        
    }
    
    private void initViews(){
        mViewPager = (ViewPager) findViewById(R.id.prize_image_viewpager);
        mPageText = (TextView) findViewById(R.id.tv_bigimage_page);
        // The label is one-based: index 2 in a five-photo list reads "3/5".
        mPageText.setText(currentIndex+1 + "/"+jobs.size());
        if (mDefaultBitmap == null) {
            mDefaultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.product_detail_defaulr_image_bg);
        }
        adapter = new PrizeBigImageAdapter(this, jobs);
        mViewPager.setAdapter(adapter);

        // Set after the adapter so that the requested page exists; true asks for a smooth scroll
        // to it.
        mViewPager.setCurrentItem(currentIndex, true);
    }
    
    private void initListener(){
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected( int position) {
                // Only page selection updates the label; the scroll callbacks below are left
                // empty.
                mPageText.setText(position+1 + "/"+jobs.size());
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyleBitmaps();
    }
    
    @Override
    public void onBackPressed() {
        // Finishes directly instead of using BaseActivity's handling, which passes back to a
        // parent activity when this one is embedded.
        finish();
    }
    
    private void recyleBitmaps() {
        if (mDefaultBitmap != null) {
            // Recycled and nulled together, so a second call does nothing.
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }
    }
}
