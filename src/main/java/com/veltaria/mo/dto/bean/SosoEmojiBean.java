package com.veltaria.mo.dto.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An emoji pack parsed from the emoji pages: title, user count, page link and three thumbnails.
 */
public class SosoEmojiBean implements Parcelable {

    private String title;
    private String count;
    private String url;
    private String image1;
    private String image2;
    private String image3;

    public SosoEmojiBean() {
    }

    protected SosoEmojiBean(Parcel in) {
        title = in.readString();
        count = in.readString();
        url = in.readString();
        image1 = in.readString();
        image2 = in.readString();
        image3 = in.readString();
    }

    public static final Creator<SosoEmojiBean> CREATOR = new Creator<SosoEmojiBean>() {
        @Override
        public SosoEmojiBean createFromParcel(Parcel in) {
            return new SosoEmojiBean(in);
        }

        @Override
        public SosoEmojiBean[] newArray(int size) {
            return new SosoEmojiBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(count);
        dest.writeString(url);
        dest.writeString(image1);
        dest.writeString(image2);
        dest.writeString(image3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }
}
