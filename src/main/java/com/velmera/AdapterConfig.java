/*
 * Mutable holder describing one loadable module: its name, version string, class name to load,
 * download location and checksum, a dynamic flag, an integer state and separate major, minor and
 * patch numbers. Getters and setters pair one-to-one with the fields and do no validation, so
 * nothing checks the version string and the three numeric parts against each other.
 */
package com.velmera;

/**
 * Plain holder for one loadable module. Both constructors leave id null, so it is set only
 * through setId.
 */
public class AdapterConfig {
    private String moduleName;
    private String version;
    private boolean dynamic;
    private String downloadUrl;
    private String md5;
    private String className;
    /**
     * Null means no id was given, so callers must check before unboxing to int.
     */
    private Integer id = null;
    private int state;
    /**
     * These three parts are independent of the version string; the ten-argument constructor takes
     * both, so the two can disagree.
     */
    private int major;
    private int minor;
    private int patch;
    /**
     * Leaves every field at its default: null strings, false for dynamic, and zero for state and
     * the version parts.
     */
    public AdapterConfig() {
    }

    /**
     * The id is not a parameter here and stays null.
     */
    public AdapterConfig(String moduleName, String version, boolean dynamic, String downloadUrl, String md5, String className, int state, int major, int minor, int patch) {
        this.moduleName = moduleName;
        this.version = version;
        this.dynamic = dynamic;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.className = className;
        this.state = state;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isDynamic() {
        return dynamic;
    }
    /**
     * Ignores the dynamic field and tests only its argument: 1 gives true, while 0, 2 or -1 give
     * false.
     */
    public boolean isDynamicFlag(int flag) {
        return flag==1;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }
}
