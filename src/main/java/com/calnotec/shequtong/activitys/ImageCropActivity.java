/*
 * Shows an image from a content URI or a file path in a cropping view and returns the crop as a
 * JPEG file. getIntents reads the inputs before initView, which needs them for the fixed-ratio
 * setting and for getShowImage. The image is decoded at reduced size through getOptions. On
 * finish, commits writes the cropped bitmap to the file from FileUtil.cameraImageFile and returns
 * its URI and path in the launching Intent. Going back, or an empty crop, closes the screen
 * without setResult, so the caller receives RESULT_CANCELED.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.FileUtil;
import com.calnotec.shequtong.utils.Tools;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片裁剪
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 动作标识
     */
    public static final String ACTION_CROP_IMAGE = "com.shequtong.crop.view";
    /**
     * 图片路径字段
     */
    public static final String EXTRA_IN_PATH = "image_path";
    /**
     * 图片uri字段
     */
    public static final String EXTRA_IN_URI = "image_uri";
    /**
     * 图片剪切需要固定宽高比例
     */
    public static final String EXTRA_IN_FIXED_RATIO = "fixed";
    /**
     * Result extra keys filled by commits; both hold null when no file was written.
     */
    public static final String EXTRA_OUT_PATH = "crop_path";
    public static final String EXTRA_OUT_URI = "crop_uri";

    /**
     * Passed as both width and height, so only their equality matters: the crop box stays square.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    private String mPath = null;
    private Uri mUri = null;
    private boolean mFixedRatio = false;

    private ImageButton mBackBn;
    private TextView mFinishBn;
    private CropImageView mCropImage;
    // 1，原图，2：原图大小一半，依次缩小
    private int mInSampleSize = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        getIntents();
        initView();

    }

    public void initView() {
        mBackBn = (ImageButton) findViewById(R.id.back);
        mFinishBn = (TextView) findViewById(R.id.finish);
        mCropImage = (CropImageView) findViewById(R.id.CropImageView);

        if (mFixedRatio) {
            mCropImage.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
                    DEFAULT_ASPECT_RATIO_VALUES);
            mCropImage.setFixedAspectRatio(true);
        }
        getShowImage();
        mBackBn.setOnClickListener(this);
        mFinishBn.setOnClickListener(this);
    }

    public void getIntents() {
        Intent intent = getIntent();
        mPath = intent.getStringExtra(EXTRA_IN_PATH);
        mUri = intent.getParcelableExtra(EXTRA_IN_URI);
        mFixedRatio = intent.getBooleanExtra(EXTRA_IN_FIXED_RATIO, false);

    }

    public void getShowImage() {

        // A URI takes precedence over the path.
        if (mUri != null) {
            try {
                InputStream is = getContentResolver().openInputStream(mUri);
                // A URI stream brings no Exif data to pass on, unlike the path branch below. If
                // decoding returns null, the view is left empty.
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, getOptions());
                if (bitmap != null) {
                    mCropImage.setImageBitmap(bitmap);
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (!Tools.isEmpty(mPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mPath, getOptions());
            if (bitmap != null) {
                try {
                    // The file's Exif data goes to the cropper along with the bitmap, so the
                    // library can use it to orient the image.
                    mCropImage.setImageBitmap(bitmap, new android.media.ExifInterface(mPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.finish:
                commits();
                break;
        }

    }

    public void commits() {

        // With no cropped bitmap the screen closes without setting a result.
        Bitmap bitmap = mCropImage.getCroppedImage();
        if (bitmap == null) {
            finish();
            return;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        File tempFile = FileUtil.cameraImageFile();
        try {
            FileOutputStream os = new FileOutputStream(tempFile);
            // Always written as JPEG at quality 100, whatever the source format was. A failed
            // write leaves no file, so no path to a partial image goes back.
            if (!bitmap.compress(format, 100, os)) {
                tempFile.delete();
            }
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            tempFile.delete();
        }

        Uri uri = null;
        String path = null;
        // Only a file that survived the write is reported; otherwise both extras are null and the
        // result is still RESULT_OK.
        if (tempFile != null && tempFile.exists()) {
            uri = Uri.fromFile(tempFile);
            path = tempFile.getAbsolutePath();
        }

        // The launching Intent is reused, so its input extras go back along with the output ones.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_OUT_URI, uri);
        intent.putExtra(EXTRA_OUT_PATH, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 得到图片展示参数
     *
     * @return
     */
    public BitmapFactory.Options getOptions() {
        // Each call returns new options: RGB_565 at two bytes per pixel and a sample size of
        // mInSampleSize. Example: a 4000 by 3000 photo at sample size 2 decodes to 2000 by 1500,
        // which is 6,000,000 bytes instead of 48,000,000 at full size in ARGB_8888.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = mInSampleSize;
        return options;
    }
}
