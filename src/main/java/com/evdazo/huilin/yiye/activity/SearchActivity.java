/*
 * Runs the search screen: a grid of nine fixed keywords opens product lists through
 * OpenPageManager, and a history list shows past searches. The history is kept in keyWordList,
 * newest first and capped at 30, and saved with Java serialization to a cache-directory file. Each
 * edit to the input refills matchedKeyWordList, which the list adapter displays, with the history
 * entries that contain the trimmed text. A search records the keyword, saves the file, opens
 * ProductListActivity with a "keywords" extra and finishes.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.adapter.MySearchListAdapter;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.util.KeyboardUtil;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索啊
 * 
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = SearchActivity.class.getSimpleName();

	private ListView lv_search_history;
	private GridView mKeyWordsGridView;
	private MySearchListAdapter searchListAdapter;
	private ClearEditText et_searchKey;
	private HightLightButton btn_search;
	private View footerView;
	/**
	 * Full history, newest at index 0, at most 30 entries after search trims it.
	 */
	private List<String> keyWordList = new ArrayList<String>();
	/**
	 * The same list instance is given to the adapter and is cleared and refilled in place.
	 */
	private List<String> matchedKeyWordList = new ArrayList<String>();

	/**
	 * File name inside getCacheDir used by the read, save and clear methods.
	 */
	private final String SAVE_FILE = "search_key_words";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		initWidget();
	}

	private void initWidget() {

		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.search));
		findViewById(R.id.btn_back).setOnClickListener(this);

		btn_search = (HightLightButton) findViewById(R.id.btn_search);
		btn_search.setEnabled(false);
		lv_search_history = (ListView) findViewById(R.id.lv_search_history);
		mKeyWordsGridView = (GridView) findViewById(R.id.gridview_default_keywords);
		// Inflated once; it is attached only if the history is non-empty when the screen opens.
		footerView = View.inflate(this, R.layout.search_keywords_clear_footer, null);
		et_searchKey = (ClearEditText) findViewById(R.id.et_search);

		mKeyWordsGridView.setAdapter(mKeyWordsGvAdapter);

		btn_search.setEnabled(false);
		btn_search.setBackgroundResource(R.drawable.btn_light_purple);

		et_searchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					// 控制输入框首部为空禁用搜索
					btn_search.setEnabled(false);
					btn_search.setBackgroundResource(R.drawable.btn_light_purple);
				} else {
					btn_search.setEnabled(true);
					btn_search.setBackgroundResource(R.drawable.btn_purple);
				}

				// searchListAdapter is assigned later in initWidget; this works because the
				// watcher only fires on edits made after setup.
				findMatchedKeyWords(s.toString().trim());
			}
		});

		setClickListener();

		keyWordList.addAll(readKeyWordsFromCache());
		matchedKeyWordList.addAll(keyWordList);

		// The footer is added before setAdapter is called on the list.
		if (matchedKeyWordList.size() != 0) {
			lv_search_history.addFooterView(footerView);
		}

		searchListAdapter = new MySearchListAdapter(this, matchedKeyWordList);

		lv_search_history.setAdapter(searchListAdapter);

	}

	/**
	 * An empty key restores the whole history. Otherwise it keeps the entries containing the key,
	 * case-sensitive and in history order, e.g. ["火锅店","蛋糕"] with "火锅" gives ["火锅店"].
	 */
	private void findMatchedKeyWords(String keyWord) {
		matchedKeyWordList.clear();
		if (TextUtils.isEmpty(keyWord)) {
			matchedKeyWordList.addAll(keyWordList);
		} else {
			for (String string : keyWordList) {
				if (string.contains(keyWord)) {
					matchedKeyWordList.add(string);
				}
			}
		}
		searchListAdapter.setKeyWords(matchedKeyWordList);
		searchListAdapter.notifyDataSetChanged();
	}

	private void setClickListener() {

		btn_search.setOnClickListener(this);
		et_searchKey.setOnClickListener(this);
		footerView.findViewById(R.id.lin_search_clear_footer).setOnClickListener(this);

		lv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the adapter item at the clicked position and runs it as a new search.
				String name = searchListAdapter.getItem(position);
				search(name);

			}
		});

		mKeyWordsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Each position opens a fixed product list; the order must match the names array
				// that fills the grid.
				switch (position) {
					case 0:// 电影
						OpenPageManager.openProductList(SearchActivity.this, 2, 33);
						break;
					case 1:// 蛋糕
						OpenPageManager.openProductList(SearchActivity.this, 1, 17);
						break;
					case 2:// 火锅
						OpenPageManager.openProductList(SearchActivity.this, 1, 9);
						break;
					case 3:// 住宿
						OpenPageManager.openProductList(SearchActivity.this, 4, 65);
						break;
					case 4:// 美发
						OpenPageManager.openProductList(SearchActivity.this, 3, 62);
						break;
					case 5:// 旅游
						OpenPageManager.openProductList(SearchActivity.this, 5, 0);
						break;
					case 6:// ktv
						OpenPageManager.openProductList(SearchActivity.this, 2, 31);
						break;
					case 7:// 自助
						OpenPageManager.openProductList(SearchActivity.this, 1, 21);
						break;
					case 8:// 烤肉
						OpenPageManager.openProductList(SearchActivity.this, 1, 105);
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.et_search:
				// Tapping the input swaps the keyword grid for the history list.
				lv_search_history.setVisibility(View.VISIBLE);
				mKeyWordsGridView.setVisibility(View.GONE);
				// 点击输入框时
				break;
			case R.id.btn_search:
				// Whitespace-only input enables the button but yields "" here, which search
				// records and opens like any other text.
				String text = et_searchKey.getText().toString().trim();
				search(text);
				break;
			case R.id.lin_search_clear_footer:
				clearKeyWords();
				break;
			case R.id.btn_back:
				// 返回后隐藏软键盘
				KeyboardUtil.hideSoftInput(this);
				finish();
				break;
		}
	}

	/**
	 * 搜索key，记录，打开页面
	 */
	private void search(String text) {
		LogUtil.d(TAG, "search:" + text);
		// A repeated keyword keeps its old place; a new one goes to the front, and a 31st entry
		// drops the oldest at the end.
		if (!keyWordList.contains(text)) {
			LogUtil.d(TAG, "add " + text);
			keyWordList.add(0, text);
			if (keyWordList.size() > 30) {
				LogUtil.d(TAG, "remove " + text);
				keyWordList.remove(keyWordList.size() - 1);
			}
		} else {
			LogUtil.d(TAG, "exists " + text);
		}

		// Saves on every search, even when the list did not change.
		saveKeyWords();

		openProductListFromSearch(text);

	}

	public void openProductListFromSearch(String content) {
		Intent intent = new Intent();
		intent.putExtra("keywords", content);
		intent.setClass(this, ProductListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		// Clearing the input fires the watcher, which disables the button and restores the full
		// history filter.
		et_searchKey.setText("");
		super.onStop();
	}

	/**
	 * Any read failure, such as an unreadable file or an object that is not a List, deletes the
	 * file and returns what was collected so far, usually an empty list.
	 */
	private List<String> readKeyWordsFromCache() {
		List<String> list = new ArrayList<String>();

		File file = new File(getCacheDir(), SAVE_FILE);

		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					List<String> tempList = (List<String>) is.readObject();
					if (tempList != null) {
						list.addAll(tempList);
					}
					is.close();
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			}

		}

		LogUtil.d(TAG, "readKeyWordsFromCache:" + list);

		return list;
	}

	private void saveKeyWords() {
		LogUtil.d(TAG, "saveKeyWords:" + keyWordList);
		// Overwrites the file with the whole current list; write errors are only printed, and the
		// in-memory history is kept.
		File file = new File(getCacheDir(), SAVE_FILE);

		ObjectOutputStream os;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				os = new ObjectOutputStream(fos);
				os.writeObject(keyWordList);
				os.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void clearKeyWords() {
		File file = new File(getCacheDir(), SAVE_FILE);

		// Memory is cleared only when the file exists; the footer stays attached after clearing.
		if (file.exists()) {
			file.delete();
			keyWordList.clear();
			matchedKeyWordList.clear();
			searchListAdapter.setKeyWords(matchedKeyWordList);
			searchListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 默认关键字
	 */
	private String[] names = new String[] { "电影", "蛋糕", "火锅", "住宿", "美发", "旅游", "KTV", "自助", "烤肉" };
	/**
	 * Fills the grid from names, reusing convertView when the grid supplies one; getItem returns
	 * the keyword text and getItemId returns the position.
	 */
	private BaseAdapter mKeyWordsGvAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SearchActivity.this, R.layout.search_default_keywords_item, null);
			}
			TextView tvKeyWord = (TextView) convertView.findViewById(R.id.tv_default_keyword);
			tvKeyWord.setText(names[position]);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public int getCount() {
			return names.length;
		}
	};

}
