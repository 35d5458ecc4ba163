/*
 * Process-wide holder for three placeholder bitmaps and two photo lists that screens share. The
 * bitmaps are decoded lazily from app resources on first request and cached in the single
 * instance. The photo lists are plain references that one caller sets and another reads, and they
 * are null until set.
 */
package com.calnotec.shequtong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calnotec.shequtong.bean.ImageZoom;

import java.util.ArrayList;

/**
 * 图片保存以及获取的静态类
 */
public class StaticTemporaryData {

    private Bitmap mDefaultIcon = null; // 默认用户图标
    private Bitmap mDefaultImageLoading = null; // 默认加载中图片
    private Bitmap mDefaultImageLoadError = null; // 默认加载错误图片

    private ArrayList<ImageZoom> mAllPhotoData = null; // 所有图片

    private ArrayList<ImageZoom> mPickPhotoData = null;// 选中的图片数据

    private static StaticTemporaryData mInstance = null;

    /**
     * Double-checked creation: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer one from each making an
     * instance.
     */
    public static StaticTemporaryData getInstance() {
        if (mInstance == null) {
            synchronized (StaticTemporaryData.class) {
                if (mInstance == null) {
                    mInstance = new StaticTemporaryData();
                }
            }
        }
        return mInstance;
    }

    /**
     * Decodes on the first call and caches the result; on OutOfMemoryError it returns null and
     * leaves the field null, so the next call tries decoding again. The three getters all decode
     * the same load_error drawable, each into its own Bitmap.
     */
    public Bitmap getDefaultUserIcon() {
        if (mDefaultIcon == null) {
            try {
                mDefaultIcon = BitmapFactory.decodeResource(App.getInstance()
                        .getResources(), R.drawable.load_error);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mDefaultIcon = null;
            }
        }
        return mDefaultIcon;
    }

    /**
     * 默认加载的图片
     */
    public Bitmap getDefaultImageLoading() {
        if (mDefaultImageLoading == null) {
            try {
                mDefaultImageLoading = BitmapFactory.decodeResource(App
                        .getInstance().getResources(), R.drawable.load_error);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mDefaultImageLoading = null;
            }
        }
        return mDefaultImageLoading;
    }

    /**
     * 默认加载错误的图片
     */
    public Bitmap getDefaultImageLoadError() {
        if (mDefaultImageLoadError == null) {
            try {
                mDefaultImageLoadError = BitmapFactory.decodeResource(App
                        .getInstance().getResources(), R.drawable.load_error);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mDefaultImageLoadError = null;
            }
        }
        return mDefaultImageLoadError;
    }

    /**
     * 获取所有的图片
     */
    public ArrayList<ImageZoom> getAllPhotoData() {
        // Returns the stored list itself, so changes made through it are seen by every reader;
        // null until setAllPhotoData runs.
        return mAllPhotoData;
    }

    public void setAllPhotoData(ArrayList<ImageZoom> allPhotoData) {
        this.mAllPhotoData = allPhotoData;
    }

    /**
     * 获取已选的图片
     */
    public ArrayList<ImageZoom> getPickPhotoData() {
        return mPickPhotoData;
    }

    /**
     * Stores the reference as given; passing null clears the selection.
     */
    public void setPickPhotoData(ArrayList<ImageZoom> pickPhotoData) {
        this.mPickPhotoData = pickPhotoData;
    }

}
