/*
 * Holds a material object path and its comma-separated field-name list for the material request
 * code; the no-arg constructor leaves both null.
 */
package com.velmera;

public class MaterialConfig {
    private String path;
    private String fields;

    public MaterialConfig() {
    }

    public MaterialConfig(String materialPath, String materialField) {
        this.path = materialPath;
        this.fields = materialField;
    }

    public String getPath() {
        return path;
    }

    public String getFields() {
        return fields;
    }
}
