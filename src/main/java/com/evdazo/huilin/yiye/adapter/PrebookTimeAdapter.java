package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bookable times of one day, every half hour from 09:00 to 21:00, in "HH:mm" form. On the first
 * day (index 0, today) the times not later than the device clock are shown disabled; a disabled
 * cell can still be selected, and the caller checks view.isEnabled().
 */
public class PrebookTimeAdapter extends BaseAdapter {

	private Context context;
	private List<String> times = new ArrayList<String>();

	/**
	 * -1 means no cell is selected.
	 */
	private int selectPosition = -1;

	/**
	 * The day tab shown, 0 being today.
	 */
	private int index = 0;

	public PrebookTimeAdapter(Context context) {
		this.context = context;
		for (int hour = 9; hour <= 21; hour++) {
			times.add(String.format("%02d:00", hour));
			if (hour < 21) {
				times.add(String.format("%02d:30", hour));
			}
		}
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public String getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView timeText;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.prebook_time_zone_item, null);
			timeText = (TextView) convertView.findViewById(R.id.text_prebook_timezone);
			convertView.setTag(timeText);
		} else {
			timeText = (TextView) convertView.getTag();
		}
		String time = times.get(position);
		timeText.setText(time);
		convertView.setEnabled(index != 0 || !isPassed(time));
		timeText.setEnabled(convertView.isEnabled());
		// GridView resets its cells' own selected state, so the highlight goes on the text.
		timeText.setSelected(position == selectPosition);
		return convertView;
	}

	/**
	 * Whether today's "HH:mm" time is not later than now.
	 */
	private boolean isPassed(String time) {
		Calendar now = Calendar.getInstance();
		int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int minutes = Integer.parseInt(time.substring(0, 2)) * 60
				+ Integer.parseInt(time.substring(3, 5));
		return minutes <= nowMinutes;
	}
}
