/*
 * Describes one cache entry by name, path and size, all fixed at construction. Its selection flag
 * starts false and is its only mutable state.
 */
package com.xd.powersave.optimization.ui.clean.bean;

/**
 * 缓存数据
 */
public class JunkInfo {
    private String name; //缓存名称
    private String path; //缓存路径
    private long size; //缓存大小
    private boolean selected;

    public JunkInfo(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.selected = false;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }
}
