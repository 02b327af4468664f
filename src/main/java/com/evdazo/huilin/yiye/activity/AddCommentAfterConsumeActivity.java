/*
 * Collects a review after a consumption and posts it to the "addcomment" endpoint. Product,
 * partner, order and consume ids come from the launching intent, along with a list of score
 * fields, and one named rating row is built per field. The user may fill up to three picture slots
 * from the camera or the gallery; flag records which slot the next result belongs to. On submit,
 * the pictures upload one after another, each successful upload starting the next one, and the
 * collected ImageSub records go out with the comment. imageFile survives activity recreation so
 * that a camera result can still be read.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.component.sso.tools.Base64;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.MyCouponUsedListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.model.obj.ImageSub;
import com.evdazo.huilin.yiye.util.ImageUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.widget.NameRatingBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表消费后评论类
 */
public class AddCommentAfterConsumeActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = AddCommentAfterConsumeActivity.class.getSimpleName();

	private String mProductId;      // 产品id
	private String mProductName;    // 产品名称
	private String mPartnerId;      //　商家id
	private String mPartnerName;    // 商家名称
	private String mOrderId;        // 订单id
	private String mConsumeId;      // 消费id
	/**
	 * Each entry produces one rating row; its score field becomes a JSON key in the posted comment
	 * and its score name becomes the row label.
	 */
	private List<MyCouponUsedListBean.ScoreName> mScoreNameList; // 评分字段和名称

	/**
	 * Kept in the same order as mScoreNameList; handleCommit reads each bar's name and integer
	 * value from this list.
	 */
	private List<NameRatingBar> mRatingLayoutList = new ArrayList<NameRatingBar>();

	/**
	 * Written only by the overall rating bar's listener, so it stays 0 if the user never touches
	 * that bar.
	 */
	private float mTotalComment; // 总体星级数字

	/**
	 * Target file the camera writes into; its path is saved in onSaveInstanceState and restored in
	 * onCreate so onActivityResult can find the picture after a recreation.
	 */
	private File imageFile;

	/**
	 * These codes tell camera results from gallery results in onActivityResult.
	 */
	private final int REQUEST_CODE_CAMERA = 0x001d;
	private final int REQUEST_CODE_PHOTO_LIB = 0x001c;

	private EditText mContentEditText;
	private EditText mAverageEditText;

	private ImageView firstImg, secondImg, thirdImg;

	/**
	 * width and height are the decode target and the exact size of every uploaded picture; flag
	 * runs 1 to 3 and picks the ImageView and slot for the next picked picture.
	 */
	private int width, height, flag = 1;

	// 上传成功后成功记录
	private List<ImageSub> iss = new ArrayList<ImageSub>();

	// save bitmaps
	private List<Bitmap> mSaveBitmaps = new ArrayList<Bitmap>();

	// one picture per image slot
	private Bitmap[] mSlotBitmaps = new Bitmap[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_comment_after_consume);
		super.onCreate(savedInstanceState);
		// Restores the camera output path if the activity was rebuilt while the camera was open.
		if (savedInstanceState != null && savedInstanceState.getString("image_file") != null) {
			imageFile = new File(savedInstanceState.getString("image_file"));
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("发表评论");

		System.gc();

		iss.clear();
		mSaveBitmaps.clear();

		// The picture box is derived from the screen width, for example 1080 gives width
		// (int)(1080 / 1.6) = 675 and height (int)(675 * 1.2) = 810.
		width = (int) (Constants.screenWidth / 1.6f);
		height = (int) (width * 1.2f);

		// Must run before initRatingBars, which builds its rows from mScoreNameList.
		getIntentValues();

		initRatingBars();

		findViewById(R.id.btn_submitcomment_after_comsume).setOnClickListener(this);

		mAverageEditText = (EditText) findViewById(R.id.average_editText);
		mContentEditText = (EditText) findViewById(R.id.content_editText);

		// 上传图像点击
		firstImg = (ImageView) findViewById(R.id.image_f1);
		secondImg = (ImageView) findViewById(R.id.image_s2);
		thirdImg = (ImageView) findViewById(R.id.image_t3);
		firstImg.setOnClickListener(this);
		secondImg.setOnClickListener(this);
		thirdImg.setOnClickListener(this);

	}

	/**
	 * Missing string extras come back as null and are posted that way; a missing score list
	 * becomes an empty list, so no score rows are built.
	 */
	private void getIntentValues() {
		Intent intent = getIntent();
		mProductId = intent.getStringExtra("product_id");
		mProductName = intent.getStringExtra("product_name");
		mPartnerId = intent.getStringExtra("partner_id");
		mPartnerName = intent.getStringExtra("partner_name");
		mOrderId = intent.getStringExtra("order_id");
		mConsumeId = intent.getStringExtra("consume_id");
		mScoreNameList = (List<MyCouponUsedListBean.ScoreName>) intent.getSerializableExtra("score_name_list");

		if(mScoreNameList == null ) 
			mScoreNameList = new ArrayList<MyCouponUsedListBean.ScoreName>();
		
		LogUtil.d(TAG, "mProductId:" + mProductId);
		LogUtil.d(TAG, "mProductName:" + mProductName);
		LogUtil.d(TAG, "mPartnerId:" + mPartnerId);
		LogUtil.d(TAG, "mPartnerName:" + mPartnerName);
		LogUtil.d(TAG, "mOrderId:" + mOrderId);
		LogUtil.d(TAG, "mConsumeId:" + mConsumeId);
		LogUtil.d(TAG, "mScoreNameList:" + mScoreNameList);
	}

	/**
	 * The overall bar feeds mTotalComment. Each score row is inflated without attaching, labelled,
	 * and then added to ratingbar_layout by hand, and its bar is named after the score field.
	 */
	private void initRatingBars() {
		((RatingBar) findViewById(R.id.rating_uncomment_overaccess)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				LogUtil.d(TAG, "rating-score: " + rating);
				mTotalComment = rating;
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout mRatingLayout = (LinearLayout) findViewById(R.id.ratingbar_layout);
		for (final MyCouponUsedListBean.ScoreName sn : mScoreNameList) {
			View layout = inflater.inflate(R.layout.uncomment_rating_score_layout, mRatingLayout, false);
			TextView mScoreNameTextView = (TextView) layout.findViewById(R.id.tv_uncomment_score_name);
			mScoreNameTextView.setText(sn.getScoreName());
			final NameRatingBar nameRatingBar = (NameRatingBar) layout.findViewById(R.id.rating_uncomment_score);
			nameRatingBar.setName(sn.getScoreField());
			nameRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Keeps only the integer part of the rating text, so a rating of 3.5 gives
					// "3.5", then "3", then a value of 3, and 0.0 gives 0.
					String ratingStr = String.valueOf(rating);
					String score =  !TextUtils.isEmpty(ratingStr.substring(0, ratingStr.indexOf("."))) ? 
							ratingStr.substring(0, ratingStr.indexOf(".")) : "0";
					nameRatingBar.setValue(Integer.parseInt(score));
				}
			});
			mRatingLayout.addView(layout);

			mRatingLayoutList.add(nameRatingBar);
		}
	}

	/**
	 * Tapping a picture slot stores its number in flag before the chooser opens, because setBitmap
	 * and saveBitmap later read flag to know where the result belongs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_f1:
			flag = 1;
			showImageSelection();
			break;
		case R.id.image_s2:
			flag = 2;
			showImageSelection();
			break;
		case R.id.image_t3:
			flag = 3;
			showImageSelection();
			break;
		case R.id.btn_submitcomment_after_comsume:
			commit();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 图像选择框
	 */
	public void showImageSelection() {
		// The chooser dialog starts the camera or gallery intent and then dismisses itself; a tap
		// outside the dialog also closes it.
		View view = View.inflate(this, R.layout.avatr_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog_custom);
		dialog.setContentView(view);
		View mFromCamera = view.findViewById(R.id.lin_from_camera);
		View mFromGallery = view.findViewById(R.id.lin_from_gallery);

		mFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePortaitFromCamera();
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
		mFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePortaitFromLibray();
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 拍照获取图片
	 */
	private void takePortaitFromCamera() {
		// The file name is the current time in milliseconds under Constants.TT_TEMP. Missing
		// parent folders are created, and if they still don't exist the camera is not launched.
		imageFile = new File(Constants.TT_TEMP + String.valueOf(System.currentTimeMillis()));
		File parent = imageFile.getParentFile();
		if (parent == null) {
			showToast(R.string.file_not_exists);
			return;
		}

		if (!parent.exists()) {
			parent.mkdirs();
		}

		if (!parent.exists()) {
			showToast(getString(R.string.specific_file_not_exists, parent.getAbsolutePath()));
			return;
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes into imageFile, so the camera branch of
		// onActivityResult reads that file rather than the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 从图库中选取图片
	 */
	private void takePortaitFromLibray() {
		// The gallery returns the chosen picture as a Uri in the result intent's data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PHOTO_LIB);
	}

	// 点击发表评论时，先检查上面是否有图片，如果有，上传
	private void commit() {
		// With no pictures the comment posts at once. Otherwise the first picture uploads here,
		// and each success starts the next one. mSaveBitmaps holds one picture per slot, so at most 3.
		iss.clear();
		if (mSaveBitmaps.isEmpty()) {
			handleCommit(null);
		} else {
			int mSize = mSaveBitmaps.size();
			LogUtil.e(TAG, "上传图片数量  = " + mSize);
			switch (mSize) {
			case 1:
				// mSize is carried through every upload so the success callback knows which index
				// is the last one and when to post the comment.
				uploadAvatarPhoto(mSaveBitmaps.get(0), 0, mSize);
				break;
			case 2:
				uploadAvatarPhoto(mSaveBitmaps.get(0), 0, mSize);
				break;
			case 3:
				uploadAvatarPhoto(mSaveBitmaps.get(0), 0, mSize);
				break;
			default:
			}
		}
	}
	
	/**
	 * iss is null only when there are no pictures; then the text must not be empty. With pictures
	 * attached, an empty text is accepted. A blank average price is sent as "0".
	 */
	private void handleCommit(List<ImageSub> iss) {
		
		String averageStr = mAverageEditText.getText().toString().trim();
		if(TextUtils.isEmpty(averageStr)){
			averageStr = "0";
		} 
		if(iss == null && TextUtils.isEmpty(getContentString())){
			showMsg(R.string.add_comment_please_input_content);
			return;
		} 
		
		showLoading(R.string.please_wait);
		
		JSONObject bundle = new JSONObject();
		try {
			bundle.put("customerid", Constants.userId);
			bundle.put("nickname", Constants.user.getNickName());
			bundle.put("orderid", mOrderId);
			bundle.put("transid", mConsumeId);
			bundle.put("partnername", mPartnerName);
			bundle.put("partnerid", mPartnerId);
			bundle.put("productname", mProductName);
			bundle.put("productid", mProductId);
			bundle.put("orderid", mOrderId);
			bundle.put("source", "3");
			bundle.put("overallassess", String.valueOf(mTotalComment));
			for (NameRatingBar ratingBar : mRatingLayoutList) {
				// Adds one key per score row, the field name from the intent list mapped to the
				// bar's integer value as a string.
				bundle.put(ratingBar.getName(), String.valueOf(ratingBar.getValue()));
			}
			bundle.put("period", TimeUtil.getDateString(new Date()));
			bundle.put("avgprice", averageStr);
			bundle.put("content",  getContentString());
			bundle.put("customerlevel", String.valueOf(Constants.user.getCustomerLevel()));
			bundle.put("type", "2");
			// Each uploaded picture becomes an object with photoid and photourl inside
			// commentphotolist, in upload order.
			if (iss != null) {
				JSONArray jArr = new JSONArray();
				for (ImageSub is : iss) {
					JSONObject jObj = new JSONObject();
					jObj.put("photoid", is.getPhotoid());
					jObj.put("photourl", is.getPhotourl());
					jArr.put(jObj);
				}
				bundle.put("commentphotolist", jArr);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Only a success status from the server sets RESULT_OK and closes the screen; otherwise
		// the server's notice is shown. onFinish hides the loading view in every case.
		ResponseClient.post("addcomment", bundle, false, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int errCode, JSONObject response) {
				super.onSuccess(errCode, response);
				LogUtil.d(TAG, "onSuccess:"+response);
				ResponseStatus result = new ResponseStatus(response);
				if(result.isSucceed()){
					showMsg(R.string.add_comment_succeed);
					setResult(RESULT_OK);
					finish();
				}else{
					showMsg(result.getNotice());
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailureError:"+errorResponse);
				showMsg("发表失败~");
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.d(TAG, "onFailure:"+content);
				showMsg(R.string.loading_server_failure);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}
			
		});
		
	}


	private String getContentString(){
		// trim removes surrounding spaces and line breaks; the result is used both for the empty
		// check and as the posted content.
		String contentStr = mContentEditText.getText().toString().trim();
		while(contentStr.startsWith("\n")){
			if(contentStr.length() > "\n".length()*2)
				contentStr = contentStr.substring("\n".length()*2,contentStr.length());
			else
				contentStr = "";
		}

		while(contentStr.endsWith("\n")){
			contentStr = contentStr.substring(0,contentStr.length()-"\n".length()*2);
		}
		return contentStr;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a user cancel, shows the read-failure toast
		// and changes no slot.
		if (resultCode != RESULT_OK) {
			showToast("图片读取失败");
			return;
		} else {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				String imagePath = imageFile.getAbsolutePath();
				// Decodes the camera file with options computed for the width by height box; a
				// null result leaves the slot unchanged.
				Bitmap theImage = BitmapFactory.decodeFile(imagePath, ImageUtils.getOptions(imagePath, width, height));
				if (theImage == null) {
					showToast("图片读取失败");
					break;
				}
				setBitmap(theImage);
				// mSaveBitmaps keeps one picture per slot in slot order, and commit uploads in that order.
				saveBitmap(theImage);
				break;
			case REQUEST_CODE_PHOTO_LIB:
				// A gallery result with no data intent leaves the slot unchanged.
				if (data == null) {
					showToast("图片读取失败");
					break;
				} else {
					Uri mUri = data.getData();
					Bitmap bitmap = ImageUtils.decodeFile(getBaseContext(), mUri, width, height);
					if (bitmap == null) {
						showToast("图片读取失败");
						break;
					}
					setBitmap(bitmap);
					saveBitmap(bitmap);
				}
				break;
			default:
				// Request codes this screen doesn't own go to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	// 设置imageView Picture
	private void setBitmap(Bitmap bitmap) {
		// A flag outside 1 to 3 shows nothing.
		switch (flag) {
		case 1:
			firstImg.setImageBitmap(bitmap);
			break;
		case 2:
			secondImg.setImageBitmap(bitmap);
			break;
		case 3:
			thirdImg.setImageBitmap(bitmap);
			break;
		}
	}

	/**
	 * 上传评论图片
	 */
	private void uploadAvatarPhoto(Bitmap bitmap, final int index, final int mSize) {
		// Every picture is stretched onto a fresh width by height canvas, for example 675 by 810,
		// whatever its own shape. It is then compressed to JPEG at quality 70, Base64-encoded and
		// posted in "files" with the customer id and fixed thumb settings.
		showLoading("上传图片中...");
		Bitmap uploadBitmap = bitmap;
		Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		LogUtil.i(TAG, "tempBitmap-width:" + width);
		LogUtil.i(TAG, "tempBitmap-height:" + height);

		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawBitmap(uploadBitmap, new Rect(0, 0, uploadBitmap.getWidth(), uploadBitmap.getHeight()), new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight()), new Paint(
				Paint.ANTI_ALIAS_FLAG));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		tempBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
		// Recycling is done only after compress has written all the bytes into bos.
		tempBitmap.recycle();

		String stream = Base64.encode(bos.toByteArray());
		Bundle params = new Bundle();
		params.putInt("customerid", Constants.user.getCustomerId());
		params.putInt("thumbtype", 14);
		params.putInt("thumbinfo", 23);
		params.putString("fileextension", "jpg");
		params.putString("files", stream);
		ResponseClient.post("uploadcommentfile", params, false, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.i(TAG, "上传成功[" + index + "]:" + response);
				ResponseStatus rs = new ResponseStatus(response);
				if (rs.isSucceed()) {
					ImageSub is = new ImageSub(response);
					// iss gathers results in upload order across the chain; commit clears it, so a
					// new submit after a failed upload starts again from the first picture.
					iss.add(is);
					// 递归调用上传图片
					switch (mSize) {
					case 1:
						handleCommit(iss);
						break;
					case 2:
						if (index == 0) {
							uploadAvatarPhoto(mSaveBitmaps.get(1), 1, mSize);
						} else if (index == 1) {
							handleCommit(iss);
						}
						break;
					case 3:
						if (index == 0) {
							uploadAvatarPhoto(mSaveBitmaps.get(1), 1, mSize);
						} else if (index == 1) {
							uploadAvatarPhoto(mSaveBitmaps.get(2), 2, mSize);
						} else if (index == 2) {
							handleCommit(iss);
						}
						break;
					default:
					}
				} else {
					// A failed status ends the chain here, and no comment is posted.
					showToast("上传失败~");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast("网络不给力,上传失败~");
				super.onFailure(error, content);
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("上传失败~");
			}
		});

	}
	
	/**
	 * Puts the picture into slot flag - 1 and rebuilds mSaveBitmaps from the filled slots in slot
	 * order. For example, with slots 1 and 3 filled the list holds those two pictures, and picking
	 * again for a slot replaces its entry, so the list never exceeds three.
	 */
	private void saveBitmap(Bitmap bitmap) {
		mSlotBitmaps[flag - 1] = bitmap;
		mSaveBitmaps.clear();
		for (Bitmap b : mSlotBitmaps) {
			if (b != null)
				mSaveBitmaps.add(b);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null)
			outState.putString("image_file", imageFile.getAbsolutePath());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Bitmap bitmap : mSaveBitmaps) {
			if(bitmap != null)
				bitmap.recycle();
		}
		System.gc();
	}

}
