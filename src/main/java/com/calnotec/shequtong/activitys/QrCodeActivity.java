/*
 * Reads QR codes from the camera preview and opens the sign screen with the decoded text. The
 * surface callbacks open the camera when the preview surface exists and release it when the
 * surface goes away. Each preview frame is decoded with ZXing until one succeeds; after that
 * mDecoded makes later frames return at once and the activity finishes.
 */
package com.calnotec.shequtong.activitys;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.UIHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码签到：识别相机预览中的二维码，把文本交给签到界面
 */
@SuppressWarnings("deprecation")
public class QrCodeActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private Camera mCamera;
    private QRCodeReader mReader = new QRCodeReader();
    /** 已识别，忽略之后的预览帧 */
    private boolean mDecoded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initSystemBar();
        initView();
    }

    private void initView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        headRight.setVisibility(View.GONE);
        headTitle.setText(R.string.qr_scan);
        headLeft.setOnClickListener(this);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qr_surface);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // Rotates only what is displayed, for portrait; the frames given to onPreviewFrame
            // keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(R.string.camera_open_fail);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 预览帧为NV21格式，前 width*height 字节即亮度数据
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDecoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame with no mirroring. E.g. for 640x480 the first 307200 bytes
        // are read as luminance and the chroma bytes after them are ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before startSign, so frames delivered before finish takes effect are skipped.
            mDecoded = true;
            UIHelper.startSign(this, SignActivity.TYPE_QR, result.getText());
            finish();
        } catch (ReaderException e) {
            // 本帧中没有二维码，等下一帧
        } finally {
            // Reset after every attempt, success or failure, so no state carries over to the next
            // frame.
            mReader.reset();
        }
    }
}
