/*
 * Wraps one backend record as a banner by copying two image URL strings, read from keys named like
 * the fields, into fields that the accessors expose; construction goes through the setters, so a
 * change to a setter also changes what gets stored.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

public class Banner {
    private String bannerImageURL;
    private String detailImageURL;

    public Banner(AVObject banner) {
        setBannerImageURL(banner.getString("bannerImageURL"));
        setDetailImageURL(banner.getString("detailImageURL"));
    }

    public String getBannerImageURL() {
        return bannerImageURL;
    }

    public void setBannerImageURL(String bannerImageURL) {
        this.bannerImageURL = bannerImageURL;
    }

    public String getDetailImageURL() {
        return detailImageURL;
    }

    public void setDetailImageURL(String detailImageURL) {
        this.detailImageURL = detailImageURL;
    }
}
