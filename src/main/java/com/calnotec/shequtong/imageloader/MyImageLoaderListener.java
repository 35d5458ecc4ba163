package com.calnotec.shequtong.imageloader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载回调：开始、完成、失败、取消
 */
public interface MyImageLoaderListener extends ImageLoadingListener {
}
