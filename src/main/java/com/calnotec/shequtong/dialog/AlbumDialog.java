/*
 * Shows a bottom sheet offering camera, album or cancel for picking a profile picture, and reports
 * the choice to an AlbumListener supplied at construction. onCreate styles the window before
 * inflating the layout: no title, pinned to the bottom, transparent background, dimmed behind, and
 * the input-method slide animation. show then widens the window to the full screen width. Each
 * button first closes the dialog, then camera or album calls the matching listener method.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.DisplayUtil;

/**
 * @Description: 个人信息选择头像弹出框
 */
public class AlbumDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private AlbumListener mAlbumListener;

    public AlbumDialog(Context context, AlbumListener albumListener) {
        super(context);
        mContext = context;
        mAlbumListener = albumListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title request comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        Window wind = this.getWindow();
        wind.getAttributes().gravity = Gravity.BOTTOM;
        wind.setBackgroundDrawableResource(android.R.color.transparent);
        wind.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wind.setWindowAnimations(android.R.style.Animation_InputMethod);
        setContentView(R.layout.dialog_album);
        initView();
    }

    public void initView() {
        Button cameraBn = (Button) findViewById(R.id.dialog_camera);
        Button albumBn = (Button) findViewById(R.id.dialog_album);
        Button cancelBn = (Button) findViewById(R.id.dialog_cancel);
        cameraBn.setOnClickListener(this);
        albumBn.setOnClickListener(this);
        cancelBn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_camera:
                dismiss();
                mAlbumListener.camera();
                break;

            case R.id.dialog_album:
                dismiss();
                mAlbumListener.album();
                break;

            case R.id.dialog_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Runs after super.show, so on the first show, which triggers onCreate, the window is already
     * set up; each call then stretches the window to DisplayUtil's screen width.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtil.getScreenWidth();
        getWindow().setAttributes(lp);
    }

    public interface AlbumListener {
        void camera();

        void album();
    }
}
