/*
 * Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib.entity.LocalMedia): one picked
 * item, as a readable file path, and, when the picker compressed it, the path of the compressed copy.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private String compressPath;
    private boolean compressed;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public String getCompressPath() {
        return compressPath;
    }

    /** Records a compressed copy of the item. */
    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
        compressed = compressPath != null;
    }
}
