package com.velmera;

/**
 * Plain holder for one loadable module. Both constructors leave priority null, so it is set only
 * through setPriority.
 */
public class AdapterConfig {
    private String className;
    private String version;
    private boolean enabled;
    private String apkPath;
    private String dexPath;
    private String entryName;
    /**
     * Null means no priority was given, so callers must check before unboxing to int.
     */
    private Integer priority = null;
    private int minVersion;
    private int timeoutMs;
    private int retryCount;
    private int sortOrder;
    public AdapterConfig() {
    }

    /**
     * Priority is not a parameter here and stays null.
     */
    public AdapterConfig(String className, String version, boolean enabled, String apkPath, String dexPath, String entryName, int minVersion, int timeoutMs, int retryCount, int sortOrder) {
        this.className = className;
        this.version = version;
        this.enabled = enabled;
        this.apkPath = apkPath;
        this.dexPath = dexPath;
        this.entryName = entryName;
        this.minVersion = minVersion;
        this.timeoutMs = timeoutMs;
        this.retryCount = retryCount;
        this.sortOrder = sortOrder;
    }
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isEnabled() {
        return enabled;
    }
    /**
     * Uses no field of this object; the result depends only on the argument and is true only for
     * 1.
     */
    public boolean isAdxType(int adxType) {
        return adxType==1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getDexPath() {
        return dexPath;
    }

    public void setDexPath(String dexPath) {
        this.dexPath = dexPath;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
