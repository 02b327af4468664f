/*
 * A two-column drop-down picker in a PopupWindow lets the user choose a district and then a
 * business zone within it. Districts and zones come from DBBusinessZoneManager, and both adapters
 * put a synthetic "all" row at position 0, so list row i shows data element i-1. Clicking a
 * district loads its zones, and clicking a zone stores and reports the chosen codes through
 * Listener, then dismisses the popup. The stored codes outlive each popup, so show() and the
 * download callback use them to restore the highlighted district and the selected zone.
 */
package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.db.DBBusinessZoneManager;
import com.evdazo.huilin.yiye.db.bean.DBBusinessZone;
import com.evdazo.huilin.yiye.db.bean.DBDistrict;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.SelectorArrowAnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectorBusinessZone {

    private final String TAG = SelectorBusinessZone.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;

    private Listener mListener;

    private View mContentView;
    private View mArrowView;

    private ListView mDistictListView;

    private ListView mBusinessZoneListView;

    /**
     * Districts in manager order; district row i in the list shows element i-1 because row 0 is
     * "all areas".
     */
    private List<DBDistrict> mDistrictList = new ArrayList<>();

    /**
     * Zones of the focused district. It is replaced by district clicks and setBusinessZone, and
     * cleared when the "all" district row is clicked.
     */
    private List<DBBusinessZone> mCurrentBusinessZoneList = new ArrayList<>();

    /**
     * Each show() creates a new one and the dismiss listener sets it back to null. The zone click
     * and touch handlers dereference it, so they rely on a popup being open.
     */
    private PopupWindow mPopupWindow;

    private View mListLayout;

    /**
     * Codes of the last committed choice. An empty string means "all", as set by the zone click
     * handler; show() uses these codes to re-highlight the district row.
     */
    private String mSelectedDistrictCode;
    private String mSelectedBusinessZoneCode;


    public SelectorBusinessZone(Context context, Listener listener) {

        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        this.mListener = listener;



        // Inflated once with no parent and reused for every popup this instance shows.
        mContentView = mInflater.inflate(R.layout.selector_business_zone, null);
        mArrowView = mContentView.findViewById(R.id.arrow_view);
        mListLayout = mContentView.findViewById(R.id.list_layout);
        mDistictListView = (ListView) mContentView.findViewById(R.id.district_listView);
        mBusinessZoneListView = (ListView) mContentView.findViewById(R.id.business_zone_listView);

        mDistictListView.setAdapter(mDistrictAdapter);
        mBusinessZoneListView.setAdapter(mBusinessZoneAdapter);

        mDistictListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Index in adapter space: 0 is the "all areas" row, so district k of mDistrictList
                // sits at row k+1.
                mCurrentFocusDistrictIndex = position;

                if (position > 0) {
                    // For example, clicking row 3 loads the zones of mDistrictList.get(2).
                    mCurrentBusinessZoneList = DBBusinessZoneManager.getSharedInstance(mContext).getAllBusinessZoneOfDistrict(mDistrictList.get(position - 1).getCode());
                } else {
                    mCurrentBusinessZoneList.clear();
                }
                mDistrictAdapter.notifyDataSetChanged();
                mBusinessZoneAdapter.notifyDataSetChanged();
                // Scrolls the zone list back to its top row, the "all" entry, after the district
                // changes.
                mBusinessZoneListView.setSelection(0);
            }
        });

        mBusinessZoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for row 0 in both adapters, so a null district or zone
                // means an "all" row was clicked.
                DBDistrict district = (DBDistrict) mDistrictAdapter.getItem(mCurrentFocusDistrictIndex);
                DBBusinessZone businessZone = (DBBusinessZone) mBusinessZoneAdapter.getItem(position);

                LogUtil.d(TAG, "district is " + district);
                LogUtil.d(TAG, "businessZone is " + businessZone);

                // "All" is reported as an empty string, never null.
                String districtCode = "";
                String businessZoneCode = "";
                String name = "";

                // The zone name wins over the district name. For example, district row 2 plus zone
                // row 0 reports the district's code, an empty zone code and the district's name,
                // while district row 0 reports the all_area string.
                if (district != null) {
                    districtCode = district.getCode();
                    name = district.getName();
                } else {
                    name = mContext.getString(R.string.all_area);
                }

                if (businessZone != null) {
                    businessZoneCode = businessZone.getCode();
                    name = businessZone.getName();
                }

                LogUtil.d(TAG, "district code " + districtCode);
                LogUtil.d(TAG, "businessZone Code " + businessZoneCode);
                LogUtil.d(TAG, "name " + name);

                mSelectedDistrictCode = districtCode;
                mSelectedBusinessZoneCode = businessZoneCode;

                if (mListener != null) {
                    mListener.onBusinessZoneSelectedListener(districtCode, businessZoneCode, name);
                }

                mPopupWindow.dismiss();

            }
        });

        // The first load reads what the manager already holds; downloadData below may replace it
        // later.
        mDistrictList = DBBusinessZoneManager.getSharedInstance(context).getAllDistricts();

        DBBusinessZoneManager.getSharedInstance(context).downloadData(context, new DBBusinessZoneManager.DownloadDataListener() {

            @Override
            public void onDataDownloaded() {
                // The downloaded list may differ in size or order, so the focus row is recomputed
                // from the stored code. It stays 0 when the code is empty or not found.
                mDistrictList = DBBusinessZoneManager.getSharedInstance(context).getAllDistricts();
                mCurrentFocusDistrictIndex = 0;
                if (!TextUtils.isEmpty(mSelectedDistrictCode)) {
                    for (int i = 0; i < mDistrictList.size(); i++) {
                        if (mSelectedDistrictCode.equals(mDistrictList.get(i).getCode())) {
                            mCurrentFocusDistrictIndex = i + 1;
                            break;
                        }
                    }
                }
                // Reloads the zones for the stored codes and redraws both lists.
                setBusinessZone(mSelectedDistrictCode, mSelectedBusinessZoneCode);
            }
        });
    }

    /**
     * Places the popup's arrow under anchorArrowView, restores the district highlight and zone
     * list from the stored codes, opens a new popup below anchor, and marks the two filter views
     * selected until dismissal.
     */
    public void show(View anchor, final View anchorArrowView, final View textFilter, final View iconFilter) {

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mArrowView.getLayoutParams();
        Rect anchorViewArrowRect = new Rect();
        anchorArrowView.getGlobalVisibleRect(anchorViewArrowRect);
        // Centers the arrow on the anchor arrow's screen x. For example, an anchor rect from 100
        // to 140 with an arrow width of 20 gives a leftMargin of 110.
        lp.leftMargin = (int)((anchorViewArrowRect.left + anchorViewArrowRect.right) / 2f - lp.width / 2f);
        mArrowView.setLayoutParams(lp);

        // If the stored code is not in the list, mCurrentFocusDistrictIndex keeps whatever value
        // it had before.
        if (!TextUtils.isEmpty(mSelectedDistrictCode)) {

            int len = mDistrictList.size();
            for (int i = 0; i < len; i++) {
                DBDistrict district = mDistrictList.get(i);
                if (mSelectedDistrictCode.equals(district.getCode())) {
                    mCurrentFocusDistrictIndex = i + 1;
                    break;
                }
            }

        } else {
            mCurrentFocusDistrictIndex = 0;
        }

        mDistictListView.setSelection(mCurrentFocusDistrictIndex);

        setBusinessZone(mSelectedDistrictCode, mSelectedBusinessZoneCode);

        // Focusable, so the popup takes key input. MATCH_PARENT lets mContentView fill the space
        // below the anchor, which the touch listener uses as the dismiss area.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);

        // A non-null background, here fully transparent, is what lets PopupWindow react to outside
        // touches on older Android versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        //animation
        mPopupWindow.setAnimationStyle(R.style.DropDownList);

        // The negative y offset lifts the popup by the arrow's height, so the arrow overlaps the
        // bottom of the anchor.
        mPopupWindow.showAsDropDown(anchor, 0, -lp.height);
        textFilter.setSelected(true);
        iconFilter.setSelected(true);

        // Undoes the effects of show(): it clears the filter views' selected state, drops the
        // popup reference and hides the anchor arrow.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.d(TAG, "onDismiss");
                textFilter.setSelected(false);
                iconFilter.setSelected(false);
                mPopupWindow = null;
                SelectorArrowAnimationUtil.hide(anchorArrowView);
            }
        });

        // Touches that reach the content view itself, rather than the lists, dismiss on
        // ACTION_DOWN. Returning true consumes every event so nothing passes through.
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPopupWindow.dismiss();
                }
                return true;
            }
        });

        // The lists start invisible and are revealed 10 ms later with the drop_down_list_in
        // animation, after the popup window has been shown.
        mListLayout.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mListLayout.setVisibility(View.VISIBLE);
                mListLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop_down_list_in));
            }
        }, 10);

        SelectorArrowAnimationUtil.show(anchorArrowView);
    }

    /**
     * Reloads the zone list for the given district code and redraws both lists. It does not move
     * the highlighted district row; only show(), district clicks and the download callback change
     * mCurrentFocusDistrictIndex.
     */
    public void setBusinessZone(String districtCode, String businessZoneCode) {
        mSelectedDistrictCode = districtCode;
        mSelectedBusinessZoneCode = businessZoneCode;

        mCurrentBusinessZoneList = DBBusinessZoneManager.getSharedInstance(mContext).getAllBusinessZoneOfDistrict(mSelectedDistrictCode);
        mDistrictAdapter.notifyDataSetChanged();
        mBusinessZoneAdapter.notifyDataSetChanged();
    }

    /**
     * Row 0 is the "all areas" entry, so getCount is the district count plus one and getItem
     * shifts by one.
     */
    private BaseAdapter mDistrictAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.selector_business_zone_district_item, parent, false);
                DistrictViewHolder viewHolder = new DistrictViewHolder();
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
                convertView.setTag(viewHolder);
            }

            DistrictViewHolder viewHolder = (DistrictViewHolder) convertView.getTag();

            DBDistrict district = getItem(position);
            if (district != null) {
                viewHolder.nameTextView.setText(district.getName());
            } else {
                viewHolder.nameTextView.setText(R.string.all_area);
            }

            // Only the row equal to mCurrentFocusDistrictIndex gets the pressed-style background;
            // all others are reset, because rows are recycled.
            if (mCurrentFocusDistrictIndex != position) {
                convertView.setBackgroundResource(R.drawable.tab_dropdown_menu_btn_n);
            } else {
                convertView.setBackgroundResource(R.drawable.tab_dropdown_menu_btn_p);
            }

            return convertView;
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers rely on position alone.
            return 0;
        }
        @Override
        public DBDistrict getItem(int position) {
            return position > 0 ? mDistrictList.get(position - 1) : null;
        }
        @Override
        public int getCount() {
            return mDistrictList.size() + 1;
        }
    };

    /**
     * Mirrors the district adapter: row 0 is the "all" zone entry and the other rows map to
     * mCurrentBusinessZoneList at position-1.
     */
    private BaseAdapter mBusinessZoneAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.selector_business_zone_business_zone_item, parent, false);
                BusinessZoneViewHolder viewHolder = new BusinessZoneViewHolder();
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
                convertView.setTag(viewHolder);
            }

            BusinessZoneViewHolder viewHolder = (BusinessZoneViewHolder) convertView.getTag();

            DBBusinessZone businessZone = getItem(position);

            if (businessZone == null) {
                viewHolder.nameTextView.setText("全 部");
            } else {
                viewHolder.nameTextView.setText(businessZone.getName());
            }

            if (businessZone != null) {

                String bCode = businessZone.getCode();
                // The match ignores case. A null zone code never matches, and the "all" row is
                // never shown selected, even when the stored zone code is empty.
                if (bCode != null && bCode.equalsIgnoreCase(mSelectedBusinessZoneCode)) {
                    viewHolder.nameTextView.setSelected(true);
                } else {
                    viewHolder.nameTextView.setSelected(false);
                }
            } else {
                viewHolder.nameTextView.setSelected(false);
            }



            return convertView;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public DBBusinessZone getItem(int position) {
            return position > 0 ? mCurrentBusinessZoneList.get(position - 1) : null;
        }
        @Override
        public int getCount() {
            return mCurrentBusinessZoneList.size() + 1;
        }
    };

    /**
     * Receives empty strings for "all" codes. The name is the zone name, otherwise the district
     * name, otherwise the all_area string.
     */
    public interface Listener {
        void onBusinessZoneSelectedListener(String districtCode, String businessZoneCode, String name);
    }

    private class DistrictViewHolder {
        TextView nameTextView;
    }

    private class BusinessZoneViewHolder {

        TextView nameTextView;
    }

    /**
     * Shared by both click handlers, both adapters' rendering and show(). It is in adapter space,
     * where 0 is the "all areas" row.
     */
    private int mCurrentFocusDistrictIndex = 0;
}
