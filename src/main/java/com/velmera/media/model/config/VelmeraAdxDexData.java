/*
 * Plain holder with public fields for a module's version, download URL, checksum, channel list,
 * entry class name and module name.
 */
package com.velmera.media.model.config;

import java.util.List;

public class VelmeraAdxDexData {
    public String version;   //模块版本
    public String downloadUrl;   //模块下载路径
    public String md5;   //校验值
    public List<String> channel;    //投放渠道
    public String className;    //模块入口类
    public String moduleName;    //模块名称

    /**
     * Prints with the label Module; the channel list is printed whole inside quotes, as in
     * channel='[a, b]', and null fields print as null.
     */
    @Override
    public String toString() {
        return "Module{" +
                "version='" + version + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", channel='" + channel + '\'' +
                ", className='" + className + '\'' +
                ", moduleName='" + moduleName + '\'' +
                '}';
    }
}
