/*
 * Serializable holder of one ad's creative and app details, from titles and media URLs to app
 * name, version, developer and policy links. The only constructor is private, so instances cannot
 * be created with new from outside this class. Each field has a public getter and no setter in
 * this class. Readers get values exactly as stored.
 */
package com.velmera.media;

import java.io.Serializable;
import java.util.List;

public class VelmeraMaterialInfo implements Serializable {

    /**
     * 请求ID
     */
    private String requestId;

    /**
     * 广告文本标题
     */
    private String adTitle;

    /**
     * 广告文本描述
     */
    private String adDesc;

    /**
     * 广告主名称
     */

    private String advertiserName;


    /**
     * 视频地址
     */

    private String videoUrl;
    /**
     * 视频封面图
     */

    private String videoCoverUrl;

    /**
     * 视频时长
     */

    private int videoDuration;


    /**
     * 图片地址
     */

    private List<String> imageUrls;

    /**
     * 应用icon
     */

    private String iconUrl;
    /**
     * 是否下载应用
     */

    private boolean isDownloadAd;

    /**
     * 应用名称
     */

    private String appName;

    /**
     * 包名
     */
    private String packageName;


    /**
     * 价格
     */
    private long price;


    /**
     * 自定义 id
     */

    private String customId;


    /**
     * 版本
     */
    private String appVersion;


    /**
     * 开发者
     */
    private String developer;

    /**
     * 隐私url
     */
    private String privacyPolicyUrl;
    /**
     * 应用信息url
     */
    private String appMsgUrl;
    /**
     * 权限url
     */
    private String authorityUrl;

    /**
     * Takes no arguments and leaves every field at its default: null, 0 or false.
     */
    private VelmeraMaterialInfo() {
    }


    /**
     * Stored independently of VelmeraAdInfo.getRequestId; nothing here ties the two together.
     */
    public String getRequestId() {
        return requestId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    /**
     * An int that stays 0 when the field was never set.
     */
    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object's list; it may be
     * null.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * A long, while VelmeraAdInfo.getPrice returns a double.
     */
    public long getPrice() {
        return price;
    }

    public boolean isDownloadAd() {
        // Backed by the isDownloadAd field; false unless set.
        return isDownloadAd;
    }

    public String getCustomId() {
        return customId;
    }



    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getAppMsgUrl() {
        return appMsgUrl;
    }

    public String getAuthorityUrl() {
        return authorityUrl;

    }
}
