/*
 * Two-column, then three-column grid of square photo thumbnails for a publish screen, backed by a
 * private adapter that holds photo path strings. Adding photos switches it to three columns once
 * more than two are present, and it never goes back to two. Delete and replace also tell
 * PublishContentWorker to delete the removed path. None of the mutators notify the adapter, so
 * callers must call updateData() to refresh. As a GoPublishElement it writes the paths into an XML
 * serializer as a pic element of img children.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.StaticTemporaryData;
import com.calnotec.shequtong.background.PublishContentWorker;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.BitmapUtil;
import com.calnotec.shequtong.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class GoPhotoGridView extends GridView implements GoPublishElement{

	/**
	 * Used for outer padding and for both spacings between cells.
	 */
	private static final int PADDING_DIP = 10;

	private int mPhotoHeight;

	private int mPadding;

	private int mColumnWidth;

	private Context mContext;

	private PhotoAdapter mAdapter;

	public GoPhotoGridView(Context context) {
		this(context, null);
	}

	public GoPhotoGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GoPhotoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}
	
	private void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DIP, dm);
		setPadding(mPadding, mPadding, mPadding, mPadding);
		setHorizontalSpacing(mPadding);
		setVerticalSpacing(mPadding);

		// Two columns plus three gaps (left padding, spacing, right padding): a 1080 px screen at
		// density 3 gives padding 30 and width (1080 - 90) / 2 = 495.
		mColumnWidth = (dm.widthPixels - mPadding * 3) / 2;
		mPhotoHeight = mColumnWidth;
		setColumnWidth(mColumnWidth);
		setNumColumns(2);
		
		mAdapter = new PhotoAdapter(new ArrayList<String>());
		setAdapter(mAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Let the grid take the full height of all rows
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits the 30-bit size field below MeasureSpec's two mode bits;
		// with AT_MOST the grid measures every row instead of scrolling.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	public void addPhoto(String photoPath) {
		mAdapter.addPhoto(photoPath);
		if(mAdapter.getCount() > 2) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Four gaps for three columns: with the same 1080 px and padding 30, (1080 - 120) / 3
			// = 320.
			mColumnWidth = (dm.widthPixels - mPadding * 4) / 3;
			mPhotoHeight = mColumnWidth;
			setColumnWidth(mColumnWidth);
			setNumColumns(3);
		}
	}
	
	public void addPhoto(List<String> data) {
		if(data == null || data.size() < 0)
			return;
		for(String photo : data) {
			mAdapter.addPhoto(photo);
		}
		if(mAdapter.getCount() > 2) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			mColumnWidth = (dm.widthPixels - mPadding * 4) / 3;
			mPhotoHeight = mColumnWidth;
			setColumnWidth(mColumnWidth);
			setNumColumns(3);
		}
	}
	
	public void deletePhoto(int position) {
		// Also hands the removed path to PublishContentWorker. The grid is not refreshed until
		// updateData() is called. An out-of-range position throws.
		mAdapter.deletePhoto(position);
	}
	
	public void replacePhoto(int oldPhotoIndex, String newPhotoPath) {
		// The old path is removed and handed to PublishContentWorker before the new one is put at
		// the same index; an out-of-range index throws before either happens.
		mAdapter.replacePhoto(oldPhotoIndex, newPhotoPath);
	}
	
	public void updateData() {
		mAdapter.notifyDataSetChanged();
	}
	
	public List<String> getData() {
		return mAdapter.getData();
	}
	
	private class PhotoAdapter extends BaseAdapter {

		private List<String> mPhotoList = null;
		
		private AsyncImageLoader mAsyncImageLoader;

		public PhotoAdapter(List<String> photoList) {
			mPhotoList = photoList;
			mAsyncImageLoader = new AsyncImageLoader();
		}
		
		public List<String> getData() {
			return mPhotoList;
		}

		@Override
		public int getCount() {
			// Mutations and getCount lock on the list itself; getView reads it without the lock.
			synchronized (mPhotoList) {
				return mPhotoList == null ? 0 : mPhotoList.size();
			}
		}
		
		public void addPhoto(String photoPath) {
			synchronized (mPhotoList) {
				mPhotoList.add(photoPath);
			}
		}
		
		public void deletePhoto(int position) {
			synchronized (mPhotoList) {
				String deletePath = mPhotoList.remove(position);
				PublishContentWorker.getInstance().deletePhoto(deletePath);
			}
		}
		
		public void replacePhoto(int oldPhotoIndex, String newPhotoPath) {
			synchronized (mPhotoList) {
				String deletePath = mPhotoList.remove(oldPhotoIndex);
				PublishContentWorker.getInstance().deletePhoto(deletePath);
				mPhotoList.add(oldPhotoIndex, newPhotoPath);
			}
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed by id or object; callers use getData() or the view tag
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.publish_photo_gridview, null);
			}
			
			String path = mPhotoList.get(position);
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			// Forces each cell to be square at the current column width, which changes once the
			// grid switches to three columns.
			photo.getLayoutParams().height = mPhotoHeight;
			showPic(path, photo);
			ImageView photoEdit = (ImageView) convertView.findViewById(R.id.photo_edit);
			// A non-empty remote URL marks the photo as uploaded and is kept as the cell's tag;
			// the tag is cleared otherwise so a recycled cell does not keep a stale URL.
			String resUrl = BitmapUtil.getPhotoResUrl(path);
			if(Tools.isEmpty(resUrl)) {
				photoEdit.setImageResource(R.drawable.photo_edit);
				convertView.setTag(null);
			} else {
				photoEdit.setImageResource(R.drawable.photo_uploaded);
				convertView.setTag(resUrl);
			}
			return convertView;
		}
		
		private void showPic(String path, ImageView imageView) {
			if (!Tools.isEmpty(path)) {
				// Any path starting with "http", including https, goes to the async loader instead
				// of local decoding.
				if (path.startsWith("http")) {
					mAsyncImageLoader.displayImage(path, imageView);
				} else {
					// Local photos go through BitmapCache first and are decoded only on a miss,
					// sized to the cell; a successful decode is then stored in the cache.
					String newPath = BitmapUtil.getPhotoPath(path);
					Bitmap bitmap = BitmapCache.getInstance().getBitmap(newPath);
					if (bitmap == null) {
						bitmap = BitmapUtil.decodeBigPicture(newPath, mColumnWidth, mPhotoHeight);
					}
					
					if (bitmap == null) {
						Bitmap errorBitmap = StaticTemporaryData.getInstance().getDefaultImageLoadError();
						// If no default error bitmap is set either, the view keeps whatever it
						// showed before, which may be a recycled cell's image.
						if (errorBitmap != null) {
							imageView.setImageBitmap(errorBitmap);
						}
					} else {
						BitmapCache.getInstance().putBitmap(newPath, bitmap);
						imageView.setImageBitmap(bitmap);
					}
				}
			} else {
				// An empty path shows the load-error drawable straight away.
				imageView.setImageResource(R.drawable.load_error);
		    }	
		}
	}

	@Override
	public int getElementType() {
		return GoPublishElement.ELEMENT_TYPE_PHOTO;
	}

	@Override
	public void xmlSerializerNotesData(XmlSerializer xmlSerializer)
			throws Exception {
		List<String> photoList = mAdapter.getData();
		int photoCount = photoList.size();
		// With no photos nothing is written, not even an empty pic element.
		if (photoCount >= 1) {
			xmlSerializer.startTag(null, "pic");
			for (int i = 0; i < photoCount; i++) {
				xmlSerializer.startTag(null, "img");
				// The stored path is written as-is, so local files and remote URLs look the same
				// in the XML.
				xmlSerializer.attribute(null, "src", photoList.get(i));
				xmlSerializer.endTag(null, "img");
			}
			xmlSerializer.endTag(null, "pic");
		}
	}
}
