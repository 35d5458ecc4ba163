/*
 * Lets the user crop a picture given by file path and returns the cropped image as a new file.
 * onCreate finds the views, loads the picture into ClipImageLayout scaled to its border view, and
 * then wires the buttons. The use button runs onClip, which writes the clipped bitmap to a file
 * and returns its file URI as the result data. Every exit through initData or onClip reports
 * RESULT_OK, so callers must test whether the result Intent and its data are non-null to tell
 * success from failure.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.BitmapUtil;
import com.calnotec.shequtong.utils.FileUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片调整
 */
public class ClipActivity extends BaseActivity {
    /**
     * Intent extra key under which callers pass the source picture's file path.
     */
    public static final String EXTRA_KEY_PIC_PATH = "extra_key_pic_path";
    private ImageButton mVBack;
    private RelativeLayout mVHeadLayout;
    private ClipImageLayout mVClipImageLayout;
    private TextView mVUse;
    private String mPicPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);

        initViews();
        // initData reads the border size from mVClipImageLayout, so initViews must run first.
        initData();
        setListener();
    }

    private void initViews() {
        mVHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        mVBack = (ImageButton) findViewById(R.id.back);
        mVUse = (TextView) findViewById(R.id.use);
        mVClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
    }

    private void setListener() {
        mVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClip();
            }
        });
    }

    private void initData() {
        mPicPath = getIntent().getStringExtra(EXTRA_KEY_PIC_PATH);
        // A missing path, or a picture that cannot be decoded, closes the screen at once with a
        // null result Intent.
        if (Tools.isEmpty(mPicPath)) {
            this.setResult(RESULT_OK, null);
            this.finish();
            return;
        }
        Bitmap bmp = BitmapUtil.decode(mPicPath, mVClipImageLayout.getBorderViewWidth(), mVClipImageLayout.getBorderViewHeight());
        if (bmp == null) {
            this.setResult(RESULT_OK, null);
            this.finish();
            return;
        }
        mVClipImageLayout.setPicBitmap(bmp);
    }

    private void onClip() {
        Bitmap bitmap = mVClipImageLayout.clip();
        // The current time in milliseconds names the file, so each clip made in a later
        // millisecond gets its own file.
        String picName = System.currentTimeMillis() + ".jpg";
        String path = null;
        try {
            File dirFile = FileUtil.createFileDir("/sqt/album");
            File file = new File(dirFile, picName);
            file.createNewFile();
            ByteArrayOutputStream byteArrayOutputStream = BitmapUtil.compressImage(bitmap);
            // A null stream from compressImage leaves path null, and the caller then gets no data.
            if (byteArrayOutputStream != null) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(byteArrayOutputStream.toByteArray());
                    out.flush();
                } finally {
                    out.close();
                }
                path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            Log.i("onClip", "OutOfMemoryError");
        }
        Intent intent = null;
        if (!Tools.isEmpty(path)) {
            intent = new Intent();
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
        }
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
