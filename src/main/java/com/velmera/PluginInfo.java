/*
 * Serializable holder for a plugin's name, version, download URL and file.
 */
package com.velmera;

import java.io.File;
import java.io.Serializable;

public class PluginInfo implements Serializable {
    public String name;
    public String version;
    public String url;
    public File file;
}
