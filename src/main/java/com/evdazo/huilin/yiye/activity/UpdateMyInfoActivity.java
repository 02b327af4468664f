/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, province and city, bound
 * mobile number and password. On create it takes a user model from the launching intent, or
 * fetches one from the server, and then fills the views; the content layout stays invisible until
 * that fill runs. Nickname, address, mobile and password edits open other activities with
 * startActivityForResult, and onActivityResult applies what they return, chosen by request code. A
 * sex change is posted straight away through submitUserInfo. An avatar goes from the camera or
 * gallery into one shared temp file, then through the editing activity, and is then decoded,
 * scaled to a 72 dp square and uploaded as a Base64 JPEG.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.weibo.sdk.android.component.sso.tools.Base64;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.DBAreaManager;
import com.evdazo.huilin.yiye.db.bean.DBCityBean;
import com.evdazo.huilin.yiye.db.bean.DBProvinceBean;
import com.evdazo.huilin.yiye.manager.UserModelManager;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.model.UserModel;
import com.evdazo.huilin.yiye.util.DensityUtil;
import com.evdazo.huilin.yiye.util.ImageUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class UpdateMyInfoActivity extends BaseActivity implements
		OnClickListener {
	private String TAG = UpdateMyInfoActivity.class.getSimpleName();

	/**
	 * Request codes for screens opened with startActivityForResult. Together with the camera,
	 * gallery and editor codes they are all distinct (3, 4, 5, 6, 10, 11, 12), because
	 * onActivityResult tells results apart by this value alone.
	 */
	private final int REQUEST_CODE_CHANGE_PASSWORD = 3;
	private final int REQUEST_CODE_CHANGE_NICKNAME = 4;
	private final int REQUESTCODE_CODE_CHANGE_PROVINCE_AND_CITY = 5;
	private final int REQUESTCODE_FOR_BIND_NEW_NUMBER = 6;
	private String mNickName;
	/**
	 * Sex code: 1 shows the male label and 2 the female label. fillDataToView overwrites this
	 * default from the user model.
	 */
	private int mSex = 1;
	/**
	 * The province and city codes are kept here so they can be forwarded to the editing screens
	 * and resent with every sex change.
	 */
	private String mSelectedProvinceCode;
	private String mSelectedCityCode;
	private DBAreaManager mAreaManager;
	/**
	 * Holds the latest decoded avatar. While it is non-null, fillDataToView does not load the
	 * remote icon. onDestroy recycles it.
	 */
	private Bitmap mImage;
	private UserModel mUserInfo;

	private CircleImageView mUserAvatarPhotoImageView;
	private TextView mUserNickNameTextView;
	private TextView mUserSexTextView;
	private TextView mUserAddressTextView;
	private TextView mUserBindMobileNumberTextView;

	/**
	 * Static because the static submitUserInfo sends it as the password field. It holds the value
	 * the most recent initView read from preferences.
	 */
	private static String mPassWord;
	private View mContentLayout;
	private TextView user_point_textview;
	private PreferencesManagerUtil manager;
	private TextView mUserWealthTextView;
	private String userPoint;
	private String userWealth;

	private final String TEMP_IMAGE_FILE = "photo";
	/**
	 * One file shared by four steps: the camera output, the gallery copy, and the editor's source
	 * and destination. onDestroy deletes it.
	 */
	private File mTempFile = new File(Constants.TT_TEMP + TEMP_IMAGE_FILE);
	private final int REQUEST_CODE_CAMERA = 10;
	private final int REQUEST_CODE_PHOTO_LIB = 11;
	private final int REQUEST_CODE_EDIT_IMAGE = 12;
	/**
	 * Bitmaps whose upload got a success response. setImageEditFromCameraAndLib skips the upload
	 * for a bitmap already in this set.
	 */
	private Set<Bitmap> mUploadedBitmaps = new HashSet<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_userinfo);
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		// The extra may be absent. A null model makes onCreate fetch the profile from the server
		// instead of filling the views at once.
		mUserInfo = (UserModel) mIntent.getSerializableExtra("user_info");
		userWealth = mIntent.getStringExtra("user_wealth");
		userPoint = mIntent.getStringExtra("user_point");
		initView();
		if (mUserInfo == null) {
			getMyInfo();
		} else {
			fillDataToView();
		}
		// Makes sure the temp file's parent directory exists, so the camera and the gallery copy
		// can write into it.
		createTempFile();
	}
	
	/**
	 * 初始化UI
	 */
	private void initView() {
		manager = new PreferencesManagerUtil(this);
		mAreaManager = DBAreaManager.getSharedInstance(this);
		mPassWord = manager.getUserPassword("");
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.edit_self_data_title));
		user_point_textview = (TextView) findViewById(R.id.user_point_textview);
		// When no model was passed, the honor score is filled in later by fillDataToView, after
		// getMyInfo succeeds.
		if (mUserInfo != null) {
			user_point_textview.setText(mUserInfo.getHonorScore() + "");
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		mContentLayout = findViewById(R.id.content_layout);
		// Kept hidden until fillDataToView makes it visible, so empty fields never show while the
		// profile is being fetched.
		mContentLayout.setVisibility(View.INVISIBLE);
		mUserAvatarPhotoImageView = (CircleImageView) findViewById(R.id.iv_update_user_avatar_headicon);
		mUserNickNameTextView = (TextView) findViewById(R.id.update_user_nickname_textview);
		mUserBindMobileNumberTextView = (TextView) findViewById(R.id.update_user_mobile_number_textview);
		mUserSexTextView = (TextView) findViewById(R.id.update_user_sex_textview);
		mUserAddressTextView = (TextView) findViewById(R.id.update_user_address_area_textview);
		mUserWealthTextView = (TextView) findViewById(R.id.user_wealth_textview);
		findViewById(R.id.update_user_avatar_photo_layout).setOnClickListener(this);
		findViewById(R.id.update_user_nickname_layout).setOnClickListener(this);
		findViewById(R.id.update_user_password_layout).setOnClickListener(this);
		findViewById(R.id.update_user_mobile_number_layout).setOnClickListener(this);
		findViewById(R.id.update_user_sex_layout).setOnClickListener(this);
		findViewById(R.id.update_user_address_area_layout).setOnClickListener(this);
	}

	private void createTempFile() {
		File photoDir = new File(mTempFile.getParent());
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.update_user_avatar_photo_layout:
			showImageSelection();
			break;
		case R.id.update_user_nickname_layout:
			// The nickname screen gets all four current profile values, not just the nickname.
			Intent mIntent = new Intent(this, UpdateNickNameActivity.class);
			mIntent.putExtra("user_nick_name", mNickName);
			mIntent.putExtra("user_sex_type", mSex);
			mIntent.putExtra("user_select_province_code", mSelectedProvinceCode);
			mIntent.putExtra("user_select_city_code", mSelectedCityCode);
			startActivityForResult(mIntent, REQUEST_CODE_CHANGE_NICKNAME);
			break;
		case R.id.update_user_password_layout:
			Intent changePwdIntent = new Intent(this, UpdatePassWordActivity.class);
			startActivityForResult(changePwdIntent, REQUEST_CODE_CHANGE_PASSWORD);
			break;
		case R.id.update_user_mobile_number_layout:
			Intent intent = new Intent(this, BindMobileActivity.class);
			intent.putExtra("update_bind_phone_number", Constants.userMobile);
			startActivityForResult(intent, REQUESTCODE_FOR_BIND_NEW_NUMBER);
			break;
		case R.id.update_user_sex_layout:
			showSexDialog();
			break;
		case R.id.update_user_address_area_layout:
			Intent intent5 = new Intent(this, UpdateProvinceActivity.class);
			intent5.putExtra("user_default_nick_name", mNickName);
			intent5.putExtra("user_default_sex_type", mSex);
			intent5.putExtra("user_default_province_code", mSelectedProvinceCode);
			intent5.putExtra("user_default_city_code", mSelectedCityCode);
			startActivityForResult(intent5, REQUESTCODE_CODE_CHANGE_PROVINCE_AND_CITY);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Each option updates mSex and the label at once, then posts the full profile. On failure only
	 * a toast and a log entry follow, and the label keeps the new choice.
	 */
	public void showSexDialog() {
		View dialogView = View.inflate(this,R.layout.sex_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog_custom);
		dialog.setContentView(dialogView);
		View  linSexMale= dialogView.findViewById(R.id.lin_sex_male);
		View linSexFemale = dialogView.findViewById(R.id.lin_sex_female);
		linSexMale.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mSex = 1;
				mUserSexTextView.setText(getString(R.string.male));
				// The server call takes the whole profile, so the current nickname and area codes
				// are sent together with the new sex.
				UpdateMyInfoActivity.submitUserInfo(mNickName, mSex,mSelectedProvinceCode, 
						mSelectedCityCode, new UpLoadUserInfoListener() {
					@Override
					public void onSuccess(JSONObject jsObject) {
						showToast(R.string.edit_self_data_update_success);
						PersonalActivity.reloadUserInfo(UpdateMyInfoActivity.this, true);
					}
					@Override
					public void onFailed(String errorStr) {
						LogUtil.e(TAG, "errorStr:" + errorStr);
						showToast(R.string.edit_self_data_update_failed);
					}
				});
				// The dialog closes right after the request is queued. The outcome arrives later
				// through the listener, which shows the toast.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		linSexFemale.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mSex = 2;
				mUserSexTextView.setText(getString(R.string.female));
				UpdateMyInfoActivity.submitUserInfo(mNickName, mSex,mSelectedProvinceCode, 
						mSelectedCityCode, new UpLoadUserInfoListener() {
					@Override
					public void onSuccess(JSONObject jsObject) {showToast(R.string.edit_self_data_update_success);
						PersonalActivity.reloadUserInfo(UpdateMyInfoActivity.this, true);
					}
					@Override
					public void onFailed(String errorStr) {LogUtil.e(TAG, "errorStr:" + errorStr);
						showToast(R.string.edit_self_data_update_failed);
					}
				});
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// Touching outside closes the dialog without changing anything.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Offers the two avatar sources. Each option starts its activity and then closes the dialog;
	 * the result comes back in onActivityResult.
	 */
	public void showImageSelection() {
		View dialogView = View.inflate(this, R.layout.avatr_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog_custom);
		dialog.setContentView(dialogView);
		View  mFromCamera= dialogView.findViewById(R.id.lin_from_camera);
		View mFromGallery = dialogView.findViewById(R.id.lin_from_gallery);
		mFromCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePortaitFromCamera();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		mFromGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePortaitFromLibray();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The path built here is the same as mTempFile. EXTRA_OUTPUT makes the camera write the full
	 * image to that file, so the camera branch of onActivityResult never reads the returned
	 * intent.
	 */
	private void takePortaitFromCamera() {
		File savedFile = new File(Constants.TT_TEMP + TEMP_IMAGE_FILE);
		File dir = savedFile.getParentFile();
		// getParentFile returns null for a path with no parent directory. In that case the camera
		// is not started.
		if (dir == null) {
			showToast(R.string.file_not_exists);
		} else {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Checked again after mkdirs, because creating the directory can fail; the toast then
			// names the missing path.
			if (!dir.exists()) {
				showToast(getString(R.string.specific_file_not_exists, dir.getAbsolutePath()));
			} else {
				Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				openCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savedFile));
				startActivityForResult(openCamera, REQUEST_CODE_CAMERA);
			}
		}
	}
	
	private void takePortaitFromLibray() {
		// The picker returns a content URI in the result intent, which setImageFromPhotoLibrary
		// decodes.
		Intent openAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbum.setType("image/*");
		startActivityForResult(openAlbum, REQUEST_CODE_PHOTO_LIB);
	}

	/**
	 * Requires a non-null mUserInfo. It copies the nickname and area codes into fields that later
	 * edits and submits rely on.
	 */
	private void fillDataToView() {
		LogUtil.d(TAG, "user info is " + mUserInfo);
		mContentLayout.setVisibility(View.VISIBLE);
		user_point_textview.setText(mUserInfo.getHonorScore() + "");
		mNickName = mUserInfo.getScreenName();
		mSelectedProvinceCode = mUserInfo.getProvinceCode();
		mSelectedCityCode = mUserInfo.getCityCode();
		// An absent or empty wealth extra hides the view. Otherwise the value is shown with the
		// currency unit appended.
		if (TextUtils.isEmpty(userWealth)) {
			mUserWealthTextView.setVisibility(View.GONE);
		} else {
			mUserWealthTextView.setText(userWealth + "元");
		}
		
		// A bitmap already chosen in this session takes priority over the remote icon.
		if (mImage == null) {
			// An empty or null icon URL falls back to the model's default icon URL.
			String imageUrlString = TextUtils.isEmpty(mUserInfo.getIconUrl())
					? mUserInfo.getDefaultIconUrl() : mUserInfo.getIconUrl();
			ImageLoader.getInstance().loadImage(imageUrlString, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						mUserAvatarPhotoImageView.setImageBitmap(loadedImage);
					}
				}
			});
		}
		mUserNickNameTextView.setText(mUserInfo.getScreenName());
		mUserBindMobileNumberTextView.setText(StringUtil
				.encryptMiddlePhoneNum(Constants.userMobile));
		// Any user who is not male is shown as female, with code 2.
		if (mUserInfo.isMale()) {
			mSex = 1;
			mUserSexTextView.setText(getString(R.string.male));
		} else {
			mSex = 2;
			mUserSexTextView.setText(getString(R.string.female));
		}
		
		// Both lookups return null for unknown codes, and null is turned into an empty string so
		// the length check works. For example, if the province is found but the city is not, city
		// becomes an empty string and the fixed placeholder text is shown.
		String city = getCityNameFromCityCode(mSelectedCityCode);
		if (TextUtils.isEmpty(city)) {
			city = "";
		}
		String province = getProvinceNameFromProvinceCode(mSelectedProvinceCode);
		if (TextUtils.isEmpty(province)) {
			province = "";
		}
		if (city.length() == 0 || province.length() == 0) {
			mUserAddressTextView.setText("未设置");
		} else {
			mUserAddressTextView.setText(getString(R.string.edit_self_data_address_and_area, 
					province, city));
		}
	}

	/**
	 * Returns null when the area table has no city for the code.
	 */
	private String getCityNameFromCityCode(String cityCode) {
		DBCityBean city = mAreaManager.getCityWithCityCode(cityCode);
		return (city != null) ? city.getCityName() : null;
	}

	private String getProvinceNameFromProvinceCode(String provinceCode) {
		DBProvinceBean province = mAreaManager.getProvinceWithProvinceCode(provinceCode);
		return (province != null) ? province.getProvinceName() : null;
	}
	
	public static void resetUserinfo(String nickName, int sex, String provinceCode, String cityCode) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHANGE_PASSWORD:
				// After a password change the user is logged out, and this screen returns
				// RESULT_OK to its caller and closes.
				MoreActivity.loginOut(this);
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case REQUEST_CODE_CHANGE_NICKNAME:
				if (data != null) {
					// The nickname comes from the child's result extra. It is null if the child
					// did not set that extra.
					mNickName = data.getStringExtra("nick_name_after_update");
					LogUtil.d(TAG, "after update:" + mNickName);
					mUserNickNameTextView.setText(mNickName);
					PersonalActivity.reloadUserInfo(this, true);
				}
				break;
			case REQUESTCODE_CODE_CHANGE_PROVINCE_AND_CITY:
				if (data != null) {
					// The names returned by the child are shown directly, while the codes are
					// stored for later submits.
					String mConfirmProvinceName = data.getStringExtra("confirm_province_name");
					String mConfirmCityName = data.getStringExtra("confirm_city_name");
					mSelectedProvinceCode = data.getStringExtra("confirm_province_code");
					mSelectedCityCode = data.getStringExtra("confirm_city_code");
					LogUtil.e(TAG, "mConfirmProvinceName:" + mConfirmProvinceName);
					LogUtil.e(TAG, "mConfirmCityName:" + mConfirmCityName);
					mUserAddressTextView.setText(getString(R.string.edit_self_data_address_and_area,
							mConfirmProvinceName, mConfirmCityName));
					PersonalActivity.reloadUserInfo(this, true);
				}
				break;
			case REQUESTCODE_FOR_BIND_NEW_NUMBER:
				// The new number is read from preferences with an empty default, not from the
				// result intent.
				mUserBindMobileNumberTextView.setText(StringUtil
						.encryptMiddlePhoneNum(manager.getUserMobile("")));
				break;
			case REQUEST_CODE_CAMERA:
				// The camera wrote into mTempFile. The editor reads that file and writes its
				// output back over it.
				Intent intent = new Intent(this, EditPortraitImageActivity.class);
				intent.putExtra("src_file_path", mTempFile.getAbsolutePath());
				intent.putExtra("dst_file_path", mTempFile.getAbsolutePath());
				startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE);
				overridePendingTransition(R.anim.push_down_in, android.R.anim.fade_out);
				break;
			case REQUEST_CODE_PHOTO_LIB:
				setImageFromPhotoLibrary(data);
				break;
			case REQUEST_CODE_EDIT_IMAGE:
				// Reached after the editor finishes, whether the image came from the camera or the
				// gallery.
				setImageEditFromCameraAndLib();
				break;
			}
		}
	}

	/**
	 * Decodes the edited temp file on a background thread, passing 500 by 500 to
	 * ImageUtils.decode. The loading indicator shown in onPreExecute is hidden in onPostExecute. A
	 * decode exception is caught and leaves a null result, which leads to a toast.
	 */
	private void setImageEditFromCameraAndLib() {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bmp = null;
				try {
					bmp = ImageUtils.decode(mTempFile.toString(), 500, 500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bmp;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				hideLoading();
				if (result == null) {
					showToast("读取图片失败！");
				} else {
					mImage = result;
					// A new bitmap is uploaded right away. The view is updated either way, before
					// the upload finishes.
					if (!mUploadedBitmaps.contains(mImage)) {
						uploadAvatarPhoto(mImage);
					}
					mUserAvatarPhotoImageView.setImageBitmap(mImage);
				}																	
			}	

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading(R.string.please_wait);
			}
		}.execute();
	}

	/**
	 * Decodes the picked URI in the background, then saves it as a PNG at quality 100 into
	 * mTempFile, so the editor can open it by file path. A null intent, a failed decode or a
	 * failed write returns null, and then a toast is shown and the editor is not opened.
	 */
	private void setImageFromPhotoLibrary(final Intent data) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (data != null) {
					Uri uri = data.getData();
					Bitmap tempBmp = ImageUtils.decodeFile(getBaseContext(), uri, 500, 500);
					if (tempBmp != null) {
						try {
							OutputStream outputStream = new FileOutputStream(mTempFile);
							tempBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
							outputStream.close();
							// The bitmap is returned only after the file write succeeds, because
							// the editor depends on that file.
							return tempBmp;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Bitmap tempBmp) {
				super.onPostExecute(tempBmp);
				hideLoading();
				if (tempBmp == null) {
					showToast("读取图片失败！");
				} else {
					Intent intent = new Intent(UpdateMyInfoActivity.this, EditPortraitImageActivity.class);
					intent.putExtra("src_file_path", mTempFile.getAbsolutePath());
					intent.putExtra("dst_file_path", mTempFile.getAbsolutePath());
					startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE);
					overridePendingTransition(R.anim.push_down_in, android.R.anim.fade_out);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading(R.string.please_wait);
			}
		}.execute();
	}

	/**
	 * Draws the whole source bitmap into a square target 72 dp on each side, stretching it to fit.
	 * For example, a 500 by 375 source rectangle is mapped onto the full square. The square is
	 * encoded as a JPEG at quality 100 and Base64, then posted with the customer id.
	 */
	private void uploadAvatarPhoto(final Bitmap bitmap) {
		try {
			Bitmap dstBmp = Bitmap.createBitmap(DensityUtil.dip2px(this, 72.0F),
					DensityUtil.dip2px(this, 72.0F),Bitmap.Config.ARGB_8888);
			LogUtil.e(TAG, "tempBitmap:" + DensityUtil.dip2px(this, 72.0F));
			Canvas canvas = new Canvas(dstBmp);
			// The only caller passes mImage as bitmap, so the drawn image and the source rectangle
			// come from the same bitmap.
			canvas.drawBitmap(mImage, new Rect(0, 0, bitmap.getWidth(),	bitmap.getHeight()), 
					new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight()), new Paint(Paint.ANTI_ALIAS_FLAG));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// The square is recycled once its bytes have been written to the stream.
			dstBmp.recycle();
			String files = Base64.encode(baos.toByteArray());
			JSONObject params = new JSONObject();
			params.put("customerid", Constants.user.getCustomerId());
			params.put("thumbtype", "2");
			params.put("thumbinfo", "5");
			params.put("files", files);
			ResponseClient.post("uploadfile", params, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							LogUtil.d(TAG, "onSuccess:" + response);
							// The bitmap is recorded only after a success response, so a failed
							// upload can be attempted again with the same bitmap.
							mUploadedBitmaps.add(bitmap);
							showToast(R.string.edit_self_data_upload_avatar_success);
							PersonalActivity.reloadUserInfo(UpdateMyInfoActivity.this, true);
						}
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							LogUtil.d(TAG, "onFailure errorResponse:"
									+ errorResponse);
							super.onFailure(e, errorResponse);
							showToast(R.string.edit_self_data_upload_avatar_failed);
						}

						@Override
						public void onStart() {
							super.onStart();
							// The loading indicator spans the request and is hidden in onFinish.
							showLoading(R.string.edit_self_data_uploading_avatar);
						}
						@Override
						public void onFinish() {
							super.onFinish();
							hideLoading();
						}
						@Override
						public void onFailure(Throwable error, String content) {
							LogUtil.d(TAG, "onFailure content:" + content);
							showToast(R.string.edit_self_data_upload_avatar_failed);
							super.onFailure(error, content);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the profile for Constants.user. A null parse result or an unsuccessful result shows
	 * a message and closes the screen. A transport failure only shows a toast, and the content
	 * stays hidden.
	 */
	private void getMyInfo() {
		Bundle params = new Bundle();
		params.putString("customerid", String.valueOf(Constants.user.getCustomerId()));
		ResponseClient.post("getcustomerinfo", params, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.d(TAG, "start");
						super.onStart();
						showLoading(R.string.loading_please_wait);
					}
					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.d("onSuccess:" + response);
						super.onSuccess(response);
						UserModelManager.Result result = new UserModelManager().parseJSON(response);
						if (result == null) {
							showToast("获取我的信息失败");
							finish();
						} else if (result.isSucceed()) {
							mUserInfo = result.getUser();
							// fillDataToView is what makes the content layout visible.
							fillDataToView();
						} else {
							showMsg(result.getNotice());
							finish();
						}
					}
					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						LogUtil.w("failure", errorResponse.toString());
						super.onFailure(e, errorResponse);
						showMsg(new ResponseStatus(errorResponse).getNotice());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showToast("获取我的信息失败");
					}
				});
	}

	/**
	 * Callback for submitUserInfo. onFailed gets either the server's notice text or the raw
	 * failure content.
	 */
	public static interface UpLoadUserInfoListener {
		void onSuccess(JSONObject jsObject);
		void onFailed(String errorStr);
	}

	/**
	 * Static, so other screens can call it. It posts the full profile of Constants.user with the
	 * stored password, and sends null area codes as empty strings. The listener may be null; when
	 * present, it is called before the parent handler method.
	 */
	public static void submitUserInfo(String mName,	int mSex, 
	    String mProvinceCode, String mCityCode, final UpLoadUserInfoListener listener){
		
		Bundle params = new Bundle();
		params.putString("customerid", String.valueOf(Constants.user.getCustomerId()));
		params.putString("password", mPassWord);
		params.putString("nickname", mName);
		params.putInt("sex", mSex);
		params.putString("provincecode", mProvinceCode == null ? "" : mProvinceCode);
		params.putString("citycode", mCityCode == null ? "" : mCityCode);
		
		ResponseClient.post("updatecustomerinfo", params, false,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
			  if(listener!=null){
				  listener.onSuccess(response);
			  }
			  super.onSuccess(response);
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if(listener!=null){
					// A failure with a JSON body is turned into the server's notice through
					// ResponseStatus.
					listener.onFailed(new ResponseStatus(errorResponse).getNotice());
				}
				super.onFailure(e, errorResponse);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if(listener!=null){
					listener.onFailed(content);
				}
				super.onFailure(error, content);
			};
		});
	}

	/**
	 * Frees the avatar bitmap and removes the shared temp file before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
		mTempFile.delete();
		super.onDestroy();
	}
	
}
