/*
 * Carries one image for a viewer: a network URL, a local path, a title, content, and three int
 * flags saying whether the image is local, a GIF and compressed. It implements Parcelable so it
 * can be passed between Android components. writeToParcel flattens the seven fields, and CREATOR
 * rebuilds an object through the Parcel constructor, which reads them back in the same order.
 */
package com.calnotec.shequtong.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片查看时所需图片类实体类 包含网络和本地图片
 */
public class ImageZoom implements Parcelable {

    /** 本地图片 */
    public static final int LOCAL_IMAGE = 0;
    /** 网络图片 */
    public static final int NET_IMAGE = 1;

    /** 图片是gif */
    public static final int GIF_YES = 1;
    /** 图片不是gif */
    public static final int GIF_NO = 0;

    /** 图片是压缩的 */
    public static final int COMPRESS_YES = 1;
    /** 图片不是压缩的 */
    public static final int COMPRESS_NO = 0;

    private String netImageUrl;
    private String localImageUrl;
    /**
     * Title and content start as empty strings rather than null; a parcel round trip restores
     * whatever value was written, including null.
     */
    private String title = "";
    private String content = "";
    /**
     * The defaults describe a local, non-GIF, compressed image. The flags are plain ints, so the
     * setters accept any value, not only the constants above.
     */
    private int isLocal = LOCAL_IMAGE;
    private int isGif = GIF_NO;
    private int isCompress = COMPRESS_YES;

    public int getIsGif() {
        return isGif;
    }

    public void setIsGif(int isGif) {
        this.isGif = isGif;
    }

    public int getIsCompress() {
        return isCompress;
    }

    public void setIsCompress(int isCompress) {
        this.isCompress = isCompress;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }


    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public String getNetImageUrl() {
        return netImageUrl;
    }

    public void setNetImageUrl(String netImageUrl) {
        this.netImageUrl = netImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * The platform uses CREATOR to unparcel; newArray only allocates an array of nulls for typed
     * array reads.
     */
    public static final Parcelable.Creator<ImageZoom> CREATOR = new Parcelable.Creator<ImageZoom>() {
        @Override
        public ImageZoom createFromParcel(Parcel source) {
            return new ImageZoom(source);
        }

        @Override
        public ImageZoom[] newArray(int size) {
            return new ImageZoom[size];
        }
    };

    /**
     * 默认构造方法
     */
    public ImageZoom() {

    }

    /**
     * All seven fields are written. The write order must match the read order in
     * ImageZoom(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.netImageUrl);
        dest.writeString(this.localImageUrl);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.isLocal);
        dest.writeInt(this.isGif);
        dest.writeInt(this.isCompress);
    }

    /**
     * Reads in the same order writeToParcel wrote.
     */
    public ImageZoom(Parcel source) {
        this.netImageUrl = source.readString();
        this.localImageUrl = source.readString();
        this.title = source.readString();
        this.content = source.readString();
        this.isLocal = source.readInt();
        this.isGif = source.readInt();
        this.isCompress = source.readInt();
    }
}
