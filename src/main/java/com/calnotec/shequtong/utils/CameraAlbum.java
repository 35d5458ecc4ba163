/*
 * Starts camera, album, multi-picker and crop screens from an Activity or a Fragment and turns
 * their results into a file, path, Uri, Bitmap or list. The launch methods record in fields
 * whether and how to crop, and capture methods first create a temp file whose Uri is passed as the
 * output. The host must forward its onActivityResult here; that method reads the stored flags to
 * decide whether to start a crop step or just record the result, and a crop then comes back under
 * CROP_PHOTO_CODE. Results are read afterwards through the getters.
 */
package com.calnotec.shequtong.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 相机，相册接口
 */
public class CameraAlbum {
	
	/**
	 * Taken at construction; for a Fragment it is getActivity() at that moment.
	 */
	private Context context;
	
	public static final String ERROR_INFO = "获取图片失败";
	
	public static final String EXTRA_KEY_PHOTO_URL = "extra_key_photo_url";
	
	/**
	 * 相机返回码
	 */
	public static final int CAMERA_PHOTO_CODE = 104;
	
	/**
	 * 相册返回码
	 */
	public static final int ALBUM_PHOTO_CODE = 105;
	
	public static final int ALBUM_MULTI_CHOICE = 106;
	
	/**
	 * 裁剪返回码
	 */
	public static final int CROP_PHOTO_CODE = 107;
	
	private static final String MULTI_ALBUM_ACTION = "com.shequtong.album.list";
	/**
	 * 相机相册选择的临时文件
	 */
	private File mTempFile;
	
	/**
	 * 获取多张图片的list
	 */
	private List<String> mList = null;
	
	/**
	 * 临时文件的路径
	 */
	private String mPath;
	
	/**
	 * 临时文件的Uri
	 */
	private Uri mUri;
	
	/**
	 * Width and height in pixels the system crop is asked for, with a 1:1 aspect, so crops come
	 * out 400 by 400.
	 */
	private int outputX = 400;
	
	private int outputY = 400;
	
	private Activity mActivity = null;
	
	/**
	 * When set, every request is started from the Fragment so that its onActivityResult gets the
	 * result; otherwise from mActivity.
	 */
	private Fragment mFragment = null;
	/**
	 * 调用相机方法时，是否需要裁剪
	 */
	private boolean mIsCameraCrop = false;
	
	/**
	 * 调用相册方法时,是否需要裁剪
	 */
	private boolean mIsAlbumCrop = false;
	
	/**
	 * 相机是否调用我们自己的Activity
	 */
	private boolean mIsCameraCropType = false;
	
	/**
	 * 相册是否调用我们自己的Activity
	 */
	private boolean mIsAlbumCropType = false;
	
	/**
	 * Passed to the custom crop screen as "fixed"; set only by the three-argument camera and album
	 * methods.
	 */
	private boolean mFixedRatio = false;
	
	/**
	 * Used only by gallery; stays 0 unless the two-argument constructor set it.
	 */
	private int mRequestCode;
	
	/**
	 * 默认选择图片请求码
	 * @param activity
	 */
	public CameraAlbum(Activity activity) {
		this.mActivity = activity;
		this.context = activity;
	}
	
	public CameraAlbum(Activity activity, int requestCode) {
		this.mRequestCode = requestCode;
		this.mActivity = activity;
		this.context = activity;
	}
	
	public CameraAlbum(Fragment fragment) {
		this.mFragment = fragment;
		this.context = fragment.getActivity();
	}
	
	/**
	 * 相机
	 */
	public void camera() {
		// Leaves the crop flags as earlier calls set them, so onActivityResult may still start a
		// crop.
		setTempFile();
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to the temp file instead of returning it in data, which is
		// why the result handling reads mTempFile.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		sendActivity(cameraIntent, CAMERA_PHOTO_CODE);
	}
	
	/**
	 * 相机(系统)
	 * @param isCrop true 裁剪，false不裁剪
	 */
	public void camera(boolean isCrop) {
		this.mIsCameraCrop = isCrop;
		setTempFile();
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// 在onActivityResult中,如果没有data返回的话,就看intent中有没有set output字段
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		sendActivity(cameraIntent, CAMERA_PHOTO_CODE);
	}
	
	/**
	 * 相机(自定义)
	 * @param isCrop true 裁剪，false不裁剪
	 * @param type true 自己的，false是系统的
	 */
	public void camera(boolean isCrop, boolean type, boolean fixedRatio) {
		this.mIsCameraCrop = isCrop;
		this.mIsCameraCropType = type;
		this.mFixedRatio = fixedRatio;
		
		setTempFile();
		
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// 在onActivityResult中,如果没有data返回的话,就看intent中有没有set output字段
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		sendActivity(cameraIntent, CAMERA_PHOTO_CODE);
	}
	
	/**
	 * 相册
	 */
	public void album() {
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        albumIntent.setType("image/*");
        sendActivity(albumIntent, ALBUM_PHOTO_CODE);
	}
	
	/**
	 * 相册(系统)
	 * @param isCrop true需要裁剪，false不需要裁剪
	 */
	public void album(boolean isCrop) {
		this.mIsAlbumCrop = isCrop;
		Intent albumIntent = new Intent(Intent.ACTION_PICK);
		albumIntent.setType("image/*");
		// The picker is asked to crop itself and the request goes out as CROP_PHOTO_CODE, so the
		// ALBUM_PHOTO_CODE branch never sees it and mIsAlbumCrop isn't read; the crop is written
		// to the new temp file given as output.
		albumIntent.putExtra("crop", "true");
		// 设定宽高比例
		albumIntent.putExtra("aspectX", 1);
		albumIntent.putExtra("aspectY", 1);
		// 设定裁剪图片宽高
		albumIntent.putExtra("outputX", outputX);
		albumIntent.putExtra("outputY", outputY);
		albumIntent.putExtra("scale", true);
		albumIntent.putExtra("return-data", false);
		setTempFile();    
		albumIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        albumIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        albumIntent.putExtra("noFaceDetection", true); // no face detection
        sendActivity(albumIntent, CROP_PHOTO_CODE);
	}
	
	/**
	 * 相册(自定义)
	 * @param isCrop true需要裁剪，false不需要裁剪
	 * @param type true 自己的，false是系统的
	 */
	public void album(boolean isCrop, boolean type, boolean fixedRatio) {
		this.mIsAlbumCrop = isCrop;
		this.mIsAlbumCropType = type;
		this.mFixedRatio = fixedRatio;
		
		Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        albumIntent.setType("image/*");
        sendActivity(albumIntent, ALBUM_PHOTO_CODE);
	}
	
	/**
	 * 自定义相册裁剪
	 * @param data
	 * @param fixedRatio
	 */
	public void myAlbumCrop(Intent data, boolean fixedRatio) {
		// Prefers the picked content Uri and also sends the resolved path; with no Uri it sends
		// the path alone, and with no path, null data or any exception it only shows ERROR_INFO.
		if (data != null) {
			try {
				String url = getPhotoUrl(context, data);
				mUri = data.getData();
				if (mUri != null) {
					Intent i = new Intent("com.shequtong.crop.view");
					i.putExtra("image_uri", mUri);
					i.putExtra("image_path", url);
					i.putExtra("fixed", fixedRatio);
					sendActivity(i, CROP_PHOTO_CODE);
				} else {
					if (!Tools.isEmpty(url)) {
						Intent i = new Intent("com.shequtong.crop.view");
						i.putExtra("image_path", url);
						i.putExtra("fixed", fixedRatio);
						sendActivity(i, CROP_PHOTO_CODE);
					} else {
						Toast.makeText(context, ERROR_INFO, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(context, ERROR_INFO, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, ERROR_INFO, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 获取多张图片
	 */
	public void albumMultiChoice() {
		Intent in = new Intent(MULTI_ALBUM_ACTION);
		// Empty default directory and no EXTRA_MAX extra.
		in.putExtra("extra_key_default_dir", "");
		sendActivity(in, ALBUM_MULTI_CHOICE);
	}
	
	public void albumMultiChoice(String defaultImgDirPath, int source) {
		Intent in = new Intent(MULTI_ALBUM_ACTION);
		in.putExtra("extra_key_default_dir", defaultImgDirPath);
		// The cap is fixed at 9 here; albumMultiChoice(int) lets the caller choose it.
		in.putExtra("EXTRA_MAX", 9);
		in.putExtra("extra_key_source", source);
		sendActivity(in, ALBUM_MULTI_CHOICE);
	}
	
	public void albumMultiChoice(int maxNum) {
		Intent in = new Intent(MULTI_ALBUM_ACTION);
		in.putExtra("EXTRA_MAX", maxNum);
		sendActivity(in, ALBUM_MULTI_CHOICE);
	}
	
	/**
	 * 图库:取得手机中的所有图片
	 */
	public void gallery() {
		Intent galleryIntent = new Intent(
				Intent.ACTION_GET_CONTENT);
		galleryIntent
				.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		galleryIntent.setType("image/*");
		// onActivityResult handles this code only if it equals one of the constants above; with
		// the default 0 the caller handles the result itself.
		sendActivity(galleryIntent, mRequestCode);
	}
	
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results change nothing, so the getters still reflect the previous
		// result, if any.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_PHOTO_CODE) {
				if (mIsCameraCrop) {
					if (mIsCameraCropType) {
						myCropImageUri(mFixedRatio);
					} else {
						cropImageUri();
					}
				} else {
					cameraImage();
				}
			} else if (requestCode == ALBUM_PHOTO_CODE) {
				if (mIsAlbumCrop) {
					if (mIsAlbumCropType) {
						myAlbumCrop(data, mFixedRatio);
					} else {
						cropImageUri(data);
					}
				} else {
					albumImage(data);
				}
			} else if (requestCode == ALBUM_MULTI_CHOICE) {
				// Replaces any earlier selection with the picker's "list" extra.
				mList = data.getStringArrayListExtra("list");		
			} else if (requestCode == CROP_PHOTO_CODE) {
				// Only the custom crop screen returns crop_uri and crop_path; the system crop
				// already wrote to mUri and mTempFile, so nothing is read for it.
				if (mIsCameraCropType || mIsAlbumCropType) {
					mUri = (Uri) data.getParcelableExtra("crop_uri");
					mPath = data.getStringExtra("crop_path");					
					mTempFile = new File(mPath);
				}
			}
		}
	}
	
	public File getFile() {
		if (mTempFile != null && mTempFile.exists()) {
			return mTempFile;
		} else {
			return null;
		}		
	}
	
	public String getPath() {
		if (mTempFile != null && mTempFile.exists()) {
			return mTempFile.getAbsolutePath();
		} else {
			return null;
		}
	}
	
	/**
	 * A file Uri is returned only if its file exists; a content Uri, such as one from an album
	 * pick, is returned without that check.
	 */
	public Uri getUri() {
		Uri uri = null;
		if (mUri != null) {
			File file = new File(mUri.getPath());
			if (file.exists() || ContentResolver.SCHEME_CONTENT.equals(mUri.getScheme())) {
				uri = mUri;
			}						
		}
		return uri;
	}
	/**
	 * 获取多张图片的地址
	 * @return
	 */
	public List<String> getList() {			
		return mList;
	}
	
	/**
	 * 获取bitmap
	 * @return
	 */
	public Bitmap getBitmap() {
		// Decodes the full image behind mUri at its stored size; any exception gives null.
		Bitmap bitmap = null;
		try {
			InputStream is = context.getContentResolver()
					.openInputStream(mUri);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private void setTempFile() {
		// Each call makes a new temp file and points mUri at it, replacing the previous result.
		this.mTempFile = FileUtil.cameraImageFile();
		mUri = Uri.fromFile(this.mTempFile);
	}
	
	private void sendActivity(Intent intent, int requestCode) {
		if (mFragment != null) {
			mFragment.startActivityForResult(intent, requestCode);
		} else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Asks UriUtil.selectImage first and falls back to UriUtil.getPath; gives "" when data or its
	 * Uri is null.
	 */
	public static String getPhotoUrl(Context context, Intent data) {
		String path = "";
		if (data != null) {
	    	Uri uri = data.getData();
	    	if (uri != null) {
	    		path = UriUtil.selectImage(context, data);
	            if (Tools.isEmpty(path)) {
	            	path = UriUtil.getPath(context, uri);
	            }
	    	}
		}
		return path;
	}
	/**
	 * 获取相册图片之后裁剪
	 * @param data
	 */
	private void cropImageUri(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			// The picked photo stays as it is; the crop goes to a new temp file.
			setTempFile();
			cropImageUri(uri);
		}
	}
	
	/**
	 * 相机图片之后裁剪
	 */
	private void cropImageUri() {
		// The crop input is the camera's temp file, the same file mUri names as the crop output.
		if (mTempFile != null) {
			Uri uri = Uri.fromFile(mTempFile);
			cropImageUri(uri);
		}
	}
	
	/**
	 * 我们自己的裁剪
	 * @param fixedRatio 裁剪框大小是否固定
	 */
	private void myCropImageUri(boolean fixedRatio) {
		// Sends only the photo's path; the custom screen's result arrives under CROP_PHOTO_CODE.
		if (mTempFile != null) {
			try {
		    	String path = mTempFile.getPath();
		    	Intent i = new Intent("com.shequtong.crop.view");
		    	i.putExtra("image_path", path);
		    	i.putExtra("fixed", fixedRatio);
		    	sendActivity(i, CROP_PHOTO_CODE);
		    } catch (Exception e) {
		        Toast.makeText(context, ERROR_INFO, Toast.LENGTH_SHORT).show();
		    }
			
		} else {
			Toast.makeText(context, ERROR_INFO, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 相册图片
	 * @param data
	 */
	private void albumImage(Intent data) {
		// Resolves the picked Uri to a file path through the media DATA column. Any failure is
		// only logged; mUri has already changed, while mPath and mTempFile keep their earlier
		// values.
		if (data != null) {
			try {
				mUri = data.getData();
				ContentResolver cr = context.getContentResolver();
				Cursor cursor = cr.query(mUri, null, null, null, null);
				try {
					cursor.moveToFirst();
					mPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				} finally {
					cursor.close();
				}
				mTempFile = new File(mPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 相机图片
	 */
	private void cameraImage() {
		// Without a crop the result is simply the temp file the camera wrote.
		if (mTempFile != null) {
			mUri = Uri.fromFile(mTempFile);
		}
	}
	
	/**
	 * 获取图片之后裁剪
	 * @param uri
	 */
	private void cropImageUri(Uri uri) {
		// Asks the system crop for a 1:1 crop scaled to outputX by outputY and saved as JPEG, not
		// returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// The crop result goes to the temp file, which getFile and getUri then give: the camera's
		// own photo, or a new file for an album photo, which stays as it was.
		intent.putExtra("output", mUri);// 保存到临时文件
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		sendActivity(intent, CROP_PHOTO_CODE);
	}

}
