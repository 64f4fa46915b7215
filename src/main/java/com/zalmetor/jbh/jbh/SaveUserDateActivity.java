/*
 * Lets the signed-in user edit a nickname, car model and avatar. On start it posts the stored user
 * id to the user lookup endpoint and fills the form from the reply; only then does a background
 * thread fetch the avatar URL through the image loader. Saving posts the nickname and car id and,
 * when a new picture was picked or shot, uploads it as a JPEG file. A second watcher thread waits
 * until both replies are in, then asks mHandler to report the combined result. All UI updates go
 * through mHandler's message codes 0 to 4, and the threads are woken by notify calls after the
 * shared flags are set.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.myview.CircleImageView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用于添加车辆和照片以及保存对应的数据
 */
public class SaveUserDateActivity extends Activity implements OnClickListener {

	/**
	 * Form keys and endpoint suffixes with the same values as the literals sent by selectUserDate,
	 * updateUserDate and updateUserImage.
	 */
	private final static String PARAMS_1 = "myuser.uid";
	private final static String PARAMS_2 = "myuser.userName";
	private final static String PARAMS_3 = "myuser.carType.id";
	private final static String PARAMS_4 = "myuser.userImage";
	private final static String PARAMS_5 = "upload";
	private final static String SAVE_DATE_URL = "json_updateUser";
	private final static String SAVE_IMAGE = "json_addUserImage";
	private final static String USER_DATE_URL = "json_selectUserCarType";

	private LinearLayout mImageLL;//修改照片布局
	private LinearLayout mCarLL;//修改车辆布局的父布局
	private LinearLayout mCar;//修改车辆布局
	private TextView mImageSelect;//修改照片按钮
	private TextView mCarSelect;//修改车辆按钮
	private CircleImageView mImageView;//显示用户头像
    private TextView mTextView;//显示车型
    private EditText mEditText;//显示昵称
    /**
     * Set to 1 once the user lookup has answered, whether it succeeded or failed; the avatar
     * thread waits while it is 0.
     */
    private int flag = 0;//标志用户信息是否存在
    
    /**
     * The launching intent; onResume reads a chosen car from it, and the car row click reuses it
     * to open the car type screen.
     */
    private Intent mIntent;
    
    private LinearLayout loadLL;//加载框
    
    /**
     * 0 means no car is set yet; handleMessage code 0 copies the server's car only while this is
     * still 0, so a car already chosen is kept.
     */
    private int carID = 0;//车id

	private DisplayImageOptions options;
	private AsyncHttpClient mClient ;
	
	/**
	 * Avatar watcher, started once in initView and woken through loading().
	 */
	private LoadHeadImage loadHeadImage;
	/**
	 * Save watcher, replaced by a new instance on every save click.
	 */
	private uploadImage mUploadImage;
	
	/**
	 * Avatar URL from the lookup reply, read by the avatar thread after flag becomes 1.
	 */
	private String imageUrl;
	
	private final static int REQUEST_CODE_PICK_IMAGE = 1;//选择图片
	private final static int REQUEST_CODE_CAPTURE_CAMEIA = 0;//拍摄
	private PopupWindow popupWindow;//用于显示选择图片的框
	private TextView camera;
	private TextView picture;
	private TextView dismiss;
	private LinearLayout selectPhotoView;
	private LayoutInflater inflater;//文件到视图的转换
	
	private File headImageFile;//添加上传的头像文件
	/**
	 * headImage holds a picture the user picked or shot, and oldHeadImage the downloaded one;
	 * updateUserImage uploads only when headImage is set and differs from oldHeadImage.
	 */
	private Bitmap headImage = null;//获得的头像
	private Bitmap oldHeadImage = null;//原本的头像
	
	/**
	 * isDate and isImage record whether each save succeeded; isDateLoad and isImageload record
	 * only that its reply, or a skip, has happened, which is what the save watcher waits on.
	 */
	private boolean isDate = false;//用户昵称
	private boolean isImage = false;//用户头像
	private boolean isDateLoad = false;
	private boolean isImageload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_user_date);
		initView();
	}

	private void initView() {
		
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.save_user_head);
		TextView headTitle = (TextView) mLinearLayout.findViewById(R.id.head_title);
		headTitle.setText("个人信息管理");
		LinearLayout back = (LinearLayout) mLinearLayout.findViewById(R.id.head_back);
		back.setOnClickListener(this);
		TextView dismiss = (TextView) mLinearLayout.findViewById(R.id.head_dismiss);
		dismiss.setText("保存");
		// The header's right button acts as the save button and is handled in onClick's
		// head_dismiss case.
		dismiss.setOnClickListener(this);
		
		//加载框的布局
		loadLL = (LinearLayout) findViewById(R.id.save_user_loading);
		//修改照片的按钮
		mImageSelect = (TextView) findViewById(R.id.save_user_image_select);
		mImageSelect.setOnClickListener(this);
		//修改车辆的按钮
		mCarSelect = (TextView) findViewById(R.id.save_user_car_select);
		mCarSelect.setOnClickListener(this);
		//修改照片的布局
		mImageLL = (LinearLayout) findViewById(R.id.save_user_image_ll);
		// The whole photo row and the car row are clickable: one opens the photo chooser popup,
		// the other the car type screen.
		mImageLL.setOnClickListener(this);
		//修改车辆的父布局
		mCarLL = (LinearLayout) findViewById(R.id.save_user_car_ll);
		//修改车辆的布局
		mCar = (LinearLayout) findViewById(R.id.save_user_car);
		mCar.setOnClickListener(this);
		//显示用户头像
		mImageView = (CircleImageView) findViewById(R.id.save_user_image);
		//显示用户车型
		mTextView = (TextView) findViewById(R.id.save_user_car_name);
		//显示用户昵称
		mEditText = (EditText) findViewById(R.id.save_user_name);
		
		// One client serves the lookup and both save requests.
		mClient = new AsyncHttpClient();
		options = DisplayImageOptionCreate.create(this);
		
		loadHeadImage = new LoadHeadImage();
		// Started before the lookup so it is already waiting; it blocks while flag is 0, so
		// starting early is harmless.
		new Thread(loadHeadImage).start();
		
		//获得用户数据
		selectUserDate();
		
		//图片选择布局的UI设置
		inflater = LayoutInflater.from(this);
		// The chooser view is inflated once here and reused by every popup built in
		// initPopupWindow.
		selectPhotoView = (LinearLayout) inflater.inflate(R.layout.select_photo_view, null);
		camera = (TextView) selectPhotoView.findViewById(R.id.select_photo_view_camera);
		picture = (TextView) selectPhotoView.findViewById(R.id.select_photo_view_picture);
		this.dismiss = (TextView) selectPhotoView.findViewById(R.id.select_photo_view_dismiss);
		
		mIntent = getIntent();
	}

	/**
	 * 用于获取用户的数据
	 */
	private void selectUserDate() {
		// A missing stored id is sent as the text "null".
		String mId = getSharedPreferences("message", MODE_PRIVATE).getString("userId", "null");
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl() + "json_selectUserCarType";
		RequestParams params = new RequestParams();
		params.put("myuser.uid", mId);
		mClient.post(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Any missing key throws JSONException, which is routed to onFailure below.
					imageUrl = response.getString("userImage");
					String userName = response.getString("userName");
					JSONObject carType = response.getJSONObject("carType");
					String modelName = carType.getString("modelName");
					int carID = carType.getInt("id");
					
					// The values travel by message so the form is filled on the main thread in
					// handleMessage code 0.
					Message message = Message.obtain();
					message.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("userImage", imageUrl);
					bundle.putString("userName", userName);
					bundle.putString("modelName", modelName);
					bundle.putInt("carID", carID);
					message.setData(bundle);
					mHandler.sendMessage(message);
					flag = 1;
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Passing the parse error to onFailure releases the avatar thread and hides
					// the loading view, the same as a failed request.
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// An incomplete record or no answer (e.g. no network) still ends the avatar
				// thread's wait and the loading.
				flag = 1;
				loadHeadImage.loading();
				loadLL.setVisibility(View.GONE);
			}
			
		});
	}
	
	/**
	 * Runs on the main thread: 0 fills the form, 1 shows the downloaded avatar, 2 and 3 wake the
	 * save watcher after the nickname or picture reply, and 4 shows the combined save result.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				String userName;
				String modelName;
				int carID;
				 userName = bundle.getString("userName");
				 modelName = bundle.getString("modelName");
				 carID = bundle.getInt("carID");
				 // Keeps a car that was already set, for example by onResume from the car picker's
				 // extras.
				 if(SaveUserDateActivity.this.carID == 0){
					 SaveUserDateActivity.this.carID = carID;
					 mTextView.setText(modelName);
				 }
				 mEditText.setText(userName);
				 // Wakes the avatar thread so it rechecks flag and starts the download.
				 loadHeadImage.loading();
				 loadLL.setVisibility(View.GONE);
				break;
			case 1:
				 Bitmap bitmap = (Bitmap) msg.obj;
				 // Kept so updateUserImage can tell the untouched avatar from a new one.
				 oldHeadImage = bitmap;
				 mImageView.setImageBitmap(bitmap);
				 break;
			case 2:
				// Both replies only wake the watcher; it decides from isDateLoad and isImageload
				// whether to report.
				mUploadImage.loading();
				break;
			case 3:
				mUploadImage.loading();
				break;
			case 4:
				// Success needs both flags; a skipped upload already set isImage to true.
				if(isImage && isDate){
					Toast.makeText(SaveUserDateActivity.this, "修改成功！", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(SaveUserDateActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
				}
				loadLL.setVisibility(View.GONE);
				break;
			}
		}
		
	};
	
	
	/**
	 * 下载图片并显示在ImageView中
	 */
	private class LoadHeadImage implements Runnable{

		/**
		 * Runs once: it waits for the lookup, starts one download and ends; an interrupt ends it
		 * without loading.
		 */
		@Override
		public void run() {
			try {
				watching();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Called from the main thread; it must hold this object's monitor to notify, which is why
		 * it is synchronized with watching().
		 */
		public synchronized void loading(){
			notify();
		}
		
		/**
		 * wait() releases the monitor so loading() can enter; the loop makes an early or spurious
		 * wake-up wait again.
		 */
		public synchronized void watching() throws InterruptedException{
			//等待用户数据加载完成
			while(flag == 0){
				wait();
			}
			//下载图片
			ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The bitmap is passed to mHandler so the view is set in handleMessage rather
					// than in this listener.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = loadedImage;
					mHandler.sendMessage(message);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}
	
	/**
	 * A single click handler for the header, the tab buttons, the two rows and the popup's three
	 * buttons, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tabs: showing one panel hides the other and swaps the two buttons' text and background
		// colors.
		case R.id.save_user_image_select:
			//显示修改照片的布局
			mImageLL.setVisibility(View.VISIBLE);
			//隐藏修改车辆的布局
			mCarLL.setVisibility(View.GONE);
			//更改按钮的背景颜色和字体的颜色
			mImageSelect.setTextColor(getResources().getColor(R.color.white));
			mImageSelect.setBackgroundColor(getResources().getColor(R.color.l_black));
			mCarSelect.setTextColor(getResources().getColor(R.color.m_black));
			mCarSelect.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.save_user_car_select:
			//隐藏修改照片的布局
			mImageLL.setVisibility(View.GONE);
			//显示修改车辆的布局
			mCarLL.setVisibility(View.VISIBLE);
			//更改按钮的背景颜色和字体颜色
			mImageSelect.setTextColor(getResources().getColor(R.color.m_black));
			mImageSelect.setBackgroundColor(getResources().getColor(R.color.white));
			mCarSelect.setTextColor(getResources().getColor(R.color.white));
			mCarSelect.setBackgroundColor(getResources().getColor(R.color.l_black));
			break;
		case R.id.save_user_image_ll:
			//获取图片
			initPopupWindow();
			break;
		case R.id.save_user_car:
			//跳转到车类型选择界面
			mIntent.setClass(this, SelectCarTypeActivity.class);
			mIntent.putExtra("activity", "SaveUserDateActivity");
			startActivity(mIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.head_back:
			finish();
			break;
		case R.id.head_dismiss:
			//保存用户信息
			loadLL.setVisibility(View.VISIBLE);
			// All four flags are cleared before the watcher starts, so results from an earlier
			// save cannot satisfy it.
			isDate = isImage = isDateLoad = isImageload = false;
			mUploadImage = new uploadImage();
			// The watcher starts before the requests; it checks the flags before waiting, so a
			// reply that arrives first is not missed.
			new Thread(mUploadImage).start();
			updateUserDate();
			// Runs after updateUserDate; when no upload is needed it marks the picture done at
			// once, and the nickname reply's code 2 then wakes the watcher.
			updateUserImage();
			break;
		case R.id.select_photo_view_camera:
			getImageFromCamera();
			break;
		case R.id.select_photo_view_picture:
			getImageFromAlbum();
			break;
		case R.id.select_photo_view_dismiss:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存文字信息
	 */
	private void updateUserDate() {
		// Sends uid, the edited nickname and carID, which is still 0 if no car was ever set.
		String mId = getSharedPreferences("message", MODE_PRIVATE).getString("userId", "null");
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl() + "json_updateUser";
		RequestParams params = new RequestParams();
		params.put("myuser.uid", mId);
		String userName = mEditText.getText().toString();
		params.put("myuser.userName", userName);
		params.put("myuser.carType.id", carID);
		mClient.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Only a plain-text body exactly equal to "true" marks the nickname saved; in
				// every case isDateLoad is set before code 2 wakes the watcher.
				if("true".equals(responseString)){
					isDate = true;
				}
				isDateLoad = true;
				Message message = Message.obtain();
				message.what = 2;
				mHandler.sendMessage(message);
			}
			
			// Any other answer, or none (no network), is a refusal that still arrived.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				onFailure(statusCode, headers, (String) null, null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, (String) null, throwable);
			}
			
		});
	}
	
	/**
	 * 保存头像信息
	 */
	private void updateUserImage() {
		// Either branch ends with isImageload set, directly or in a reply callback, which the save
		// watcher needs before it can report.
		if(headImage != null && !headImage.equals(oldHeadImage)){
			try {
				String mId = getSharedPreferences("message", MODE_PRIVATE).getString("userId", "null");
				PublicDateActivity date = (PublicDateActivity) getApplication();
				String url = date.getInterfaceUrl() + "json_addUserImage";
				RequestParams params = new RequestParams();
				params.put("myuser.uid", mId);
				// The picture is written to one fixed file path, overwritten on each save, and
				// sent as the multipart field "upload".
				headImageFile = saveBitmapFile(headImage);
				Toast.makeText(this, headImageFile.getPath(),Toast.LENGTH_LONG).show();
				// RequestParams.put with a File throws FileNotFoundException when the file is
				// absent, as it is after saveBitmapFile deletes it.
				params.put("upload", headImageFile);
				mClient.post(url, params, new JsonHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if("true".equals(responseString)){
							isImage = true;
						}
						isImageload = true;
						Message message = Message.obtain();
						message.what = 3;
						mHandler.sendMessage(message);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						onFailure(statusCode, headers, (String) null, null);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, (String) null, throwable);
					}
					
				});
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Nothing was sent, so the picture is not saved; the date response wakes the watcher.
				isImageload = true;
			}
		}else{
			// Nothing to upload counts as a saved picture, so only the nickname reply decides the
			// result.
			isImage=true;
			isImageload=true;
		}
	}

	/**
	 * 功能：popupwindow初始化
	 */
	private void initPopupWindow() {
		// Listeners are set on the shared chooser views each time; their clicks land in onClick's
		// select_photo_view cases.
		camera.setOnClickListener(this);
		picture.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		// Each open builds a new focusable window around the same inflated view, shown at the
		// screen bottom through mCarSelect's window.
		popupWindow = new PopupWindow(selectPhotoView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// ColorDrawable(0) is fully transparent.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(mCarSelect, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
	}
	
	/**
	 * 获取本地的相册路径，并返回选择的照片URI
	 */
	protected void getImageFromAlbum(){
		// Accepts any image type; the result comes back to onActivityResult with
		// REQUEST_CODE_PICK_IMAGE.
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setType("image/*");
		startActivityForResult(getImage, REQUEST_CODE_PICK_IMAGE);
	}
	/**
	 * 摄像头拍摄以后返回拍摄的照片URI
	 */
	protected void getImageFromCamera(){
		//判断sdcard是否存在
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without an output location, the capture result carries a small bitmap under the
			// "data" extra, which onActivityResult reads.
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		}else{
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * 返回部分共通代码的概述：
	 * 1、各结果码通过常量表示
	 * 2、一个返回传递URI和BITMAP
	 * 3、直接接受BITMAP时该BITMAP可能为缩略图
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从相册返回的数据
		if(requestCode == REQUEST_CODE_PICK_IMAGE){
			// A pick that returns no data changes nothing.
			if(data != null){
				//得到图片URI
				Uri uri = data.getData();
				//当选择的图片不再指定的URI时
				if(uri == null){
					//使用这种方法获取的图片是经过压缩的
					Bundle bundle = data.getExtras();
					if(bundle != null){
						Bitmap photo = (Bitmap) bundle.get("data");
						//设置imageview的图片为所选择的图片
						mImageView.setImageBitmap(photo);
						headImage = photo;
					}
				}else{
					//当图片得指定URI时，所选择图片未经压缩
					try (InputStream in = getContentResolver().openInputStream(uri)) {
						// The stream is closed by try-with-resources after decoding; a failed open
						// leaves headImage unchanged.
						Bitmap photo = BitmapFactory.decodeStream(in);
						//设置imageview的图片为所选择的图片
						mImageView.setImageBitmap(photo);
						headImage = photo;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
			Toast.makeText(getApplicationContext(), "REQUEST_CODE_CAPTURE_CAMEIA", Toast.LENGTH_LONG).show();
			// A camera result is accepted only as a "data" bitmap extra; a returned URI is
			// reported as a failure.
			if(data == null){
				return;
			}
			Uri uri = data.getData();
			if(uri == null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					Bitmap photo = (Bitmap) bundle.get("data");
					// Scaled down toward 100x100 by compressBitmap; caculateInSampleSize shows how
					// the factor is chosen.
					photo = compressBitmap(photo, 100, 100);
					//设置imageview的图片为所选择的图片
					mImageView.setImageBitmap(photo);
					headImage = photo;
				}else{
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to a fixed path and returns that File; each call
	 * replaces the previous file.
	 */
	public File saveBitmapFile(Bitmap bitmap) {
		String outputFile = "/sdcard/DCIM/Camera/myimage.jpg";
		File file = new File(outputFile);
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
			//将图片压缩到流中
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		
		// If writing failed the file is deleted, so no partial picture is uploaded.
		return file;
	}

	/**
	 * 合成路径
	 * @return sd卡路径
	 */
	public String getSDPath() {
		// Returns the external storage root as a path string when the storage state is mounted.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}

		return sdDir.toString();
	}
	
	/**
	 * Re-encodes the bitmap as lossless PNG bytes so the byte-array overload can read its size and
	 * decode a subsampled copy; an IOException keeps the original.
	 */
	private Bitmap compressBitmap(Bitmap bitmap, int reqsW, int reqsH) {
		Bitmap bitmap1 = bitmap;
		
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bts = baos.toByteArray();
			
			bitmap1 = compressBitmap(bts, reqsW, reqsH);
			
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap1 = bitmap;
		}
		
		return bitmap1;
	}

	/**
	 * Decodes the same bytes twice: a bounds-only pass fills outWidth and outHeight, then the real
	 * decode uses the computed inSampleSize.
	 */
	private Bitmap compressBitmap(byte[] bts, int reqsW, int reqsH) {
		//压缩比例
		Options options = new Options();
		//只读取图片尺寸，不加载图片
		options.inJustDecodeBounds = true;
		//获取bitmap的原始大小
		BitmapFactory.decodeByteArray(bts, 0, bts.length, options);
		options.inSampleSize = caculateInSampleSize(options, reqsW, reqsH);
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeByteArray(bts, 0, bts.length, options);
	}

	/**
	 * 计算bitmap的原始尺寸里需要的压缩尺寸的比例
	 * @param options BitmapFactory.Options
	 * @param rqsW required width
	 * @param rqsH required height
	 * @return 比例
	 */
	private int caculateInSampleSize(Options options, int rqsW, int rqsH) {
		//原始尺寸
		int height = options.outHeight;
		int width = options.outWidth;
		// Example: a 320x240 thumbnail with 100x100 requested gives heightRatio round(2.4)=2 and
		// widthRatio round(3.2)=3; the smaller one, 2, is used, so the decode is about 160x120.
		int inSampleSize = 1;
		
		// A zero target dimension means no scaling and also avoids dividing by zero.
		if(rqsW == 0 || rqsH == 0){
			return inSampleSize;
		}else{
			// An image that is not larger than the target in either dimension keeps factor 1.
			if(height > rqsH || width > rqsW){
				//比例
				int heightRatio = Math.round((float)height/(float)rqsH);
				int widthRatio = Math.round((float)width/(float)rqsW);
				
				inSampleSize = heightRatio<widthRatio?heightRatio:widthRatio;
			}
		}
		return inSampleSize;
	}

	@Override
	protected void onResume() {
		// Both a non-zero id and a name are needed; the long id is narrowed to int for carID.
		long ctid = mIntent.getLongExtra("carId", 0);
		String ctname = mIntent.getStringExtra("carName");
		if(ctid != 0 && ctname != null){
			carID = (int) ctid;
			mTextView.setText(ctname);
		}
		super.onResume();
	}
	
	/**
	 * 等待昵称和头像都保存完成后通知界面
	 */
	private class uploadImage implements Runnable{

		/**
		 * Runs once per save: it waits until both replies are accounted for, then posts code 4.
		 */
		@Override
		public void run() {
			try {
				watching();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		public synchronized void loading(){
			notify();
		}
		
		public synchronized void watching() throws InterruptedException{
			// Each wake-up from codes 2 and 3 rechecks both flags; waiting stops only when both
			// are true.
			while(isDateLoad==false || isImageload==false){
				wait();
			}
			Message message = Message.obtain();
			message.what = 4;
			mHandler.sendMessage(message);
		}
		
	}
	
}
